/*
 * Holds a paged query result; setResult stores the caller's Vector itself, so later changes to
 * that Vector show through getResult.
 */
package cn.com.brivotia.IDCard.common.base;

import java.util.Vector;

/**
 * 查询结果集信息
 *
 */
public class BlockInfo {
	
	/**
	 * 结果集总的页面数量
	 */
	private int bolckCount=1;

	/**
	 * 查询结果集内容(一个查询结果记录由一个Vector构成)
	 */
	private Vector vResult=new Vector();
	
	/**
	 * 得到查询结果集页面总数
	 */
	public int getBolckCount() {
		return bolckCount;
	}
	
	/**
	 * 得到查询结果集
	 */
	public Vector getResult() {
		return vResult;
	}
	
	/**
	 * 设置查询结果集页面总数
	 */
	public void setBolckCount(int l) {
		bolckCount = l;
	}
	
	/**
	 * 设置查询结果集内容
	 * @param vector 返回的查询结果集内容
	 */
	public void setResult(Vector vector) {
		vResult = vector;
	}
	
}
