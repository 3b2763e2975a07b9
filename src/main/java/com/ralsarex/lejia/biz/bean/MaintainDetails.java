package com.ralsarex.lejia.biz.bean;

/**
 * One progress node of an order (a step with its memo, time and pictures).
 */
public class MaintainDetails extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String maintainName;
	private String maintainMemo;
	private String createdTime;
	/** Comma separated picture URLs or local paths. */
	private String pictureUrl;

	public String getMaintainName() {
		return maintainName;
	}

	public void setMaintainName(String maintainName) {
		this.maintainName = maintainName;
	}

	public String getMaintainMemo() {
		return maintainMemo;
	}

	public void setMaintainMemo(String maintainMemo) {
		this.maintainMemo = maintainMemo;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	/**
	 * Several pictures are joined with commas, so a comma inside one path would split it.
	 */
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
