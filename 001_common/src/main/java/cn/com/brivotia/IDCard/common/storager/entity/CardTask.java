/*
 * Holds one card production task: who runs it, which card type and printer it uses, how many cards
 * it should make and how many are done, its time span, the card serial range assigned when it
 * starts, and the file of printed card contents. taskStatus takes the codes RUNNING to FINISH.
 * getStatusDesc turns the current code into a Chinese label through a table indexed by that code.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.math.BigInteger;

public class CardTask {
	/**
	 * 卡制作任务id
	 */
	private int taskId;
	/**
	 * 卡制作任务的名字
	 */
	private String taskName=" ";
	/**
	 * 卡制作任务的描述
	 */
	private String taskDesc=" ";
	/**
	 * 卡制作任务的操作员名称
	 */
	private String adminName=" ";
	/**
	 * 卡类型
	 */
	private int cardType;
	/**
	 * 卡制作任务制作的卡的数量
	 */
	private int cardCount;
	/**
	 * 任务制作开始的时间
	 */
	private long startTime;
	/**
	 * 任务制作完成的时间
	 */
	private long finishTime;
	/**
	 * 根据本次任务，在开始时，分配的起始卡序列号
	 */
	private BigInteger startCardSn;
	/**
	 * 根据本次任务，在开始时，分配的结束卡序列号
	 */
	private BigInteger finishCardSn;

	/**
	 * 任务的状态，1：运行，2：中断，3：停止，4：完成
	 */
	private int taskStatus;
	
	private long actFinNum;
	/**
	 * 本次任务打印出来的制作卡的内容文件
	 */
	private String cardFileName = " ";
	/**
	 * Printer id for the task; unlike the other fields, it is not part of toString.
	 */
	private int pinterId;
	/**
	 * 任务状态，运行
	 */
	public static final int RUNNING = 1;
	/**
	 * 任务状态，暂停
	 */
	public static final int PAUSE = 2;
	/**
	 * 任务状态，停止
	 */
	public static final int STOP = 3;
	/**
	 * 任务状态，完成
	 */
	public static final int FINISH = 4;

	/**
	 * Reads the status through getTaskStatus, so a subclass that overrides that getter also
	 * changes the label.
	 */
	public String getStatusDesc(){
		int status=getTaskStatus();
		// Codes below 1 or above 4 return the illegal-status label; code 2, for example, returns
		// the entry at index 2 of statusDesc.
		if ((status<RUNNING)|| status > FINISH)
			return "非法状态";
		else
			return statusDesc[status];
	}
	/**
	 *任务的状态描述
	 */
	private static String[] statusDesc = { "", "运行", "中断", "停止", "完成"};

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public int getCardCount() {
		return cardCount;
	}

	public void setCardCount(int cardCount) {
		this.cardCount = cardCount;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public BigInteger getFinishCardSn() {
		return finishCardSn;
	}

	public void setFinishCardSn(BigInteger finishCardSn) {
		this.finishCardSn = finishCardSn;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public BigInteger getStartCardSn() {
		return startCardSn;
	}

	public void setStartCardSn(BigInteger startCardSn) {
		this.startCardSn = startCardSn;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	/**
	 * Any int is accepted here; an out-of-range code only shows up as the illegal-status label in
	 * getStatusDesc.
	 */
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public long getActFinNum() {
		return actFinNum;
	}

	public void setActFinNum(long actFinNum) {
		this.actFinNum = actFinNum;
	}

	public String getCardFileName() {
		return cardFileName;
	}

	public void setCardFileName(String cardFileName) {
		this.cardFileName = cardFileName;
	}

	public int getPinterId() {
		return pinterId;
	}

	public void setPinterId(int pinterId) {
		this.pinterId = pinterId;
	}

	/**
	 * Appends each field as name=value with no separator between entries, so values run straight
	 * into the next name; startCardSn and finishCardSn print as null until set, since they have no
	 * initializer.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("taskId   =" + taskId);
		sb.append("taskName =" + taskName);
		sb.append("taskDesc =" + taskDesc);
		sb.append("adminName=" + adminName);
		sb.append("cardType =" + cardType);
		sb.append("cardCount=" + cardCount);
		sb.append("startTime=" + startTime);
		sb.append("finishTime   =" + finishTime);
		sb.append("startCardSn  =" + startCardSn);
		sb.append("finishCardSn =" + finishCardSn);
		sb.append("taskStatus   =" + taskStatus);
		sb.append("actFinNum=" + actFinNum);
		sb.append("cardFileName =" + cardFileName);
		return sb.toString();
	}

}
