/*
 * Defines a matrix card type that hands title generation, password generation, validation and
 * answer checking to the CardType matrix implementations. It adds GETCHALLENGE to the operations
 * the base type permits, and it reports its cards as printable with a card file. After a correct
 * answer it runs the base success handling and resets the stored challenge and its counters. A
 * wrong answer runs the base failure handling.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;

import java.util.Vector;

/********
 * 产品的默认卡类型-矩阵卡类型的定义
 * 该类型为系统内置的预定义类型，类型的名字为：Matrix1Type 
 * 属性： 自动激活属性：否
 */
public class Matrix1Type extends CardType	
{
	
	public Matrix1Type()
	{
		super("Matrix1Type");
		super.setAutoActive(false);// 不自动激活
		setTypeMode("MATRIX1"); // type mode
		setAutoWinLen(0);//失效时间
		setVerCodeLen(0);
	}
	
	/**
	 * Shared by all instances and filled once in the static block. checkOPerate consults it only
	 * after the base check.
	 */
	private static Vector vtAllowOperate = new Vector();
	static
	{
		vtAllowOperate.add("GETCHALLENGE");
	}
	
	@Override
	public boolean checkOPerate(String opname)
	{
		if(super.checkOPerate(opname) || vtAllowOperate.contains(opname))
			return true;
		else 
			return false;
	}
	
	@Override
	public boolean isCardPrintable() 
	{
		return true;
	}

	@Override
	public boolean hasCardFile() 
	{
		return true;
	}
	
	
	@Override
	public String generateColTitle()
	{
		return super.generateColTitleImp();
	}	
	
	@Override
	public String generateRowTitle()
	{
		return super.generateRowTitleImp();
	}	
	
	@Override
	public String[] generatePassword(Seed seed) throws Exception
	{
		return super.generatePasswordImp(seed);
	}
	
	@Override
	public int validateCard(CardDetailInfo cdi)
	{
		return super.validateMatrixCardImp(cdi);
	}
	
	
	@Override
	public boolean verifyPassword(CardDetailInfo cdi, String[] password)
			throws Exception
	{
		boolean result =  super.verifyPasswordForMatrixCardImp(cdi, password);
		if(result)
		{
			passIsOKCommonHandel(cdi);
			//清除挑战信息
			cdi.setChallengStr(" ");
			cdi.setChallengeValidity(0);
			cdi.setDayGetChallengeTimes(0);
			cdi.setTotalGetChallengeTimes(0);
			cdi.setGetChallengeTime(0);
		}
		else
		{
			super.passIsFailedCommonHandel(cdi);
		}
		return result;
	}
	
	@Override
	public String toPrintFormat(CardInfo cdi)
	{
		// Produces one space-separated line holding the serial, row count, column count, row
		// title, column title and stored card password, for example "SN 5 8 ABCDE 12345678 pwd".
		StringBuffer sb = new StringBuffer();
		sb.append(cdi.getCardSN().toString());
		sb.append(" " + cdi.getPwdRowCount());
		sb.append(" " + cdi.getPwdColCount());
		sb.append(" " + cdi.getRowTitle());
		sb.append(" " + cdi.getColTitle());
		sb.append(" " + cdi.getCardPwd());	

		return sb.toString();
	}

}
