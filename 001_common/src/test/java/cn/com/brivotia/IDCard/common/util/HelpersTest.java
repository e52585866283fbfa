/*
 * Exercises shell execution, the database property converter and the SMS gateway cipher. One test
 * rebuilds the shared static loggers to write into a temporary folder, so the class calls
 * LoggingTest.restore afterwards to put the logger state back for other test classes.
 */
package cn.com.brivotia.IDCard.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ExecSh, DatabasePropertiesUtil with its converters, SmsGateUtil. */
public class HelpersTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@AfterClass
	public static void restore() throws Exception {
		LoggingTest.restore();
	}

	@Test
	public void execRunsCommandsAndReadsTheTimeSync() throws Exception {
		File made = new File(tmp.getRoot(), "made");
		// The file appearing proves that exec really ran the command.
		ExecSh.exec("touch " + made.getPath());
		assertTrue(made.exists());
		// execSynTime reads the echoed ntpdate-style line: both the "step" and the "adjust" forms
		// count as synchronised and give 1, while "no server suitable" gives 0.
		assertEquals(1, ExecSh.execSynTime("echo ntpdate[42]: step time server 127.0.0.1 offset 2.5 sec"));
		assertEquals(1, ExecSh.execSynTime("echo ntpdate[42]: adjust time server 127.0.0.1 offset 0.01 sec"));
		assertEquals(0, ExecSh.execSynTime("echo ntpdate[42]: no server suitable for synchronization found"));
	}

	@Test
	public void missingServiceScriptsAreLoggedToTheAccessLog() throws Exception {
		File dir = tmp.newFolder("logs");
		LoggingTest.freshLogs(dir.getPath() + "/");
		ExecSh.startTotalService();
		ExecSh.stopTotalService();
		File access = new File(dir, "access.log");
		// The access log is polled up to 100 times at 100 ms, about ten seconds, instead of being
		// read once, so a delayed write does not fail the test.
		for (int i = 0; i < 100; i++) {
			String log = access.exists() ? new String(Files.readAllBytes(access.toPath())) : "";
			if (log.contains("start total Netpass server error") && log.contains("stop total Netpass server error")) {
				return;
			}
			Thread.sleep(100);
		}
		fail("no access log entries for the service scripts");
	}

	@Test
	public void connectionSettingsPerDatabaseKind() throws Exception {
		String[][] kinds = {
				{ "Oracle", "DefaultStorager", "jdbc:oracle:thin:@127.0.0.1:1521:sec" },
				{ "SYBASE", "SyBaseStorager", "jdbc:jtds:sybase://127.0.0.1:1521/sec" },
				{ "db2", "DB2Storager", "jdbc:db2://127.0.0.1:1521/sec" },
				{ "SQLServer", "SqlServerStorager", "jdbc:sqlserver://127.0.0.1:1521;DatabaseName=sec;SelectMethod=Cursor" } };
		for (String[] kind : kinds) {
			Properties in = new Properties();
			in.setProperty(DatabasePropertiesUtil.DBDRIVER, kind[0]);
			in.setProperty(DatabasePropertiesUtil.DBIP, "127.0.0.1");
			in.setProperty(DatabasePropertiesUtil.DBPORT, "1521");
			in.setProperty(DatabasePropertiesUtil.DBSID, "sec");
			in.setProperty(DatabasePropertiesUtil.ACCOUNT, "user");
			in.setProperty(DatabasePropertiesUtil.PASSWORD, "pwd");
			Properties out = DatabasePropertiesUtil.convertDbProperties(in);
			assertEquals("cn.com.brivotia.IDCard.common.storager." + kind[1], out.getProperty("dbclass"));
			assertEquals(kind[2], out.getProperty("dburl"));
			assertEquals("user", out.getProperty("dbuser"));
			assertEquals("pwd", out.getProperty("dbpwd"));
		}
		Properties mysql = new Properties();
		mysql.setProperty(DatabasePropertiesUtil.DBDRIVER, "mysql");
		try {
			DatabasePropertiesUtil.convertDbProperties(mysql);
			fail("unsupported kind accepted");
		} catch (Exception e) {
			// The message shows the kind in upper case, so "mysql" becomes "MYSQL" before it is
			// matched.
			assertEquals("not support dabase type (MYSQL)", e.getMessage());
		}
	}

	@Test
	public void smsGateKeyRoundTrip() throws Exception {
		// The key is sixteen bytes, handed over in Base64.
		String key = Base64.encode("0123456789abcdef".getBytes());
		String enc = SmsGateUtil.encrypt(key, "短信口令 123456");
		// Decoding the ciphertext as GBK must not give back the plaintext, which shows the text
		// was really encrypted and not just encoded.
		assertNotEquals("短信口令 123456", new String(Base64.decode(enc), "GBK"));
		assertEquals("短信口令 123456", SmsGateUtil.decrypt(key, enc));
	}
}
