/*
 * Holds one card's record as mutable fields that plain getters and setters read and write, and
 * turns that record into text. Two static tables map the integer status and plan-revoke type to
 * labels through getStatusDesc and getPlanRevokeTypeDesc. Both methods take the code as an
 * argument rather than reading the fields. toString1 renders a report with one labelled line per
 * field, and toString renders a brace-wrapped list of name:'value' pairs. Both format the long
 * time fields as millisecond instants with the pattern yyyy-MM-dd HH:mm:ss.
 */
package cn.com.brivotia.IDCard.common.base;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QueryCardInfo {
	private BigInteger sn;
	private int rowcount=0;
	private int colcount=0;
	private String rowTitle=null;
	private String colTitle=null;
	/**
	 * This is a millisecond instant, like revokeTime, firstUseTime, lastUseTime, notBefore,
	 * notAfter and planRevokeTime, because both string methods pass these values to new
	 * Date(long). A value left at 0 prints as the epoch start in the default time zone, for
	 * example 1970-01-01 00:00:00 under UTC, not as a blank.
	 */
	private long generateTime=0;
	private int status=0;
	private long revokeTime=0;
	private long firstUseTime=0;
	private long lastUseTime=0;
	private int failedTimes=0;
	private long notBefore=0;
	private long notAfter=0;
	private int usedTimes=0;
	private int leaveTimes=0;
	private String remark;
	private int dayFaildTimes=0;
	private int dayFaildLimit=0;
	private int totalFaildLimit=0;
	private boolean planRevoked=false;
	/**
	 * This field has no initializer, but as a long it still starts at 0, so it formats like the
	 * other unset times.
	 */
	private long planRevokeTime;
	private int planRevokeType=0;
	/**
	 * Lookup table for getPlanRevokeTypeDesc, indexed by the plan-revoke code. 1 gives CARDSN, 2
	 * gives NOTBEFORE, and 0, the field's default, gives an empty label. It is static, so every
	 * instance shares it.
	 */
	private static String[] getPlanRevokeType={"","CARDSN","NOTBEFORE"};
	/**
	 * Defaults to a single space rather than null, and neither string method writes it out.
	 */
	private String verifyCode=" ";
	private String lockTime = "";
	
	/**
	 * baseTime, counter, prevCounter, pwdValidity and typeMode are only stored and returned.
	 * Nothing in this class computes with them or prints them.
	 */
	private long baseTime = 0;
	private int counter = 0;
	private int prevCounter = 0;
	private long pwdValidity = 0;
	private String typeMode = "";
	
	/**
	 * These four challenge counters have no initializer and start at 0. Like the daily and total
	 * failure fields, they are printed by toString but not by toString1.
	 */
	private int dayGetChallengeTimes;
	private int totalGetChallengeTimes;
	private int dayGetChallengeLimit;
	private int totalGetChallengeLimit;
	/**
	 * The four SHOULDER fields start as null and appear in neither rendering.
	 */
	private String SHOULDER_SHA;
	private String SHOULDER_SHB;
	private String SHOULDER_SZA;
	private String SHOULDER_SZB;
	public String getSHOULDER_SHA() {
		return SHOULDER_SHA;
	}
	public void setSHOULDER_SHA(String shoulder_sha) {
		SHOULDER_SHA = shoulder_sha;
	}
	public String getSHOULDER_SHB() {
		return SHOULDER_SHB;
	}
	public void setSHOULDER_SHB(String shoulder_shb) {
		SHOULDER_SHB = shoulder_shb;
	}
	public String getSHOULDER_SZA() {
		return SHOULDER_SZA;
	}
	public void setSHOULDER_SZA(String shoulder_sza) {
		SHOULDER_SZA = shoulder_sza;
	}
	public String getSHOULDER_SZB() {
		return SHOULDER_SZB;
	}
	public void setSHOULDER_SZB(String shoulder_szb) {
		SHOULDER_SZB = shoulder_szb;
	}
	public String getPlanRevokeTypeDesc(int type){
		// Only the upper bound is checked. A type of 3 or more returns UNDEFINE, while a negative
		// type reaches the array index and throws ArrayIndexOutOfBoundsException.
		if (type>=getPlanRevokeType.length) return "UNDEFINE";
		return getPlanRevokeType[type];
	}
	/**
	 * The index is the status code: 0 UNUSE, 1 NORMAL, 2 REVOKED, 3 LOCKED.
	 */
	private static String[] statusDesc={"UNUSE","NORMAL","REVOKED","LOCKED"};
	/**
	 * The parameter hides the status field, so this describes whatever code is passed in; to
	 * describe this card, call getStatusDesc(getStatus()). The bounds work as in
	 * getPlanRevokeTypeDesc: 4 returns UNDEFINE and -1 throws.
	 */
	public String getStatusDesc(int status){
		if (status>=statusDesc.length) return "UNDEFINE";
		return statusDesc[status];		
	}
	/**
	 * @return Returns the leaveTimes.
	 */
	public final int getLeaveTimes() {
		return leaveTimes;
	}
	/**
	 * @param leaveTimes The leaveTimes to set.
	 */
	public final void setLeaveTimes(int leaveTimes) {
		this.leaveTimes = leaveTimes;
	}
	/**
	 * @return Returns the notAfter.
	 */
	public final long getNotAfter() {
		return notAfter;
	}
	/**
	 * @param notAfter The notAfter to set.
	 */
	public final void setNotAfter(long notAfter) {
		this.notAfter = notAfter;
	}
	/**
	 * @return Returns the notBefore.
	 */
	public final long getNotBefore() {
		return notBefore;
	}
	/**
	 * @param notBefore The notBefore to set.
	 */
	public final void setNotBefore(long notBefore) {
		this.notBefore = notBefore;
	}
	/**
	 * @return Returns the planRevoked.
	 */
	public final boolean isPlanRevoked() {
		return planRevoked;
	}
	/**
	 * @param planRevoked The planRevoked to set.
	 */
	public final void setPlanRevoked(boolean planRevoked) {
		this.planRevoked = planRevoked;
	}
	/**
	 * @return Returns the planRevokeTime.
	 */
	public final long getPlanRevokeTime() {
		return planRevokeTime;
	}
	/**
	 * @param planRevokeTime The planRevokeTime to set.
	 */
	public final void setPlanRevokeTime(long planRevokeTime) {
		this.planRevokeTime = planRevokeTime;
	}
	/**
	 * @return Returns the revokeTime.
	 */
	public final long getRevokeTime() {
		return revokeTime;
	}
	/**
	 * @param revokeTime The revokeTime to set.
	 */
	public final void setRevokeTime(long revokeTime) {
		this.revokeTime = revokeTime;
	}
	/**
	 * @return Returns the status.
	 */
	public final int getStatus() {
		return status;
	}
	/**
	 * @param status The status to set.
	 */
	public final void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return Returns the usedTimes.
	 */
	public final int getUsedTimes() {
		return usedTimes;
	}
	/**
	 * @param usedTimes The usedTimes to set.
	 */
	public final void setUsedTimes(int usedTimes) {
		this.usedTimes = usedTimes;
	}
	public QueryCardInfo (BigInteger sn){
		this.sn=sn;
	}
	/**
	 * Leaves sn null. toString still works and prints null, but toString1 throws
	 * NullPointerException until setSn is called.
	 */
	public QueryCardInfo (){		
	}
	/**
	 * @return Returns the remark.
	 */
	public final String getRemark() {
		return remark;
	}
	/**
	 * @param remark The remark to set.
	 */
	public final void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * @return Returns the colcount.
	 */
	public int getColcount() {
		return colcount;
	}
	/**
	 * @param colcount The colcount to set.
	 */
	public void setColcount(int colcount) {
		this.colcount = colcount;
	}
	/**
	 * @return Returns the colTitle.
	 */
	public String getColTitle() {
		return colTitle;
	}
	/**
	 * @param colTitle The colTitle to set.
	 */
	public void setColTitle(String colTitle) {
		this.colTitle = colTitle;
	}
	/**
	 * @return Returns the failedTimes.
	 */
	public int getFailedTimes() {
		return failedTimes;
	}
	/**
	 * @param failedTimes The failedTimes to set.
	 */
	public void setFailedTimes(int failedTimes) {
		this.failedTimes = failedTimes;
	}
	/**
	 * @return Returns the firstUseTime.
	 */
	public long getFirstUseTime() {
		return firstUseTime;
	}
	/**
	 * @param firstUseTime The firstUseTime to set.
	 */
	public void setFirstUseTime(long firstUseTime) {
		this.firstUseTime = firstUseTime;
	}
	/**
	 * @return Returns the generateTime.
	 */
	public long getGenerateTime() {
		return generateTime;
	}
	/**
	 * @param generateTime The generateTime to set.
	 */
	public void setGenerateTime(long generateTime) {
		this.generateTime = generateTime;
	}
	/**
	 * @return Returns the lastUseTime.
	 */
	public long getLastUseTime() {
		return lastUseTime;
	}
	/**
	 * @param lastUseTime The lastUseTime to set.
	 */
	public void setLastUseTime(long lastUseTime) {
		this.lastUseTime = lastUseTime;
	}
	/**
	 * @return Returns the rowcount.
	 */
	public int getRowcount() {
		return rowcount;
	}
	/**
	 * @param rowcount The rowcount to set.
	 */
	public void setRowcount(int rowcount) {
		this.rowcount = rowcount;
	}
	/**
	 * @return Returns the rowTitle.
	 */
	public String getRowTitle() {
		return rowTitle;
	}
	/**
	 * @param rowTitle The rowTitle to set.
	 */
	public void setRowTitle(String rowTitle) {
		this.rowTitle = rowTitle;
	}
	/**
	 * @return Returns the sn.
	 */
	public BigInteger getSn() {
		return sn;
	}
	/**
	 * @param sn The sn to set.
	 */
	public void setSn(BigInteger sn) {
		this.sn = sn;
	}
	/**
	 * Builds a readable report with one labelled line per field, each ending in a space and a
	 * newline. It leaves out the daily and total failure and challenge counters, the plan-revoke
	 * type, and every field from verifyCode onward.
	 */
	public String toString1(){
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared across
		// calls or threads; it uses the JVM default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb=new StringBuffer();
		// Calls toString() on sn directly, so a null serial number throws here.
		sb.append("卡  号: "+this.getSn().toString()+" \n");
		sb.append("行  数: "+this.getRowcount()+" \n");
		sb.append("列  数: "+this.getColcount()+" \n");
		sb.append("行标题: "+this.getRowTitle()+" \n");
		sb.append("列标题: "+this.getColTitle()+" \n");
		sb.append("产生时间:"+sdf.format(new Date(this.getGenerateTime()))+" \n");
		// Prints the raw status code; getStatusDesc turns it into a label.
		sb.append("状  态: "+this.getStatus()+" \n");
		sb.append("作废时间:"+sdf.format(new Date(this.getRevokeTime()))+" \n");
		sb.append("第一次使用时间:"+sdf.format(new Date(this.getFirstUseTime()))+" \n");
		sb.append("最后一次使用时间:"+sdf.format(new Date(this.getLastUseTime()))+" \n");
		sb.append("失败次数: "+this.getFailedTimes()+" \n");
		sb.append("申请日期:"+sdf.format(new Date(this.getNotBefore()))+" \n");
		sb.append("到期日期:"+sdf.format(new Date(this.getNotAfter()))+" \n");
		sb.append("已使用次数: "+this.getUsedTimes()+" \n");
		sb.append("剩余使用次数: "+this.getLeaveTimes()+" \n");
		sb.append("备注: "+this.getRemark()+" \n");
		sb.append("是否被约定作废: "+this.isPlanRevoked()+" \n");
		sb.append("约定作废时间:"+sdf.format(new Date(this.getPlanRevokeTime()))+" \n");
		return sb.toString();
	}
	/**
	 * @return Returns the dayFaildLimit.
	 */
	public final int getDayFaildLimit() {
		return dayFaildLimit;
	}
	/**
	 * @param dayFaildLimit The dayFaildLimit to set.
	 */
	public final void setDayFaildLimit(int dayFaildLimit) {
		this.dayFaildLimit = dayFaildLimit;
	}
	/**
	 * @return Returns the dayFaildTimes.
	 */
	public final int getDayFaildTimes() {
		return dayFaildTimes;
	}
	/**
	 * @param dayFaildTimes The dayFaildTimes to set.
	 */
	public final void setDayFaildTimes(int dayFaildTimes) {
		this.dayFaildTimes = dayFaildTimes;
	}
	/**
	 * @return Returns the totalFaildLimit.
	 */
	public final int getTotalFaildLimit() {
		return totalFaildLimit;
	}
	/**
	 * @param totalFaildLimit The totalFaildLimit to set.
	 */
	public final void setTotalFaildLimit(int totalFaildLimit) {
		this.totalFaildLimit = totalFaildLimit;
	}	
	/**
	 * @return Returns the planRevokeType.
	 */
	public int getPlanRevokeType() {
		return planRevokeType;
	}
	/**
	 * @param planRevokeType The planRevokeType to set.
	 */
	public void setPlanRevokeType(int planRevokeType) {
		this.planRevokeType = planRevokeType;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	public long getBaseTime() {
		return baseTime;
	}
	public void setBaseTime(long baseTime) {
		this.baseTime = baseTime;
	}
	public int getCounter() {
		return counter;
	}
	public void setCounter(int counter) {
		this.counter = counter;
	}
	public int getPrevCounter() {
		return prevCounter;
	}
	public void setPrevCounter(int prevCounter) {
		this.prevCounter = prevCounter;
	}
	public long getPwdValidity() {
		return pwdValidity;
	}
	public void setPwdValidity(long pwdValidity) {
		this.pwdValidity = pwdValidity;
	}
	public String getTypeMode() {
		return typeMode;
	}
	public void setTypeMode(String typeMode) {
		this.typeMode = typeMode;
	}
	public int getDayGetChallengeTimes() {
		return dayGetChallengeTimes;
	}
	public void setDayGetChallengeTimes(int dayGetChallengeTimes) {
		this.dayGetChallengeTimes = dayGetChallengeTimes;
	}
	public int getTotalGetChallengeTimes() {
		return totalGetChallengeTimes;
	}
	public void setTotalGetChallengeTimes(int totalGetChallengeTimes) {
		this.totalGetChallengeTimes = totalGetChallengeTimes;
	}
	public int getDayGetChallengeLimit() {
		return dayGetChallengeLimit;
	}
	public void setDayGetChallengeLimit(int dayGetChallengeLimit) {
		this.dayGetChallengeLimit = dayGetChallengeLimit;
	}
	public int getTotalGetChallengeLimit() {
		return totalGetChallengeLimit;
	}
	public void setTotalGetChallengeLimit(int totalGetChallengeLimit) {
		this.totalGetChallengeLimit = totalGetChallengeLimit;
	}
	
	
	/**
	 * Produces a brace-wrapped, comma-separated list of name:'value' pairs, for example
	 * {cardSN:'123',rowCount:'0',...}. The output names for the serial number and the row and
	 * column counts differ from the Java field names. A new field appears in the output only if it
	 * is appended here by hand.
	 */
	public String toString()
	{	
		SimpleDateFormat sdf=new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");


		StringBuffer sb = new StringBuffer();		
		sb.append("{");
		// Concatenates sn directly, so a null serial number prints as null instead of throwing as
		// it does in toString1.
		sb.append("cardSN:'" +sn+"'");
		sb.append(",rowCount:'" +rowcount+"'");        
		sb.append(",colCount:'" +colcount+"'");        
		sb.append(",rowTitle:'" +rowTitle+"'");        
		sb.append(",colTitle:'" +colTitle+"'");        
		sb.append(",generateTime:'" +sdf.format(new Date(generateTime))+"'"); 
		sb.append(",status:'" +status+"'");  
		sb.append(",revokeTime:'" +sdf.format(new Date(revokeTime))+"'");
		sb.append(",firstUseTime:'" +sdf.format(new Date(firstUseTime))+"'");
		sb.append(",lastUseTime:'" +sdf.format(new Date(lastUseTime))+"'");
		sb.append(",failedTimes:'" +failedTimes+"'");
		sb.append(",notBefore:'" +sdf.format(new Date(notBefore))+"'");
		sb.append(",notAfter:'" +sdf.format(new Date(notAfter))+"'");
		sb.append(",usedTimes:'" +usedTimes+"'"); 
		sb.append(",leaveTimes:'" +leaveTimes+"'");
		// Values are concatenated without escaping, so a quote or comma in remark, rowTitle or
		// colTitle appears verbatim inside the quotes.
		sb.append(",remark:'" +remark+"'");
		sb.append(",dayFaildTimes:'" +dayFaildTimes+"'");
		sb.append(",dayFaildLimit:'" +dayFaildLimit+"'");
		sb.append(",totalFaildLimit:'" +totalFaildLimit+"'");
		sb.append(",planRevoked:'" +planRevoked+"'");
		// Formatted as a date even when planRevoked is false.
		sb.append(",planRevokeTime:'" +sdf.format(new Date(planRevokeTime))+"'");
		// Printed as the raw code; getPlanRevokeTypeDesc gives the label.
		sb.append(",planRevokeType:'" +planRevokeType+"'");
		sb.append(",dayGetChallengeTimes:'" +dayGetChallengeTimes+"'");
		sb.append(",totalGetChallengeTimes:'" +totalGetChallengeTimes+"'");
		sb.append(",dayGetChallengeLimit:'" +dayGetChallengeLimit+"'");
		sb.append(",totalGetChallengeLimit:'" +totalGetChallengeLimit+"'"); 
		sb.append("}");
		
		return sb.toString();
	}
	/**
	 * Unlike the other times, lockTime is kept as text and is never parsed or formatted in this
	 * class.
	 */
	public String getLockTime() {
		return lockTime;
	}
	public void setLockTime(String lockTime) {
		this.lockTime = lockTime;
	}		
}
