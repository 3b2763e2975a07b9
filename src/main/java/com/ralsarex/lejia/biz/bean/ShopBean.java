package com.ralsarex.lejia.biz.bean;

/**
 * The logged-in shop. accountBalance is in fen.
 */
public class ShopBean {

	private String name;
	/** "order" shows the bill entry, "account" the account entry. */
	private String menu;
	/**
	 * Whole fen: 12345 here is 123.45 yuan.
	 */
	private int accountBalance;
	private String bankName;
	private String bankNo;
	private String bankPic;

	public String getName() {
		return name;
	}

	public String getMenu() {
		return menu;
	}

	public int getAccountBalance() {
		return accountBalance;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public String getBankPic() {
		return bankPic;
	}

	@Override
	public String toString() {
		// bankNo and bankPic are left out, so logging this object never prints them.
		return "ShopBean{name=" + name + ", menu=" + menu + ", accountBalance=" + accountBalance
				+ ", bankName=" + bankName + "}";
	}
}
