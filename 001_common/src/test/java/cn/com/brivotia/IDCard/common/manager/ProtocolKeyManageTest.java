/*
 * Checks ProtocolKeyManage's single static protocol key. A Base64 key yields a SymKey whose RC4
 * output matches a fixed ciphertext and decrypts back. A blank key leaves data unchanged, and a
 * string that is not Base64 is refused with a fixed message.
 */
package cn.com.brivotia.IDCard.common.manager;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.util.Base64;

/**
 * The protocol key is set from Base64 and encrypts with RC4 (expected value made with OpenSSL).
 */
public class ProtocolKeyManageTest {

	@After
	public void clearKey() throws Exception {
		// The key is static and shared, so it is cleared after each test to stop one test's key
		// from reaching the next.
		ProtocolKeyManage.setProtocolKey(null);
	}

	@Test
	public void base64KeyEncryptsAndDecryptsWithRc4() throws Exception {
		ProtocolKeyManage.setProtocolKey(Base64.encode("0123456789abcdef".getBytes()));
		SymKey key = ProtocolKeyManage.getProtocolSymKey();
		byte[] enc = key.encrypt("hello".getBytes());
		assertEquals("7A0sNZI=", Base64.encode(enc));
		assertEquals("hello", new String(key.decrypt(enc)));
	}

	@Test
	public void blankKeyLeavesDataPlainAndBadBase64IsRefused() throws Exception {
		ProtocolKeyManage.setProtocolKey("  ");
		assertEquals("hello", new String(ProtocolKeyManage.getProtocolSymKey().encrypt("hello".getBytes())));
		try {
			ProtocolKeyManage.setProtocolKey("@@not base64@@");
			fail();
		} catch (Exception e) {
			assertEquals("invalid key (should be base64 encoded)", e.getMessage());
		}
	}
}
