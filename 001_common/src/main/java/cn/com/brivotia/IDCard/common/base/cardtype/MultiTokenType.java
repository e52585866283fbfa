/*
 * Implements a time-factor token card type, registered as MultiTOTPType with type mode MULTITOKEN,
 * that accepts plain time-based passwords, or challenge-response passwords when a non-blank
 * challenge is given. Each check decrypts the card's seed with the symmetric key found by its key
 * id, builds an AlgorithmToken over the card and this type, and walks the token's candidate
 * passwords until one matches. A match records the used time factors in the card's
 * previous-challenge field and stores the token's adjust value as the card counter. When
 * isUseChallengeValidity is on, a recently accepted password can be accepted again until it
 * expires. Synchronization needs two consecutive passwords and a positive manual window.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.util.Vector;

/****
 * MultiTokenType 的定义
 * 该类型为系统内置的预定义类型，基于时间因子的令牌，支持挑战应答方式
 */
public class MultiTokenType extends CardType 
{
	public static final int TACSIZEinBytes = 4; // tac length
	public  MultiTokenType()
	{
		super("MultiTOTPType");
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
		setTypeMode("MULTITOKEN"); // type mode		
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
	

	private static Vector vtAllowOperate = new Vector();
	static
	{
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
	
	@Override
	public String[] generatePassword(Seed seed) throws Exception
	{
		throw new Exception("not support");
	}
	
	@Override
	public boolean synchronizeCard(CardDetailInfo cdi, String password,
			String nextPassword) throws Exception
	{
		// Uses the current clock as the time for the synchronization below.
		return synchronizeCard(cdi, System.currentTimeMillis(), password, nextPassword);
	}
	
	void cleanReusingPass(CardDetailInfo cdi)
	{
		
	}
		
	
	/**
	 * Throws unless the manual window length is positive. Candidate pairs are taken from the token
	 * until one matches both inputs, or until the token returns null or something other than a
	 * pair.
	 */
	public boolean synchronizeCard(CardDetailInfo cdi,long curTime, String password,
			String nextPassword) throws Exception
	{
		int manualSyncLen = getManualWinLen();
		if(manualSyncLen <= 0)
			throw new Exception("cann't sync card");
		LoggerUtil.debuglog("synchronize card ... ");
		SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		//获取种子
		byte[] seed = base64DecodeAndDecrypt(cdi.getSeed(), sk);
		//检测质询问值是否可以重用		
		boolean reusedPass = isUseChallengeValidity();
		if(reusedPass)
		{
			LoggerUtil.debuglog(" password can be reuse ");
			// In reuse mode the stored time-factor history is emptied before the token is built,
			// and no new factors are recorded on success.
			cdi.setPerviousChalleng("");
		}

		AlgorithmToken token = AlgorithmToken.getInstanceForSync(curTime, seed, cdi,this);
		String[] truePass = token.getTowNoUsedPassword();
		while(truePass != null && truePass.length == 2)
		{
			String firstPass = truePass[0];
			String secondPass = truePass[1];
			boolean verifyResult = comparePassword(firstPass, password) && comparePassword(nextPassword, secondPass);
			LoggerUtil.debuglog( " sync result: " + verifyResult);
			if(verifyResult)
			{
				if(!reusedPass)
				{
					// Marks both the token's current time factor and the one before it as used, so
					// factor 1000 records 999 and 1000.
					long currentTime = token.getCurrentTf();
					token.getUsedTimeFactors().addUsedTime(currentTime - 1);
					token.getUsedTimeFactors().addUsedTime(currentTime);
					cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());
				}
				// The token's new adjust value replaces the card counter.
				int newAdjustValue = token.calcAdjustValue();
				cdi.setCounter(newAdjustValue);
				passIsOKCommonHandel(cdi);
				return true;
			}
			truePass = token.getTowNoUsedPassword();
		}
		//如果失败了，存储已经使用过得时间因子也不会影响下一次验证的结果
		cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());
		return false;
	}
	
	@Override
	public boolean synchronizeCard(CardDetailInfo cdi, String challenge, String password,
	String nextPassword) throws Exception{
		return synchronizeCard(cdi, challenge, System.currentTimeMillis(), password, nextPassword);
	}
	
	/**
	 * Follows the same sequence as the time-only synchronization, except that each candidate pair
	 * is derived with the given challenge.
	 */
	public boolean synchronizeCard(CardDetailInfo cdi, String challenge, long curTime, String password,
			String nextPassword) throws Exception
	{
		int manualSyncLen = getManualWinLen();
		if(manualSyncLen <= 0)
			throw new Exception("cann't sync card");
		LoggerUtil.debuglog("synchronize card ... ");
		SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		//获取种子
		byte[] seed = base64DecodeAndDecrypt(cdi.getSeed(), sk);
		//检测质询问值是否可以重用		
		boolean reusedPass = isUseChallengeValidity();
		if(reusedPass)
		{
			LoggerUtil.debuglog(" password can be reuse ");
			cdi.setPerviousChalleng("");
		}

		AlgorithmToken token = AlgorithmToken.getInstanceForSync(curTime, seed, cdi,this);
		String[] truePass = token.getTowNoUsedPassword(challenge);
		while(truePass != null && truePass.length == 2)
		{
			String firstPass = truePass[0];
			String secondPass = truePass[1];
			boolean verifyResult = comparePassword(firstPass, password) && comparePassword(nextPassword, secondPass);
			LoggerUtil.debuglog( " sync result: " + verifyResult);
			if(verifyResult)
			{
				if(!reusedPass)
				{
					long currentTime = token.getCurrentTf();
					token.getUsedTimeFactors().addUsedTime(currentTime - 1);
					token.getUsedTimeFactors().addUsedTime(currentTime);
					cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());
				}
				int newAdjustValue = token.calcAdjustValue();
				cdi.setCounter(newAdjustValue);
				passIsOKCommonHandel(cdi);
				return true;
			}
			truePass = token.getTowNoUsedPassword(challenge);
		}
		//如果失败了，存储已经使用过得时间因子也不会影响下一次验证的结果
		cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());
		return false;
	}

	@Override
	public int validateCard(CardDetailInfo cdi)
	{
		// Returns 0 for every card without inspecting it.
		return 0;
	}
	
	@Override
	public boolean verifyPassword(CardDetailInfo cdi, String[] password)
			throws Exception 
	{
		// A null challenge selects plain time-based checking in the full overload.
		return verifyPassword(cdi, System.currentTimeMillis(),  null,password);
	}

	@Override
	public boolean verifyPassword(CardDetailInfo cdi,String challenge, String[] password)
			throws Exception 
	{
		return verifyPassword(cdi, System.currentTimeMillis(),  challenge,password);
	}
	
	/**
	 * Decrypts the card seed and lets algObject derive a code from it and the purpose string,
	 * sized by the verification-code length.
	 */
	public String genUnlockPinPassword(CardDetailInfo cdi, String pur)throws Exception
	{
		SymKey  sk = KeyManager.getSymKey(cdi.getKeyid());
		//获取种子
		String sSeed = cdi.getSeed();				
		byte[] seed = base64DecodeAndDecrypt(sSeed, sk);
		return algObject.genPUK(seed,pur, getVerCodeLen());
	}
	
	public String genTACCode(CardDetailInfo cdi)throws Exception
	{
		SymKey  sk = KeyManager.getSymKey(cdi.getKeyid());
		String encTAC = cdi.getCardPwd();
		// The card password holds two '@'-separated parts and only the second is decrypted, so
		// "a@b" yields the plaintext of "b". A value without '@' throws
		// ArrayIndexOutOfBoundsException.
		String [] tik_tac= encTAC.split("@");
		byte []bsTAC= base64DecodeAndDecrypt(tik_tac[1], sk);
		return new String(bsTAC);
	}
	
	
	public boolean verifyPassword(CardDetailInfo cdi, long currTime,String challenge, String[] password)
			throws Exception 
	{
		// Only password[0] is checked. A null array, an empty array or a null first entry throws
		// instead of counting as a failed attempt.
		if(password != null && password.length >= 1 && password[0] != null)
		{
			boolean isCR = false;
			// A blank challenge is treated like no challenge, so the token computes plain
			// time-based passwords.
			if(challenge != null && !"".equals(challenge.trim()))
				isCR = true;
			String inputPass = password[0];
			//获取密钥
			SymKey  sk = KeyManager.getSymKey(cdi.getKeyid());
			//获取种子
			String sEncSeed = cdi.getSeed();								
			byte[] seed = base64DecodeAndDecrypt(sEncSeed, sk);

			//检测质询问值是否可以重用
			boolean reusedPass = isUseChallengeValidity();
			
			AlgorithmToken token = null;
			
			if(reusedPass)
			{
				// The remembered password is tried only while the reuse count is positive and the
				// expiry is either 0, meaning no expiry, or not earlier than currTime. An accepted
				// reuse leaves the history and the counter unchanged.
				LoggerUtil.debuglog(" password can be reuse ");
				//get last time's reusing password
				if(cdi.getReusingPassCount() > 0 && ((cdi.getReusingPassExpiredTime() == 0) || (cdi.getReusingPassExpiredTime() >= currTime)))
				{
  					token = AlgorithmToken.getInstanceForVerify(currTime, seed, cdi,this);
					String reusingPass = null;
					if(isCR)
						reusingPass = token.getReusingPassword(challenge);
					else 
						reusingPass = token.getReusingPassword();
					if(comparePassword(reusingPass, inputPass))
					{
						passIsOKCommonHandel(cdi);
						LoggerUtil.debuglog(" reuse password is OK ");
						return true;
					}
				}
				else
					token = AlgorithmToken.getInstanceForVerify(currTime, seed, cdi,this);
			}
			else
			{
				token = AlgorithmToken.getInstanceForVerify(currTime, seed, cdi,this);
			}

			// Each pass consumes one candidate. The first match wins, and the loop ends when the
			// token has no more candidates.
			while(token.hasNextPassword())
			{				
				String truePass = null;
				if(isCR)
					truePass = token.getPassword(challenge);
				else
					truePass = token.getPassword();				
				boolean verifyResult = comparePassword(truePass, inputPass);
				if(verifyResult)
				{
					long currentTime = token.getCurrentTf();//存储已经使用过的时间因子
					token.getUsedTimeFactors().addUsedTime(currentTime);
					cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());

					if(reusedPass)
					{
						// The accepted time factor is stored as the reuse count, and the expiry is
						// currTime plus getAutoWinLen() minutes. A window of 5 at currTime T gives
						// T + 300000 ms, while a window of 0 leaves expiry 0, which the reuse
						// check treats as never expiring.
						cdi.setReusingPassCount((int)currentTime);
						cdi.setReusingPassGenTime(currTime);
						long reusedPassExpiredTime = 0;
						if(getAutoWinLen() >0)
							reusedPassExpiredTime = currTime + getAutoWinLen() * 60 * 1000;
						cdi.setReusingPassExpiredTime(reusedPassExpiredTime);
					}
					else
					{
						// Outside reuse mode all reuse fields are zeroed.
						cdi.setReusingPassCount(0);  
						cdi.setReusingPassGenTime(0);
						cdi.setReusingPassExpiredTime(0);
						
					}
					int newAdjustValue = token.calcAdjustValue();
					cdi.setCounter(newAdjustValue);
					passIsOKCommonHandel(cdi);
					return true;
				}
			}
			//如果失败了，存储已经使用过得时间因子也不会影响下一次验证的结果
			cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());
			passIsFailedCommonHandel(cdi);
			return false;
		}
		else
		{
			throw new Exception("invalid password");
		}
	}
	
	@Override
	public String toPrintFormat(CardInfo cdi)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(cdi.getCardSN().toString());	
		return sb.toString();
	}
}
