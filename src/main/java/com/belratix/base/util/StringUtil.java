/*
 * Turns second counts into clock strings, relative "ago" phrases and countdowns, and amounts into
 * grouped, decimal or unit-suffixed strings. It also carries a Base64 encoder and decoder that
 * work on char arrays holding one byte per char, with String wrappers that move text through
 * UTF-8. The time and money helpers build their text from the public static key strings below,
 * either appending them as suffixes or passing them to String.format as patterns. maturityStrings
 * is shared by both clock formatters once a value reaches a day. The decoder depends on the lookup
 * table that the static initializer fills when the class loads.
 */
package com.belratix.base.util;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class StringUtil {
	/**
	 * Every 3 input bytes become 4 Base64 characters, so the encoder and decoder size their
	 * buffers and step through their input in these units.
	 */
	static final int BASE64_UNIT_SIZE = 4;
    static final int BINARY_UNIT_SIZE = 3;
	/**
	 * Durations are counted in seconds: MINUTE is 60, HOUR 3600, DAY 86400 and WEEK 604800.
	 */
	public static final int MINUTE = 60;
	public static final int HOUR = MINUTE * 60;
	public static final int DAY = HOUR * 24;
	public static final int WEEK = DAY * 7;
	/**
	 * The products are evaluated in int before being widened to long; the largest, one billion,
	 * still fits in an int.
	 */
	public static final long ONE_HUNDRED_MILLION = 100 * 1000 * 1000;
	public static final long TEN_MILLION = 10 * 1000 * 1000;
	public static final long ONE_MILLION = 1000 * 1000;
	public static final long ONE_BILLION = 1000 * 1000 * 1000;
	public static final long ONE_THOUSAND = 1000;
    /**
     * Shared formatter built with the default locale's number pattern when the class loads; only
     * stringWithAmount(long) uses it, and the fractional helpers use String.format instead.
     */
    static final DecimalFormat decimal = new DecimalFormat();
	
	/**
	 * These fields are public and not final, so they can be reassigned. Some are appended as
	 * suffixes, and the *_AGO_STR and *_LEFT_STR ones are used as String.format patterns that
	 * receive one integer, or two for the AND variants. Extra arguments are ignored, but a pattern
	 * asking for more specifiers than are passed makes String.format throw.
	 */
	public static String S_STR = "S_BASE_S";
	public static String SEC_STR = "S_BASE_SEC";
	public static String SECS_STR = "S_BASE_SECS";
	public static String M_STR = "S_BASE_M";
	public static String MIN_STR = "S_BASE_MIN";
	public static String MINS_STR = "S_BASE_MINS";
	public static String H_STR = "S_BASE_H";
	public static String HOUR_STR = "S_BASE_HOUR";
	public static String HOURS_STR = "S_BASE_HOURS";
	public static String D_STR = "S_BASE_D";
	public static String DAY_STR = "S_BASE_DAY";  
	public static String DAYS_STR = "S_BASE_DAYS";
	public static String HOURS_MINS_SECS_STR = "S_BASE_HOURS_MINS_SECS";
	public static String A_SECOND_AGO_STR = "S_BASE_A_SECOND_AGO";
	public static String ONE_SECOND_AGO_STR = "S_BASE_ONE_SECOND_AGO";
	public static String ONE_MINUTE_AGO_STR = "S_BASE_ONE_MINUTE_AGO";
	public static String ONE_HOUR_AGO_STR = "S_BASE_ONE_HOUR_AGO";
	public static String ONE_DAY_AGO_STR = "S_BASE_ONE_DAY_AGO";
	public static String SOME_SECONDS_AGO_STR = "S_BASE_SOME_SECONDS_AGO";
	public static String SOME_MINUTES_AGO_STR = "S_BASE_SOME_MINUTES_AGO";
	public static String SOME_HOURS_AGO_STR = "S_BASE_SOME_HOURS_AGO";
	public static String SOME_DAYS_AGO_STR = "S_BASE_SOME_DAYS_AGO";
	public static String DAYS_LEFT_STR = "S_BASE_DAYS_LEFT";
	public static String DAY_LEFT_STR = "S_BASE_DAY_LEFT";
	public static String HOURS_LEFT_STR = "S_BASE_HOURS_LEFT";
	public static String HOURS_AND_MIN_LEFT_STR = "S_BASE_HOURS_AND_MIN_LEFT";
	public static String HOURS_AND_MINS_LEFT_STR = "S_BASE_HOURS_AND_MINS_LEFT";
	public static String HOUR_LEFT_STR = "S_BASE_HOUR_LEFT";
	public static String HOUR_AND_MIN_LEFT_STR = "S_BASE_HOUR_AND_MIN_LEFT";
	public static String HOUR_AND_MINS_LEFT_STR = "S_BASE_HOUR_AND_MINS_LEFT";
	public static String MINS_LEFT_STR = "S_BASE_MINS_LEFT";
	public static String MINS_AND_SEC_LEFT_STR = "S_BASE_MINS_AND_SEC_LEFT";
	public static String MINS_AND_SECS_LEFT_STR = "S_BASE_MINS_AND_SECS_LEFT";
	public static String MIN_LEFT_STR = "S_BASE_MIN_LEFT";
	public static String MIN_AND_SEC_LEFT_STR = "S_BASE_MIN_AND_SEC_LEFT";
	public static String MIN_AND_SECS_LEFT_STR = "S_BASE_MIN_AND_SECS_LEFT";
	public static String SECS_LEFT_STR = "S_BASE_SECS_LEFT";
	public static String SEC_LEFT_STR = "S_BASE_SEC_LEFT";
	public static String DAYS_AND_HOURS_STR = "S_BASE_DAYS_AND_HOURS";
	public static String HOURS_AND_MINUTES_STR = "S_BASE_HOURS_AND_MINUTES";
	public static String MINUTES_AND_SECONDS_STR = "S_BASE_MINUTES_AND_SECONDS";
	public static String BIL_STR = "S_BASE_BIL_STR";
	public static String MIL_STR = "S_BASE_MIL_STR";
	public static String MIL_SHORT_STR = "S_BASE_MIL_SHORT_STR";
	public static String KILO_SHORT_STR ="S_BASE_KILO_SHORT_STR";
	
	public static String stringWithAmount(long cost){
		return decimal.format(cost);
	}

	/**
	 * Negative input yields the empty string, and a day or more defers to maturityStrings, giving
	 * a rounded-up count plus a suffix. Anything shorter is printed as zero-padded HH:MM:SS, so
	 * 3725 becomes "01:02:05".
	 */
	public static String stringWithTimeFormat(int time){
		String s = "";

		if (time < 0) {

		} else if (time/DAY > 0) {
			ArrayList<String> currentMaturityString = maturityStrings(time);
			s = currentMaturityString.get(0) + " " + currentMaturityString.get(1);
		}
		else {
			int seconds = time % MINUTE;
			int minutes = (time / MINUTE) % MINUTE;
			// The mod 24 never takes effect here because this branch is only reached for values
			// below one day.
			int hours = (time / HOUR) % 24;

			String stringSeconds, stringMinutes, stringHours;

			if (seconds < 10)
				stringSeconds = "0" + Integer.toString(seconds);
			else
				stringSeconds = Integer.toString(seconds);

			if (minutes < 10)
				stringMinutes = "0" + Integer.toString(minutes);
			else
				stringMinutes = Integer.toString(minutes);

			if (hours < 10)
				stringHours = "0" + Integer.toString(hours);
			else
				stringHours = Integer.toString(hours);

			s = stringHours + ":" + stringMinutes + ":" + stringSeconds;
		}

		return s;
	}

	/**
	 * Same range split as stringWithTimeFormat, but below a day it shows only the two largest
	 * units, each followed by its short suffix key. Negative input gives "".
	 */
	public static String shortFriendlyStringForTimeInterval(int time){
		String s = "";

		if (time < 0) {

		} else if (time/DAY > 0) {
			ArrayList<String> currentMaturityString = maturityStrings(time);
			s = currentMaturityString.get(0) + " " + currentMaturityString.get(1);
		}
		else {
			int seconds = time % MINUTE;
			int minutes = (time / MINUTE) % MINUTE;
			int hours = (time / HOUR) % 24;
			// For 3725 the hours are 1, so the result is "1" + H_STR + " 2" + M_STR and the 5
			// seconds are dropped; for 65 it is minutes and seconds, and for 9 only seconds.
			if (hours > 0)
				s = hours + H_STR + " " + minutes + M_STR;
			else if (minutes > 0)
				s = minutes + M_STR + " " + seconds + S_STR;
			else
				s = seconds + S_STR;
		}

		return s;
	}

	/**
	 * Picks the largest unit that is under the next unit's threshold and rounds the count up. It
	 * returns a two-element list: the number as text, then the singular suffix key when the count
	 * is exactly 1 or the plural one otherwise. Negative input falls into the seconds branch.
	 */
	public static ArrayList<String> maturityStrings(int maturity) {

		String currentSuffix;
		String valueString;

		if (maturity < 60) {
			valueString = String.valueOf(maturity);
			if (maturity == 1) {
				currentSuffix = SEC_STR;
			}
			else {
				currentSuffix = SECS_STR;
			}
		}
		else if (maturity < 60 * 60) {
			// Rounding up means 61 seconds reports as 2 minutes and 3599 seconds as 60 minutes,
			// still with the minutes suffix.
			int minutes = (int) Math.ceil(maturity/60.0f);
			valueString = String.valueOf(minutes);
			if  (minutes == 1) {
				currentSuffix = MIN_STR;
			}
			else {
				currentSuffix = MINS_STR;
			}
		}
		else if (maturity < 60 * 60 * 24) {
			int hours = (int) Math.ceil(maturity/(60.0f * 60.0f));
			valueString = String.valueOf(hours);
			if (hours == 1) {
				currentSuffix = HOUR_STR;
			}
			else {
				currentSuffix = HOURS_STR;
			}
		}
		else {
			int days = (int) Math.ceil(maturity/(60.0f * 60.0f * 24.0f));
			valueString = String.valueOf(days);
			if (days == 1) {
				currentSuffix = DAY_STR;
			}
			else {
				currentSuffix = DAYS_STR;
			}
		}

		ArrayList<String> array = new ArrayList<String>();
		array.add(valueString);
		array.add(currentSuffix);
		return array;
	}

	/**
	 * Chooses one of the *_AGO_STR patterns by range, with counts rounded up as in
	 * maturityStrings. From a week up it switches to a calendar date instead of a phrase.
	 */
	public static String friendlyStringForTimeInterval(int interval) {

		String s = null;

		if (interval < 60) {
			// Zero uses its key as-is with no formatting, while 1 and larger seconds go through
			// String.format with the count.
			if (interval == 0) {
				s = A_SECOND_AGO_STR;
			}
			else {
				if (interval == 1) {
					s = String.format(ONE_SECOND_AGO_STR, interval);
				} else {
					s = String.format(SOME_SECONDS_AGO_STR,interval);
				}
			}
		} else if (interval < 60 * 60) {
			// For 90 seconds, ceil(1.5) gives 2, so the plural minutes pattern is formatted with
			// 2.
			int numMinutes = (int) Math.ceil(interval / 60.0f);
			if (numMinutes == 1) {
				s = String.format(ONE_MINUTE_AGO_STR, numMinutes);
			} else {
				s = String.format(SOME_MINUTES_AGO_STR, numMinutes);
			}
		} else if (interval < 60 * 60 * 24) {
			int numHours = (int) Math.ceil(interval / (60.0f * 60.0f));
			if (numHours == 1) {
				s = String.format(ONE_HOUR_AGO_STR, numHours);
			} else {
				s = String.format(SOME_HOURS_AGO_STR, numHours);
			}
		} else if (interval < 60 * 60 * 24 * 7) {
			int numDays = (int) Math.ceil(interval / (60.0f * 60.0f * 24));
			if (numDays == 1) {
				s = String.format(ONE_DAY_AGO_STR, numDays);
			} else {
				s = String.format(SOME_DAYS_AGO_STR, numDays);
			}
		} else {
			// The interval is widened to long before multiplying by 1000 so large second counts
			// don't overflow int. The resulting instant (now minus the interval) is printed in the
			// default locale's date style.
			Date dateInterval = new Date(System.currentTimeMillis() - ((long)(interval))*1000);
			s = DateFormat.getDateInstance().format(dateInterval);
		}

		return s;
	}

	/**
	 * Formats time left from a possibly fractional second count. Days are rounded to nearest,
	 * hours and minutes are truncated, and seconds under a minute are rounded up. Each unit picks
	 * a plural, singular or single-unit pattern.
	 */
	public static String shortTimeRemainingString(double interval) {
		String s = null;

		if (interval >= 60 * 60 * 24) {
			// Math.round sends 1.4 days to 1 (DAY_LEFT_STR formatted with 1) and 1.6 days to 2
			// (DAYS_LEFT_STR).
			int numDays = (int) Math.round(interval / (60.0 * 60.0 * 24.0));
			if (numDays > 1)
				s = String.format(DAYS_LEFT_STR, numDays);
			else
				s = String.format(DAY_LEFT_STR, 1);

		} else if (interval >= 60 * 60) {
			// For 12600 seconds, hours = 3 and minutes = floor((12600 - 10800) / 60) = 30, which
			// selects HOURS_AND_MINS_LEFT_STR with 3 and 30.
			int hours = (int) (interval / (60*60));
			int minutes = (int) Math.floor((interval - hours*60*60)/ 60.0);

			// The minutes test has three outcomes: more than 1 selects the plural pattern, 0 drops
			// minutes, and the remaining case (exactly 1) selects the singular. In the else branch
			// hours is exactly 1.
			if (hours > 1) {
				if (minutes > 1)
					s = String.format(HOURS_AND_MINS_LEFT_STR, hours, minutes);
				else if (minutes == 0)
					s = String.format(HOURS_LEFT_STR, hours);
				else
					s = String.format(HOURS_AND_MIN_LEFT_STR, hours, minutes);
				
			}
			else {
				if (minutes > 1)
					s = String.format(HOUR_AND_MINS_LEFT_STR, hours, minutes);
				else if (minutes == 0)
					s = String.format(HOUR_LEFT_STR, hours);				
				else
					s = String.format(HOUR_AND_MIN_LEFT_STR, hours, minutes);
			}
		} else if (interval >= 60) {
			int minutes = (int) (interval / 60);
			int seconds = (int) Math.floor(interval - minutes*60);

			if (minutes > 1) {
				if (seconds > 1)
					s = String.format(MINS_AND_SECS_LEFT_STR, minutes, seconds);
				else if (seconds == 0)
					s = String.format(MINS_LEFT_STR, minutes);
				else 
					s = String.format(MINS_AND_SEC_LEFT_STR, minutes, seconds);
			}
			else {
				if (seconds > 1)
					s = String.format(MIN_AND_SECS_LEFT_STR, minutes, seconds);
				else if (seconds == 0)
					s = String.format(MIN_LEFT_STR, minutes);
				else 
					s = String.format(MIN_AND_SEC_LEFT_STR, minutes, seconds);
			}
		} else {
			// Under a minute the value is rounded up, so 0.2 gives 1 and SEC_LEFT_STR. Zero or
			// negative input also lands on SEC_LEFT_STR because the count is not above 1.
			int seconds = (int) Math.ceil(interval);

			if (seconds > 1)
				s = String.format(SECS_LEFT_STR, seconds);
			else
				s = String.format(SEC_LEFT_STR, seconds);
		}
		return s;
	}	

	/**
	 * Below one million it keeps two decimals, and below a hundred million it prints a grouped
	 * whole number. Above that it prints the amount divided by 1000 as plain digits with no
	 * grouping or unit, so 250,000,000 becomes "250000".
	 */
	public static String friendlyStringForFractionalCashHighAmount(double amount){
		if (amount < ONE_MILLION)
			return stringWithFractionalAmount(amount, 2);
		else if (amount < ONE_HUNDRED_MILLION)
			return stringWithAmount(amount);
		else
			return Long.toString((long)(amount / ONE_THOUSAND));
	}

	/**
	 * The threshold is 10^indicatorNumberOfDigits. Amounts whose hundredths stay below it get two
	 * decimals. Larger ones are shown whole, or shortened to thousands or millions with the short
	 * unit keys once the whole part reaches the threshold. Amounts at or below minus one million
	 * become whole millions.
	 */
	public static String friendlyStringForFractionalCashHighAmount(double amount, int indicatorNumberOfDigits) {
		String s = null;
		long indicator = (long) Math.pow(10, indicatorNumberOfDigits);
		// amountLong starts as the amount in hundredths, so the threshold test below compares
		// cents: with 4 digits, 56.78 gives 5678 < 10000 and prints "56.78".
		long amountLong = (long)(amount * 100);

		// Division truncates toward zero, so -2,500,000 gives "-2" followed by MIL_SHORT_STR.
		if (amount <= -ONE_MILLION) {
			amountLong = (long)(amount/ONE_MILLION);
			s = Long.toString(amountLong).concat(MIL_SHORT_STR);
		}
		else if (amountLong >= indicator && indicator >= 0) {
			amountLong = (long) (amount);
			if (amountLong < indicator) {
				s = stringWithAmount(amount);
			} else {
				// With 4 digits, 123456.78 gives 123 thousands, and 1230 < 10000 yields "123" +
				// KILO_SHORT_STR. 12,345,678 gives 12345 thousands, which is too wide, so it is
				// divided again to "12" + MIL_SHORT_STR.
				if (amountLong >= ONE_THOUSAND) {
					amountLong /= ONE_THOUSAND;
					if (10*amountLong < indicator) {
						s = stringWithAmount(amountLong).concat(KILO_SHORT_STR);
					} else if (amountLong >= ONE_THOUSAND) {
						amountLong /= ONE_THOUSAND;

						s = stringWithAmount(amountLong).concat(MIL_SHORT_STR);
					} else {
						s = stringWithAmount(amountLong).concat(KILO_SHORT_STR);
					}
				} else {
					s = stringWithAmount(amount);
				}
			}
		} else {
			s = stringWithFractionalAmount(amount, 2);
		}

		return s;
	}


	/**
	 * Below one million the amount is printed whole and grouped with no unit. Otherwise it shows
	 * whole billions or millions plus a decimal part made from the next three digits, with lower
	 * digits dropped.
	 */
	public static String friendlyStringForCash(long amount){
		long outAmount = amount;
		String fraction = "";
		String units = "";
	
		if (amount >= ONE_BILLION) {
			outAmount = amount/ONE_BILLION;
			// For 1,250,999,999: amount % 1B is 250,999,999, minus amount % 1M (999,999) leaves
			// 250,000,000. makeDecimalPart turns that into "25", giving "1.25 " + BIL_STR.
			fraction = makeDecimalPart(amount % ONE_BILLION - (amount % ONE_MILLION) , ONE_BILLION);
			units = " " + BIL_STR;
		} 
		else if (amount >= ONE_MILLION) {
			outAmount = amount/ONE_MILLION;
			fraction = makeDecimalPart(amount % ONE_MILLION - (amount % ONE_THOUSAND) , ONE_MILLION);
			units = " " + MIL_STR;
		}
		
        String s = null;
        
        // makeDecimalPart returns "" for a zero remainder, so 2,000,000 prints as "2" + units with
        // no trailing dot.
        if (fraction.length() > 0) 	        
        	s = stringWithAmount(outAmount) + "." + fraction + units;
        else 
        	s = stringWithAmount(outAmount) + units;

        return s;
	}

    /**
     * Renders fraction / denominator as the digits after a decimal point. It left-pads with zeros
     * to the denominator's scale, then strips trailing zeros. Zero gives "", which callers treat
     * as "no decimal part".
     */
    public static String makeDecimalPart(long fraction, long denominator) {
    	if (fraction != 0) {
	    	int fracLen = String.valueOf(fraction).length();
	    	int denLen = String.valueOf(denominator).length();	    
	    	int diff = 0;
	    	String s = "";
    		// For a denominator of 1,000,000,000 (10 digits) and a fraction of 5,000,000 (7
    		// digits), diff = 2. The result is "00" plus "5", i.e. "005", so 1,005,000,000 reads
    		// "1.005".
    		diff = denLen - fracLen - 1;
    		if (diff < 0)
    			diff = 0;
    		while (diff > 0) {
    			s = s.concat("0");
    			diff--;
    		}
    		long stripped = stripTrailingZeroes(fraction);
    		s = s.concat(Long.toString(stripped));
    		return s;
    	} else 
    		return "";
    }

    /**
     * The a > 0 guard leaves zero and negative values unchanged and keeps 0 from looping forever,
     * since 0 % 10 is 0.
     */
    public static long stripTrailingZeroes(long a) {
    	while (a > 0 && a % 10 == 0) {
    		a /= 10;
    	}
    	return a;
    }
    
    /**
     * Unlike stringWithAmount(long), this truncates toward zero and groups digits through
     * String.format("%,d") rather than the shared DecimalFormat.
     */
    public static String stringWithAmount(double amount) {
    	return stringWithFractionalAmount(amount, 0);
    }

	/**
	 * The integer part is truncated toward zero and grouped. The fraction is cut to
	 * fractionalLength digits without rounding, or padded with zeros, so 12.5 with 2 digits gives
	 * "12.50".
	 */
	public static String stringWithFractionalAmount(double amount, int fractionalLength) {
		String formattedAmount = null;
		long amountLong = (long) amount;
		float amountFloat = (float) (amount - amountLong);
		// For amounts between -1 and 0 the whole part is 0 and prints unsigned, so the minus sign
		// is added by hand: -0.25 gives "-" + "0" + ".25".
		formattedAmount = (amount < 0 && amountLong == 0 && fractionalLength != 0 ? "-" : "") + String.format("%,d", amountLong);

		if (fractionalLength != 0) {
			// The fraction as float text may be in scientific notation for small values (such as
			// "1.0E-4"). BigDecimal's plain form spells it out with a leading "0", and
			// substring(1) drops that zero to keep ".xxxx".
			String fractionalString = new BigDecimal(String.valueOf(Math.abs(amountFloat))).toPlainString().substring(1);
			int fractionalLen = fractionalString.length();

			int desiredFractionalLen = fractionalLength + 1;
			if (fractionalLen > desiredFractionalLen)
				fractionalString = fractionalString.substring(0, desiredFractionalLen);
			else if (fractionalLen < desiredFractionalLen) {
				StringBuilder sb = new StringBuilder(fractionalString);
				while (fractionalLen < desiredFractionalLen) {
					sb.append('0');
					fractionalLen++;
				}
				fractionalString = sb.toString();
			}
			formattedAmount = formattedAmount.concat(fractionalString);
		}
		return formattedAmount;	
	}

	
	//////////////
	// charset
	//////////////
    static char[] base64EncodeLookup = 
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Marker for characters outside the Base64 alphabet. Every real table entry is in 0..63, so
     * this value never collides with one, and the decoder skips any character still holding it,
     * including '=' and line breaks.
     */
    static char NO_DECODE = 'A';
    static char[] base64DecodeLookup = new char[256];
    
    static {
        // initialize base64DecodeLookup
    	for(int i = 0; i<256; i++)
        	base64DecodeLookup[i] = NO_DECODE;
    	base64DecodeLookup['+'] = 62;
    	base64DecodeLookup['/'] = 63;
    	// [0~9] -> [52, 61]
    	base64DecodeLookup['0'] = 52;
    	base64DecodeLookup['1'] = 52 + 1;
    	base64DecodeLookup['2'] = 52 + 2;
    	base64DecodeLookup['3'] = 52 + 3;
    	base64DecodeLookup['4'] = 52 + 4;
    	base64DecodeLookup['5'] = 52 + 5;
    	base64DecodeLookup['6'] = 52 + 6;
    	base64DecodeLookup['7'] = 52 + 7;
    	base64DecodeLookup['8'] = 52 + 8;
    	base64DecodeLookup['9'] = 52 + 9;
    	// [A~Z] -> [0, 25]
    	base64DecodeLookup['A'] = 0;
    	base64DecodeLookup['B'] = 1;
    	base64DecodeLookup['C'] = 2;
    	base64DecodeLookup['D'] = 3;
    	base64DecodeLookup['E'] = 4;
    	base64DecodeLookup['F'] = 5;
    	base64DecodeLookup['G'] = 6;
    	base64DecodeLookup['H'] = 7;
    	base64DecodeLookup['I'] = 8;
    	base64DecodeLookup['J'] = 9;
    	base64DecodeLookup['K'] = 10;
    	base64DecodeLookup['L'] = 11;
    	base64DecodeLookup['M'] = 12;
    	base64DecodeLookup['N'] = 13;
    	base64DecodeLookup['O'] = 14;
    	base64DecodeLookup['P'] = 15;
    	base64DecodeLookup['Q'] = 16;
    	base64DecodeLookup['R'] = 17;
    	base64DecodeLookup['S'] = 18;
    	base64DecodeLookup['T'] = 19;
    	base64DecodeLookup['U'] = 20;
    	base64DecodeLookup['V'] = 21;
    	base64DecodeLookup['W'] = 22;
    	base64DecodeLookup['X'] = 23;
    	base64DecodeLookup['Y'] = 24;
    	base64DecodeLookup['Z'] = 25;
    	// [a~z] -> [26, 51]
    	base64DecodeLookup['a'] = 26;
    	base64DecodeLookup['b'] = 26 + 1;
    	base64DecodeLookup['c'] = 26 + 2;
    	base64DecodeLookup['d'] = 26 + 3;
    	base64DecodeLookup['e'] = 26 + 4;
    	base64DecodeLookup['f'] = 26 + 5;
    	base64DecodeLookup['g'] = 26 + 6;
    	base64DecodeLookup['h'] = 26 + 7;
    	base64DecodeLookup['i'] = 26 + 8;
    	base64DecodeLookup['j'] = 26 + 9;
    	base64DecodeLookup['k'] = 26 + 10;
    	base64DecodeLookup['l'] = 26 + 11;
    	base64DecodeLookup['m'] = 26 + 12;
    	base64DecodeLookup['n'] = 26 + 13;
    	base64DecodeLookup['o'] = 26 + 14;
    	base64DecodeLookup['p'] = 26 + 15;
    	base64DecodeLookup['q'] = 26 + 16;
    	base64DecodeLookup['r'] = 26 + 17;
    	base64DecodeLookup['s'] = 26 + 18;
    	base64DecodeLookup['t'] = 26 + 19;
    	base64DecodeLookup['u'] = 26 + 20;
    	base64DecodeLookup['v'] = 26 + 21;
    	base64DecodeLookup['w'] = 26 + 22;
    	base64DecodeLookup['x'] = 26 + 23;
    	base64DecodeLookup['y'] = 26 + 24;
    	base64DecodeLookup['z'] = 26 + 25;
        
    }
	

    /**
     * Reads the input in groups of up to four alphabet characters, skipping everything else, and
     * writes up to three bytes per group. It returns the number of bytes produced. The output
     * array is the caller's when it holds at least ceil(n/4)*3 chars.
     */
    public static int NewBase64Decode ( char[] inputBuffer, char [] outputBuffer) {
        int inSize = inputBuffer.length;
        int outputBufferSize = ((inSize + BASE64_UNIT_SIZE - 1) / BASE64_UNIT_SIZE) * BINARY_UNIT_SIZE;
        char [] newArray = (outputBuffer != null && outputBuffer.length >= outputBufferSize) ? outputBuffer : new char[outputBufferSize];
        char ch;
        int i = 0, j = 0;

        int ni;
		while (i < inputBuffer.length) {
	        // A fresh unit per group leaves unfilled slots at 0, so a short final group still
	        // packs cleanly.
	        char[] unit = new char[BASE64_UNIT_SIZE];
	        ni = 0;
	        // collect up to four decodable characters, skipping the rest
	        while (i < inSize && ni < BASE64_UNIT_SIZE) {
	            ch = base64DecodeLookup[inputBuffer[i++]];
	            if (ch != NO_DECODE)
	                unit[ni++] = ch;
	        }
	        // The four 6-bit values are repacked into three 8-bit values. The cursor then advances
	        // by ni - 1, so 4 characters yield 3 bytes and a padded 2-character group yields 1.
	        newArray[j] = (char) (unit[0] << 2 | unit[1] >> 4);
	        newArray[j + 1] = (char) ((unit[1] << 4 | unit[2] >> 2) & 0xff);
	        // we know 4 is the size of unit. so no need for if statement.
	        // all 6 bits are significant
	        newArray[j + 2] = (char) ((unit[2] << 6 | unit[3]) & 0xff);
	        // set next output buffer index
	        if (ni > 0)
	            j += ni - 1;
	    }
	    // Bytes past j may hold leftovers from a short final group; callers read only the first j.
	    return j;
    }

    /**
     * Encodes 3 input bytes into 4 characters and pads a short tail with '='. With folding it ends
     * each 48-byte (64-character) line with CRLF, but never after the final line. The output is
     * terminated by '\0', and the returned length excludes it.
     */
    public static int NewBase64Encode ( char[] inputBuffer, boolean isFolding, char[] outputBuffer) {
        int inputBufferSize = inputBuffer.length;

        // For 5 bytes this gives 4 + 4 = 8 characters, plus 1 for the terminator, so 9.
        int outputBufferSize = (inputBufferSize / BINARY_UNIT_SIZE) * BASE64_UNIT_SIZE;
        if (inputBufferSize % BINARY_UNIT_SIZE != 0)
            outputBufferSize += BASE64_UNIT_SIZE;
        if (isFolding)
            outputBufferSize += (outputBufferSize / 64) * 2;

        outputBufferSize += 1; // null at the end.
        char [] newArray = (outputBuffer != null && outputBuffer.length >= outputBufferSize) ? outputBuffer : new char[outputBufferSize];

        // i indexes input bytes, j indexes output chars, and iNextLineFolding is the input
        // position where the current line ends.
        int i = 0, j = 0, iNextLineFolding;
        if (isFolding)
            iNextLineFolding = 48;
        else
            iNextLineFolding = inputBufferSize;

        while (true) {
            // Clamping the line end to the input size is what marks the last line and leads to the
            // return below.
            if (iNextLineFolding > inputBufferSize) {
                iNextLineFolding = inputBufferSize;
            }
            // encode full three-character groups up to the end of the line
            while (i + BINARY_UNIT_SIZE - 1 < iNextLineFolding) {
                // Each group's 24 bits are split into four 6-bit indexes into base64EncodeLookup.
                newArray[j++] = base64EncodeLookup[(0xfc & inputBuffer[i]) >> 2];
                newArray[j++] = base64EncodeLookup[(0x03 & inputBuffer[i]) << 4 | (0xf0 & inputBuffer[i + 1]) >> 4];
                newArray[j++] = base64EncodeLookup[(0x0f & inputBuffer[i + 1]) << 2 | (0xc0 & inputBuffer[i + 2]) >> 6];
                newArray[j++] = base64EncodeLookup[0x3f & inputBuffer[i + 2]];
                i += 3; // next iteration input index.
            }

            // For 100 folded bytes, two full lines cover bytes 0..95. The last line then encodes
            // 96..98 as one group, and the single byte left (index 99) takes the "==" branch.
            if (iNextLineFolding == inputBufferSize) {
                // Two leftover bytes produce three characters and one '=', while one leftover byte
                // produces two characters and "==".
                if (i + 1 < inputBufferSize) {
                    newArray[j++] = base64EncodeLookup[(0xfc & inputBuffer[i]) >> 2];
                    newArray[j++] = base64EncodeLookup[(0x03 & inputBuffer[i]) << 4 | (0xf0 & inputBuffer[i + 1]) >> 4];
                    newArray[j++] = base64EncodeLookup[(0x0f & inputBuffer[i + 1]) << 2];
                    newArray[j++] = '=';
                } else if (i < inputBufferSize) {
                    newArray[j++] = base64EncodeLookup[(0xfc & inputBuffer[i]) >> 2];
                    newArray[j++] = base64EncodeLookup[(0x03 & inputBuffer[i]) << 4];
                    newArray[j++] = '=';
                    newArray[j++] = '=';
                }
                newArray[j] = '\0';
                return j;
            } else {
                // fold output lines every 64 characters
                newArray[j++] = '\r';
                newArray[j++] = '\n';
                // The next line covers another 48 input bytes, which encode to exactly 64
                // characters.
                iNextLineFolding += 48;
            }
        }
    }
     
    /**
     * The string's UTF-8 bytes are widened to chars 0..255 because the encoder reads one byte per
     * char. Output is folded with CRLF.
     */
    public static String base64Encode(final String string) {
        // The encoder takes one byte per char, so the string goes in as its UTF-8 bytes.
        byte [] bytes = string.getBytes(StandardCharsets.UTF_8);
        char [] input = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            input[i] = (char) (bytes[i] & 0xff);
        // 2n + 4 always exceeds the encoder's computed need (at most about 1.375n + 4), so the
        // encoder writes into this array.
        char [] newArray = new char[input.length * 2 + 4];
        int len = NewBase64Encode(input, true, newArray);
        String res = new String(newArray, 0, len);
        return res;
    }

    /**
     * Reverses base64Encode: it decodes the characters to bytes, then reads those bytes as UTF-8.
     * The buffer of length + 3 chars always covers the decoder's ceil(n/4)*3.
     */
    public static String base64Decode(final String string) {
        char [] newArray = new char[string.length() + 3];
        int len = NewBase64Decode(string.toCharArray(), newArray);
        // Each decoded char holds one byte value, which the cast narrows back to a byte.
        byte [] bytes = new byte[len];
        for (int i = 0; i < len; i++)
            bytes[i] = (byte) newArray[i];
        String res = new String(bytes, StandardCharsets.UTF_8);
        return res;
    }	
}
