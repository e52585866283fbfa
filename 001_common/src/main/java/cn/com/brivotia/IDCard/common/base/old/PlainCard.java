/*
 * Keeps a card's grid password as plain text and checks challenge answers against it. dumpData2DB
 * returns the password unchanged, or an empty string for null. authPassword validates the card and
 * the challenge, cuts the stored password into a rows×cols grid with splitString, and compares
 * each challenged cell ignoring case.
 */
package cn.com.brivotia.IDCard.common.base.old;

import cn.com.brivotia.IDCard.common.exceptions.IllegalCardDataException;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;

import java.math.BigInteger;

public class PlainCard implements CardStrategy {
	
	public PlainCard(){
		
	}
	
	public String dumpData2DB(BigInteger sn,String password,int rows,int cols)
	{
		if(password==null) return "";
		return password;
	}
	
	public boolean authPassword(CardDetailInfo cardDetailInfo,int[][] challenge,String[] inputpassword)
	{
		String password = cardDetailInfo.getCardPwd();
		int rows = cardDetailInfo.getPwdRowCount();
		int cols = cardDetailInfo.getPwdColCount();
		if(password==null||password.length()==0)throw new  IllegalCardDataException("password is null");
		
		if(rows<1) throw new IllegalCardDataException("row's number less than 1");
		if(cols<1) throw new IllegalCardDataException("col's number lesss than 1");
		// The length must divide evenly so every cell gets the same number of characters. For
		// example, 12 characters over a 2×3 grid gives 2 per cell.
		if(password.length()%(rows*cols)!=0) throw new IllegalCardDataException("passord's length isn't match with row and row");
		if(challenge==null) throw new IllegalCardDataException("challenge is null");
		if(inputpassword==null||inputpassword.length==0) throw new IllegalCardDataException("password to verify is null");
		if(challenge.length!=inputpassword.length) throw new IllegalCardDataException("the size of challenge isn't match with input password");
		
		String[][] passData = splitString(password,rows,cols);
		for(int i=0;i<challenge.length;i++)
		{
			if(challenge[i]==null||challenge[i].length!=2) throw new IllegalCardDataException("challenge's number is'nt 2");
			int irow = challenge[i][0];
			int icol = challenge[i][1];
			// Challenge coordinates are 1-based and are converted to array indexes below.
			if(irow<1||irow>rows) throw new IllegalCardDataException("row number in challenge is invalid (row:"+irow+")");
			if(icol<1||icol>cols) throw new IllegalCardDataException("col number in challenge is invalid (col:"+icol+")");
			String storedPassword = passData[irow-1][icol-1];
			String inputP = inputpassword[i];
			// Returns false at the first mismatch; the remaining pairs are not checked.
			if(inputP==null||!inputP.equalsIgnoreCase(storedPassword)) return false;
		}
		
		return true;
	}
	
	/**
	 * Fills cells row by row with consecutive slices of length password.length()/(rows*cols).
	 */
	private String[][] splitString(String password,int rows,int cols)
	{
		int size = password.length()/(rows*cols);
		int pos = 0;
		String[][] data = new String[rows][cols];
		for(int i=0;i<rows;i++)
		{
			for(int j=0;j<cols;j++)
			{
				data[i][j] = password.substring(pos, pos+size);
				pos+=size;
			}
		}
		
		return data;
	}

}
