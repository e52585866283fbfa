/*
 * Defines the card type for one-time passwords sent by message, on top of CardType. The
 * constructor fixes a one-cell password space of digits. generateNextPassword and verifyPassword
 * derive a password the same way: they decrypt the stored key salt, or build it from the decrypted
 * seed when none is stored, pair it with the card's counter and challenge, and ask the base class
 * for the password. Generation hands out the same password until its validity time passes, then
 * advances the salt and counter. A successful verification advances them and resets the validity
 * to 0, so the next generation issues a fresh password.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.crypto.KeySalt;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.util.Vector;

/**
 * OTP 消息卡类型
 */

public class SMSType extends CardType{

	// ////////////////////////////////////////////////////
	// 构造函数
	// ////////////////////////////////////////////////////
	/**
	 * <strong> 构造函数</strong>
	 */
	public SMSType() {
		super("SMSType");
		// Auto-activation is off for this type, and the settings below fix the password space that
		// the base class uses when it builds a password.
		super.setAutoActive(false);
		/**
		 * 设置密码空间
		 */
		this.setChallengeNum(1);
		this.setValidLength(0);
		this.setMaxUseNum(0);
		this.setUseChallengeValidity(false);
		this.setChallengeValidity(0);
		// A one-by-one grid makes getPwdCount return 1, so each card state holds a single
		// password.
		this.setPwdRowCount(1);
		this.setPwdColCount(1);
		this.setRowSort(false);
		this.setColSort(false);
		this.setRowScope(" ");
		this.setColScope(" ");
		this.setPwdScope("0123456789");
		this.setTypeMode("SMS");
		this.setAutoWinLen(0);
	}
	
	/////////////////////////////////////////////////////////////
	//允许的使用操作
	///////////////////////////////////////////////////////////
	/**
	 * <strong> 此对象的允许对外操作</strong>
	 */
	private static Vector vtAllowOperate;

	/**
	 * <strong> 
	 * 类初始化,定义此对象的允许对外操作</strong>
	 */
	static {
		// Filled once when the class loads and shared by every instance; checkOPerate looks here
		// only after the base class has refused a name.
		vtAllowOperate = new Vector();
        vtAllowOperate.add("GETNEWSMSCARD");
        vtAllowOperate.add("GETSMSPASSWORD");
    }

    /**
	 * 检查操作是否允许
	 * <p>
	 * 
	 * @param opname 操作名
	 * @return 该操作是否允许
	 */
	@Override
	public boolean checkOPerate(String opname) {
		// An operation is allowed when either the base class or this type's list accepts it. The
		// match is exact, so GETSMSPASSWORD passes even if the base rejects it, while any name
		// unknown to both returns false.
		if (!super.checkOPerate(opname)) {
			if (!SMSType.vtAllowOperate.contains(opname)) {
				return false;
			}
		}
		return true;
	}

	// ///////////////////////////////////////////////////
	// 帮助函数
	// ///////////////////////////////////////////////////
	/**
	 * <strong> 目标密码下的密码数量</strong>
	 * 
	 * @return 密码(SMS密码)数量
	 */
	private int getPwdCount() {
		return this.getPwdColCount() * this.getPwdRowCount();
	}

	/**
	 * <strong> generate the nex password in sms or password
	 * 
	 * @return password
	 */
	@Override
	public String generateNextPassword(CardDetailInfo cdi) throws Exception {
		// 密钥盐
		String sKeySalt = cdi.getOtpPwd();
		// 读取对称密钥
		SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		// Both the stored salt and the seed are encrypted under this key, so no password can be
		// derived without it.
		if (sk == null) {
			throw new Exception("can't get sym key");
		}
		// 尚无密钥盐时由种子生成
		if ((sKeySalt == null || sKeySalt.trim().length() == 0) && (sKeySalt == null || sKeySalt.trim().length() == 0)) {
			// A card with no stored salt gets one from its decrypted seed, re-encrypted and
			// Base64-encoded so the decoding step below treats both cases alike; this block does
			// not write the result back to cdi.
			try {
				Seed sd = new Seed(base64DecodeAndDecrypt(cdi.getSeed(), sk));
				// 密钥盐(Base64( 密钥SK(加密前密钥盐) ))

				sKeySalt = encryptAndBase64(sd.getKeySalt().getBytes(), sk);
			} catch (Exception e) {
				throw new Exception("encrypt keysalt error(before)", e);
			}
		}
		// 密钥盐(加密前密钥盐)解密
		byte[] bsKeySalt;
		try {
			// Decoding and decrypting gives the raw salt bytes that KeySalt combines with the
			// counter.
			bsKeySalt = base64DecodeAndDecrypt(sKeySalt, sk);
		} catch (Exception e) {
			throw new Exception("Decrpyt key salt error", e);
		}

		// get counter
		// 计数器从1开始
		int counter = cdi.getCounter() > 1 ? cdi.getCounter() : 1;
		// 生成密钥盐并设置其计数器
		KeySalt keySalt = new KeySalt(bsKeySalt, counter);
		// 用户密码信息
		keySalt.setChallenge(cdi.getChallengStr());
		// 一次性密码失效时间（0表示尚未生成）
		long passwordValidity = cdi.getPwdValidity();
		// Three cases follow on the stored validity time. A value of 0 means no password has been
		// issued, so one is made and a deadline is set. A past deadline advances the salt and
		// counter. Otherwise salt and counter are unchanged, so the same password as before is
		// returned.
		long currentTime = System.currentTimeMillis();
		String password = "";
		// 尚未生成一次性密码
		if (passwordValidity == 0) {
			password = super.generateNextPassword(keySalt, this.getPwdSize());
			// 设置一次性密码失效时间（当前时间加上动态密码的有效时间(分—>毫秒))
			passwordValidity = currentTime + getPwdValidity() * 1000 * 60;
			// The deadline is now plus getPwdValidity minutes; for example, a validity of 5 gives
			// currentTime + 300000 ms.
			cdi.setPwdValidity(passwordValidity);
		}
		// 一次性密码失效时间失效
		else if (passwordValidity < currentTime) {
			// The next salt is encrypted before anything else, so a failure throws before any
			// field of cdi has changed.
			KeySalt nextKeySalt = keySalt.nextKeySalt();
			String base64AndEncryptNextKeySalt = "";
			try {
				base64AndEncryptNextKeySalt = encryptAndBase64(nextKeySalt.getBytes(), sk);
			} catch (Exception e) {
				throw new Exception("encrypt next key salt error", e);
			}
			// 此处需要重新设置挑战值
			nextKeySalt.setChallenge(cdi.getChallengStr());
			// The challenge is applied to the new salt as well, so this password mixes in the same
			// challenge as the other branches do.
			password = super.generateNextPassword(nextKeySalt, getPwdSize());
			// 设置一次性密码失效时间
			passwordValidity = currentTime + getPwdValidity() * 1000 * 60;
			cdi.setOtpPwd(base64AndEncryptNextKeySalt);
			// The stored salt and the counter advance together, so the next call decrypts the salt
			// that matches the counter it reads.
			cdi.setCounter(counter + 1);
			cdi.setPwdValidity(passwordValidity);
		} else {
			password = super.generateNextPassword(keySalt, getPwdSize());
		}
		return password;

	}

	/**
	 * <strong> 由种子生成密码</strong>
	 * <p>
	 * 生成100个密码
	 * 
	 * @param seed
	 *            种子
	 */
	@Override
	public String[] generatePassword(Seed seed) throws Exception {
		//生成100个密码
		int passwordLength = 100;
		// The count is fixed at 100 whatever the grid size. Each password comes from the next salt
		// in the chain that starts at the seed's salt.
		String[] passwords = new String[passwordLength];
		// 密码字符范围
		String[] curPasswordScope = this.passwordScopes;
		// 密码长度
		int curPasswordSize = this.getPwdSize();
		// 密钥盐
		KeySalt curKeySalt = seed.getKeySalt();
		for (int i = 0; i < passwords.length; i++) {
			String onePass = curKeySalt.genPassword(curPasswordScope, curPasswordSize);
			passwords[i] = onePass;
			curKeySalt = curKeySalt.nextKeySalt();
		}
		return passwords;

	}

	/**
	 * 同步数据卡
	 * 
	 * @param cdi
	 *            卡数据对象
	 * @param password
	 *            第一个密码
	 * @param nextPassword
	 *            第二个密码
	 * @return 是否同步成功
	 */
	@Override
	public boolean synchronizeCard(CardDetailInfo cdi, String password, String nextPassword) throws Exception {
		// 同步卡
		return syncCardImp(cdi, password, nextPassword);
	}

	/**
	 * <strong> 检查SMS卡状态</strong>
	 * 
	 * @param cdi
	 *            卡数据对象
	 * @return int 验证信息
	 */
	@Override
	public int validateCard(CardDetailInfo cdi) {
		// 验证结果信息
		int returnCode = 0;
		//一次性密码失效时间（==0表示尚未生成一次性密码）
		if (cdi.getPwdValidity() == 0) {
			// Returns 6 when no password is outstanding, 7 when the outstanding one has passed its
			// deadline, and 0 while one is live.
			return 6;	
		}
		
		long currentTime = System.currentTimeMillis();
		 //当前时间大于一次性密码失效时间
		if (currentTime > cdi.getPwdValidity()) {
			return 7;
		}
		return returnCode;
	}

	/**
	 * <strong> 验证SMS密码</strong>
	 * 
	 * @param cdi
	 *            卡数据对象
	 * @param password
	 *            输入密码
	 * @return boolean 验证信息
	 * @throws Exception
	 *             验证出现异常
	 */
	@Override
	public boolean verifyPassword(CardDetailInfo cdi, String[] password) throws Exception {
		// Only password[0] is checked and used; any further entries are ignored.
		if (password == null || password.length < 1 || password[0] == null) {
			throw new Exception("invalid password");
		}

		String inputPass = password[0];
		// 读取对称密钥
		SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		//密钥盐
		String sKeySalt = cdi.getOtpPwd();
		//尚无密钥盐时由种子生成
		if (sKeySalt == null || sKeySalt.trim().length() == 0) {
			try {
			    // As in password generation, a failure to derive the salt here ends verification
			    // with an exception.
			    Seed sd = new Seed(base64DecodeAndDecrypt(cdi.getSeed(), sk));
				//密钥盐(Base64( 密钥SK(加密前密钥盐) ))
			    sKeySalt = encryptAndBase64(sd.getKeySalt().getBytes(), sk);
			} catch (Exception e) {
				throw new Exception("encrypt keysalt error(before)");
			}
		}
		//密钥盐(加密前密钥盐)解密
		byte[] bsKeySalt =base64DecodeAndDecrypt(sKeySalt, sk);
		// 计数器从1开始
		int counter = cdi.getCounter() > 1 ? cdi.getCounter() : 1;
		// 生成密钥盐并设置其计数器
		KeySalt keySalt = new KeySalt(bsKeySalt,counter);
		//用户密码信息
		keySalt.setChallenge(cdi.getChallengStr());
		//计算动态密码
		String curPass=generateNextPassword(keySalt,this.getPwdSize());
		LoggerUtil.debuglog("comparing current password with input password");		
		// The expected password is built exactly as in generateNextPassword's unchanged-salt
		// branch, so it matches the password most recently handed out.
		boolean verifyResult = comparePassword(curPass, inputPass);
		//验证成功,对动态密码卡密钥盐修改
		if (verifyResult) {

			// On success the salt advances, the counter goes up by one and the validity returns to
			// 0. After that, validateCard reports 6, and the next generateNextPassword issues a
			// password from the new salt.
			passIsOKCommonHandel(cdi);

			//失效时间设置为0
			cdi.setPwdValidity(0);

			//修改密钥盐
			KeySalt nextKeySalt = keySalt.nextKeySalt();
			cdi.setOtpPwd( encryptAndBase64(nextKeySalt.getBytes(), sk));

			cdi.setPwdValidity(0);
			cdi.setCounter(counter + 1);
			return true;
		} else {

			// A failure leaves salt, counter and validity untouched, so the same password stays
			// valid until its deadline.
			passIsFailedCommonHandel(cdi);
			return false;
		}

	}

	/**
	 * * <strong> 格式化卡信息为字符串
     * <p>
	 * 
	 * @return 格式化字符串
	 */
	@Override
	public String toPrintFormat(CardInfo cdi) {
	    StringBuffer sb = new StringBuffer();
	    // The output is the serial number, one space, then the card password field.
	    sb.append(cdi.getCardSN().toString());
	    sb.append(" "+cdi.getCardPwd());
	    return sb.toString();
	}

}
