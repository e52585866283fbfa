/*
 * Turns an XML request string into a Request by parsing it with JDOM over the Xerces SAX parser,
 * with external entities and external DTD loading switched off. It needs a source element under
 * the root that holds a header and a body. The header's type, version and localtime texts are set
 * on the request first, and then every body entry's name and value attributes are gathered into a
 * Properties set as its data. Null input or unparseable XML raises InvalidMessageException and a
 * missing part raises InvalidRequestException, so a request that fails in the body may already
 * carry its header fields.
 */
package cn.com.brivotia.IDCard.common.parser;

import cn.com.brivotia.IDCard.common.base.Request;
import cn.com.brivotia.IDCard.common.exceptions.InvalidMessageException;
import cn.com.brivotia.IDCard.common.exceptions.InvalidRequestException;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 解析请求
 * 
 * 模块编码：cn.com.brivotia.IDCard.common
 *
 */
public class RequestParser {
	
	/**
	 * 解析请求
	 * <br>
	 * @param xmlInfo
	 * @param request
	 * @throws InvalidRequestException	请求不合法
	 * @throws InvalidMessageException	请求报文不合法
	 */
	public static void parser(String xmlInfo, Request request) throws InvalidRequestException, InvalidMessageException{
		//检查请求是否不为空
		if(xmlInfo == null){
			// Without this check, getBytes on null would throw a NullPointerException, which the
			// inner catch below would turn into a message error with no useful text.
			throw new InvalidMessageException("The Parameter can not be null");
		}
		
		// The outer catch turns a NullPointerException from a missing header child into
		// InvalidRequestException: with no version element, getChild returns null and getTextTrim
		// throws.
		try{
			//解析请求报文
			SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
			//禁止加载外部实体和外部DTD
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = null;
			try {
				doc = builder.build(new ByteArrayInputStream(xmlInfo.getBytes("GBK")));
			} catch (Exception e) {
				throw new InvalidMessageException("The Request is invalid：" + e.getMessage());
			}
			
			Element root = doc.getRootElement();
			
			//获取Source
			Element eSource = root.getChild("source");
			if(eSource == null){
				throw new InvalidRequestException("Not found Source tag");
			}
			//获取Header
			Element eHeader = eSource.getChild("header");
			if(eHeader == null){
				throw new InvalidRequestException("Not found Header tag");
			}
			//获取Body
			Element eBody = eSource.getChild("body");
			if(eBody == null){
				throw new InvalidRequestException("Not found Body tag");
			}
			
			//解析Header类型，版本和本地时间
			request.setType(eHeader.getChild("type").getTextTrim());
			request.setVersion(eHeader.getChild("version").getTextTrim());
			request.setLocaltime(eHeader.getChild("localtime").getTextTrim());
			
			//解析Body
			Properties properties = new Properties();
			// Only direct children named entry count. No entries give an empty Properties, and a
			// repeated name keeps the last value put.
			List listEntry = eBody.getChildren("entry");
			Iterator itEntry = listEntry.iterator();
			while(itEntry.hasNext()){
				Element eEntry = (Element) itEntry.next();
				Attribute aEntryName = eEntry.getAttribute("name");
				Attribute aEntryValue = eEntry.getAttribute("value");
				if(aEntryName == null){
					throw new InvalidRequestException("Not found entry name tag");
				}
				if(aEntryValue == null){
					throw new InvalidRequestException("Not found entry value tag");
				}
				String strKey = aEntryName.getValue().trim();
				String strValue = aEntryValue.getValue().trim();
				properties.put(strKey, strValue);
			}
			request.setReqData(properties);
		}catch(NullPointerException npe){
			throw new InvalidRequestException("The Request is invalid：" + npe.getMessage());
		}
	}
	
}
