/*
 * Prints a six-digit time-based password from the Base64 seed given as the first argument, after
 * registering a security provider.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.jce.provider.InfosecProvider;

import java.security.Security;

public class GenPasswd {
	
	public static void main(String[] args) throws Exception{
		if(args.length == 0 || args[0] == null || "".equals(args[0])){
			System.out.println("种子不能为空");
			return ;
		}
		String seedbase64 = args[0];
		byte[] seed = Base64.decode(seedbase64);
		Security.addProvider(new InfosecProvider());
		long time = System.currentTimeMillis() / 1000;
		// Seconds divided by 60 gives a one-minute step, so the password changes each minute.
		time = time/60;
		System.out.println("\ntime:"+time);
		String passwd = TOTPUtil.generateTOTP(seed, time, 6);
		System.out.println("password:"+passwd);
	}
}
