package cn.com.brivotia.IDCard.common.role;

public class Role {
	private int iD;
	private String menuID;
	private String name;
	private String cName;
	private boolean check;

	public int getID() {
		return iD;
	}

	public void setID(int iD) {
		this.iD = iD;
	}

	public String getMenuID() {
		return menuID;
	}

	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCName(String cName) {
		this.cName = cName;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * Two roles are equal when their IDs are equal, so that a role read by one query is found by
	 * List.contains in the list read by another.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Role)) {
			return false;
		}
		return iD == ((Role) obj).iD;
	}

	public int hashCode() {
		return iD;
	}

}
