/*
 * Carries the policy for one card type: sync window sizes, the layout of a password matrix,
 * password and challenge validity, and limits on failed verifications, uses and challenge
 * requests. It has no logic. Every accessor is final, so a subclass cannot override it, and the
 * setters store values with no range checks, accepting zero and negatives. An instance is built
 * either empty, with zero numbers, false flags and single-space strings, or with the card type and
 * its name set and everything else at those defaults.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class PolicyInfo {

    /**
     * 自动同步窗口限制值
     */
    private int autoWinLen;

    /**
     * 卡类型
     */
    private int cardType;

    /**
     * 卡类型名称
     */
    private String cardTypeName = " ";

    /**
     * Starts as a single space like the other String fields, so an unset prefix is neither empty
     * nor null.
     */
    private String cardSnPrefix = " ";

    /**
     * 允许同步的最大窗口值
     */
    private int manualWinLen;

    /**
     * 最大使用次数
     */
    private int maxUseNum;

    /**
     * 矩阵卡单行组成字符个数
     */
    private int pwdColCount;

    /**
     * 矩阵卡行数
     */
    private int pwdRowCount;

    /**
     * 矩阵卡单个字符可选值
     */
    private String pwdScope = " ";

    /**
     * 矩阵卡单个字符尺寸
     */
    private int pwdSize;

    /**
     * 天口令码有效期
     */
    private int pwdValidity;

    /**
     * 同步类型
     */
    private int syncType;

    /**
     * 同步时间窗口
     */
    private int timeWinLen;

    /**
     * 卡认证类型
     */
    private String typeMode = " ";

    /**
     * 校验码长度
     */
    
    private int verCodeLen;
    
    
    /**
     * 单天连续验证的最大失败次数
     */
    private int dayVerifyFaildLimit;
    
    /**
     * 指定时间（天）内动态码验证的最多失败次数
     */
    private int verifyFailedMaxNum;
    
    /**
     * 挑战码个数
     */
    private int challengeNum;

    /**
     * 挑战码有效时间
     */
    private int validLength;

    /**
     * Kept apart from challengeValidity below: setting the period does not turn this flag on, and
     * the period stays stored while the flag is false.
     */
    private boolean useChallengeValidity;

    /**
     * Declared int, while CardUseInfo keeps its challengeValidity as a long, so moving this value
     * there widens without loss, but moving a long back needs a narrowing cast.
     */
    private int challengeValidity;

    /**
     * 密码矩阵的行排序
     */
    private boolean rowSort =false;

    /**
     * 密码矩阵的列排序
     */
    private boolean colSort=false;

    /**
     * 密码矩阵的行布局
     */
    private String rowScope = " ";

    /**
     * 密码矩阵的列布局
     */
    private String colScope = " ";

    /** 获取的挑战码总最多次数 */
    private int totalGetChallengeMaxNum;
    
    
    
    public final int getChallengeNum() {
        return challengeNum;
    }

    public final void setChallengeNum(int challengeNum) {
        this.challengeNum = challengeNum;
    }

    public final int getChallengeValidity() {
        return challengeValidity;
    }

    public final void setChallengeValidity(int challengeValidity) {
        this.challengeValidity = challengeValidity;
    }

    /**
     * rowScope and colScope are stored independently of pwdRowCount and pwdColCount; no setter
     * checks that the two agree.
     */
    public final String getColScope() {
        return colScope;
    }

    public final void setColScope(String colScope) {
        this.colScope = colScope;
    }

    public final boolean isColSort() {
        return colSort;
    }

    public final void setColSort(boolean colSort) {
        this.colSort = colSort;
    }

    public final int getMaxUseNum() {
        return maxUseNum;
    }

    public final void setMaxUseNum(int maxUseNum) {
        this.maxUseNum = maxUseNum;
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

    public final String getPwdScope() {
        return pwdScope;
    }

    public final void setPwdScope(String pwdScope) {
        this.pwdScope = pwdScope;
    }

    public final int getPwdSize() {
        return pwdSize;
    }

    public final void setPwdSize(int pwdSize) {
        this.pwdSize = pwdSize;
    }

    public final String getRowScope() {
        return rowScope;
    }

    public final void setRowScope(String rowScope) {
        this.rowScope = rowScope;
    }

    /**
     * rowSort and colSort both start false, so an instance that never had these setters called
     * reports both as false.
     */
    public final boolean isRowSort() {
        return rowSort;
    }

    public final void setRowSort(boolean rowSort) {
        this.rowSort = rowSort;
    }

    public final boolean isUseChallengeValidity() {
        return useChallengeValidity;
    }

    public final void setUseChallengeValidity(boolean useChallengeValidity) {
        this.useChallengeValidity = useChallengeValidity;
    }

    public final int getValidLength() {
        return validLength;
    }

    public final void setValidLength(int validLength) {
        this.validLength = validLength;
    }

    
    public final int getVerifyFailedMaxNum() {
        return verifyFailedMaxNum;
    }

    public final void setVerifyFailedMaxNum(int verifyFailedMaxNum) {
        this.verifyFailedMaxNum = verifyFailedMaxNum;
    }

    public final int getCardType() {
        return cardType;
    }

    /**
     * Sets only the type and its name and takes cardTypeName as given, so passing null replaces
     * the single-space default with null.
     */
    public PolicyInfo(int cardtype, String cardTypeName) {
        this.cardType = cardtype;
        this.cardTypeName = cardTypeName;
    }

    /**
     * Leaves every field at its declared default, for the setters to fill one by one.
     */
    public PolicyInfo() {
    }

    public final String getCardTypeName() {
        return cardTypeName;
    }

    public final int getDayVerifyFaildLimit() {
        return dayVerifyFaildLimit;
    }

    public final void setDayVerifyFaildLimit(int dayVerifyFaildLimit) {
        this.dayVerifyFaildLimit = dayVerifyFaildLimit;
    }

    public final String getTypeMode() {
        return typeMode;
    }

    public final void setTypeMode(String typeMode) {
        this.typeMode = typeMode;
    }

    public final int getVerCodeLen() {
        return verCodeLen;
    }

    public final void setVerCodeLen(int verCodeLen) {
        this.verCodeLen = verCodeLen;
    }

    /**
     * autoWinLen and manualWinLen are separate ints with no ordering enforced between them, so
     * manualWinLen may be set below autoWinLen.
     */
    public final int getAutoWinLen() {
        return autoWinLen;
    }

    /**
     * Together with setCardTypeName, this gives an empty instance the same state the two-argument
     * constructor produces.
     */
    public final void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public final void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public final String getCardSnPrefix() {
        return cardSnPrefix;
    }

    public final void setCardSnPrefix(String cardSnPrefix) {
        this.cardSnPrefix = cardSnPrefix;
    }

    public final void setAutoWinLen(int autoWinLen) {
        this.autoWinLen = autoWinLen;
    }

    public final int getManualWinLen() {
        return manualWinLen;
    }

    public final void setManualWinLen(int manualWinLen) {
        this.manualWinLen = manualWinLen;
    }

    /**
     * An int here, but a long in CardUseInfo, where pwdValidity sits with the one-time password
     * fields.
     */
    public final int getPwdValidity() {
        return pwdValidity;
    }

    public final void setPwdValidity(int pwdValidity) {
        this.pwdValidity = pwdValidity;
    }

    public final int getSyncType() {
        return syncType;
    }

    public final void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    public final int getTimeWinLen() {
        return timeWinLen;
    }

    public final void setTimeWinLen(int timeWinLen) {
        this.timeWinLen = timeWinLen;
    }

    /**
     * 当天最多获取挑战码次数
     */
    private  int dayGetChallengeMaxNum;

    /** 是否重新获取挑战码 */
    private boolean isGetNewChallenge = false;
    
    public final int getDayGetChallengeMaxNum() {
        return dayGetChallengeMaxNum;
    }

    public final void setDayGetChallengeMaxNum(int dayGetChallengeMaxNum) {
        this.dayGetChallengeMaxNum = dayGetChallengeMaxNum;
    }

    /**
     * The getter's name matches the field's name, so under JavaBeans naming this pair exposes a
     * boolean property called getNewChallenge, not isGetNewChallenge.
     */
    public final boolean isGetNewChallenge() {
        return isGetNewChallenge;
    }

    public final void setGetNewChallenge(boolean isGetNewChallenge) {
        this.isGetNewChallenge = isGetNewChallenge;
    }

	/**
	 * totalGetChallengeMaxNum and dayGetChallengeMaxNum are separate limits: setting one leaves
	 * the other at its own value, which is zero by default.
	 */
	public final int getTotalGetChallengeMaxNum() {
		return totalGetChallengeMaxNum;
	}

	public final void setTotalGetChallengeMaxNum(int totalGetChallengeMaxNum) {
		this.totalGetChallengeMaxNum = totalGetChallengeMaxNum;
	}

}
