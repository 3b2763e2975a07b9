package com.ralsarex.lejia.biz.bean;

import java.util.ArrayList;

/**
 * One order (line item) as listed. Amounts are in fen, as strings.
 */
public class OrderBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String lineitemId;
	private String commodityName;
	private String commodityIcon;
	/** "clean" marks a car wash order. */
	private String commodityCategoryCode;
	private String commodityCategoryName;
	private String contactsName;
	private String contactsPhone;
	private String carNumber;
	private String vehicle;
	private String orderTime;
	private String appointmentTime;
	private String saleVolume;
	private String clientRemark;
	private String payAmount;
	private String payStatus;
	/**
	 * 30 awaiting feedback, 40 accepted (awaiting upload), 42 in service, 45 settlement submitted,
	 * 62 refused.
	 */
	private String totalStatus;
	/** Remark picture URLs. */
	private ArrayList<String> fileUrls;

	public OrderBean() {
	}

	/**
	 * Key-only order: equal to any order with the same line item id, e.g. for removing it from a
	 * list.
	 */
	public OrderBean(String lineitemId) {
		// Only the id is set here. Every other field stays null.
		this.lineitemId = lineitemId;
	}

	/**
	 * Copies the order fields of a fetched line item; its progress nodes are left out.
	 */
	public OrderBean(LineitemVO vo) {
		lineitemId = vo.getLineitemId();
		commodityName = vo.getCommodityName();
		commodityIcon = vo.getCommodityIcon();
		commodityCategoryCode = vo.getCommodityCategoryCode();
		commodityCategoryName = vo.getCommodityCategoryName();
		contactsName = vo.getContactsName();
		contactsPhone = vo.getContactsPhone();
		carNumber = vo.getCarNumber();
		vehicle = vo.getVehicle();
		orderTime = vo.getOrderTime();
		appointmentTime = vo.getAppointmentTime();
		saleVolume = vo.getSaleVolume();
		clientRemark = vo.getClientRemark();
		payAmount = vo.getPayAmount();
		payStatus = vo.getPayStatus();
		totalStatus = vo.getTotalStatus();
		// The fileUrls list is shared with vo, not copied, so changing one changes the other.
		fileUrls = vo.getFileUrls();
	}

	public String getLineitemId() {
		return lineitemId;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public String getCommodityIcon() {
		return commodityIcon;
	}

	public String getCommodityCategoryCode() {
		return commodityCategoryCode;
	}

	public String getCommodityCategoryName() {
		return commodityCategoryName;
	}

	public String getContactsName() {
		return contactsName;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public String getSaleVolume() {
		return saleVolume;
	}

	public String getClientRemark() {
		return clientRemark;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getTotalStatus() {
		return totalStatus;
	}

	public void setTotalStatus(String totalStatus) {
		this.totalStatus = totalStatus;
	}

	public ArrayList<String> getFileUrls() {
		return fileUrls;
	}

	/**
	 * Equality uses only lineitemId, so orders with the same id but a different status are equal.
	 * Two orders with null ids are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof lets a LineitemVO equal an OrderBean with the same id.
		if (!(o instanceof OrderBean)) {
			return false;
		}
		String other = ((OrderBean) o).lineitemId;
		return lineitemId == null ? other == null : lineitemId.equals(other);
	}

	@Override
	public int hashCode() {
		// Has to stay in step with equals. A null id hashes to 0.
		return lineitemId == null ? 0 : lineitemId.hashCode();
	}
}
