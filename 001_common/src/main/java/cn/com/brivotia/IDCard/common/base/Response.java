/*
 * Holds a reply's error number and message, one or more Properties pages of data, and paging
 * numbers. The XML constructor hands itself to ResponseParser to fill these.
 */
package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.exceptions.InvalidMessageException;
import cn.com.brivotia.IDCard.common.exceptions.InvalidResponseException;
import cn.com.brivotia.IDCard.common.parser.ResponseParser;

import java.util.Properties;

/**<p>
 * <b>功      能：</b>设备响应<br>
 * </p>
 */
public class Response {
	public Response(){};
	public Response(String xmlInfo)  throws InvalidResponseException, InvalidMessageException{
		ResponseParser.parser(xmlInfo,this);
	};
	/**
	 * Always returns an empty string.
	 */
	public String toString(){
		StringBuffer s=new StringBuffer(4000);
		return s.toString();
	}
	
	public Properties getData() {
		return data[0];
	}
	public Properties[] getDatas() {
		return data;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public int getErrNo() {
		return errNo;
	}
	public void setData(Properties data) {
		// Replaces slot 0 of the current array, so it fails if setData(Properties[]) installed
		// null or an empty array.
		this.data[0] = data;
	}
	
	public void setData(Properties[]  data) {
		this.data =data;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public void setErrNo(int errNo) {
		this.errNo = errNo;
	}
	protected int errNo=0;
	protected String errMsg="OK";
	/**
	 * Field and instance initializers run before any constructor body, so the parser always finds
	 * data[0] present.
	 */
	protected Properties[] data=new Properties[1];
	{
		data[0]=new Properties();
	}
	private int pageNo = 0;
	private int pageCount = 0;
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
