/*
 * Holds one user group: a numeric id, a name, the id of the policy it uses and a datasource label,
 * all copied without checks.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class CardUserGroup {
	private int gID;
	private String name;
	/**
	 * Only the id is kept; the policy itself is not loaded here.
	 */
	private int policyID;
	private String datasource;

	public int getGID() {
		return gID;
	}

	public void setGID(int gID) {
		this.gID = gID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPolicyID() {
		return policyID;
	}

	public void setPolicyID(int policyID) {
		this.policyID = policyID;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

}
