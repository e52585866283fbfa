/*
 * Console helpers for reading typed input and for resetting the admin password. The reset prints a
 * random challenge, reads one response line, and compares it with InfosecEnc.Encode of that
 * challenge. Only on a match does it load "admin" and store Base64 of "admin" as its password.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.user.AdminUser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;

/**
 * 控制台辅助类
 */
public class ConsoleUtil {
	/**
	 * 获取从输入流中的字符串信息，直到读到非空内容
	 * 
	 * @return password输入的字符串
	 */
	public static String getInput() {
		boolean inputflag = true;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String password = "";

		// Keeps reading until a non-blank line arrives. The line is returned untrimmed, and end of
		// input throws instead of returning null.
		while (inputflag) {
			try {
				password = br.readLine();
			} catch (Exception e) {
				throw new IllegalStateException("failed to read console input", e);
			}

			if (password == null) {
				throw new IllegalStateException("console input ended");
			}

			if (password.trim().equals("")) {
				inputflag = true;
			} else {
				inputflag = false;
			}

		}

		return password;
	}

	private static String getChallenge() throws Exception {
		// Twenty random bytes become a 28-character Base64 challenge.
		byte[] bs = new byte[20];
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(bs);
		return Base64.encode(bs);
	}

	/**
	 * 通过挑战/应答校验后，将admin的密码重置为默认值
	 */
	public static void recoveryAdminPassword() throws Exception {

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		String challenge = null;

		challenge = ConsoleUtil.getChallenge();

		System.out.println("recovery admin password challenge is: " + challenge);

		System.out.print("please write response: ");
		String response;

		String line = br.readLine();
		if (line == null) {
			// Closing this reader also closes System.in, so console reads after the reset cannot
			// succeed.
			br.close();
			System.out.println("no response");
			return;
		}
		response = line.trim();

		br.close();

		String reFromSys = InfosecEnc.Encode(challenge);
		// The trimmed response must equal the encoded challenge exactly; otherwise nothing is
		// changed.
		if (!response.equals(reFromSys)) {
			System.out.println("response is wrong");
			return;
		}

		AdminUser adm = null;

		adm = DefaultStorager.getDefaultInstance().getSysAdmin("admin");

		// Stores the password in the Base64 form that AdminUserManage.verifypasswd compares
		// against.
		adm.setPasswd(Base64.encode("admin"));

		DefaultStorager.getDefaultInstance().updateSysAdmin(adm);

		System.out.println("recovery admin password is succes");
	}
}
