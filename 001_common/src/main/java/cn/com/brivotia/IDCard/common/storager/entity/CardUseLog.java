/*
 * Records one card operation as a log row and protects part of it with a check value. calcCheckOut
 * turns the toString text into macValue through LogInfoCheckoutUtil. checkCheckOut rebuilds the
 * same text and passes it, with the stored macValue, to LogInfoCheckoutUtil.checkCheckout. The
 * fields that feed toString should hold their final values before calcCheckOut runs, because the
 * check always rebuilds the text from their current values.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import cn.com.brivotia.IDCard.common.util.LogInfoCheckoutUtil;

import java.math.BigInteger;

public class CardUseLog {
    private long useLogSn;

    private String clientHost = " ";

    private String opType = " ";

    /**
     * Starts at zero, and setCardSN ignores null, so toString always prints a number in this
     * position.
     */
    private BigInteger cardSN = new BigInteger("0");

    private long opTime;

    private String parameter = " ";

    private String returnCode = " ";

    private String userIP = " ";

    private String userMAC = " ";

    private String userID = " ";

    /**
     * 请求的应用的标识
     */
    private int appID;

    /** 操作日志校验码 */
    public String macValue = " ";

    /**
     * 取得操作日志表单记录校验码是否合法
     * @return true-合法,false-非法
     */
    public boolean checkCheckOut() {
        String dateStr = this.toString();
        String checkOutValue = this.macValue;
        return LogInfoCheckoutUtil.checkCheckout(dateStr, checkOutValue);
    }

    public CardUseLog() {
        this.opType = " ";
        this.clientHost = " ";
        this.parameter = " ";
        this.returnCode = " ";
    }

    public String getUserIP() {
        return userIP;
    }

    /**
     * Like the other String setters and setCardSN, this returns early on null and keeps the
     * previous value, so the field stays non-null when set through setters.
     */
    public void setUserIP(String userIP) {
        if (userIP == null)
            return;
        this.userIP = userIP;
    }

    public String getUserMAC() {
        return userMAC;
    }

    public void setUserMAC(String userMAC) {
        if (userMAC == null)
            return;
        this.userMAC = userMAC;
    }

    public BigInteger getCardSN() {
        return cardSN;
    }

    public void setCardSN(BigInteger cardSN) {
        if (cardSN == null)
            return;
        this.cardSN = cardSN;
    }

    public String getClientHost() {
        return clientHost;
    }

    public void setClientHost(String clientHost) {
        if (clientHost == null)
            return;
        this.clientHost = clientHost;
    }

    public long getOpTime() {
        return opTime;
    }

    public void setOpTime(long opTime) {
        this.opTime = opTime;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        if (opType == null)
            return;
        this.opType = opType;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        if (parameter == null)
            return;
        this.parameter = parameter;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        if (returnCode == null)
            return;
        this.returnCode = returnCode;
    }

    public long getUseLogSn() {
        return useLogSn;
    }

    public void setUseLogSn(long useLogSn) {
        this.useLogSn = useLogSn;
    }

    public String getMacValue() {
        return macValue;
    }

    /**
     * The null guard covers only this setter; macValue is public, so a direct assignment bypasses
     * it.
     */
    public void setMacValue(String macValue) {
        if (macValue == null)
            return;
        this.macValue = macValue;
    }

    /**
     * 参与校验就的内容
     * @return sb
     */
    public String toString() {
        // Appends useLogSn, clientHost, opType, cardSN, parameter and returnCode, each after one
        // space. opTime, userIP, userMAC, userID and appID are left out, so changing them does not
        // change the checked text. For example, 7, "h", "login", 123, " ", "0" gives " 7 h login
        // 123   0".
        StringBuffer sb = new StringBuffer();

        sb.append(" " + this.getUseLogSn());
        sb.append(" " + this.getClientHost());
        sb.append(" " + this.getOpType());
        sb.append(" " + this.getCardSN());
        sb.append(" " + this.getParameter());
        sb.append(" " + this.getReturnCode());
        return sb.toString();
    }

    /**
     * 产生校验值
     */
    public void calcCheckOut() {
        // Overwrites any earlier macValue; call it after the last change to the six fields read by
        // toString, or the stored value reflects older content.
        String dateStr = this.toString();
        this.macValue = LogInfoCheckoutUtil.calcCheckOut(dateStr);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        if (userID == null)
            return;
        this.userID = userID;
    }

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }
}
