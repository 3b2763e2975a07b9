/*
 * Money helpers. Integer cent amounts become two-decimal strings, such as 1234 to "12.34" or
 * "¥12.34". String cent amounts drop trailing zeros: "1250" becomes "12.5" and "1200" becomes
 * "12". Decimal strings are added, subtracted, multiplied and divided with BigDecimal. The app id
 * and key are read from string resources.
 */
package com.ralsarex.lejia.biz.ui.util;

import android.text.TextUtils;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.VehicleApp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CommonUtil {
	
	public static String formatPrice(int price){  
		// String.format uses the default locale, so the decimal separator follows the device
		// setting.
		return String.format("%.2f",(double) price / 100);
    }
	
	public static String formatRMBPrice(int price){  
		return "¥"+String.format("%.2f",(double) price / 100);
    }
	
	public static final String foramtPrice(String payAmount) {
		DecimalFormat df = new DecimalFormat("0.##");
		// Throws NumberFormatException on non-numeric text.
		Double douAmount = Double.valueOf(payAmount);
		return df.format(douAmount / 100);
	}
	
	public static final String foramtRMBPrice(String payAmount){
		DecimalFormat df = new DecimalFormat("0.##");
		Double douAmount = Double.valueOf(payAmount);
		return "¥"+df.format(douAmount / 100);
	}
	
	public static final String getAppId(){
		return VehicleApp.getInstance().getResources().getString(R.string.appid);
	}
	
	public static final String getAppKey(){
		return VehicleApp.getInstance().getResources().getString(R.string.appkey);
	}
	
	
	public static String add(String v1, String v2) {   
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		// Exact; the scale is the larger input scale, so "1.5" plus "2.25" gives "3.75".
		return b1.add(b2).toString();
	}

	public static String sub(String v1, String v2) {
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.subtract(b2).toString();
	}
	
	public static String multiply(String factor1, String factor2) {
		// An empty factor counts as zero without parsing; other text is parsed and may throw.
		if (TextUtils.isEmpty(factor1)) {
			return "0";
		} else if (TextUtils.isEmpty(factor2)) {
			return "0";
		} else {
			BigDecimal fac1 = new BigDecimal(factor1);
			BigDecimal fac2 = new BigDecimal(factor2);
			BigDecimal result = fac1.multiply(fac2);
			// Rounds half up to two places: "1.005" times "1" gives "1.01".
			return result.setScale(2, RoundingMode.HALF_UP).toString();
		}
	}

	public static String divide(String dividend, String divisor) {
		if (TextUtils.isEmpty(dividend)) {
			// Only an empty dividend gets the shortcut. A divisor of "0" throws
			// ArithmeticException, and "10" divided by "3" gives "3.33".
			return "0.00";
		} else {
			BigDecimal bdDividend = new BigDecimal(dividend);
			BigDecimal bdDivisor = new BigDecimal(divisor);
			BigDecimal result = bdDividend.divide(bdDivisor,2,RoundingMode.HALF_UP);
			return result.toString();
		}

	}

}
