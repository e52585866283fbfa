package cn.com.brivotia.IDCard.common.resource;

/**
 * 证书介质状态<br>
 * 
 * 模块编码：cn.com.brivotia.IDCard.common
 *
 */
public class CardStatus {
	
	/** 介质未启用 */
	public static final int NOTUSE = 0;
	
	/** 正常 */
	public static final int NORMAL = 1;
	
	/** 注销 */
	public static final int REVOKE = 2;
	
	/** 锁定 */
	public static final int LOCKED = 3;
}
