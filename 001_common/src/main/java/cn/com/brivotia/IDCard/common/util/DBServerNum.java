/*
 * Holds a server ID string paired with an integer count, through plain getters and setters.
 */
package cn.com.brivotia.IDCard.common.util;

public class DBServerNum {
	private String serverID;
	private int num;
	public String getServerID() {
		return serverID;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	

}
