package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.exceptions.InvalidMessageException;
import cn.com.brivotia.IDCard.common.exceptions.InvalidRequestException;
import cn.com.brivotia.IDCard.common.parser.RequestParser;

import java.util.Enumeration;
import java.util.Properties;

import org.jdom.output.XMLOutputter;

/**
 * <b>功      能：</b>设备请求<br>
 */
public class Request {
	
	/**
	 * Starts empty, but setReqData may replace it with null, and toString checks for that.
	 */
	private Properties reqData=new Properties();
	/**
	 * toString writes this into the header unless setVersion changes it.
	 */
	private String version="2.1";
	private String localtime="";	
	private String user="";
	private String password="";
	private String clientHost="";
	private String certDN = "";
	
	private String type;
	private String channel=null;
	
	public Request(){};
	/**
	 * RequestParser fills this object from the XML text, and its exceptions pass straight to the
	 * caller.
	 */
	public Request(String xmlInfo) throws InvalidRequestException, InvalidMessageException{
		RequestParser.parser(xmlInfo,this);
	};	
	
	/**
	 * @return Returns the data.
	 */
	public Properties getReqData() {
		return reqData;
	}
	/**
	 * @param data The data to set.
	 */
	public void setReqData(Properties data) {
		this.reqData = data;
	}
	
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Builds the request XML: a header with type, version and localtime, then one entry per
	 * reqData property. Names and values are escaped for XML. user, password, clientHost,
	 * certDN and channel are not written. Entry order follows the Properties enumeration, not
	 * insertion order.
	 */
	public String toString(){
		StringBuffer s=new StringBuffer();
		StringBuffer srouce=new StringBuffer();
		
		// The declaration names GB2312, but this returns a Java String, so the sender must encode
		// it as GB2312 to match.
		s.append("<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?>");
	    s.append("<request>");
	    s.append("<source>");
	    
		srouce.append("<header>");
		srouce.append("<type>");
		// type has no default, so before setType it appears as the text null.
		srouce.append(this.type);
		srouce.append("</type>");
		srouce.append("<version>");
		srouce.append(this.version);
		srouce.append("</version>");
		srouce.append("<localtime>");
		srouce.append(this.localtime);
		srouce.append("</localtime>");
		srouce.append("</header>");
		
		srouce.append("<body>");
		if (reqData!=null){
			XMLOutputter xml=new XMLOutputter();
			Enumeration en=reqData.propertyNames();	
			while(en.hasMoreElements()){
				String name=(String)en.nextElement();
				String value=reqData.getProperty(name);
				srouce.append("<entry name=\"");
				srouce.append(xml.escapeAttributeEntities(name));
				srouce.append("\" value=\"");
				srouce.append(xml.escapeAttributeEntities(value));		
				srouce.append("\"/>");
			}
		}
		srouce.append("</body>");
		
		s.append(srouce.toString());
		s.append("</source>");
		s.append("</request>");
		final String strText=s.toString();
		return strText;
	}
	/**
	 * @return Returns the channel.
	 */
	public String getChannel() {
		return channel;
	}
	/**
	 * @param channel The channel to set.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}
	/**
	 * @return Returns the localtime.
	 */
	public String getLocaltime() {
		return localtime;
	}
	/**
	 * @param localtime The localtime to set.
	 */
	public void setLocaltime(String localtime) {
		this.localtime = localtime;
	}
	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}
	
	public String getClientHost() {
		return clientHost;
	}

	public void setClientHost(String clientHost) {
		this.clientHost = clientHost;
	}
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @return Returns the user.
	 */
	public String getUser() {
		return user;
	}
	/**
	 * @param user The user to set.
	 */
	public void setUser(String user) {
		this.user = user;
	}
	public String getCertDN(){
		return certDN;
	}
	public void setCertDN(String certDN){
		this.certDN = certDN;
	}
}
