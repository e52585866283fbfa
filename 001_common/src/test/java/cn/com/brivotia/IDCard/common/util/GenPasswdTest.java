/*
 * Checks the password generator's command line by capturing its standard output and comparing it
 * with the SHA-1 time password computed directly from the same seed. run swaps System.out for a
 * UTF-8 buffer and restores it in finally, so a main that throws cannot leave later tests writing
 * into the buffer.
 */
package cn.com.brivotia.IDCard.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.brivotia.IDCard.common.base.algorithm.sha1.InfosecSHA1Algorithm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * GenPasswd prints the current six-digit password of a Base64 seed (time factor in minutes).
 */
public class GenPasswdTest {

	private static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			GenPasswd.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void printsCurrentPassword() throws Exception {
		byte[] seed = "12345678901234567890".getBytes();
		// The minute counter is read before and after the run, so a run that crosses a minute
		// boundary still matches one of the two expected passwords.
		long before = System.currentTimeMillis() / 60000;
		String out = run(Base64.encode(seed));
		long after = System.currentTimeMillis() / 60000;
		InfosecSHA1Algorithm alg = new InfosecSHA1Algorithm();
		String line = out.substring(out.indexOf("password:"));
		assertTrue(out, line.trim().equals("password:" + alg.genTimePassword(seed, before, 6))
				|| line.trim().equals("password:" + alg.genTimePassword(seed, after, 6)));
	}

	@Test
	public void emptySeedIsRefused() throws Exception {
		// An empty seed argument must print only the refusal message and nothing else.
		assertEquals("种子不能为空", run("").trim());
	}
}
