/*
 * Returns localized message text for numeric keys from a property bundle chosen by a language
 * suffix, falling back to a generic entry and re-decoding the result.
 */
package cn.com.brivotia.IDCard.authapi;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 资源文件读取工具
 * <p><br>
 */
class InfosecResourceBundle {
	private static PropertyResourceBundle p = null;
	private static String language = "CN";
	
	protected static void setLanguage(String lan){
		language = lan;
		p = null;
	}
	
	protected static String getString(int index){
		if(p==null){
			final String CONFIG_BUNDLE_NAME = "cn.com.brivotia.IDCard.authapi.AuthAPIMsgRes_"+language;
			// Loaded once per language; setLanguage clears the cached bundle.
			p  = (PropertyResourceBundle)ResourceBundle.getBundle(CONFIG_BUNDLE_NAME);
		}
		String s=null;
		try{
			s = p.getString(String.valueOf(index));
		}catch(Exception e){
		}
		// An unknown key yields the text of key 0 with the requested number appended.
		if(s==null){
			int oldIndex = index;
			index=0;
			try{
				s = p.getString(String.valueOf(index))+oldIndex;
			}catch(Exception e){
			}
		}
		try{
		// Reads the text back as GBK from its ISO-8859-1 bytes.
		s = new String(s.getBytes("iso8859-1"),"GBK");
		}catch(Exception e){
		}
		return s;
	}

}
