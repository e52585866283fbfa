/*
 * Holds the licensed service and media type names read from a properties file, and exposes the
 * most recently loaded set through a static instance. loadLicence requires the serviceList and
 * mediaList keys and splits them on commas into a new LicenceStore. It also keeps the whole
 * property set as Base64 text in baseData, and only then replaces the shared instance that
 * SecurityManager checks names against.
 */
package cn.com.brivotia.IDCard.common.accesscontrol;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.resource.IDCardDefine;
import cn.com.brivotia.IDCard.common.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * 许可证信息保存
 * 
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class LicenceStore {

	// 服务
	public static final String SERVICE_SYSMANAGE = "SYSTEMMANAGEMENT";
	public static final String SERVICE_AUTH = "AUTHSERVICE";
	public static final String SERVICE_MANAGE = "MANAGESERVICE";
	public static final String SERVICE_RADIUS = "RADIUSSERVICE";
	public static final String SERVICE_GENERATE = "GENERATESERVICE";
	public static final String SERVICE_TEST = "TESTSERVICE";

	public static String baseData = "";

	// Maps service codes to display names; a code absent here, including SYSTEMMANAGEMENT, gives
	// null from getServiceName.
	static Hashtable htServerNames = new Hashtable();

	static {
		htServerNames.put("AUTHSERVICE", "认证服务");
		htServerNames.put("MANAGESERVICE", "管理服务");
		htServerNames.put("GENERATESERVICE", "生成服务");
		htServerNames.put("RADIUSSERVICE", "Radius服务");
		htServerNames.put("TESTSERVICE", "演示服务");
	}

	public static String getServiceName(String service) {

		return (String) htServerNames.get(service);

	}

	public static String getMediaName(String media) {

		return CardType.getCardTypeDesc(media);

	}

	// 媒体类型
	List<String> mediaTypeList = new ArrayList<String>();

	List<String> serviceList = new ArrayList<String>();

	// Starts with empty lists, so until loadLicence succeeds every name lookup against it fails.
	static LicenceStore licence = new LicenceStore();

	public String toString() {
		StringBuffer sb = new StringBuffer();

		List ll = this.getServiceList();
		sb.append("Service list:" + IDCardDefine.LINESEPARATOR);
		for (int i = 0; i < ll.size(); i++) {
			sb.append(" " + i + ". " + ll.get(i) + IDCardDefine.LINESEPARATOR);
		}

		sb.append("Media list:" + IDCardDefine.LINESEPARATOR);
		ll = this.getMediaTypeList();
		for (int i = 0; i < ll.size(); i++) {
			sb.append(" " + i + ". " + ll.get(i) + IDCardDefine.LINESEPARATOR);
		}

		return sb.toString();
	}

	public List<String> getMediaTypeList() {
		return mediaTypeList;
	}

	public void addMediaType(String mediaType) {
		mediaTypeList.add(mediaType);
	}

	public List<String> getServiceList() {
		return serviceList;
	}

	public void addServiceList(String service) {
		serviceList.add(service);
	}

	public static LicenceStore loadLicence(String licenceFile) throws Exception {

		File f = new File(licenceFile);
		if (!f.exists()) {
			// Checked first so that a missing file produces this message rather than a
			// FileNotFoundException.
			throw new Exception("Licence没有找到");
		}
		Properties pro = new Properties();
		FileInputStream fis = new FileInputStream(licenceFile);
		pro.load(fis);
		// Set before the keys are validated, so baseData is updated even when the load then
		// throws.
		baseData = pro2Str(pro);

		String serviceList = (String) pro.get("serviceList");
		String mediaList = (String) pro.get("mediaList");
		// Either missing key throws before the shared instance is touched, leaving the previous
		// store in place.
		if (serviceList == null) {
			throw new Exception("invalid license file, not found service list ");
		}

		if (mediaList == null) {
			throw new Exception("invalid license file, not found media list ");
		}
		LicenceStore tmpLicence = new LicenceStore();

		// Blank entries are dropped and the others are trimmed, so "A, ,B" yields [A, B].
		String[] ss = serviceList.split(",");
		for (int i = 0; i < ss.length; i++) {
			if (ss[i].trim().length() > 0) {
				tmpLicence.addServiceList(ss[i].trim());
			}
		}

		ss = mediaList.split(",");
		for (int i = 0; i < ss.length; i++) {
			if (ss[i].trim().length() > 0) {
				tmpLicence.addMediaType(ss[i].trim());
			}
		}

		// The swap happens only after both lists are fully built.
		licence = tmpLicence;

		return licence;
	}

	public static LicenceStore getInstance() {
		return licence;
	}

	/**
	 * 将属性集变成一个Base64编码的字符串
	 * 
	 * @param pro
	 * @return
	 */
	public static String pro2Str(Properties pro) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// store also writes a comment line and a timestamp line, and entries appear in hash order,
		// so the text can differ between calls for the same properties.
		pro.store(baos, "");
		baos.close();
		return Base64.encode(baos.toByteArray());
	}

	public static void main(String[] args) {
		try {
			// The decoded bytes are printed using the platform default charset.
			System.out.println(new String(
					Base64.decode("Iw0KI1dlZCBKdW4gMjYgMTc6MTQ6MzAgQ1NUIDIwMTMNCm1lZGlhTGlzdD1NQVRSSVgxLFRPS0VODQpzZXJ2aWNlTGlzdD1BVVRIU0VSVklDRSxNQU5BR0VTRVJWSUNFDQo=")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
