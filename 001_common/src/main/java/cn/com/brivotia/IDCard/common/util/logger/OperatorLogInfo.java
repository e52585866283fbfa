package cn.com.brivotia.IDCard.common.util.logger;

/**
 * 〈记录操作日志〉
 * 
 */
public class OperatorLogInfo {

    /**
     * 操作IP
     */
    private String clientHost = "";

    /**
     * 操作员名
     */
    private String operatorName = "";

    /**
     * 操作员证书DN
     */
    private String operatorCertDN = "";

    /**
     * 服务器接收到请求的时间
     */
    private long operatorTime = 0;

    /**
     * 操作内容
     */
    private StringBuffer operatorData = new StringBuffer();

    /**
     * 操作成功信息记录
     */
    private boolean isSuccessFlag = true;

    /**
     * 操作类型，是什么操作
     */
    private String operatorType = "";

    /**
     * 错误消息
     */
    private String errMsg = null;

    /**
     * @return Returns the clientHost.
     */
    public String getClientHost() {
        return clientHost;
    }

    /**
     * @param clientHost The clientHost to set.
     */
    public void setClientHost(String clientHost) {
        this.clientHost = clientHost;
    }

    /**
     * isSuccessFlag
     * @return boolean
     */
    public boolean isSuccessFlag() {
        return isSuccessFlag;
    }

    /**
     * setSuccessFlag
     * @param isSuccessFlag boolean
     */
    public void setSuccessFlag(boolean isSuccessFlag) {
        this.isSuccessFlag = isSuccessFlag;
    }

    /**
     * @return Returns the operatorCertDN.
     */
    public String getOperatorCertDN() {
        return operatorCertDN;
    }

    /**
     * @param operatorCertDN The operatorCertDN to set.
     */
    public void setOperatorCertDN(String operatorCertDN) {
        this.operatorCertDN = operatorCertDN;
    }

    /**
     * @return Returns the operatorData.
     */
    public StringBuffer getOperatorData() {
        // Returns the live buffer, so text a caller appends to it shows up in toString.
        return operatorData;
    }

    /**
     * @param operatorData The operatorData to set.
     */
    public void setOperatorData(StringBuffer operatorData) {
        // Replaces the buffer; it must not be null, since addOperatorElement and toString call
        // methods on it.
        this.operatorData = operatorData;
    }

    /**
     * @return Returns the operatorName.
     */
    public String getOperatorName() {
        return operatorName;
    }

    /**
     * @param operatorName The operatorName to set.
     */
    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * @return Returns the operatorTime.
     */
    public long getOperatorTime() {
        return operatorTime;
    }

    /**
     * @param operatorTime The operatorTime to set.
     */
    public void setOperatorTime(long operatorTime) {
        this.operatorTime = operatorTime;
    }

    /**
     * @return Returns the operatorType.
     */
    public String getOperatorType() {
        return operatorType;
    }

    /**
     * @param operatorType The operatorType to set.
     */
    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    /**
     * 操作内容的记录
     * @param name 操作名
     * @param value 操作内容
     */
    public void addOperatorElement(String name, String value) {
        // Each pair becomes name=value; with no escaping, so a value holding = or ; cannot be
        // split back apart; a null argument appends the text null.
        operatorData.append(name);
        operatorData.append("=");
        operatorData.append(value);
        operatorData.append(";");
    }

    /**
     * 格式化输出
     * @return String 
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(clientHost);
        sb.append(" ");
        sb.append(operatorName);
        sb.append(" [");
        sb.append(operatorType);
        sb.append("] ");
        sb.append(isSuccessFlag);
        sb.append(" ");
        sb.append(operatorData.toString());
        // A null or empty error message adds nothing, not even the separating space.
        if(errMsg != null && !errMsg.equals("")){
            sb.append(" ");
            sb.append(errMsg);
        }
        return sb.toString();
    }

    /**
     * 获取错误消息
     * @return String 
     */
    public String getErrMsg() {
        return errMsg;
    }

    /**
     * 设置错误信息
     * @param errMsg String errMsg
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

}
