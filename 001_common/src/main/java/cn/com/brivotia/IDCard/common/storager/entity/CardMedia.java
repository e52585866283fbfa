/*
 * Holds one card media record: a name, a Chinese display name, a class name and a description.
 * Each field is read and written through plain getters and setters, with no checks.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class CardMedia {
	private String name;
	private String chineseName;
	/**
	 * Kept as plain text; nothing here loads or checks the class it names.
	 */
	private String className;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
