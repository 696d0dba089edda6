/*
 * Checks the rounding, zero padding and currency abbreviation of RTQNumberFormatter for several
 * locales.
 */
package com.belnenia.rtq.client.tcp;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class RTQNumberFormatterTest {

	@Test
	public void roundOffAndFill() {
		// roundOff keeps two decimals. fillToNumericLen pads 7 to three digits with leading zeros
		// and leaves 1234, which is longer, whole.
		assertEquals("3.14", RTQNumberFormatter.roundOff("3.14159", 2));
		assertEquals("007", RTQNumberFormatter.fillToNumericLen(7, 3));
		assertEquals("1234", RTQNumberFormatter.fillToNumericLen(1234, 3));
	}

	@Test
	public void formatCurrency() {
		Locale us = new Locale("en", "US");
		// 9999 keeps no suffix. 12345.9 / 1000 = 12.3459 gives 12.3K, and 2500000 and 3000000000
		// give 2.5M and 3.0B with the pattern 0.0.
		assertEquals("9999", RTQNumberFormatter.formatCurrency(9999, "0.0", us));
		assertEquals("12.3K", RTQNumberFormatter.formatCurrency("12345.9", "0.0", us));
		assertEquals("2.5M", RTQNumberFormatter.formatCurrency(2500000, "0.0", us));
		assertEquals("3.0B", RTQNumberFormatter.formatCurrency(3000000000L, "0.0", us));

		// The Chinese locales divide by ten thousand and by a hundred million. 1234567 / 10000 =
		// 123.4567 gives 123.5, and 123456789 / 100000000 = 1.23 gives 1.2, with separate suffixes
		// for zh_TW and zh_CN.
		assertEquals("123.5\u842c", RTQNumberFormatter.formatCurrency(1234567, "0.0", new Locale("zh", "TW")));
		assertEquals("1.2\u5104", RTQNumberFormatter.formatCurrency(123456789, "0.0", new Locale("zh", "TW")));
		assertEquals("123.5\u4e07", RTQNumberFormatter.formatCurrency(1234567, "0.0", new Locale("zh", "CN")));
		assertEquals("1.2\u4ebf", RTQNumberFormatter.formatCurrency(123456789, "0.0", new Locale("zh", "CN")));
	}
}
