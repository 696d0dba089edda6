/*
 * Adds typed getters on top of Properties that treat a bad required value as fatal. Each getter
 * logs the raw text with SLF4J and ends the JVM, with exit code 1 for times and 2 for numbers.
 */
package com.belnenia.rtq.util;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTQProperties extends Properties {
    protected final static Logger logger = LoggerFactory.getLogger(RTQProperties.class);

    private static final long	serialVersionUID	= -4929435513639003647L;

	/**
	 * Accepts only four digits read as HHMM, with hour 0 to 23 and minute 0 to 59. For example,
	 * "0930" is returned unchanged, while "2400" fails the hour check and "-930" fails the lower
	 * bound. A missing key fails the length check.
	 */
	public String getTimeProperty(String name) {
		String value = this.getProperty(name);
		try {
			if(value == null || value.length() != 4)
				throw new NumberFormatException();
			
			int h = Integer.parseInt(value.substring(0, 2));
			if(h > 23 || h < 0)
				throw new NumberFormatException();
			
			int m = Integer.parseInt(value.substring(2, 4));
			if(m > 59 || m < 0)
				throw new NumberFormatException();
			
		} catch(NumberFormatException nfe) {
	        logger.error("Couldn't parse \"{}\" to Time (HHMM) value.", value, nfe);
			System.exit(1);
		}
    	
    	return value;
	}

	public long getLongProperty(String name, long defaultValue) {
		long ret = 0;
		String val = null;

		val = this.getProperty(name);

		try {
			ret = Long.parseLong(val);
		} catch(NumberFormatException nfe) {
			// A negative default marks the property as required. A missing key also lands here,
			// because parsing null throws NumberFormatException. So with a default of 5 an absent
			// key yields 5, but with -1 the program exits.
			if(defaultValue > -1)
				return defaultValue;
			
	        logger.error("Couldn't parse \"{}\" to long value.", val, nfe);
			System.exit(2);
		}
    	
    	return ret;
	}

	public long getLongProperty(String name) {
		return getLongProperty(name, -1);
	}

	public int getIntProperty(String name, int defaultValue) {
		int ret = 0;
		String val = null;

		val = this.getProperty(name);

		try {
			ret = Integer.parseInt(val);
		} catch(NumberFormatException nfe) {
			// The same rule applies as in the long version: the one-argument overload passes -1,
			// which makes the key required.
			if(defaultValue > -1)
				return defaultValue;
			
	        logger.error("Couldn't parse \"{}\" to integer value.", val, nfe);
			System.exit(2);
		}
    	
    	return ret;
	}

	public int getIntProperty(String name) {
		return getIntProperty(name, -1);
	}

	public boolean getBooleanProperty(String name) {
		boolean ret = false;
		String val = null;

		val = this.getProperty(name);

		try {
			// Boolean.valueOf returns true only for "true" in any letter case, so a missing key or
			// any other text gives false.
			ret = Boolean.valueOf(val);
		} catch(NumberFormatException nfe) {
	        logger.error("Couldn't parse \"{}\" to boolean value.", val, nfe);
			System.exit(2);
		}
    	
    	return ret;
	}
}
