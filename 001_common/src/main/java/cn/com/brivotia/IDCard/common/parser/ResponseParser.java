/*
 * Fills a Response from an XML reply string, parsed the same way as requests with external
 * entities and external DTD loading off. After finding source, header and body, it requires a
 * header type of RETURN in any letter case and an errornumber that holds an integer, which it
 * stores before branching. Zero makes it collect the body entries into a Properties set as the
 * data. Any other value makes it take the header's message text as the error message and ignore
 * the body. A failure inside either branch therefore leaves the error number set but no data or
 * message.
 */
package cn.com.brivotia.IDCard.common.parser;

import cn.com.brivotia.IDCard.common.base.Response;
import cn.com.brivotia.IDCard.common.exceptions.InvalidMessageException;
import cn.com.brivotia.IDCard.common.exceptions.InvalidResponseException;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 解析返回消息<br>
 * 
 * 模块编码：cn.com.brivotia.IDCard.common
 *
 */
public class ResponseParser {
	/**
	 * 解析返回消息<br>
	 * @param xmlInfo
	 * @param response
	 * @throws InvalidResponseException
	 * @throws InvalidMessageException
	 */
	public static void parser(String xmlInfo, Response response) throws InvalidResponseException, InvalidMessageException{
			//判断消息是否不为空
			if(xmlInfo == null){
				throw new InvalidMessageException("The Parameter can not be null");
			}
			
			try{
				//解析消息
				SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
				//禁止加载外部实体和外部DTD
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = null;
				try {
					doc = builder.build(new ByteArrayInputStream(xmlInfo.getBytes("GBK")));
				} catch (Exception e) {
					throw new InvalidMessageException("The Response is invalid：" + e.getMessage());
				}
				Element root = doc.getRootElement();
				//获取Source
				Element eSource = root.getChild("source");
				if(eSource == null){
					throw new InvalidResponseException("Not found Source tag");
				}
				
				Element eHeader = eSource.getChild("header");
				if(eHeader == null){
					throw new InvalidResponseException("Not found Header tag");
				}
				
				Element eBody = eSource.getChild("body");
				if(eBody == null){
					throw new InvalidResponseException("Not found Body tag");
				}
				
				Element eType = eHeader.getChild("type");
				if(eType == null){
					throw new InvalidResponseException("Not found type tag");
				}
				String strType = eType.getTextTrim();
				// The comparison ignores case, so "return" or "Return" also pass; a missing type
				// element was already rejected just above.
				if(!strType.equalsIgnoreCase("RETURN")){
					throw new InvalidResponseException("Response type is invalid");
				}
				
				//获取返回值
				int errNo = 0;
				try{
					// getTextTrim strips blanks, so " 12 " gives 12. Text such as "abc" throws
					// NumberFormatException and a missing errornumber element throws
					// NullPointerException, and both end in the same error.
					errNo = Integer.parseInt(eHeader.getChild("errornumber").getTextTrim());
				}catch(NumberFormatException ex){
					throw new InvalidResponseException("Response errornumber is invalid");
				}catch(NullPointerException ne){
					throw new InvalidResponseException("Response errornumber is invalid");
				}
				response.setErrNo(errNo);
				
				// Any nonzero value, negative ones included, is handled as an error reply.
				if(errNo == 0){// 正确时，解析数据
					Properties properties = new Properties();
					List listEntry = eBody.getChildren("entry");
					Iterator itEntry = listEntry.iterator();
					while(itEntry.hasNext()){
						Element eEntry = (Element) itEntry.next();
						Attribute aEntryName = eEntry.getAttribute("name");
						Attribute aEntryValue = eEntry.getAttribute("value");
						if(aEntryName == null){
							throw new InvalidResponseException("Not found entry name tag");
						}
						if(aEntryValue == null){
							throw new InvalidResponseException("Not found entry value tag");
						}
						String strKey = aEntryName.getValue().trim();
						String strValue = aEntryValue.getValue().trim();
						properties.put(strKey, strValue);
					}
					response.setData(properties);
				}else{// 错误时，解析错误消息
					// The error text comes from the header, not the body; body entries are not
					// read on this path.
					Element eMessage = eHeader.getChild("message");
					if(eMessage == null){
						throw new InvalidResponseException("Not found error message tag");
					}
					response.setErrMsg(eMessage.getTextTrim());
				}
			}catch(NullPointerException npe){
				// Unlike the request parser, this catch does not append the exception's own
				// message.
				throw new InvalidResponseException("The Response is invalid");
			}
	}
}
