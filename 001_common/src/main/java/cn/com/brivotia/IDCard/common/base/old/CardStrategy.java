/*
 * Contract for card strategies: turning a grid password into its stored form, and checking answers
 * to challenged cells.
 */
package cn.com.brivotia.IDCard.common.base.old;

import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;

import java.math.BigInteger;

public interface CardStrategy {
	String dumpData2DB(BigInteger cardSN, String password,int row,int col);
	boolean authPassword(CardDetailInfo cardDetailInfo, int[][] challenge, String[] inputpassword);
}
