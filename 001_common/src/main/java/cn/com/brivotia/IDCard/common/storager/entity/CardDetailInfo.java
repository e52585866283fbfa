/*
 * Holds the full stored state of one token: its identity and matrix layout, status and revoke
 * data, validity window, usage and failure counters, challenge and one-time-password values, and
 * its user binding. Most members are plain getters and setters, but getCardStatus reports a stored
 * status of 1 as 3 while lockValidity lies in the future, and clears lockValidity once that time
 * has passed. The reusing-password accessors have no fields of their own: they read and write
 * pwdValidity, challengeValidity and prevCounter, so both names in each pair see the same value.
 * Instances sort by cardSN through compareTo.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.math.BigInteger;

public class CardDetailInfo implements Comparable {
	
	/**
	 * 令牌ID用于唯一确定一个令牌
	 */
	private BigInteger cardSN;
	
	/**
	 * 矩阵行数
	 */
	private int pwdRowCount;
	
	/**
	 * 矩阵列数
	 */
	private int pwdColCount;
	
	/**
	 * 打印卡时的行标题
	 */
	private String rowTitle = " ";
	
	/**
	 * 打印卡时的列标题
	 */
	private String colTitle = " ";
	
	/**
	 * 令牌生成时的时间
	 */
	private long generateTime;
	
	/**
	 * 卡状态
	 */
	private int cardStatus;
	
	/**
	 * 令牌被吊销的时间
	 */
	private long revokeTime;
	
	/**
	 * 令牌类型
	 */
	private int cardType;
	
	/**
	 * 令牌矩阵的口令
	 */
	private String cardPwd = " ";
	
	/**
	 * 密钥ID
	 */
	private int keyid;
	
	/**
	 * 令牌矩阵口令特征码
	 */
	private String verifyCode = " ";
	
	/**
	 * 挑战码
	 */
	private String challengStr = " ";
	
	/**
	 * 第一次使用时间
	 */
	private long firstUseTime;
	
	/**
	 * 上次使用时间
	 */
	private long lastUseTime;
	
	/**
	 * 挂失开始时间
	 */
	private long faildTime;
	
	/**
	 * 当天使用失败次数
	 */
	private int dayFailedTimes;
	
	/**
	 * 总共使用失败次数
	 */
	private int totalFailedTimes;
	
	/**
	 * 令牌开始使用时间
	 */
	private long notBefore;
	
	/**
	 * 令牌有效期截至时间
	 */
	private long notAfter;
	
	/**
	 * 已经使用的次数
	 */
	private int usedCount;
	
	/**
	 * 限制的使用次数
	 */
	private int useLimit;
	
	/**
	 * 卡密码有效期
	 */
	private long pwdValidity;
	
	/**
	 * 令牌注释
	 */
	private String cardRemark = " ";
	
	/**
	 * 未使用的挑战码序列
	 */
	private String unUsedCodeNum = " ";
	
	/**
	 * 令牌第一次使用时是否已经执行过确认操作.
	 */
	private boolean flag;
	
	/**
	 * 预约吊销令牌标记
	 */
	private boolean planRevoked = false;

	/**
	 * 计划吊销开始时间
	 */
	private long planRevokeTime;
	
	/**
	 * 计划吊销类型
	 */
	private int planRevokeType;
	
	/**
	 * 锁定截止时间,在此之前状态1按锁定(3)返回
	 */
	private long lockValidity;
	
	/**
	 * 挑战码模式使用的种子
	 */
	private String seed = " ";
	
	
	/**
	 * 基准时间
	 */
	private long baseTime = 0;
	
	
	/**
	 * 校验动态口令
	 */
	private String OtpPwd = " ";	
	
	
	/**
	 * Starts at 0 and changes only through setCounter; within this class it is read only by
	 * getCounter.
	 */
	private int counter = 0;	
	
	/**
	 * 上一次的动态口令
	 */
	private String prevOtpPwd = " ";	
	
	
	/**
	 * Shared storage: setPrevCounter and setReusingPassCount both write this field, and
	 * getPrevCounter and getReusingPassCount both read it, the latter widening it to long.
	 */
	private int prevCounter = 0;	

	/**
	 * 每日获取挑战码次数.
	 */
	private int dayGetChallengeTimes;
	
	/**
	 * 获取挑战码的时间
	 */
	private long getChallengeTime;
	
	/**
	 * 获取挑战码总次数.
	 */
	private int totalGetChallengeTimes;
	
	/**
	 * token user relation 
	 */
	private CardUserBind cardUserBind;
	
	
	public int getDayFailedTimes() {
		return dayFailedTimes;
	}

	public void setDayFailedTimes(int dayFailedTimes) {
		this.dayFailedTimes = dayFailedTimes;
	}

	public int getTotalFailedTimes() {
		return totalFailedTimes;
	}

	public void setTotalFailedTimes(int totalFailedTimes) {
		this.totalFailedTimes = totalFailedTimes;
	}
	
	/**
	 * Accessors marked final, from here through setUseLimit, cannot be overridden by subclasses,
	 * unlike the ones further down.
	 */
	public final String getCardPwd() {
		return cardPwd;
	}

	public final void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public final String getCardRemark() {
		return cardRemark;
	}

	public final void setCardRemark(String cardRemark) {
		this.cardRemark = cardRemark;
	}

	/**
	 * Returns a derived status rather than the stored one. A stored 1 becomes 3 while lockValidity
	 * is later than the current clock; for example, lockValidity = now + 60000 gives 3 for the
	 * next minute. Once the lock time has passed, the call also resets lockValidity to 0, so a
	 * read changes state and a later getLockValidity reports 0. Any status other than 1 is
	 * returned as stored and leaves lockValidity untouched.
	 */
	public final int getCardStatus() {
		int status = this.cardStatus;
		// 状态1在锁定期内返回3,锁定期已过则清除锁定时间
		if (status == 1) {
			if (this.lockValidity > System.currentTimeMillis()) {
				status = 3;
			} else {
				this.lockValidity = 0L;
			}
		}
		return status;
	}

	/**
	 * Stores the raw value without touching lockValidity, so setting 1 while a lock time is still
	 * pending makes getCardStatus report 3.
	 */
	public final void setCardStatus(int cardStatus) {
		this.cardStatus = cardStatus;
	}

	public final int getCardType() {
		return cardType;
	}

	public final void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public final String getChallengStr() {
		return challengStr;
	}

	public final void setChallengStr(String challengStr) {
		this.challengStr = challengStr;
	}

	public final String getColTitle() {
		return colTitle;
	}

	public final void setColTitle(String colTitle) {
		this.colTitle = colTitle;
	}

	public final long getFaildTime() {
		return faildTime;
	}

	public final void setFaildTime(long faildTime) {
		this.faildTime = faildTime;
	}

	public final long getFirstUseTime() {
		return firstUseTime;
	}

	public final void setFirstUseTime(long firstUseTime) {
		this.firstUseTime = firstUseTime;
	}

	public final long getGenerateTime() {
		return generateTime;
	}

	public final void setGenerateTime(long generateTime) {
		this.generateTime = generateTime;
	}

	public final int getKeyid() {
		return keyid;
	}

	public final void setKeyid(int keyid) {
		this.keyid = keyid;
	}

	public final long getLastUseTime() {
		return lastUseTime;
	}

	public final void setLastUseTime(long lastUseTime) {
		this.lastUseTime = lastUseTime;
	}

	public final long getNotAfter() {
		return notAfter;
	}

	public final void setNotAfter(long notAfter) {
		this.notAfter = notAfter;
	}

	public final long getNotBefore() {
		return notBefore;
	}

	public final void setNotBefore(long notBefore) {
		this.notBefore = notBefore;
	}

	public final boolean isPlanRevoked() {
		return planRevoked;
	}

	public final void setPlanRevoked(boolean planRevoked) {
		this.planRevoked = planRevoked;
	}

	public final long getPlanRevokeTime() {
		return planRevokeTime;
	}

	public final void setPlanRevokeTime(long planRevokeTime) {
		this.planRevokeTime = planRevokeTime;
	}

	public final int getPlanRevokeType() {
		return planRevokeType;
	}

	public final void setPlanRevokeType(int planRevokeType) {
		this.planRevokeType = planRevokeType;
	}

	public final int getPwdColCount() {
		return pwdColCount;
	}

	public final void setPwdColCount(int pwdColCount) {
		this.pwdColCount = pwdColCount;
	}

	public final int getPwdRowCount() {
		return pwdRowCount;
	}

	public final void setPwdRowCount(int pwdRowCount) {
		this.pwdRowCount = pwdRowCount;
	}

	public final long getRevokeTime() {
		return revokeTime;
	}

	public final void setRevokeTime(long revokeTime) {
		this.revokeTime = revokeTime;
	}

	public final String getRowTitle() {
		return rowTitle;
	}

	public final void setRowTitle(String rowTitle) {
		this.rowTitle = rowTitle;
	}

	public final int getUsedCount() {
		return usedCount;
	}

	public final void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	public final int getUseLimit() {
		return useLimit;
	}

	public final void setUseLimit(int useLimit) {
		this.useLimit = useLimit;
	}

	public final BigInteger getCardSN() {
		return cardSN;
	}

	/**
	 * Only cardSN is set; every other field keeps its default: 0, false, null for cardUserBind,
	 * and a single space for each String field.
	 */
	public CardDetailInfo(BigInteger cardSN) {
		this.cardSN = cardSN;
	}
	
	/**
	 * Leaves cardSN null, so compareTo involving this object throws NullPointerException until
	 * setCardSN is called.
	 */
	public CardDetailInfo() {
	}

	public final void setCardSN(BigInteger cardSN) {
		this.cardSN = cardSN;
	}

	public String getUnUsedCodeNum() {
		return unUsedCodeNum;
	}

	public void setUnUsedCodeNum(String unUsedCodeNum) {
		this.unUsedCodeNum = unUsedCodeNum;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getPerviousChalleng() {
		return perviousChalleng;
	}

	public void setPerviousChalleng(String perviousChalleng) {
		this.perviousChalleng = perviousChalleng;
	}

	/**
	 * Defaults to a single space like the other String fields, and is reached only through the get
	 * and set pair above.
	 */
	private String perviousChalleng = " ";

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

	public String getOtpPwd() {
		return OtpPwd;
	}

	public void setOtpPwd(String otpPwd) {
		OtpPwd = otpPwd;
	}

	public int getPrevCounter() {
		return prevCounter;
	}

	public void setPrevCounter(int prevCounter) {
		this.prevCounter = prevCounter;
	}

	public String getPrevOtpPwd() {
		return prevOtpPwd;
	}

	public void setPrevOtpPwd(String prevOtpPwd) {
		this.prevOtpPwd = prevOtpPwd;
	}

	public long getPwdValidity() {
		return pwdValidity;
	}

	public void setPwdValidity(long pwdValidity) {
		this.pwdValidity = pwdValidity;
	}

	public String getSeed() {
		return seed;
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}

	public int getDayGetChallengeTimes() {
		return dayGetChallengeTimes;
	}

	public void setDayGetChallengeTimes(int dayGetChallengeTimes) {
		this.dayGetChallengeTimes = dayGetChallengeTimes;
	}

	public long getGetChallengeTime() {
		return getChallengeTime;
	}

	public void setGetChallengeTime(long getChallengeTime) {
		this.getChallengeTime = getChallengeTime;
	}

	public int getTotalGetChallengeTimes() {
		return totalGetChallengeTimes;
	}

	public void setTotalGetChallengeTimes(int totalGetChallengeTimes) {
		this.totalGetChallengeTimes = totalGetChallengeTimes;
	}

	public CardUserBind getCardUserBind() {
		return cardUserBind;
	}

	/**
	 * Keeps the given reference, so the binding object is shared with the caller rather than
	 * copied.
	 */
	public void setCardUserBind(CardUserBind cardUserBind) {
		this.cardUserBind = cardUserBind;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean falg) {
		this.flag = falg;
	}

	/**
	 * 复用口令的过期时间,存放在pwdValidity中
	 */
	public void setReusingPassExpiredTime(long pwd_link_time) {
		// Writing here overwrites whatever setPwdValidity stored, and setPwdValidity overwrites
		// this value in turn.
		this.pwdValidity=pwd_link_time;
	}
	
	public long getReusingPassExpiredTime() {
		return  pwdValidity;
	}
	
	/**
	 * 复用口令的生成时间,存放在challengeValidity中
	 */
	public long getReusingPassGenTime() {
		// Reads the same field as getChallengeValidity, so setChallengeValidity and
		// setReusingPassGenTime overwrite each other.
		return challengeValidity;
	}
	
	public void setReusingPassGenTime(long reusingPassGenTime) {
		this.challengeValidity=reusingPassGenTime;
	}

	
	/**
	 * Backs both the challenge validity accessors and the reusing-password generation time
	 * accessors, and defaults to 0.
	 */
	private long challengeValidity;
	
	/**
	 * 复用口令的次数,存放在prevCounter中
	 */
	public void setReusingPassCount(int pwd_count) {
		// This also replaces the value that getPrevCounter returns.
		this.prevCounter = pwd_count;
		
	}
	public long getReusingPassCount() {
		// Returns the int prevCounter widened to long, even though the setter takes an int.
		return  this.prevCounter;
	}
	
	public long getChallengeValidity() {
		return challengeValidity;
	}

	public void setChallengeValidity(long challengeValidity) {
		this.challengeValidity = challengeValidity;
	}
	
	public long getLockValidity() {
		return lockValidity;
	}

	public void setLockValidity(long lockValidity) {
		this.lockValidity = lockValidity;
	}

	/**
	 * Orders tokens by cardSN in ascending numeric order through BigInteger.compareTo; for
	 * example, serial 10 sorts before 200 even though "10" would not come first as text. The
	 * argument is cast to CardDetailInfo, so passing any other type throws ClassCastException, and
	 * a null cardSN on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Object o) {
		CardDetailInfo cdi = (CardDetailInfo) o;
		return getCardSN().compareTo(cdi.getCardSN());
	}
	
}
