/*
 * Implements a matrix card type that cannot generate seeds and checks answers itself instead of
 * using the shared matrix verification. verifyPassword parses the card's stored challenge into
 * position pairs, using the card's row and column titles. It decrypts the stored card password
 * with the symmetric key found by the card's key id, cuts the result into a row-by-column grid,
 * and compares each challenged cell with the answer at the same index. The outcome then goes to
 * the base success or failure handling.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.exceptions.IllegalCardDataException;
import cn.com.brivotia.IDCard.common.generator.ChallengeGenerator;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.util.Base64;

/****
 * 产品矩阵卡类型的定义，由于使用的比较少所以的功能和具体的实现放在同一个文件中
 * 该类型为系统内置的预定义类型 ,类型的名字为 Matrix0Type检测矩阵卡
 * 属性： 自动激活属性：否
 */
public class Matrix0Type extends CardType 
{
	//构造函数
	public Matrix0Type()
	{
		super("Matrix0Type");
		super.setAutoActive(false);// 不自动激活
		setTypeMode("MATRIX1"); // type mode
		setAutoWinLen(0);//失效时间
		setVerCodeLen(0);
	}

	@Override
	public String generateColTitle()
	{
		return super.generateColTitle();
	}	
	
	@Override
	public String generateRowTitle()
	{
		return super.generateRowTitle();

	}
	
	@Override
	public Seed generateSeed() throws Exception
	{
		throw new Exception("not supported");
	}
	
	@Override
	public int validateCard(CardDetailInfo cdi) 		
	{
		return super.validateMatrixCardImp(cdi);
	}
	
	
	private static String [][] splitString(String password,int row,int col)
	{
		// Every cell has the same width, length / (row * col). With 12 characters, 2 rows and 3
		// columns each cell is 2 characters, so data[0][0] is characters 0-1 and data[1][2] is
		// characters 10-11. A zero row or column count makes this division throw
		// ArithmeticException.
		int oneLen = password.length() / (row * col);
		int pos = 0;
		String [][] data = new String[row][col];
		for(int i = 0 ; i < row ;i++)
		{
			for(int j = 0 ;j < col ;j++)
			{
				data[i][j] = password.substring(pos, pos + oneLen);
				pos += oneLen;
			}
		}
 		return data;
	}
	
	/**
	 * 验证密码
	 */
	@Override
	public boolean verifyPassword(CardDetailInfo cdi, String[] password)
			throws Exception 
	{		
		String challenge = cdi.getChallengStr();	
		ChallengeGenerator cg = new ChallengeGenerator();
		int [][] chs = null;
		int rows = cdi.getPwdRowCount();
		int cols = cdi.getPwdColCount();
		try
		{
			// Any parse failure is reported as IllegalCardDataException, and its cause is only
			// printed.
			chs = cg.parseExtChallengeString(challenge, cdi.getRowTitle(), cdi.getColTitle());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new IllegalCardDataException("challenge string is invalid");
		}
		// Without this check an empty challenge would skip the loop below and leave verifyResult
		// true.
		if (chs.length == 0)
			throw new IllegalCardDataException("invalid challenge number");
		int passwordCount = cdi.getPwdRowCount() * cdi.getPwdColCount();		
		cdi.getCardSN();
		SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		String base64EncrptPass = cdi.getCardPwd();
		byte[] bsEncryptPass = Base64.decode(base64EncrptPass);
		byte[] bsPlainPass = sk.decrypt(bsEncryptPass);
		String plainPassword = new String(bsPlainPass);		
		// splitString depends on this check, because any remainder characters would otherwise be
		// dropped from the grid.
		if(plainPassword.length() % passwordCount != 0)
			throw new Exception("invalid password in database");
		String[][] truePassword = splitString(plainPassword, cdi.getPwdRowCount(), cdi.getPwdColCount());
		boolean verifyResult = true;
		for(int i = 0 ;  i < chs.length ; i++)
		{
			if(chs[i] == null || chs[i].length != 2)
				throw new IllegalCardDataException("challenge's number is'nt 2");
			// Each pair holds the column first and the row second, both 1-based, so the pair {3,
			// 2} selects truePassword[1][2].
			int icol = chs[i][0];
			int irow = chs[i][1];
			if (irow < 1 || irow > rows)
				throw new IllegalCardDataException("row number in challenge is invalid (row:" + irow + ")");
			if (icol < 1 || icol > cols)
				throw new IllegalCardDataException("col number in challenge is invalid (col:" + icol + ")");
			String p = truePassword[irow - 1][icol-1];
			// Answers are matched to challenges by index. A missing answer counts as a mismatch,
			// and answers beyond the challenge count are ignored.
			String inputP = i < password.length ? password[i] : null;		
			if(inputP == null || !inputP.equals(p))
			{
				verifyResult = false;
				break;
			}
		}
		if(verifyResult)
		{
			super.passIsOKCommonHandel(cdi);
			//清除挑战信息
			cdi.setChallengStr(" ");
			cdi.setChallengeValidity(0);
			cdi.setDayGetChallengeTimes(0);
			cdi.setTotalGetChallengeTimes(0);
			cdi.setGetChallengeTime(0);
			return true;
		}
		else
		{
			super.passIsFailedCommonHandel(cdi);
			return false;
		}
	}
}
