package cn.com.brivotia.IDCard.authapi;

import java.util.StringTokenizer;

/**
 * 和挑战信息操作工具
 * 	挑战信息格式：
 * 	a1;a2,b1;b2,...,z1;z2
 * 	每个字段表示对应矩阵中的位置[row;col]
 * <p><br>
 */
class ChallengeUtil {
	/** 挑战数据字符串字段之间的分隔符 */
	private static final String SPLIT_CHALLENGE_ITEM = ",";
	/** 挑战数据字符串字段中行和列之间的分隔符 */
	private static final String SPLIT_CHALLENGE_ROWCOL = ";";
	
	/**
	 * 把挑战信息字符串转换为二维矩阵
	 * @param challenge 挑战信息
	 * @return 返回 挑战信息二维矩阵
	 */
	protected static String[][] splitChallenge(String challenge){
		// StringTokenizer skips empty tokens, so "1;2,,3;4" yields two items.
		String[] items = splitString(challenge,SPLIT_CHALLENGE_ITEM);
		int len = items.length;
		String chs[][] = new String[len][2];
		for(int i=0;i<len;i++){
			String[] pair = splitString(items[i],SPLIT_CHALLENGE_ROWCOL);
			// Each item needs both a row and a column; an item without ';' throws
			// ArrayIndexOutOfBoundsException.
			chs[i][0]=pair[0];
			chs[i][1]=pair[1];
		}
		return chs;
	}
	
	/**
	 * 把挑战信息二维数组转换为字符串
	 * @param chs 挑战信息二维数组
	 * @return 返回 挑战字符串
	 */
	protected static String combChallenge(String[][] chs){
		String challenge = "";
		// Inverse of splitChallenge: {{"1","2"},{"3","4"}} gives "1;2,3;4".
		for(int i=0;i<chs.length;i++){
			String chstr = chs[i][0]+SPLIT_CHALLENGE_ROWCOL+chs[i][1];
			if(!challenge.equals("")){
				challenge+=SPLIT_CHALLENGE_ITEM;
			}
			challenge+=chstr;
		}
		return challenge;
	}
	
	/**
	 * 分割字符串
	 * @param src 源字符串
	 * @param delim 分隔符
	 * @return 返回 源字符串数组
	 */
	private static String[] splitString(String src,String delim) {
		StringTokenizer tokenizer = new StringTokenizer(src,delim);
		int len = tokenizer.countTokens();
        String[] tokens = new String[len];
        int i = 0;
        while(tokenizer.hasMoreTokens()){
            tokens[i] = tokenizer.nextToken();
            i++;
        }
        return tokens;
	}

}
