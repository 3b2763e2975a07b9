package com.ralsarex.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * String checks and small text conversions.
 */
public class StringUtils {

	/** Null, empty or only whitespace. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A mainland mobile number (11 digits starting with 1) or a landline with area code, such as
	 * 010-12345678 or 075512345678.
	 */
	public static boolean isPhoneHomeNum(String str) {
		if (str == null) {
			return false;
		}
		// Each pattern has to match the whole text. Spaces, a +86 prefix or a second hyphen fail.
		return str.matches("^1\\d{10}$") || str.matches("^0\\d{2,3}-?\\d{7,8}$");
	}

	/** A plain non-negative decimal such as "12" or "12.5". */
	public static boolean isNumber(String str) {
		return str != null && str.matches("^\\d+(\\.\\d+)?$");
	}

	/**
	 * Divides two decimal strings, rounding half-up to 2 places and dropping trailing zeros:
	 * "2500"/"100" gives "25", "1250"/"100" gives "12.5". A blank dividend gives "0".
	 */
	public static String divide(String dividend, String divisor) {
		if (isBlank(dividend)) {
			return "0";
		}
		// A null, blank or zero divisor throws.
		BigDecimal result = new BigDecimal(dividend.trim()).divide(new BigDecimal(divisor.trim()), 2,
				RoundingMode.HALF_UP);
		// Zero comes back as "0" rather than "0.00". For example, "0.001"/"1" rounds to zero.
		if (result.signum() == 0) {
			return "0";
		}
		return result.stripTrailingZeros().toPlainString();
	}

	/**
	 * Cuts the seconds off a time text: "2015-06-01 12:30:45" gives "2015-06-01 12:30". Text
	 * without seconds comes back unchanged; null gives "".
	 */
	public static String ignoreSeconds(String time) {
		if (time == null) {
			return "";
		}
		// Only seconds at the end are cut, along with any fraction: "12:30:45.0" gives "12:30".
		return time.trim().replaceFirst("(\\d{1,2}:\\d{2}):\\d{2}(\\.\\d+)?$", "$1");
	}
}
