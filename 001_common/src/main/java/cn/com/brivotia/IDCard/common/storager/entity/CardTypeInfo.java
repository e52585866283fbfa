/*
 * Holds the settings of one card type: password grid size and scopes, serial prefix, sync windows,
 * challenge limits and the algorithm that serves it. Twelve getters, covering challenge,
 * failure-count, window and validity limits, return the value from policyInfo when one is set and
 * fall back to this object's own field only while policyInfo is null. Their setters always write
 * the local field, so after setPolicyInfo those local values no longer show through the getters.
 * Apart from the policy and algorithm accessors, every accessor is final, so subclasses can read
 * the protected fields but cannot change how the getters choose.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import cn.com.brivotia.IDCard.common.base.algorithm.InfosecAlgorithmInterface;

public class CardTypeInfo {

	/**
	 * Leaves cardType at 0 and cardTypeName at a single space; the two-argument constructor sets
	 * both.
	 */
	public CardTypeInfo(){}
	/**
	 * 卡认证策略
	 */
	protected PolicyInfo policyInfo;

	public PolicyInfo getPolicyInfo() {
		return policyInfo;
	}
	public void setPolicyInfo(PolicyInfo policyInfo) {
		this.policyInfo = policyInfo;
	}
	/**
	 * Stored independently of algClass and algObject; setting one of the three does not update the
	 * others.
	 */
	protected int algID;

	public Class getAlgClass() {
		return algClass;
	}
	public void setAlgClass(Class algClass) {
		this.algClass = algClass;
	}
	public int getAlgID() {
		return algID;
	}
	public void setAlgID(int algID) {
		this.algID = algID;
	}
	public InfosecAlgorithmInterface getAlgObject() {
		return algObject;
	}
	public void setAlgObject(InfosecAlgorithmInterface algObject) {
		this.algObject = algObject;
	}
	protected Class algClass;
		
	protected InfosecAlgorithmInterface algObject;

	/**
	 * getChallengeNum，每次服务端产生多少条挑战
	 * @return
	 */
	public final int getChallengeNum() {
		// With a policy attached, the policy's challenge count wins: a local value of 5 and a
		// policy value of 10 return 10, and setChallengeNum only affects the result while
		// policyInfo is null.
		if(policyInfo==null){
				return challengeNum;		
		}else{
				return policyInfo.getChallengeNum();
		}
	}
	public final void setChallengeNum(int challengeNum) {
		this.challengeNum = challengeNum;
	}
	/**
	 * 返回挑战的有效期
	 * @return
	 */
	public final int getChallengeValidity() {
		if(policyInfo==null){
			return challengeValidity;
		}else{
			return policyInfo.getChallengeValidity();
		}
	}
	/**
	 *  设置挑战的有效期
	 *  @param challengeValidity
	 */
	public final void setChallengeValidity(int challengeValidity) {
		this.challengeValidity = challengeValidity;
	}
	/**
	 * 返回的pwd范围的列的序列号
	 * @return
	 */
	public final String getColScope() {
		return colScope;
	}
	public final void setColScope(String colScope) {
		this.colScope = colScope;
	}
	/**
	 * 列是否可以交换顺序
	 * @return
	 */
	public final boolean isColSort() {
		return colSort;
	}
	public final void setColSort(boolean colSort) {
		this.colSort = colSort;
	}
	/**
	 * 卡片最多使用的次数
	 * @return
	 */
	public final int getMaxUseNum() {
		// Read from the local field even when policyInfo is set, like the other password-grid
		// settings.
		return maxUseNum;
	}
	public final void setMaxUseNum(int maxUseNum) {
		this.maxUseNum = maxUseNum;
	}
	/**
	 * 卡的pwd的列的个数
	 * @return
	 */
	public final int getPwdColCount() {
		return pwdColCount;
	}
	public final void setPwdColCount(int pwdColCount) {
		this.pwdColCount = pwdColCount;
	}
	/**
	 * 卡的密码的行的个数
	 * @return
	 */
	public final int getPwdRowCount() {
		return pwdRowCount;
	}
	public final void setPwdRowCount(int pwdRowCount) {
		this.pwdRowCount = pwdRowCount;
	}
	/**
	 * 本类型卡中可以使用的密码的范围
	 * @return
	 */
	public final String getPwdScope() {
		return pwdScope;
	}
	public final void setPwdScope(String pwdScope) {
		this.pwdScope = pwdScope;
	}
	/**
	 * 本类型卡总的密码的个数
	 * @return
	 */
	public final int getPwdSize() {
		// Stored on its own rather than computed from the row and column counts.
		return pwdSize;
	}
	public final void setPwdSize(int pwdSize) {
		this.pwdSize = pwdSize;
	}

	/**
	 * 本类型的pwd范围的行的序列号
	 * @return
	 */
	public final String getRowScope() {
		return rowScope;
	}
	public final void setRowScope(String rowScope) {
		this.rowScope = rowScope;
	}
	public final boolean isRowSort() {
		return rowSort;
	}
	public final void setRowSort(boolean rowSort) {
		this.rowSort = rowSort;
	}
	/**
	 * 是否启用挑战有效期
	 * @return
	 */
	public final boolean isUseChallengeValidity() {
		// Whether challenge validity applies also comes from the policy when one is present, so
		// the policy overrides both the local flag and challengeValidity.
		if(policyInfo==null){
			return useChallengeValidity;
		}else{
			return policyInfo.isUseChallengeValidity();
		}
	}
	public final void setUseChallengeValidity(boolean useChallengeValidity) {
		this.useChallengeValidity = useChallengeValidity;
	}

	/**
	 * 返回行、列序号的长度
	 * @return
	 */
	public final int getValidLength() {
		return validLength;
	}
	public final void setValidLength(int validLength) {
		this.validLength = validLength;
	}
	
	public final int getVerifyFailedMaxNum() {
		if(policyInfo==null){
			return verifyFailedMaxNum;
		}else{
			return policyInfo.getVerifyFailedMaxNum();
		}
	}
	public final void setVerifyFailedMaxNum(int verifyFailedMaxNum) {
		this.verifyFailedMaxNum = verifyFailedMaxNum;
	}

	private int cardType;
	
	public final int getCardType() {
		return cardType;
	}
	/**
	 * Sets only the type code and name; every other setting keeps its field default, such as 0 for
	 * counts, false for flags and a single space for strings.
	 */
	public CardTypeInfo(int cardType,String cardTypeName){
		this.cardType=cardType;
		this.cardTypeName=cardTypeName;
	}
	public final String getCardTypeName() {
		return cardTypeName;
	}

	private String cardTypeName=" ";

	/**
	 * Daily failed-verification limit; the policy value is returned whenever policyInfo is not
	 * null.
	 */
	public final int getDayVerifyFaildLimit() {
		if(policyInfo==null){
			return dayVerifyFaildLimit;
		}else{
			return policyInfo.getDayVerifyFaildLimit();
		}			
		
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
	 * 卡注册时自动同步的范围
	 * @return
	 */
	public final int getAutoWinLen() {
		if(policyInfo==null){
			return autoWinLen;
		}else{
			return policyInfo.getAutoWinLen();
		}	
	}
	public final void setCardType(int cardType) {
		this.cardType = cardType;
	}
	public final void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}
	/**
	 * 卡序列号前缀
	 * @return
	 */
	public final String getCardSnPrefix() {
		return cardSnPrefix;
	}
	public final void setCardSnPrefix(String cardSnPrefix) {
		this.cardSnPrefix = cardSnPrefix;
	}
	public final void setAutoWinLen(int autoWinLen) {
		this.autoWinLen = autoWinLen;
	}
	/**
	 * 手动同步的计数器范围
	 * @return
	 */
	public final int getManualWinLen() {
		if(policyInfo==null){
			return manualWinLen;
		}else{
			return policyInfo.getManualWinLen();
		}	
	}
	public final void setManualWinLen(int manualWinLen) {
		this.manualWinLen = manualWinLen;
	}
	/**
	 * 密码本的有效期
	 * @return
	 */
	public final int getPwdValidity() {
		// Password-book validity is also policy-backed, while pwdScope, pwdSize and the row and
		// column counts are not.
		if(policyInfo==null){
			return pwdValidity;
		}else{
			return policyInfo.getPwdValidity();
		}
	}
	public final void setPwdValidity(int pwdValidity) {
		this.pwdValidity = pwdValidity;
	}
	
	/**
	 * 卡与服务器同步类型
	 * @return
	 */
	public final int getSyncType() {
		// syncType is always read from the local field, while autoWinLen, manualWinLen and
		// timeWinLen defer to the policy when one is set.
		return syncType;
	}
	public final void setSyncType(int syncType) {
		this.syncType = syncType;
	}
	public final int getTimeWinLen() {
		if(policyInfo==null){
			return timeWinLen;
		}else{
			return policyInfo.getTimeWinLen();
		}	
	}
	public final void setTimeWinLen(int timeWinLen) {
		this.timeWinLen = timeWinLen;
	}
	public final int getDayGetChallengeMaxNum() {
		if(policyInfo==null){
			return dayGetChallengeMaxNum;
		}else{
			return policyInfo.getDayGetChallengeMaxNum();
		}	
	}
	public final void setDayGetChallengeMaxNum(int dayGetChallengeMaxNum) {
		this.dayGetChallengeMaxNum = dayGetChallengeMaxNum;
	}
	/**
	 * Local fallbacks for the policy-backed getters start at 0 or false until a setter or
	 * policyInfo supplies a value.
	 */
	private int challengeNum;
	private int challengeValidity;// 挑战有效期
	private boolean colSort = false;//列是否可以交换顺序
	private boolean rowSort = false;//行是否可以交换顺序
	/**
	 * Scope strings default to a single space, and this class does not parse their format.
	 */
	private String colScope=" ";
	private String pwdScope=" ";
	private String rowScope=" ";

	private int verifyFailedMaxNum;
	private int dayVerifyFaildLimit;
	private int maxUseNum;
	private boolean useChallengeValidity;
	private int validLength;
	private int pwdRowCount;
	private int pwdColCount;
	private int pwdSize;
	private int pwdValidity;
	
	/**
	 * 卡编号类型描述
	 */
	private String typeMode=" ";
	/**
	 *卡的预发卡码的长度 
	 */
	private int verCodeLen;
	
	/**
	 * 卡序列号前缀
	 */
	private String cardSnPrefix=" ";
	
	private int autoWinLen;
	private int manualWinLen;
	private int syncType;
	private int timeWinLen;
	/**
	 * 卡单天最大调用getchanllege次数
	 */
	private int dayGetChallengeMaxNum;
	/**
	 * Returns the policy's flag when policyInfo is set, otherwise the local flag, which starts as
	 * false.
	 */
	public final boolean isGetNewChallenge() {
		if(policyInfo==null){
			return isGetNewChallenge;
		}else{
			return policyInfo.isGetNewChallenge();
		}

	}
	public final void setGetNewChallenge(boolean isGetNewChallenge) {
		this.isGetNewChallenge = isGetNewChallenge;
	}

	/**
	 * 是否需要自动发出新的挑战
	 */
	private boolean isGetNewChallenge=false;
	
	/**
	 * @return 返回 totalGetChallengeMaxNum。
	 */
	public final int getTotalGetChallengeMaxNum() {
		// Follows the same policy-first rule as getDayGetChallengeMaxNum, so both challenge caps
		// come from one source once a policy is attached.
		if(policyInfo==null){
			return totalGetChallengeMaxNum;
		}else{
			return policyInfo.getTotalGetChallengeMaxNum();
		}
		
	}
	/**
	 * @param totalGetChallengeMaxNum 设置 totalGetChallengeMaxNum 为指定值。
	 */
	public final void setTotalGetChallengeMaxNum(int totalGetChallengeMaxNum) {
		this.totalGetChallengeMaxNum = totalGetChallengeMaxNum;
	}
	/**
	 * 卡最大调用getchanllege总次数
	 */
	private int totalGetChallengeMaxNum;
	

}
