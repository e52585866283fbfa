/*
 * Points the static PasswdFile at a fresh temporary file and runs one user list through add,
 * duplicate add, lookup, password check, password change and delete. It also fixes the password
 * encoding on a known input. Each operation reports failure as a message string and success as
 * null, which is what most asserts check.
 */
package cn.com.brivotia.IDCard.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The admin password file through PasswdFile and Adm; the password hash. */
public class PasswdFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addLookUpListChangeAndDeleteUsers() throws Exception {
		// The file name is static, so it must be set before any other PasswdFile call. newFile
		// starts the list empty.
		PasswdFile.setFileName(tmp.newFile("archerpwd").getPath());
		assertNull(PasswdFile.addusr(new Adm("admin", "admin", "Administrator")));
		assertNull(PasswdFile.addusr(new Adm("alice", "alice-pw", "爱丽丝")));
		Adm bob = new Adm("bob", "bob-pw", "Bob");
		bob.setCertDN("CN=bob");
		assertNull(PasswdFile.addusr(bob));
		// A second add under the same name is refused, and the count stays at 3.
		assertEquals("can't add,because the user is exists.", PasswdFile.addusr(bob));
		assertEquals(3, PasswdFile.query().length);

		Adm found = PasswdFile.lookup("alice");
		assertEquals("爱丽丝", found.getCName());
		assertNull(found.verifypassword("alice-pw"));
		assertEquals("密码错误", found.verifypassword("wrong"));

		// setPwd alone changes only this object; modifypass saves it, so later lookups accept the
		// new password and reject the old one.
		found.setPwd("new-pw");
		assertNull(PasswdFile.modifypass(found));
		assertNull(PasswdFile.lookup("alice").verifypassword("new-pw"));
		assertEquals("密码错误", PasswdFile.lookup("alice").verifypassword("alice-pw"));

		// The default admin user cannot be deleted; other users can.
		assertEquals("不能删除系统默认用户", PasswdFile.deluser("admin"));
		assertNull(PasswdFile.deluser("bob"));
		assertNull(PasswdFile.lookup("bob"));
		assertNotNull(PasswdFile.lookup("admin"));
		assertEquals(2, PasswdFile.query().length);
		// After bob is deleted, the remaining records, including a non-ASCII name, still read back
		// unchanged.
		assertEquals("爱丽丝", PasswdFile.lookup("alice").getCName());
	}

	@Test
	public void passwordHashIsBase64OfSha1() {
		// Both InfosecEnc classes must give the same string for the same input.
		assertEquals("qZs+LnfWnPs2YfGwvWKTgQeC5O4=", InfosecEnc.Encode("abc"));
		assertEquals("qZs+LnfWnPs2YfGwvWKTgQeC5O4=", cn.com.brivotia.IDCard.common.util.InfosecEnc.Encode("abc"));
		// With true, the stored value is taken as the already encoded form above, and verifying
		// the plain "abc" against it succeeds.
		assertTrue(new Adm("u", "qZs+LnfWnPs2YfGwvWKTgQeC5O4=", "U", true).verifypassword("abc") == null);
	}
}
