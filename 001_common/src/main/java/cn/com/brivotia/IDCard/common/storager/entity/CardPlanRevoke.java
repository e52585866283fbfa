/*
 * Describes one card revocation plan and decides which cards it covers. A plan pairs a card type
 * with a revocation type and an inclusive range held in startCondition and endCondition, whose
 * meaning follows the revocation type, and containCard tests a card against that range. Status
 * codes 1 to 4 map to English labels through getStatusDesc. adminName, opTime and message record
 * who closed the plan and why, and the two strings default to a single space.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.math.BigInteger;

public class CardPlanRevoke{
	/**
	 * 回收计划编号
	 */
	private int planId;

	/**
	 * 根据起始卡号或者有效期回收，回收的开始条件
	 */
	private BigInteger startCondition;
	/**
	 * 根据结束卡号或者有效期回收，回收的结束条件
	 */
	private BigInteger endCondition;
	/**
	 * 回收类型，1：卡终端序列号，2：有效起始期
	 */
	private int planType;
	/**
	 * 计划执行时间
	 */
	private long planTime;
	/**
	 * 回收计划的状态，1：未执行，2：执行成功，3：执行失败，4：已取消
	 */
	private int planStatus;

	/**
	 * The plan's card type; containCard rejects any card whose type differs before it looks at the
	 * range.
	 */
	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	/**
	 * 计划回收的卡的类型，卡类型根据cardTypeInfo定义
	 */
	private int cardType;
	/**
	 * 当操作完成或者失败或者取消了，填入原始信息，填写该条操作的管理员信息
	 */
	private String adminName=" ";
	/**
	 * 当操作完成或者失败或者取消了，填入原始信息，填写该条操作的操作时间信息
	 */
	private long opTime;
	/**
	 * 当操作失败时，填入原始信息，如有错误码，注明错误码
	 */
	private String message=" ";

	/**
	 * 操作类型，按照 卡终端序列号进行回收
	 */
	public final static int CARDSN_TYPE = 1;
	/**
	 * 操作类型，按照 有效起始期进行回收
	 */
	public final static int NOTBEFORE_TYPE = 2;

	/**
	 * 执行状态，未执行
	 */
	public final static int NORUNING_STATUS = 1;
	/**
	 * 执行状态，执行成功
	 */
	public final static int FINISHED_STATUS = 2;
	/**
	 * 执行状态，执行失败
	 */
	public final static int FAILED_STATUS = 3;
	/**
	 * 执行状态，已取消
	 */
	public final static int CANCELED_STATUS = 4;

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getOpTime() {
		return opTime;
	}

	public void setOpTime(long opTime) {
		this.opTime = opTime;
	}

	/**
	 * Indexed directly by the *_STATUS codes, so slot 0 is an empty placeholder and codes 1 to 4
	 * line up with NORUNNING to CANCELED.
	 */
	private static final String[] statusDesc = { "", "NORUNNING", "FINISHED",
			"FAILED","CANCELED" };
	/**
	 * 根据statusid查找他的说明
	 * @param status
	 * @return
	 */
	public static String getStatusDesc(int status) {
		// A code of 3 returns FAILED, and any code of 5 or more falls past the array and returns
		// an empty string.
		if (status < statusDesc.length)
			return statusDesc[status];
		else
			return "";
	}

	/**
	 * #卡回收计划id, 主键
	 * @return
	 */
	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	/**
	 * 卡回收计划的执行状态，参照 *_STATUS 常量
	 * @return
	 */
	public int getPlanStatus() {
		return planStatus;
	}

	public void setPlanStatus(int planStatus) {
		this.planStatus = planStatus;
	}

	/**
	 * 本回收计划的执行时间
	 */
	public long getPlanTime() {
		return planTime;
	}

	public void setPlanTime(long planTime) {
		this.planTime = planTime;
	}

	/**
	 * 本回收计划的回收类型，1：卡终端序列号 2：有效起始期
	 * @return
	 */
	public int getPlanType() {
		return planType;
	}

	public void setPlanType(int planType) {
		this.planType = planType;
	}

	/**
	 * 本回收计划的起始条目，根据不同的Plantype而不同
	 * @return
	 */
	public BigInteger getStartCondition() {
		return startCondition;
	}

	public void setStartCondition(BigInteger startCondition) {
		this.startCondition = startCondition;
	}

	/**
	 * 本回收计划的结束条目，根据不同的Plantype而不同
	 * @return
	 */
	public BigInteger getEndCondition() {
		return endCondition;
	}

	public void setEndCondition(BigInteger endCondition) {
		this.endCondition = endCondition;
	}

	public boolean containCard(CardDetailInfo card){
		boolean contain=false;
		if(this.cardType==card.getCardType()){
			// By serial: both bounds are inclusive, so a plan from 100 to 200 contains card 100
			// and card 200 but not card 201.
			if(planType==CARDSN_TYPE){
				BigInteger cardsn=card.getCardSN();
				if(cardsn.compareTo(startCondition)>=0 && cardsn.compareTo(endCondition)<=0){
					contain=true;
				}
			}else if(planType==NOTBEFORE_TYPE){
				// By not-before time: the BigInteger bounds are read as long values and compared
				// inclusively with the card's not-before value.
				if(card.getNotBefore()>=startCondition.longValue() && card.getNotBefore()<=endCondition.longValue()){
					contain=true;
				}
			}
			// 按使用次数范围回收
			else if(planType==3){
				// Type 3 has no named constant; the bounds are narrowed with intValue, so they are
				// expected to fit in an int.
				if(card.getUsedCount()>=startCondition.intValue() && card.getUsedCount()<=endCondition.intValue()){
					contain=true;
				}
			}
		}
		// False for a different card type or for any plan type other than 1, 2 or 3.
		return contain;
	}
}
