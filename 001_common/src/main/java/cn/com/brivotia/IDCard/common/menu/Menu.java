package cn.com.brivotia.IDCard.common.menu;

public class Menu {
	private int iD;
	private int pID;
	private String name;
	private String url;
	private String service;
	private String media;
	private boolean check;

	public int getID() {
		return iD;
	}

	public void setID(int iD) {
		this.iD = iD;
	}

	public void setPID(int pID) {
		this.pID = pID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * Two menus are equal when their IDs are equal, so that a menu read by one query is found by
	 * List.contains in the list read by another.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Menu)) {
			return false;
		}
		return iD == ((Menu) obj).iD;
	}

	public int hashCode() {
		return iD;
	}

}
