// Stand-in for the Umeng update SDK (com.umeng.update), which is not served here.
package com.umeng.update;

/**
 * Gets the result of an update check. Status 0 means a newer version exists, 1 none, 2 no wifi,
 * 3 time out (this stand-in gives only 0 or 1).
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
