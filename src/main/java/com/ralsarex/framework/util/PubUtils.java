package com.ralsarex.framework.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.lejia.biz.bean.LineitemVO;
import com.ralsarex.lejia.biz.bean.OrderBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers for the order screens: amounts, status names, tips, time and the key for the
 * stored password.
 */
public class PubUtils {

	/** Key text for AESCipher when the login password is stored and read back. */
	private static final String SECRET_KEY = "lejia.biz.login.account";

	public static String getSecretKey() {
		return SECRET_KEY;
	}

	/**
	 * Amount in fen as text to yuan with two decimals: "2500" gives "25.00", "5" gives "0.05". A
	 * blank amount gives "0.00".
	 */
	public static String getJieSuanAmount(String fen) {
		if (StringUtils.isBlank(fen)) {
			return "0.00";
		}
		// movePointLeft(2) turns fen into yuan, and setScale pads to two places, so "-150" gives
		// "-1.50". Text that is not a number throws NumberFormatException.
		return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP)
				.toPlainString();
	}

	public static void setStatuName(TextView tv, OrderBean bean) {
		tv.setText(getStatusName(bean.getTotalStatus(), bean.getPayStatus()));
	}

	public static void setStatuName(TextView tv, LineitemVO vo) {
		tv.setText(getStatusName(vo.getTotalStatus(), vo.getPayStatus()));
	}

	/**
	 * Status codes of an order line: 30 awaiting feedback, 40 accepted (awaiting service and
	 * upload), 42 in service, 45 settlement amount sent (to settle), 50 paid, 62 refused, 65
	 * finished. Pay status 50 also means paid. Unknown codes give "".
	 */
	private static String getStatusName(String totalStatus, String payStatus) {
		// The order of these checks matters. 65 wins over a paid pay status, and pay status 50
		// wins over every other total status, so a paid order in 40 shows as paid.
		if ("65".equals(totalStatus)) {
			return "已完成";
		}
		if ("50".equals(totalStatus) || "50".equals(payStatus)) {
			return "已支付";
		}
		if ("30".equals(totalStatus)) {
			return "待反馈";
		}
		if ("40".equals(totalStatus)) {
			return "已接单";
		}
		if ("42".equals(totalStatus)) {
			return "服务中";
		}
		if ("45".equals(totalStatus)) {
			return "待结算";
		}
		if ("62".equals(totalStatus)) {
			return "已拒绝";
		}
		return "";
	}

	/**
	 * True while the settlement amount still has to be entered: the order is accepted or in
	 * service (40, 42) and not yet paid.
	 */
	public static boolean isShowJieSuan(String totalStatus, String payStatus) {
		// Pay status 50 hides the entry even in 40 or 42, which matches the paid label from
		// getStatusName.
		return ("40".equals(totalStatus) || "42".equals(totalStatus)) && !"50".equals(payStatus);
	}

	public static void popTipOrWarn(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getNowDatetimeStr() {
		// Uses a new formatter on each call, because SimpleDateFormat must not be shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
