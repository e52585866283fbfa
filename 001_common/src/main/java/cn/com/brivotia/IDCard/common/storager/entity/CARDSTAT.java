/*
 * Carries one statistics record as plain fields: a serial number, a date split into separate year,
 * month and day integers, an OPTYPE string, an integer DATATYPE, a count, a source IP string and a
 * java.util.Date record time, each with a getter and setter.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.util.Date;

public class CARDSTAT {

	/**
	 * Fields are package-private, so code in the same package can read or write them without the
	 * accessors.
	 */
	long statSn;
	int nYear;
	int nMonth;
	int nDay;
	String OPTYPE;
	int DATATYPE;
	int nCount;
	String sourceIP;
	/**
	 * The Date is stored and returned as the same reference, so changing the object obtained from
	 * getRecordTime changes this record too.
	 */
	Date recordTime;

	public long getStatSn() {
		return statSn;
	}

	public void setStatSn(long statSn) {
		this.statSn = statSn;
	}

	public int getNYear() {
		return nYear;
	}

	public void setNYear(int year) {
		nYear = year;
	}

	public int getNMonth() {
		return nMonth;
	}

	public void setNMonth(int month) {
		nMonth = month;
	}

	public int getNDay() {
		return nDay;
	}

	public void setNDay(int day) {
		nDay = day;
	}

	public String getOPTYPE() {
		return OPTYPE;
	}

	public void setOPTYPE(String optype) {
		OPTYPE = optype;
	}

	public int getDATATYPE() {
		return DATATYPE;
	}

	public void setDATATYPE(int datatype) {
		DATATYPE = datatype;
	}

	public int getNCount() {
		return nCount;
	}

	public void setNCount(int count) {
		nCount = count;
	}

	public String getSourceIP() {
		return sourceIP;
	}

	public void setSourceIP(String sourceIP) {
		this.sourceIP = sourceIP;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

}
