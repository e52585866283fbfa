/*
 * Holds one template: serial number, name, title, description, content and creation date. Only
 * setters exist, so this class offers no way to read the values back.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.math.BigInteger;
import java.sql.Date;

public class Template {
	/**
	 * A BigInteger, so a serial number wider than a long still fits.
	 */
	private BigInteger sn;
	private String name;
	private String title;
	private String desc;
	private String content;
	private Date createDate;

	public void setSn(BigInteger sn) {
		this.sn = sn;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
