/*
 * Tests the static file loggers, their syslog forwarding over UDP, the log configuration reader
 * and writer, and the log MAC. The loggers are static and built only once, so freshLogs clears
 * their fields by reflection and sets a new path before each test that inspects files. restore
 * turns forwarding off and returns to the path recorded when the class loaded, so later test
 * classes see the starting state. HelpersTest calls both helpers for the same reason.
 */
package cn.com.brivotia.IDCard.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LoggerUtil's five file logs and syslog forwarding, LoggerConfig on the shipped logcfg.ini,
 * LogInfoCheckoutUtil's log MAC.
 */
public class LoggingTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the class loads, before any test changes the path, so restore can go back to
	 * it.
	 */
	private static final String startPath = LoggerUtil.getLogPath();

	/**
	 * LoggerUtil builds each logger once per JVM, and other test classes may have built them
	 * already: start from unbuilt loggers writing under path, as a newly started program does.
	 */
	static void freshLogs(String path) throws Exception {
		// These names must match LoggerUtil's static fields exactly, since getDeclaredField throws
		// once a field is renamed.
		for (String f : new String[] { "debugLog", "manageLog", "systemLog", "accessLog", "errorLog", "sysLog" }) {
			Field field = LoggerUtil.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
		LoggerUtil.setLogPath(path);
		LoggerUtil.setDebug(false);
	}

	@AfterClass
	public static void restore() throws Exception {
		LoggerUtil.setSystemLogSendSyslog(0);
		LoggerUtil.setHostIP("");
		freshLogs(startPath);
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void eachLogWritesItsFileAndForwardsToSyslog() throws Exception {
		File dir = tmp.newFolder("logs");
		freshLogs(dir.getPath() + "/");
		// A UDP socket on a free loopback port receives the forwarded packets. The five-second
		// timeout makes a missing packet fail the test instead of hanging it.
		try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			listener.setSoTimeout(5000);
			// The host is given as "ip:port", so the forwarding target carries its own port.
			LoggerUtil.setHostIP("127.0.0.1:" + listener.getLocalPort());
			LoggerUtil.setSystemLogSendSyslog(1);

			LoggerUtil.systemlog("system entry");
			LoggerUtil.errorlog("error entry");
			LoggerUtil.errorlog("error with trace", new IllegalStateException("boom"));
			LoggerUtil.accesslog("access entry");
			LoggerUtil.managelog("manage entry");
			// freshLogs turns debug off, so this entry must not create a debug file at all.
			LoggerUtil.debuglog("debug while off");
			assertFalse(new File(dir, "debug.log").exists());
			LoggerUtil.setDebug(true);
			LoggerUtil.debuglog("debug entry");
			LoggerUtil.syslog("direct syslog");

			assertTrue(read(dir, "system.log").contains("system entry"));
			String error = read(dir, "error.log");
			assertTrue(error.contains("error entry") && error.contains("error with trace"));
			assertTrue(error.contains("java.lang.IllegalStateException: boom"));
			assertTrue(read(dir, "access.log").contains("access entry"));
			assertTrue(read(dir, "manage.log").contains("manage entry"));
			String debug = read(dir, "debug.log");
			assertTrue(debug.contains("debug entry") && !debug.contains("debug while off"));

			// Exactly two packets are read, the system entry and then the direct syslog entry. A
			// forwarded error, access, manage or debug entry would therefore arrive second and
			// fail the check. The system packet ends with the "SYSTEM: " prefix followed by the
			// text.
			DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
			listener.receive(p);
			assertTrue(new String(p.getData(), 0, p.getLength()).endsWith("SYSTEM: system entry"));
			listener.receive(p);
			assertTrue(new String(p.getData(), 0, p.getLength()).endsWith("direct syslog"));
		} finally {
			// Forwarding is turned off even when an assertion fails, so later logging sends no
			// packets.
			LoggerUtil.setSystemLogSendSyslog(0);
		}
	}

	@Test
	public void unwritableLogFolderDoesNotReachTheCaller() throws Exception {
		// Using a plain file as the parent of the log folder makes that folder impossible to
		// create.
		File notADir = tmp.newFile("plain-file");
		freshLogs(notADir.getPath() + "/logs/");
		LoggerUtil.setDebug(true);
		LoggerUtil.systemlog("s");
		LoggerUtil.errorlog("e", new Exception("x"));
		LoggerUtil.accesslog("a");
		LoggerUtil.managelog("m");
		LoggerUtil.debuglog("d");
		// Every call above must swallow its write failure, and no folder may have been made.
		assertFalse(new File(notADir, "logs").exists());
	}

	@Test
	public void loggerConfigReadsAndSavesLogcfgIni() throws Exception {
		// The shipped logcfg.ini is read from the test classpath.
		File shipped = new File(LoggingTest.class.getResource("/" + LoggerConfig.LOGCONFIG_FILENAME).toURI());
		LoggerConfig.init(shipped.getPath());
		// These are the values in the shipped file: the size accessor returns a bare number, while
		// the string form keeps its unit.
		assertEquals(10, LoggerConfig.getMaxAccessLogFileSize());
		assertEquals("10240kb", LoggerConfig.getMaxDebugLogFileSizeString());
		assertEquals("LOCAL0", LoggerConfig.getFacility());

		File saved = new File(tmp.getRoot(), "logcfg.ini");
		LoggerConfig.setHostIP("127.0.0.1:5514");
		LoggerConfig.setSystemLogSendSyslog(1);
		LoggerConfig.save(saved.getPath());
		// The shipped file is read again between the save and the reload, so the checked values
		// can only come from the saved file and not from what the setters left behind.
		LoggerConfig.init(shipped.getPath());
		LoggerConfig.init(saved.getPath());
		assertEquals("127.0.0.1:5514", LoggerConfig.getHostIP());
		assertEquals(1, LoggerConfig.getSystemLogSendSyslog());
		assertEquals("LOCAL0", LoggerConfig.getFacility());
	}

	@Test
	public void logMacChecksTheText() {
		byte[] key = "0123456789abcdef".getBytes();
		// The MAC depends on both the text and the key: changing one digit of the text or using
		// another key must fail the check.
		String mac = LogInfoCheckoutUtil.calcCheckOut("card 1001 verified", key, 7);
		assertTrue(LogInfoCheckoutUtil.checkCheckout("card 1001 verified", mac, key));
		assertFalse(LogInfoCheckoutUtil.checkCheckout("card 1002 verified", mac, key));
		assertFalse(LogInfoCheckoutUtil.checkCheckout("card 1001 verified", mac, "another key".getBytes()));
	}
}
