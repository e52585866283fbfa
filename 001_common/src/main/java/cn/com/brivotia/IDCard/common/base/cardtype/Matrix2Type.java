/*
 * Defines a matrix card type with type mode MATRIX2 that hands titles, password generation,
 * validation and answer checking to the CardType matrix implementations. It permits GETCHALLENGE
 * in addition to the base operations, and it reports its cards as printable with a card file.
 * Unlike the MATRIX1 types, a correct answer appends the answered challenge to the card's
 * previous-challenge history before the challenge and its counters are reset.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;

import java.util.Vector;

/********
 * 产品的默认卡类型-矩阵卡类型的定义
 * 该类型为系统内置的预定义类型，类型的名字为：Matrix2Type 
 * 属性： 自动激活属性：否
 *       验证成功后，已使用的挑战值追加保存到历史挑战值中
 */
public class Matrix2Type  extends CardType
{
	public Matrix2Type ()
	{
		super("Matrix2Type");
		super.setAutoActive(false);// 不自动激活
		setTypeMode("MATRIX2"); // type mode
		setAutoWinLen(0);//失效时间
		setVerCodeLen(0);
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
	
	
	/**
	 * Shared by all instances. checkOPerate accepts an operation when either the base type or this
	 * list allows it.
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
			// A null or blank history becomes just the current challenge. Otherwise entries are
			// joined with ';', so the history "A1B2" and the challenge "C3D4" give "A1B2;C3D4".
			String  prevChallenge = cdi.getPerviousChalleng();
			if(prevChallenge == null || prevChallenge.trim().length() == 0)
				prevChallenge = cdi.getChallengStr();
			else
				prevChallenge += ";" + cdi.getChallengStr();
			// The history has to be saved before the challenge string is overwritten below,
			// because it is built from that string.
			cdi.setPerviousChalleng(prevChallenge);
			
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
