/*
 * Defines the time-based token card type. Passwords are never listed ahead of time from a seed.
 * Instead, the encrypted seed held in the card's password field is decrypted and handed to
 * AlgorithmToken, which yields candidate passwords for a window around a given time. Verification
 * and synchronisation each have an overload that takes an explicit time, and the versions without
 * a time use the system clock. A match records used time factors in the card's previous-challenge
 * field and sets the counter from calcAdjustValue. When challenge validity is on, a reusable
 * password is also tracked with its own count and expiry fields.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.io.FileReader;
import java.util.Vector;

/**
 * 令牌卡类型(TOTP)
 */

public class TokenType extends CardType{

    // ////////////////////////////////////////////////////
    // 构造函数
    // ////////////////////////////////////////////////////
    /**
     * <strong>
     * 构造函数</strong>
     */
    public TokenType() {
        // The type registers under the name TOTPType and turns auto-activation on, unlike the
        // message and scratch types.
        super("TOTPType");
        super.setAutoActive(true);

        /**
         * 设置密码空间
         */
        this.setChallengeNum(1);
        this.setValidLength(0);
        this.setMaxUseNum(0);
        this.setUseChallengeValidity(false);
        this.setChallengeValidity(0);
        this.setPwdRowCount(1);
        this.setPwdColCount(1);
        this.setRowSort(false);
        this.setColSort(false);
        this.setRowScope(" ");
        this.setColScope(" ");
        this.setPwdScope("0123456789");
        this.setTypeMode("TOKEN");
        this.setAutoWinLen(0);
    }

    /**
     *  是否是可输出接口的实现类
     *
     * @return boolean - true：可输出 false： 不可以输出
     */
    @Override
    public boolean isCardPrintable() {
        return true;
    }

    /**
     * 返回是否具有卡片文件类型
     *
     * @return boolean - true：具有 false： 不具有
     */
    @Override
    public boolean hasCardFile() {
        return true;
    }


    //////////////////////////////////////////////////////////////////
    /// 允许此卡的操作
    /////////////////////////////////////////////////////////////////
    /**
     * <strong>
     * 此对象允许操作</strong>
     */
    private static Vector vtAllowOperate;

    /**
     * <strong>
     * 类初始化</strong>
     */
    static {
        // Filled once when the class loads; it adds SYNCHRONIZECARD to the operations the base
        // class allows.
        vtAllowOperate = new Vector();
        vtAllowOperate.add("SYNCHRONIZECARD");
    }

    /**
     *  检查当前操作是否被允许操作
     *
     * @param opname java.lang.String - 操作名
     * @return 该操作是否允许
     */
    @Override
    public boolean checkOPerate(String opname) {
        // An operation is allowed when either the base class or this list accepts it.
        if (!super.checkOPerate(opname)) {
	        if (!TokenType.vtAllowOperate.contains(opname)) {
	            return false;
	        }
        }
        return true;
    }

    // ///////////////////////////////////////////////////
    // 帮助函数
    // ///////////////////////////////////////////////////
    /**
     * <strong>
     * 目标密码下的密码数量</strong>
     * @return 目标密码下的密码数量
     */
    private int getPwdCount() {
        return this.getPwdColCount() * this.getPwdRowCount();
    }

    /**
     * <strong>
     * 由种子生成密码</strong>
     * <p>
     * 
     * @param seed Seed
     *            种子
     * @throws Exception
     *            不支持由seed生成密码
     */
    @Override
    public String[] generatePassword(Seed seed) throws Exception {
    	// These passwords depend on a time value, so no fixed list is made from the seed; every
    	// call throws.
    	throw new Exception("not support");
    }

    /**
     * 同步数据卡
     * 
     * @param cdi 卡片信息
     * @param password 密码
     * @param nextPassword 下一次密码
     * @return 是否同步成功
     * @throws Exception 同步异常
     */
    @Override
    public boolean synchronizeCard(CardDetailInfo cdi, String password,
            String nextPassword) throws Exception {
		// Synchronises against the system clock through the overload that takes an explicit time.
		return synchronizeCard(cdi, System.currentTimeMillis(), password , nextPassword);
    }

    /**
    * 同步数据卡
    *
    * @param cdi 卡片信息
    * @param curTime 同步时间
    * @param password 密码
    * @param nextPassword 下一次密码
    * @return 是否同步成功
    * @throws Exception 同步异常
    */
    public boolean synchronizeCard(CardDetailInfo cdi, long curTime,
            String password, String nextPassword) throws Exception
    {
		// Manual synchronisation needs a positive manual window length. Zero or a negative value
		// refuses with an exception before the key is read.
		int manualSyncLen = getManualWinLen();
		if(manualSyncLen <= 0)
		{
			throw new Exception("cann't sync card");
		}
		LoggerUtil.debuglog("synchronize card ... ");
		SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
        // For this type the card password field holds the encrypted seed, not a password.
        byte[] seed = base64DecodeAndDecrypt(cdi.getCardPwd(), sk);

		//是否为可重用密码
		boolean reusedPass = isUseChallengeValidity();
		// With reusable passwords the used-time record is cleared, so no time factor counts as
		// already used during this search.
		if(reusedPass)
		{
			LoggerUtil.debuglog(" password can be reuse ");
			cdi.setPerviousChalleng("");
        }
		//密码算法对象
		AlgorithmToken token = AlgorithmToken.getInstanceForSync(curTime, seed, cdi, this);

		// Each pass asks for the next pair of consecutive unused passwords. The loop stops when
		// none remain or a result is not a pair, and a match needs both inputs to equal the pair
		// in order.
		for (String[] truePass = token.getTowNoUsedPassword();
			 (truePass != null) && (truePass.length == 2);
			 truePass = token.getTowNoUsedPassword())
		{
			String firstPass = truePass[0];
			String secondPass = truePass[1];
			boolean verifyResult = this.comparePassword(firstPass, password)
					&& this.comparePassword(nextPassword, secondPass);

			LoggerUtil.debuglog(" sync result: " + verifyResult);
			//验证成功
			if(verifyResult)
			{
				//如果密码不可重用
				if(!reusedPass)
				{
					// Both the matched factor and the one before it are recorded, so neither of
					// the two entered passwords is accepted again; for example, a current factor
					// of 1000 stores 999 and 1000.
					long currentTime= token.getCurrentTf();
					//添加最近使用的前一个密码的时间因子值
					token.getUsedTimeFactors().addUsedTime(currentTime - 1);
					//添加当前使用的密码的时间因子值
					token.getUsedTimeFactors().addUsedTime(currentTime);
					//保存最近使用的时间因子
					cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());
				}
				//重新设置计数器
				int newAdjustValue = token.calcAdjustValue();
				// The counter holds the token's adjust value, which carries the synchronised
				// offset into later verifications.
				cdi.setCounter(newAdjustValue);
				passIsOKCommonHandel(cdi);

				return true;
			}
		}
		//保存最近使用的时间因子
		cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());
		return false;
    }

    /**
     * <strong>
     * 验证令牌卡</strong>
     *
     * @param cdi CardDetailInfo - 卡数据对象
     * @return 验证信息
     */
    @Override
    public int validateCard(CardDetailInfo cdi) {
        // Always returns 0 for this type.
        int returnCode = 0;
        return returnCode;
    }

    /**
     * <strong>
     * 验证OTP密码</strong>
     *
     * @param cdi CardDetailInfo - 卡数据对象
     * @param password String[] - 输入密码
     * @return boolean - 验证信息
     * @throws Exception 验证出现异常
     */
    @Override
    public boolean verifyPassword(CardDetailInfo cdi, String[] password)
            throws Exception {
        return verifyPassword(cdi, System.currentTimeMillis(), password);
    }

    /**
     * <strong>
     * 验证当前时间之前的OTP密码</strong>
     *
     * @param cdi CardDetailInfo - 卡数据对象
     * @param password String[] - 输入密码
     * @return boolean - 验证信息
     * @throws Exception 验证出现异常
     */
    public boolean verifyPasswordForUsed(CardDetailInfo cdi, String[] password)
        throws Exception {
        return verifyPasswordForUsed(cdi, System.currentTimeMillis(), password);
    }

    /**
     * <strong>
     * 验证当前时间之前的OTP密码</strong>
     *
     * @param cdi CardDetailInfo - 卡数据对象
     * @param currTime 需要验证密码的当前时间
     * @param password String[] - 输入密码
     * @return boolean - 验证信息
     * @throws Exception 验证出现异常
     */
    public boolean verifyPasswordForUsed(CardDetailInfo cdi, long currTime, String[] password)
        throws Exception
    {
		// Only password[0] is checked and used; a null array, an empty array or a null first entry
		// throws.
		if(password == null || password.length < 1 || password[0] == null)
        {
			throw new Exception("invalid password");
        }
		String inputPass = password[0];
		//读取对称密钥
		SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		//读取种子密钥(解密前)
		String sEncSeed = cdi.getCardPwd();
		// The seed is decrypted from the card password field, as in synchronisation.
		byte[] seed = base64DecodeAndDecrypt(sEncSeed,sk);
		//是否为可重用密码
		boolean reusedPass = isUseChallengeValidity();
		if(reusedPass)
		{
			LoggerUtil.debuglog(" password can be reuse ");

			cdi.setPerviousChalleng("");
		}
		//密码算法对象
		AlgorithmToken token = AlgorithmToken.getInstanceForVerify(currTime, seed, cdi, this);

		// Only passwords already used are tried. A match lowers the daily and total failure counts
		// by one and changes nothing else, while a miss changes no counts.
		while (token.hasNextPassword())
		{
			//使用下一个已用过的密码
			String truePass = token.getUsedPassword();

			boolean verifyResult = this.comparePassword(truePass, inputPass);

			if(verifyResult)
			{
                cdi.setDayFailedTimes(cdi.getDayFailedTimes()-1);
                cdi.setTotalFailedTimes(cdi.getTotalFailedTimes()-1);
				return true;
			}
		}

		return false;
    }	

    /**
     * <strong>
     * 验证OTP密码</strong>
     *
     * @param cdi CardDetailInfo - 卡数据对象
     * @param currTime 当前时间
     * @param password String[] - 输入密码
     * @return boolean - 验证信息
     * @throws Exception 验证出现异常
     */
    public boolean verifyPassword(CardDetailInfo cdi, long currTime, String[] password)
            throws Exception
    {
		if(password == null || password.length < 1 || password[0] == null)
        {
			throw new Exception("invalid password");
        }
		String inputPass = password[0];
		//读取对称密钥
		SymKey sk = KeyManager.getSymKey(cdi.getKeyid());

		//读取种子密钥(解密前)
		String sEncSeed = cdi.getCardPwd();
		byte[] seed = base64DecodeAndDecrypt(sEncSeed,sk);

		//是否为可重用密码
		boolean reusedPass = isUseChallengeValidity();

		//密码算法对象
		AlgorithmToken token = null;

		if(reusedPass)
		{
			LoggerUtil.debuglog(" password can be reuse ");

				// A stored reusable password is tried first only when its count is above 0 and its
				// expiry is 0 or not yet reached; an expiry of 0 always qualifies.
				if (cdi.getReusingPassCount() > 0 &&
						(cdi.getReusingPassExpiredTime() == 0 ||
						 cdi.getReusingPassExpiredTime() >= currTime))
				{
					token = AlgorithmToken.getInstanceForVerify(currTime, seed, cdi, this);

					//使用可重用密码
					String reusingPass = token.getReusingPassword();

					// On a mismatch the method goes on to the normal window search below, using
					// the same token.
					if (comparePassword(reusingPass, inputPass))
					{
						passIsOKCommonHandel(cdi);

						LoggerUtil.debuglog(" reuse password is OK ");

						return true;
					}

				} else
				{
					token = AlgorithmToken.getInstanceForVerify(currTime, seed, cdi, this);
				}
		}
		else
		{
			token = AlgorithmToken.getInstanceForVerify(currTime, seed, cdi, this);
		}

		// Candidates are tried in the order AlgorithmToken gives them, and the first match wins.
		while (token.hasNextPassword())
		{
			//使用下一个密码
			String truePass= token.getPassword();

			boolean verifyResult = this.comparePassword(truePass, inputPass);

			if(verifyResult)
			{
				// Recording the matched factor stops the same password from being accepted again
				// when challenge validity is off.
				long currentTime= token.getCurrentTf();
				//添加当前使用的密码的时间因子值
				token.getUsedTimeFactors().addUsedTime(currentTime);
				//保存最近使用的时间因子
				cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());
				if(reusedPass)
				{
					//记录当前时间因子，表示可重用密码已生成
					cdi.setReusingPassCount((int)currentTime);
					// For reusable passwords the matched time factor is kept in the reuse-count
					// field, which the branch above then requires to be greater than 0.
					cdi.setReusingPassGenTime(currTime);
					long reusedPassExpiredTime = 0;
					if(getAutoWinLen() > 0)
                    {
						// The expiry is the verification time plus getAutoWinLen minutes; for
						// example, 10 gives currTime + 600000 ms. A length of 0 leaves the expiry
						// at 0, which the check above treats as never expiring.
						reusedPassExpiredTime =  currTime + getAutoWinLen()*60*1000;
					}
					cdi.setReusingPassExpiredTime(reusedPassExpiredTime);
				} else
				{
					// Without reuse, all three reuse fields are reset to 0, so the reusable branch
					// never fires for this card.
					cdi.setReusingPassCount(0);

					//同时将可复使用密码置为无效状态
					cdi.setReusingPassGenTime(0);
					cdi.setReusingPassExpiredTime(0);
				}
				//重新设置计数器
				int newAdjustValue = token.calcAdjustValue();
				cdi.setCounter(newAdjustValue);
				passIsOKCommonHandel(cdi);

				return true;
			}
		}
		// Even on failure the used-factor list is saved before the base class's failure handling
		// runs.
		cdi.setPerviousChalleng(token.getUsedTimeFactors().getStringValue());

		passIsFailedCommonHandel(cdi);

		return false;
	}

    /**
     * 格式化卡信息为字符串
     *
     * @param cdi CardInfo  卡信息
     * @return java.lang.String  打印信息
     */
    @Override
    public String toPrintFormat(CardInfo cdi) {
        StringBuffer sb = new StringBuffer();
        // Unlike the other types, only the serial number is printed, because the card password
        // field holds the encrypted seed.
        sb.append(cdi.getCardSN().toString());
        return sb.toString();
    }

    /**
     * 从文件中导入令牌序列号文件，空实现
     *
     * @param fileName java.lang.String  文件名
     * @throws Exception  导入异常
     */
    public void importTokenFile(String fileName) throws Exception {
        FileReader fr = null;
    }

}
