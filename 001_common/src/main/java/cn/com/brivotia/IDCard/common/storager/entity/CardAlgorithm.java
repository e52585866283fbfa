/*
 * Describes an algorithm by id, name, description, card type and implementing class name, and
 * creates instances of that class by reflection. loadClass must follow setClassName: it resolves
 * the class once, keeps one instance in algObject and caches the Class in algClass. newAlgObject
 * returns null until that has happened. After loading, each newAlgObject call builds a separate
 * instance through the no-argument constructor, while algObject stays the single instance made at
 * load time.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import cn.com.brivotia.IDCard.common.util.LoggerUtil;

public class CardAlgorithm {
	private int algID;
	private String algName;
	private String algDesc;
	private int cardType;
	private String className;
	private Class algClass = null;
	private Object algObject = null;

	public CardAlgorithm() {

	}

	/**
	 * Does nothing once algClass is set, so a second call neither reloads the class nor replaces
	 * algObject. On failure both fields stay unchanged, the message goes to both the system log
	 * and the error log, and the same exception is rethrown to the caller.
	 */
	public void loadClass() throws Exception {
		if (this.algClass == null) {
			try {
				Class c = Class.forName(this.className);
				Object o = c.newInstance();
				this.algObject = o;
				this.algClass = c;
			} catch (Exception e) {
				String msg = new  StringBuilder().append("Load alg class [").append(className).append("] error").toString();
				LoggerUtil.systemlog(msg, e);
				LoggerUtil.errorlog(msg, e);
				throw e;
			}
		}
	}

	public Object newAlgObject() throws Exception {
		if (algClass == null)
			return null;
		else
			return algClass.newInstance();
	}

	public int getAlgID() {
		return algID;
	}

	public void setAlgID(int algID) {
		this.algID = algID;
	}

	public String getAlgName() {
		return algName;
	}

	public void setAlgName(String algName) {
		this.algName = algName;
	}

	public String getAlgDesc() {
		return algDesc;
	}

	public void setAlgDesc(String algDesc) {
		this.algDesc = algDesc;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Class getAlgClass() {
		return algClass;
	}

	/**
	 * Setting the class here skips the instance creation in loadClass, so algObject can stay null
	 * while newAlgObject already returns new instances.
	 */
	public void setAlgClass(Class algClass) {
		this.algClass = algClass;
	}

	public Object getAlgObject() {
		return algObject;
	}

	public void setAlgObject(Object algObject) {
		this.algObject = algObject;
	}

}
