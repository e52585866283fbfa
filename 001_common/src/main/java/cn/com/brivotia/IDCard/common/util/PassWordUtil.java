package cn.com.brivotia.IDCard.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PassWordUtil {

	public PassWordUtil() {
		super();
	}

	/**
	 * Keeps reading stdin until a line has non-space content, then returns that line untrimmed;
	 * returns an empty string if stdin ends or cannot be read.
	 */
	public static String getPassWord(){
		boolean inputflag = true;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String password = "";
		while(inputflag){
			try {
				password = br.readLine();
			} catch (Exception e) {
				password = "";
				break;
			}
			if(password == null){
				password = "";
				break;
			}
			if(password.trim().equals("")){
				inputflag = true;
			}else{
				inputflag = false;
			}
		}
		return password;
	}
}
