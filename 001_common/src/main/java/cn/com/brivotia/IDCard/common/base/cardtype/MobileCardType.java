/*
 * Defines a numeric mobile card type. The constructor fixes a single challenge, a one-cell grid, a
 * digit-only password scope, a verification-code length of 4 and type mode MOBILE. Seeds come from
 * Seed.genMobileSeed and passwords from a chain of KeySalt values. Verification and
 * synchronization go to the base event and sync implementations, and GETNEWMOBILECARD and
 * SYNCHRONIZECARD are permitted besides the base operations.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.crypto.KeySalt;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;

import java.util.Vector;

/****
 * 移动卡类型的定义
 * 该类型为系统内置的预定义类型 ,类型的名字为：MobileCardType
 * 属性： 自动激活属性：否
 *       密码范围：数字
 */
public class MobileCardType extends CardType 
{
 	

	public MobileCardType()
	{
		super("MobileCardType");
		super.setAutoActive(false);// 不自动激活
		setChallengeNum(1);
		setValidLength(0);
		setMaxUseNum(0);
		setUseChallengeValidity(false);
		setChallengeValidity(0);
		setPwdRowCount(1);
		setPwdColCount(1);
		setRowSort(false);
		setColSort(false);
		setRowScope(" ");
		setColScope(" ");
		setPwdScope("0123456789");//密码范围
		setTypeMode("MOBILE"); // mobile card's type mode		
		setAutoWinLen(0);//失效时间
		setVerCodeLen(4);
	}

	
	private static Vector vtAllowOperate = new Vector();
	static
	{
		vtAllowOperate.add("GETNEWMOBILECARD");
		vtAllowOperate.add("SYNCHRONIZECARD");
	}
	
	@Override
	public boolean checkOPerate(String opname)
	{
		if(super.checkOPerate(opname) || vtAllowOperate.contains(opname))
			return true;
		else 
			return false;
	}
	
	public int getPwdCount()
	{
		return super.getPwdRowCount() * super.getPwdColCount();
	}
	
	/**
	 * The count is always stored as one row of pwdCount columns, so setPwdCount(6) gives a 1x6
	 * grid and getPwdCount() then returns 6.
	 */
	public void setPwdCount(int pwdCount)
	{
		super.setPwdRowCount(1);
		super.setPwdColCount(pwdCount);
	}
	
	@Override
	public Seed generateSeed() throws Exception
	{
		int type = 0;
		int passSize = getPwdSize();
		try 
		{ 
			Seed sd = Seed.genMobileSeed(type, passSize);
			return sd;
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	@Override
	public String[] generatePassword(Seed seed) throws Exception
	{
		int len = getPwdSize();
		// The list always has 50 entries. Each entry comes from the current KeySalt, which is then
		// replaced by its successor, so entry i is derived from the salt reached after i steps.
		int count = 50;//默认产生50个密码
		KeySalt ks = seed.getKeySalt();
		String [] passwords = new String[count];
		for(int i = 0 ; i < passwords.length ;i++)
		{
			String pass = ks.genPassword(len);
			passwords[i] = pass;
			ks = ks.nextKeySalt();
		}
		return passwords;
	}
	
	@Override
	public int validateCard(CardDetailInfo cdi)
	{
		return super.validateCard(cdi);
	}
	
	@Override
	public boolean verifyPassword(CardDetailInfo cdi, String[] password)
			throws Exception 
	{
		return verifyPasswordEventImp(cdi, password);
	}

	@Override
	public boolean synchronizeCard(CardDetailInfo cdi, String password,
			String nextPassword) throws Exception
	{
		return syncCardImp(cdi, password, nextPassword);
	}

	@Override
	public String toPrintFormat(CardInfo cdi)
	{
		StringBuffer sb = new StringBuffer();
		// Prints only the serial and the stored card password, separated by a space.
		sb.append(cdi.getCardSN().toString());
		sb.append(" " + cdi.getCardPwd());	
		return sb.toString();
	}


}
