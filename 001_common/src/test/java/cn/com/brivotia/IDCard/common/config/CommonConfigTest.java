/*
 * Writes small XML configs into a JUnit temporary folder, parses them with JDOM's SAXBuilder and
 * checks what CommonConfig.loadConfigFile extracts. Values flagged encrypt="true" must come back
 * as plain text, and a missing storager or crypto element or an unsupported mode must fail with
 * its exact message.
 */
package cn.com.brivotia.IDCard.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CommonConfig reads the storager and crypto settings of an XML file. */
public class CommonConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps the fragment in a config root and writes it as UTF-8, matching the declared encoding.
	 * Each call uses a fresh file.
	 */
	private CommonConfig load(String xml) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config>" + xml + "</config>").getBytes("UTF-8"));
		CommonConfig config = new CommonConfig();
		config.loadConfigFile(new SAXBuilder().build(f));
		return config;
	}

	@Test
	public void storageAndCryptoSettings() throws Exception {
		CommonConfig c = load("<storager class=\"cn.com.brivotia.IDCard.common.storager.SqlServerStorager\">"
				+ "<dbdriver>org.mariadb.jdbc.Driver</dbdriver><dburl>jdbc:mariadb://127.0.0.1:3306/security</dburl>"
				+ "<dbuser>security</dbuser><dbpassword encrypt=\"true\">c2VjdXJpdHk=</dbpassword>"
				+ "<maxconn>10</maxconn><minconn>2</minconn><timeout>5</timeout></storager>"
				+ "<crypto mode=\"SOFT\"><entry name=\"keystore\" value=\"keys.jks\"/>"
				+ "<entry name=\"storepass\" value=\"Y2hhbmdlaXQ=\" encrypt=\"true\"/><entry name=\"keypass\" value=\"kp\"/></crypto>");
		assertEquals("cn.com.brivotia.IDCard.common.storager.SqlServerStorager", c.getDBClass());
		assertEquals("org.mariadb.jdbc.Driver", c.getDBDriver());
		assertEquals("jdbc:mariadb://127.0.0.1:3306/security", c.getDBUrl());
		assertEquals("security", c.getDBUser());
		// dbpassword carries encrypt="true", so the getter returns the decoded plain text asserted
		// here, not the attribute text as written.
		assertEquals("security", c.getDBPassword());
		// Joins the four numbers into one assertion. Query timeout 0 is what CommonConfig yields
		// when the storager has no element for it.
		assertEquals("10/2/5/0", c.getDBMaxconn() + "/" + c.getMinconn() + "/" + c.getDBTimeout() + "/" + c.getQueryTimeout());
		assertEquals("SOFT", c.getCryptoMode());
		assertEquals("keys.jks", c.getKeyStore());
		// The same decoding applies to a crypto entry flagged encrypt="true"; keypass has no flag
		// and is returned as written.
		assertEquals("changeit", c.getStorePass());
		assertEquals("kp", c.getKeyPass());
	}

	@Test
	public void missingPartsOrOtherModeRefused() throws Exception {
		// Each row pairs a config body with the exact message expected. The third shows a mode
		// other than SOFT or HARD is refused even when both elements are present.
		String[][] cases = {
				{ "<crypto mode=\"SOFT\"/>", "can't found storager element" },
				{ "<storager class=\"x\"/>", "can't found crypto element" },
				{ "<storager class=\"x\"/><crypto mode=\"JNI\"/>", "crypt mode value is invalid must soft or hard" } };
		for (String[] c : cases) {
			try {
				load(c[0]);
				fail("accepted: " + c[0]);
			} catch (Exception e) {
				// Compares message text, so any change to CommonConfig's wording breaks this test.
				assertEquals(c[1], e.getMessage());
			}
		}
	}
}
