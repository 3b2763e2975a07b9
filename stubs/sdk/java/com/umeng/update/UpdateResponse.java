// Stand-in for the Umeng update SDK (com.umeng.update), which is not served here.
package com.umeng.update;

/**
 * Result of an update check.
 */
public class UpdateResponse {
	public boolean hasUpdate;
	/** Version name offered by the check. */
	public String version;

	public UpdateResponse(boolean hasUpdate, String version) {
		this.hasUpdate = hasUpdate;
		this.version = version;
	}
}
