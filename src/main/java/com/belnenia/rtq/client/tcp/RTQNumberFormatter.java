/*
 * Formats numbers as strings with a per-thread DecimalFormat whose pattern is reapplied on every
 * call. The helpers round to an integer or a given pattern, fix the number of decimals, pad with
 * zeros, and shorten large amounts with a unit suffix chosen by locale. The ThreadLocal gives each
 * thread its own formatter, because one shared DecimalFormat would let concurrent applyPattern and
 * format calls disturb each other.
 */
package com.belnenia.rtq.client.tcp;

import java.text.DecimalFormat;
import java.util.Locale;

public class RTQNumberFormatter {

    private static final ThreadLocal df = new ThreadLocal() {
	protected Object initialValue() {
	    // A default DecimalFormat takes its symbols from the default locale and rounds half-even,
	    // so under pattern # 2.5 formats as 2 and 3.5 as 4.
	    return new DecimalFormat();
	}
    };

    // for currency
    static Locale zh_TW = new Locale("zh", "TW");
    static Locale zh_CN = new Locale("zh", "CN");
    static Locale en_US = new Locale("en", "US");

    public static String roundToInteger(final String pNum) {
	return roundToInteger(Double.valueOf(pNum).doubleValue());
    }

    public static String roundToInteger(final double pNum) {
	((DecimalFormat)df.get()).applyPattern("#");
	return ((DecimalFormat)df.get()).format(pNum);
    }

    public static String roundDecimal(final String pNum,
	    final String pDecimalPattern) {
	return roundDecimal(Double.valueOf(pNum).doubleValue(), pDecimalPattern);
    }

    public static String roundDecimal(final double pNum,
	    final String pDecimalPattern) {
	((DecimalFormat)df.get()).applyPattern(pDecimalPattern);
	return ((DecimalFormat)df.get()).format(pNum);
    }

    public static String roundOff(final String pNum, final int pNumOfDecimal) {
	return roundOff(Double.valueOf(pNum).doubleValue(), pNumOfDecimal);
    }

    public static String roundOff(final double pNum, final int pNumOfDecimal) {
	final StringBuffer decimalPattern = new StringBuffer(11);
	// roundOff(3.14159, 2) builds the pattern 0.00 and returns 3.14.
	decimalPattern.append("0.");
	for (int lvI = 0; lvI < pNumOfDecimal; lvI++) {
	    decimalPattern.append('0');
	}
	((DecimalFormat)df.get()).applyPattern(decimalPattern.toString());
	return ((DecimalFormat)df.get()).format(pNum);
    }

    public static String fillToNumericLen(final int pNum, final int pLen) {
	final StringBuffer pattern = new StringBuffer(11);
	// fillToNumericLen(42, 5) builds the pattern 00000 and returns 00042.
	for (int i = 0; i < pLen; i++) {
	    pattern.append('0');
	}
	((DecimalFormat)df.get()).applyPattern(pattern.toString());
	return ((DecimalFormat)df.get()).format(pNum);
    }

    public static String formatCurrency(final String pIntegerValue,
	    final String pPattern, final Locale pLocale) {
	// The cast truncates toward zero, so 1234.9 becomes 1234.
	final long longVal = (long) Double.parseDouble(pIntegerValue);

	return formatCurrency(longVal, pPattern, pLocale);
    }

    public static String formatCurrency(final long pInteger,
	    final String pPattern, final Locale pLocale) {

	String result = null;
	// Locale.equals needs both language and country to match, so plain zh or any other locale
	// takes the en_US rule.
	if (pLocale.equals(zh_TW)) {
	    result = formatCurrency_zh_TW(pInteger, pPattern);
	} else if (pLocale.equals(zh_CN)) {
	    result = formatCurrency_zh_CN(pInteger, pPattern);
	} else {
	    result = formatCurrency_en_US(pInteger, pPattern);
	}

	return result;
    }

    private static String formatCurrency_en_US(final long pInteger,
	    final String pPattern) {

	double doubleValue = 0.0;

	((DecimalFormat)df.get()).applyPattern(pPattern);
	// Amounts under 10000, including every negative one, come back as plain digits without the
	// pattern.
	if (pInteger < 10000) {
	    return String.valueOf(pInteger);
	} else if (pInteger < 1000000) {
	    // Dividing after the cast to double keeps the fraction: 12345 with pattern 0.0 gives
	    // 12.3K.
	    doubleValue = (double) pInteger / 1000;
	    return ((DecimalFormat)df.get()).format(doubleValue) + 'K';
	} else if (pInteger < 1000000000) {
	    doubleValue = (double) pInteger / 1000000;
	    return ((DecimalFormat)df.get()).format(doubleValue) + 'M';
	} else {
	    doubleValue = (double) pInteger / 1000000000;
	    return ((DecimalFormat)df.get()).format(doubleValue) + 'B';
	}
    }

    private static String formatCurrency_zh_TW(final long pInteger,
	    final String pPattern) {
	double doubleValue = 0.0;

	((DecimalFormat)df.get()).applyPattern(pPattern);
	// Amounts under 10000000 are shown in units of 10000 with the first suffix character, so 50000
	// with pattern 0.0 gives 5.0. Larger amounts use units of 100000000 with the second suffix
	// character.
	if (pInteger < 10000000) {
	    doubleValue = (double) pInteger / 10000;
	    return ((DecimalFormat)df.get()).format(doubleValue) + "\u842c";
	} else {
	    doubleValue = (double) pInteger / 100000000;
	    return ((DecimalFormat)df.get()).format(doubleValue) + '\u5104';
	}
    }

    private static String formatCurrency_zh_CN(final long pInteger,
	    final String pPattern) {
	double doubleValue = 0.0;

	((DecimalFormat)df.get()).applyPattern(pPattern);
	// Same thresholds as the zh_TW rule, differing only in the two suffix characters.
	if (pInteger < 10000000) {
	    doubleValue = (double) pInteger / 10000;
	    return ((DecimalFormat)df.get()).format(doubleValue) + '\u4e07';
	} else {
	    doubleValue = (double) pInteger / 100000000;
	    return ((DecimalFormat)df.get()).format(doubleValue) + '\u4ebf';
	}
    }
}
