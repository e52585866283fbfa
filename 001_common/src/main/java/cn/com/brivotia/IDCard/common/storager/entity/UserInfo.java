/*
 * Holds one user: an id string, the numeric id of the user's application, name, type, sex,
 * identity number, phone and mobile numbers, department, address, description and a numeric
 * status. The getters and setters copy values as given, with no checks or trimming. Unset strings
 * stay null and unset numbers stay zero.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class UserInfo {
	private String userID;
	/**
	 * An int, unlike the string userID, so an unset value reads as 0 rather than null.
	 */
	private int appID;
	private String userName;
	private String userType;
	private String sex;
	/**
	 * Held as a string, so leading zeros are kept.
	 */
	private String idNumber;
	private String phone;
	private String mobile;
	private String department;
	private String address;
	private String description;
	/**
	 * Zero until set; what each value means is left to the code that reads it.
	 */
	private int status;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getAppID() {
		return appID;
	}

	public void setAppID(int appID) {
		this.appID = appID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
