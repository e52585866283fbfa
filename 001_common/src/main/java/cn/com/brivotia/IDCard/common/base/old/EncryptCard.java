/*
 * Stores a card's grid password encrypted under the latest symmetric key and checks challenge
 * answers against it. dumpData2DB encrypts the whole password and Base64-encodes it. authPassword
 * fetches the key by the card's key id, decrypts the stored text, and cuts it into a rows×cols
 * grid with splitString. It then compares each challenged cell exactly. The inner Polynomial class
 * hashes cell answers into roots, then expands or evaluates a polynomial over them, reducing by a
 * fixed modulus while modFlag is true.
 */
package cn.com.brivotia.IDCard.common.base.old;

import cn.com.brivotia.IDCard.common.crypto.CryptoException;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.exceptions.IllegalCardDataException;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;

public class EncryptCard implements CardStrategy {
	
	public EncryptCard(){
		
	}
	
	/**
	 * rows and cols are not used here; the grid layout is applied only when authPassword splits
	 * the decrypted text.
	 */
	public String dumpData2DB(BigInteger sn,String password,int rows,int cols)
	{
		if(sn==null)throw new IllegalCardDataException("sn is null");
		if(password==null||password.trim().equals(""))
		{
			throw new IllegalCardDataException("password is null");
		}
		
		// authPassword decrypts with the key looked up by the card's key id, so the stored record
		// has to carry the id of the key used here.
		SymKey key = KeyManager.getLastSymKey();
		String encPassWord = null;
		try{
			byte[] encData = key.encrypt(password.getBytes());
			encPassWord = Base64.encode(encData);
		}catch(Exception e){
			// Any encryption or encoding failure is rethrown as an unchecked exception carrying
			// only the original message.
			throw new RuntimeException(e.getMessage());
		}
		return encPassWord;
	}
	
	/**
	 * Returns false at the first wrong or null answer. Bad card data, a key lookup or decrypt
	 * failure, or a malformed challenge throws IllegalCardDataException instead.
	 */
	public boolean authPassword(CardDetailInfo cardDetailInfo,int[][] challenge,String[] inputpassword)
	{
		String password = cardDetailInfo.getCardPwd();
		
		int rows = cardDetailInfo.getPwdRowCount();
		int cols = cardDetailInfo.getPwdColCount();
		if(password==null||password.length()==0)throw new  IllegalCardDataException("password is null");
		
		if(rows<1) throw new IllegalCardDataException("row's number less than 1");
		if(cols<1) throw new IllegalCardDataException("col's number lesss than 1");
		if(challenge==null) throw new IllegalCardDataException("challenge is null");
		if(inputpassword==null||inputpassword.length==0) throw new IllegalCardDataException("password to verify is null");
		// Answer i must correspond to challenge pair i, so both arrays need the same length.
		if(challenge.length!=inputpassword.length) throw new IllegalCardDataException("the size of challenge isn't match with input password");
		
		SymKey sk = null;
		try{
			sk =KeyManager.getSymKey(cardDetailInfo.getKeyid());
		}catch(CryptoException e){
			throw new IllegalCardDataException("Get card's decrypt key error, "+e.getMessage());
		}
		if(sk==null){
			throw new IllegalCardDataException("Not found the corresponding key");
		}
		byte[] data = null;
		try{
			data = sk.decrypt(Base64.decode(password));
		}catch(Exception e){
			throw new IllegalCardDataException("Decrypt card's password error, "+e.getMessage());
		}
		if(data==null){
			throw new IllegalCardDataException("card's password is null");
		}
		// The decrypted bytes are turned back into text with the platform charset, matching the
		// getBytes call in dumpData2DB.
		String[][] passData = splitString(new String(data),rows,cols);
		for(int i=0;i<challenge.length;i++)
		{
			if(challenge[i]==null||challenge[i].length!=2) throw new IllegalCardDataException("challenge's number is'nt 2");
			// challenge entries are given as (row, col)
			int irow = challenge[i][0];
			int icol = challenge[i][1];
			// Coordinates are 1-based, so rows 1..rows map to indexes 0..rows-1.
			if(irow<1||irow>rows) throw new IllegalCardDataException("row number in challenge is invalid (row:"+irow+")");
			if(icol<1||icol>cols) throw new IllegalCardDataException("col number in challenge is invalid (col:"+icol+")");
			String storedPassword = passData[irow-1][icol-1];
			String inputP = inputpassword[i];
			// Comparison is case-sensitive, unlike PlainCard.
			if(inputP==null||!inputP.equals(storedPassword)) return false;
		}
		
		return true;
	}
	
	/**
	 * Cuts the text into rows*cols equal cells, filled row by row. Example: "ab12cd34" with 2 rows
	 * and 2 cols gives size 2 and the rows [ab, 12] and [cd, 34]. Characters past rows*cols*size
	 * are dropped by the integer division.
	 */
	private static String[][] splitString(String password,int rows,int cols)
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
	
	
	public class Polynomial
	{
		
		private byte SPACE = (byte)10;
		
		private boolean modFlag = true;
		
		private BigInteger modulus = new BigInteger("kocpu8k6b9nt1v1",32);
		
		
		
		public Polynomial()
		{
			
		}
		
		/**
		 * Root = SHA-1(pad) XOR SHA-1(sn). The pad is cardsize bytes of value 10, with the
		 * response's first elementSize bytes written at byte offset pos. The signed digests can
		 * give a negative value, and remainder keeps that sign.
		 */
		public BigInteger getRoot(String sn,String response,int pos,int cardsize,int elementSize)
		{
			try{
				MessageDigest md = MessageDigest.getInstance("SHA1");
				md.update(sn.getBytes());
				byte[] digest = md.digest();
				BigInteger bisn = new BigInteger(digest);
				byte[] spaceBytes = new byte[cardsize];
				for(int i=0;i<cardsize;i++)
				{
					spaceBytes[i] = SPACE;
				}
				// pos+elementSize must not exceed cardsize, and the response needs at least
				// elementSize bytes.
				System.arraycopy(response.getBytes(), 0, spaceBytes, pos, elementSize);
				md.reset();
				md.update(spaceBytes);
				BigInteger biCard = new BigInteger(md.digest());
				biCard = biCard.xor(bisn);
				if(modFlag)
				{
					return biCard.remainder(modulus);
				}
				else
				{
					return biCard;
				}
			}catch(Exception e)
			{
				return BigInteger.ONE;
			}
		}
		
		/**
		 * Expands (x-r0)(x-r1)… into coefficients, highest power first, and needs at least one
		 * root. Example, ignoring reduction: roots 2 and 3 give [1, -2], then coefficient[2] =
		 * -2*-3 = 6 and coefficient[1] = -2-3*1 = -5, so the result is [1, -5, 6].
		 */
		public BigInteger[] computeCoefficient(BigInteger[] roots)
		{
			BigInteger[] coefficient = new BigInteger[roots.length+1];
			coefficient[0] = BigInteger.ONE;
			coefficient[1] = roots[0].negate();
			for(int i=1;i<roots.length;i++)
			{
				coefficient[i+1] = coefficient[i].multiply(roots[i].negate());
				if(modFlag)
				{
					coefficient[i+1] = coefficient[i+1].remainder(modulus);
				}
				// Walking j downward keeps coefficient[j-1] at its old value when coefficient[j]
				// is updated.
				for(int j=i;j>0;j--)
				{
					coefficient[j] = coefficient[j].subtract(roots[i].multiply(coefficient[j-1]));
					if(modFlag)
					{
						coefficient[j] = coefficient[j].remainder(modulus);
					}
				}
			}
			return coefficient;
		}
		
		/**
		 * Horner evaluation from the highest power. Example: [1, -5, 6] at root 3 gives 1, then
		 * 1*3-5 = -2, then -2*3+6 = 0.
		 */
		public BigInteger compute(BigInteger root,BigInteger[] coefficient)
		{
			BigInteger result = coefficient[0];
			for(int i=0;i<coefficient.length-1;i++)
			{
				result = result.multiply(root);
				result = result.add(coefficient[i+1]);
				
				if(modFlag)
				{
					result = result.remainder(modulus);
				}	
			}
			return result;
		}
	}
}
