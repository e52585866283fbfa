/*
 * Holds one administrator account: user name, password kept only in encoded form, display name, a
 * password-changed flag, certificate DN, application list and type. A clear password becomes the
 * stored form through InfosecEnc.Encode, either in a constructor or in setPwd. It is checked later
 * by encoding the candidate the same way and comparing the two strings. PasswdFile writes these
 * fields as one '#'-separated record, and each field starts as an empty string.
 */
package cn.com.brivotia.IDCard.common.admin;

public class Adm {
	
	private String usr="";
					
	private String pwd="";
	
	private String cname="";
	
	/**
	 * The value "1" means the password has been changed, as isUpdatedPwd reports; any other value,
	 * including the default "0", reads as not changed.
	 */
	private String updatePwdFlag="0";
	
	private String certDN = "";
	
	private String applist = "";
	
	private String type = "";
	
	public Adm(String usr,String pwd,String cname){
		this.usr=usr;
		this.pwd=InfosecEnc.Encode(pwd);
		this.cname=cname;

	}	
	/**
	 * @param isEncoded 如果true，表示pwd已经被加密；否则，表示没有被加密
	 */
	public Adm(String usr,String pwd,String cname,boolean isEncoded){
		this.usr=usr;
		if (!isEncoded){
			this.pwd=InfosecEnc.Encode(pwd);
		}else{
			this.pwd=pwd;
		}	
		this.cname=cname;

	}
	/**
	 * 获取用户名
	 */
	public String getUsr(){
		return usr;
	}
	
	/**
	 * get user name
	 */
	public String getUserName() {
		return usr;
	}
	
	/**
	 * Always grants the permission.
	 */
	public boolean checkPermission(String module,String name){
		return true;
	}
	
	/**
	 * Package-private, and returns the encoded form, which PasswdFile writes to the file as it is.
	 */
	String getPwd(){
		return pwd;		
	}
	
	public String getCName(){
		return cname;		
	}
	
	/**
	 * Returns null on a match and an error message otherwise; the candidate must encode to exactly
	 * the stored Base64 text.
	 */
	public String verifypassword(String pass){
		String errreturn=null;
		String hashpass=InfosecEnc.Encode(pass);
		if(!hashpass.equals(pwd)){
			errreturn="密码错误";
		}
		return errreturn;
		
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public void setPwd(String pwd) {
		setPwd(pwd,false);
	}
	
	/**
	 * 
	 * @param pwd 密码
	 * @param isEncoded 如果true，指明密码已被加密；否则，指明密码未被加密
	 */
	public void setPwd(String pwd,boolean isEncoded) {
		if (isEncoded){
			this.pwd = pwd;
		}else{
			this.pwd = InfosecEnc.Encode(pwd);
		}
	}
	
	public String getUpdatePwdFlag() {
		return updatePwdFlag;
	}
	public void setUpdatePwdFlag(String updatePwdFlag) {
		this.updatePwdFlag = updatePwdFlag;
	}
	
	public void setUpdatePwdFlag(){
		this.updatePwdFlag = "1";
	}
	
	public boolean isUpdatedPwd(){
		if(updatePwdFlag.equalsIgnoreCase("1"))
			return true;
		else
		    return false;
	}
	public String getApplist() {
		return applist;
	}
	
	public void setApplist(String applist) {
		this.applist = applist;
	}
	public String getCertDN() {
		return certDN;
	}
	public void setCertDN(String certDN) {
		this.certDN = certDN;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
