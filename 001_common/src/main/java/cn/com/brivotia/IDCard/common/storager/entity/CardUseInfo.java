/*
 * Holds the mutable usage state of one card, keyed by a BigInteger serial. It keeps first and last
 * use times, failure counts and times, validity bounds, a use counter with its limit, and the
 * current and previous challenge strings. It also keeps the current and previous one-time password
 * with their counters, and the challenge request counts. The class has no logic: every value
 * passes through its getter and setter unchanged, with no bounds or null checks. Every String
 * field starts as a single space rather than null, cardSN stays null, and all numeric fields start
 * at zero.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.math.BigInteger;

public class CardUseInfo {
    /**
     * Left null by the constructor, unlike CardUseLog and CardUserBind, which start their serials
     * at zero, so reading it before setCardSN returns null.
     */
    private BigInteger cardSN;

    /**
     * Set to a single space both here and again in the constructor; the initializer runs first, so
     * the constructor's assignment leaves the same value.
     */
    private String challengStr = " ";

    private long firstUseTime;

    private long lastUseTime;

    private long failedTime;

    /**
     * Plain int with no bounds check or reset logic in this class; it changes only through
     * setDayFailedTimes, and any int, including negatives, is stored as given.
     */
    private int dayFailedTimes;

    private int totalFailedTimes;

    private long notBefore;

    private long notAfter;

    /**
     * usedCount and useLimit are independent ints; nothing in this class compares them, so a
     * usedCount above useLimit is stored without complaint.
     */
    private int usedCount;

    private int useLimit;

    /**
     * Declared long, whereas PolicyInfo.challengeValidity is an int, so copying the policy value
     * in widens without loss, but copying this value back needs a narrowing cast.
     */
    private long challengeValidity;

    private String cardRemark = " ";// 卡的备注信息内容

    private String perviousChalleng;

    private String unUsedCodeNum; // 未校验的随机号管理器

    /** 动态密码 */
    private String OtpPwd;
    /** 计数器 */
    private int counter;

    /** 上一次动态密码 */
    private String prevOtpPwd;
    /** 上一次计数器 */
    private int prevCounter;

    /** 电子令牌密码生成时间 */
    private long pwdValidity;

    /** 当天请求获取挑战码次数 */
    private int dayGetChallengeTimes;

    /** 当天第一次请求获取挑战码时间 */
    private long getChallengeTime;
    
    /** 总共获取挑战码的次数 */
    private int totalGetChallengeTimes;
    

    /**
     * Re-assigns the single-space defaults to string fields whose declarations already set them,
     * and fixes the counters and pwdValidity at zero, which the int and long defaults would give
     * anyway; cardSN is not touched.
     */
    public CardUseInfo() {
        this.counter = 0;
        this.prevCounter = 0;
        this.prevOtpPwd = " ";
        this.pwdValidity = 0L;
        this.unUsedCodeNum = " ";
        this.OtpPwd = " ";
        this.perviousChalleng = " ";
        this.challengStr = " ";
    }

    public String getCardRemark() {
        return cardRemark;
    }

    public void setCardRemark(String cardRemark) {
        this.cardRemark = cardRemark;
    }

    public BigInteger getCardSN() {
        return cardSN;
    }

    public void setCardSN(BigInteger cardSN) {
        this.cardSN = cardSN;
    }

    public long getChallengeValidity() {
        return challengeValidity;
    }

    public void setChallengeValidity(long challengeValidity) {
        this.challengeValidity = challengeValidity;
    }

    public String getChallengStr() {
        return challengStr;
    }

    public void setChallengStr(String challengStr) {
        this.challengStr = challengStr;
    }

    public long getFirstUseTime() {
        return firstUseTime;
    }

    public void setFirstUseTime(long firstUseTime) {
        this.firstUseTime = firstUseTime;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(long notAfter) {
        this.notAfter = notAfter;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(long notBefore) {
        this.notBefore = notBefore;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getUseLimit() {
        return useLimit;
    }

    public void setUseLimit(int useLimit) {
        this.useLimit = useLimit;
    }

    public int getDayFailedTimes() {
        return dayFailedTimes;
    }

    public void setDayFailedTimes(int dayFailedTimes) {
        this.dayFailedTimes = dayFailedTimes;
    }

    public long getFailedTime() {
        return failedTime;
    }

    public void setFailedTime(long failedTime) {
        this.failedTime = failedTime;
    }

    public int getTotalFailedTimes() {
        return totalFailedTimes;
    }

    public void setTotalFailedTimes(int totalFailedTimes) {
        this.totalFailedTimes = totalFailedTimes;
    }

    public String getUnUsedCodeNum() {
        return unUsedCodeNum;
    }

    public void setUnUsedCodeNum(String unUsedCodeNum) {
        this.unUsedCodeNum = unUsedCodeNum;
    }

    public String getPerviousChalleng() {
        return perviousChalleng;
    }

    public void setPerviousChalleng(String perviousChalleng) {
        this.perviousChalleng = perviousChalleng;
    }

    /**
     * @return 返回 counter。
     */
    public int getCounter() {
        return counter;
    }

    /**
     * @param counter
     *            要设置的 counter。
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * @return 返回 OtpPwd。
     */
    public String getOtpPwd() {
        return OtpPwd;
    }

    /**
     * @param otpPwd
     *            要设置的 OtpPwd。
     */
    public void setOtpPwd(String otpPwd) {
        // The parameter otpPwd differs from the field OtpPwd only in case, which is why the bare
        // assignment reaches the field; renaming the parameter to OtpPwd would turn this into a
        // self-assignment that leaves the field unchanged.
        OtpPwd = otpPwd;
    }

    /**
     * @return 返回 prevCounter。
     */
    public int getPrevCounter() {
        return prevCounter;
    }

    /**
     * @param prevCounter
     *            要设置的 prevCounter。
     */
    public void setPrevCounter(int prevCounter) {
        // Independent of counter: setting either one never changes the other, so keeping a current
        // and previous pair consistent takes two setter calls.
        this.prevCounter = prevCounter;
    }

    /**
     * @return 返回 prevOtpPwd。
     */
    public String getPrevOtpPwd() {
        return prevOtpPwd;
    }

    /**
     * @param prevOtpPwd
     *            要设置的 prevOtpPwd。
     */
    public void setPrevOtpPwd(String prevOtpPwd) {
        this.prevOtpPwd = prevOtpPwd;
    }

    /**
     * @return 返回 pwdValidity。
     */
    public long getPwdValidity() {
        return pwdValidity;
    }

    /**
     * @param pwdValidity
     *            要设置的 pwdValidity。
     */
    public void setPwdValidity(long pwdValidity) {
        this.pwdValidity = pwdValidity;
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

    /**
     * The running total here is a separate int from dayGetChallengeTimes; PolicyInfo carries the
     * matching totalGetChallengeMaxNum, but this class never compares against it.
     */
    public int getTotalGetChallengeTimes() {
		return totalGetChallengeTimes;
	}

	public void setTotalGetChallengeTimes(int totalGetChallengeTimes) {
		this.totalGetChallengeTimes = totalGetChallengeTimes;
	}
    
}
