package com.ralsarex.lejia.biz;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralsarex.framework.log.L;
import com.ralsarex.lejia.biz.bean.ShopBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application object: sets up logging, image loading and push at start, and holds the session
 * state shared by all screens (cookies, logged-in shop).
 */
public class VehicleApp extends Application {
	private static VehicleApp sInstance;
	/** Last shop info loaded; null until a screen stores it. */
	private static ShopBean sShop;

	/**
	 * Cookie name to value for the current session; cleared at logout. Concurrent, since requests
	 * fill and read it on worker threads (null keys or values are not allowed).
	 */
	private final Map<String, String> mCookieMap = new ConcurrentHashMap<String, String>();
	private String mUserId;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance works for everything started below.
		sInstance = this;
		// Debug logging follows the debuggable flag of the installed build.
		L.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		// Uses the default configuration. This has to run before ImageLoaderUtil displays
		// anything.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// Push debug output follows the same flag.
		JPushInterface.setDebugMode(L.debug);
		JPushInterface.init(this);
	}

	/**
	 * Null until onCreate has run.
	 */
	public static VehicleApp getInstance() {
		return sInstance;
	}

	/** Push client id of this device, sent with the login. */
	public String getClientId() {
		return JPushInterface.getRegistrationID(this);
	}

	/** Id of the logged-in shop. */
	public void setUserId(String userId) {
		mUserId = userId;
	}

	public Map<String, String> getCookieMap() {
		return mCookieMap;
	}

	public static ShopBean getShop() {
		return sShop;
	}

	public static void setShop(ShopBean shop) {
		sShop = shop;
	}
}
