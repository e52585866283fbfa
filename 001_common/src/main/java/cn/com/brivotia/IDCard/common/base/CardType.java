/*
 * Serves as the base for card media types. A static registry maps each mode key to a description
 * and a subclass, and getInstance builds that subclass and copies every setting from a stored
 * CardTypeInfo, including the password character scope split into single characters. The protected
 * ...Imp methods hold shared logic that public overrides can call: matrix password derivation from
 * a seed, challenge checks, counter-based one-time password checks with a previous-counter slot
 * and an auto window, and manual resynchronisation. These methods update a CardDetailInfo only in
 * memory, decrypting the stored seed and key salt with the card's SymKey and storing new key salts
 * encrypted and Base64-encoded.
 */
package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.base.algorithm.InfosecAlgorithmInterface;
import cn.com.brivotia.IDCard.common.base.cardtype.Matrix1Type;
import cn.com.brivotia.IDCard.common.base.cardtype.Matrix2Type;
import cn.com.brivotia.IDCard.common.base.cardtype.MobileCardType;
import cn.com.brivotia.IDCard.common.base.cardtype.MultiTokenType;
import cn.com.brivotia.IDCard.common.base.cardtype.SMSType;
import cn.com.brivotia.IDCard.common.base.cardtype.ScratchType;
import cn.com.brivotia.IDCard.common.base.cardtype.TokenType;
import cn.com.brivotia.IDCard.common.crypto.Constant;
import cn.com.brivotia.IDCard.common.crypto.CryptoException;
import cn.com.brivotia.IDCard.common.crypto.KeySalt;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.crypto.hash.HashAlg;
import cn.com.brivotia.IDCard.common.exceptions.IllegalCardDataException;
import cn.com.brivotia.IDCard.common.exceptions.NoLicencePermissionException;
import cn.com.brivotia.IDCard.common.generator.ChallengeGenerator;
import cn.com.brivotia.IDCard.common.generator.TitleGenerator;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.util.Base64;
import cn.com.brivotia.IDCard.common.util.BigIntegerUtil;
import cn.com.brivotia.IDCard.common.util.ByteArrayUtil;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CardType extends CardTypeInfo {
	public static final String MATRIX0 = "MATRIX0";
	public static final String MATRIX1 = "MATRIX1";
	public static final String MATRIX2 = "MATRIX2";
	public static final String MATRIX = "MATRIX";
	public static final String SCRATCH = "SCRATCH";
	public static final String MOBILE = "MOBILE";
	public static final String SMS = "SMS";
	public static final String TOKEN = "TOKEN";
	public static final String MULTITOKEN = "MULTITOKEN";

	/**
	 * Maps a mode key to its display description; getCardTypeDesc reads it.
	 */
	private static final Hashtable htMediaList = new Hashtable();
	/**
	 * Maps a mode key to the Class created by getInstance(String). MATRIX0 and MATRIX are not keys
	 * here, so getInstance returns null and getCardTypeDesc returns "" for them.
	 */
	private static final Hashtable htCardTypeClass = new Hashtable();
	/**
	 * Operation names that checkOPerate accepts, shared by every instance.
	 */
	private static final Vector vtCommonAllowOperate = new Vector();

	private boolean autoActive = true;
	/**
	 * Keeps "CardType" unless the String constructor sets another name.
	 */
	private String className = "CardType";

	/**
	 * One entry per character of pwdScope, filled by getInstance(CardTypeInfo); password
	 * generation picks from it by index.
	 */
	protected String[] passwordScopes = new String[0];
	static {

		htMediaList.put(MATRIX1, "矩阵卡(码元可复用)");
		htMediaList.put(MATRIX2, "矩阵卡(一次一密)");
		htMediaList.put(SCRATCH, "刮刮卡");
		htMediaList.put(MOBILE, "手机卡");
		htMediaList.put(SMS, "手机短信");
		htMediaList.put(TOKEN, "单键令牌");
		htMediaList.put(MULTITOKEN, "多键令牌");

		htCardTypeClass.put(MATRIX1, Matrix1Type.class);
		htCardTypeClass.put(MATRIX2, Matrix2Type.class);
		htCardTypeClass.put(SCRATCH, ScratchType.class);
		htCardTypeClass.put(MOBILE, MobileCardType.class);
		htCardTypeClass.put(SMS, SMSType.class);
		htCardTypeClass.put(TOKEN, TokenType.class);
		htCardTypeClass.put(MULTITOKEN, MultiTokenType.class);
		vtCommonAllowOperate.add("GETCARDINFO");
		vtCommonAllowOperate.add("ACTIVECARD");
		vtCommonAllowOperate.add("VERIFYPASSWORD");
	}

	public CardType(final String name) {
		super(0, "");
		className = name;
	}

	/**
	 * 根据传入的媒介类型返回媒介描述
	 * 
	 * @param mode
	 *            媒介类型
	 * @return String 媒介描述
	 */
	public static String getCardTypeDesc(final String mode) {
		// An unknown or null mode finds no entry and yields "" rather than null.
		final Object o = htMediaList.get(mode);
		if (o == null)
			return "";
		else
			return (String) o;
	}

	/**
	 * 创建一个CardType实例
	 */
	public CardType() {
		super(0, "");
	}

	/**
	 * 根据传入参数来返回指定媒介的信息
	 * 
	 * @param mode
	 *            媒介类型
	 * @return CardType 返回与之对应的种类实例
	 */
	public static CardType getInstance(final String mode) {
		// An unmapped mode leaves cls null, and the NullPointerException from newInstance is
		// caught below. So unknown modes, like classes that fail to instantiate, return null.
		try {
			final Object objTypeClass = htCardTypeClass.get(mode);
			final Class cls = (Class) objTypeClass;
			return (CardType) cls.newInstance();

		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * 根据传入的cardtypeinfo实例来返回cardtype实例
	 * 
	 * @param cti
	 *            媒介信息类
	 * @return CardType 返回相应的媒介类
	 */
	public static CardType getInstance(final CardTypeInfo cti)
			throws NoLicencePermissionException {
		final String mediaType = cti.getTypeMode();
		// The licence check runs before any lookup, so an unlicensed mode throws even if it has no
		// class mapped.
		if (!cn.com.brivotia.IDCard.common.accesscontrol.SecurityManager.checkMediaType(mediaType))
			throw new NoLicencePermissionException("no permission for "
					+ mediaType + " in licence");
		final CardType ct = getInstance(cti.getTypeMode());
		if (ct == null)
			return null;
		ct.setCardType(cti.getCardType());
		ct.setCardTypeName(cti.getCardTypeName());

		ct.setDayVerifyFaildLimit(cti.getDayVerifyFaildLimit());
		ct.setVerifyFailedMaxNum(cti.getVerifyFailedMaxNum());

		ct.setChallengeNum(cti.getChallengeNum());
		ct.setValidLength(cti.getValidLength());

		ct.setMaxUseNum(cti.getMaxUseNum());

		ct.setUseChallengeValidity(cti.isUseChallengeValidity());
		ct.setChallengeValidity(cti.getChallengeValidity());
		ct.setPwdRowCount(cti.getPwdRowCount());
		ct.setPwdColCount(cti.getPwdColCount());

		ct.setRowSort(cti.isRowSort());
		ct.setColSort(cti.isColSort());

		ct.setPwdSize(cti.getPwdSize());
		ct.setRowScope(cti.getRowScope());
		ct.setColScope(cti.getColScope());
		ct.setPwdScope(cti.getPwdScope());
		ct.setTypeMode(cti.getTypeMode());

		ct.setAutoWinLen(cti.getAutoWinLen());
		ct.setVerCodeLen(cti.getVerCodeLen());
		ct.setCardSnPrefix(cti.getCardSnPrefix());
		ct.setManualWinLen(cti.getManualWinLen());

		ct.setSyncType(cti.getSyncType());
		ct.setTimeWinLen(cti.getTimeWinLen());

		// 变密卡密码有效期密码设置
		ct.setPwdValidity(cti.getPwdValidity());

		// Splits the scope into one-character strings, so "0123456789" gives ten entries; a null
		// or blank scope leaves the array empty.
		String passScope = ct.getPwdScope();
		if (null == passScope || passScope.trim().length() == 0)
			ct.passwordScopes = new String[0];
		else {
			passScope = passScope.trim();
			final String[] tmpScope = new String[passScope.length()];
			for (int i = 0; i < passScope.length(); i++)
				tmpScope[i] = String.valueOf(passScope.charAt(i));
			ct.passwordScopes = tmpScope;

		}

		ct.setAlgID(cti.getAlgID());
		ct.setAlgClass(cti.getAlgClass());
		// If the algorithm class cannot be instantiated, the error is only logged and the instance
		// is still returned without an algorithm object.
		try {
			if (cti.getAlgClass() != null)
				ct.setAlgObject((InfosecAlgorithmInterface) cti.getAlgClass()
						.newInstance());
		} catch (final Exception e) {
			LoggerUtil.errorlog("cardtype getInstance error: ", e);
		}

		return ct;
	}

	/**
	 * 返回媒介类别
	 * 
	 * @return String
	 */
	public String getClassName() {
		return this.className;
	}

	private void setClassName(final String className) {
		this.className = className;
	}

	/**
	 * 通用的允许操作
	 * 
	 * @param opname
	 *            String
	 * @return boolean
	 */
	public boolean checkOPerate(final String opname) {
		// A plain membership test against the static list, so names are matched exactly, including
		// case.
		return vtCommonAllowOperate.contains(opname);
	}

	/**
	 * 判断媒介是否可打印
	 * 
	 * @return boolean
	 */
	public boolean isCardPrintable() {
		return false;
	}

	/**
	 * 判断媒介是否有文件
	 * 
	 * @return boolean
	 */
	public boolean hasCardFile() {
		return false;
	}

	/**
	 * 根据内容来返回签名码
	 * 
	 * @param content
	 *            String
	 * @return String
	 */
	public String calcMACCode(final String content) {

		// SHA-256 of the platform-default bytes of content is read as a signed BigInteger. Its
		// absolute value's decimal form supplies the last five digits as the code, so the same
		// content always gives the same code.
		final byte[] hashedSeed = HashAlg.SHA256(content.getBytes());
		final String hashedValue = (new BigInteger(hashedSeed)).abs()
				.toString();
		final int macCodeLen = 5;
		final String strMacCode = hashedValue.substring(hashedValue.length()
				- macCodeLen);
		return strMacCode;
	}

	/**
	 * Delegates to Seed.genDefaultSeed.
	 */
	public Seed generateSeed() throws Exception {
		return Seed.genDefaultSeed();
	}

	/**
	 * 示例
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 * @return int
	 */
	public int validateCard(final CardDetailInfo cdi) {
		// The base accepts every card with 0.
		return 0;
	}

	// 返回值: 0 正常, 2 挑战串不存在, 3 挑战串不合法, 4 挑战串过期
	protected int validateMatrixCardImp(final CardDetailInfo cdi) {
		// A challenge validity of 0 means no expiry; otherwise it is an absolute time in
		// milliseconds compared with the current clock. An unparsable challenge counts the same as
		// an empty parse.
		int returnCode = 0;
		final String challenge = cdi.getChallengStr();
		if (null == challenge || challenge.trim().length() == 0)
			return 2;

		final ChallengeGenerator cg = new ChallengeGenerator();
		int[][] chs = null;
		try {
			chs = cg.parseExtChallengeString(challenge, cdi.getRowTitle(),
					cdi.getColTitle());
		} catch (final Exception e) {
			chs = null;
		}
		// 判断挑战串是否合法
		if (null == chs || chs.length == 0)
			return 3;

		final long currentTimeMillis = System.currentTimeMillis();

		// 挑战串过期
		if ((cdi.getChallengeValidity() != 0L)
				&& (cdi.getChallengeValidity() < currentTimeMillis)) {
			return 4;
		}
		return returnCode;
	}

	/**
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 * @return String
	 * @throws Exception
	 */
	public String generateNextPassword(final CardDetailInfo cdi)
			throws Exception {
		// A type that supports next-password generation must override this; the base always
		// throws.
		throw new Exception("not support");
	}

	/**
	 * 示例
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 * @param password
	 *            String[]
	 * @return boolean
	 * @throws Exception
	 */
	public boolean verifyPassword(final CardDetailInfo cdi,
			final String[] password) throws Exception {
		throw new Exception("not support, please reload this function");
	}

	public boolean verifyPassword(final CardDetailInfo cdi,
			final String challenge, final String[] password) throws Exception {
		throw new Exception("not support, please reload this function");
	}

	/**
	 * 
	 * @param ks
	 *            KeySalt
	 * @param passwordSize
	 *            int
	 * @return String
	 */
	protected String generateNextPassword(final KeySalt ks,
			final int passwordSize) {

		// Draws passwordSize characters from passwordScopes using the key salt's state; the
		// KeySalt itself is not advanced here.
		return ks.genPassword(passwordScopes, passwordSize);
	}

	/**
	 * 
	 * @param seed
	 *            Seed
	 * @return String[]
	 * @throws Exception
	 */
	public String[] generatePassword(final Seed seed) throws Exception {
		// The base yields no passwords, so verifyPasswordForMatrixCardImp only works where
		// generatePassword is overridden.
		return new String[0];
	}

	/**
	 * 
	 * @param seed
	 *            Seed
	 * @return String[]
	 * @throws Exception
	 */
	protected String[] generatePasswordImp(final Seed seed) throws Exception {
		// Chains SHA-256 over the seed plus a constant from Constant until there are at least
		// pwdSize*rows*cols pseudo-random bytes. Each byte is masked to 0..127 and reduced modulo
		// the scope size to pick a character. Example: pwdSize 2 on a 4x5 grid needs 40
		// characters; n = (40+32)/32 = 2 rounds give 64 bytes, and the grid uses the last 40.
		final int passSize = getPwdSize();
		final int passLength = getPwdColCount() * getPwdRowCount();
		final String[] scope = this.passwordScopes;
		final Seed matrixSeed = seed;
		final int n = (passSize * passLength + 32) / 32;
		byte[] bsDataForGenPass = new byte[0];
		byte[] Y = matrixSeed.getBytes();
		for (int i = 0; i < n; i++) {
			Y = ByteArrayUtil.bytesCat(Y, Constant.getConstantX());
			Y = HashAlg.SHA256(Y);
			bsDataForGenPass = ByteArrayUtil.bytesCat(bsDataForGenPass, Y);
		}
		// 用得到的伪随机码产生密码
		final int[] passIndexs = new int[bsDataForGenPass.length];
		for (int i = 0; i < bsDataForGenPass.length; i++) {
			int value = bsDataForGenPass[i];
			value = value & 0x7F;
			// With an empty scope this modulo throws ArithmeticException.
			passIndexs[i] = value % scope.length;
		}

		final StringBuffer sb = new StringBuffer();

		for (int i = 0; i < passIndexs.length; i++) {
			sb.append(scope[passIndexs[i]]);
		}
		final String rawPassword = sb.toString();
		// Skips the leading surplus characters. In the example, 64 - 40 = 24, so cells are read
		// from index 24 onward.
		int beginPosIndex = rawPassword.length() - (passSize * passLength);

		final String[] passOk = new String[passLength];
		// Cells are in row-major order, passSize characters each; the index a challenge cell maps
		// to relies on that order.
		for (int i = 0; i < passOk.length; i++) {
			final String pass = rawPassword.substring(beginPosIndex, beginPosIndex
					+ passSize);
			passOk[i] = pass;
			beginPosIndex += passSize;
		}
		return passOk;
	}

	/**
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 * @param password
	 *            String
	 * @param nextPassword
	 *            String
	 * @return boolean
	 * @throws Exception
	 */
	public boolean synchronizeCard(final CardDetailInfo cdi,
			final String password, final String nextPassword) throws Exception {
		// A type that supports synchronisation must override this; the base always throws.
		throw new Exception("not support");
	}

	/**
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 * @param challenage
	 *            String
	 * @param password
	 *            String
	 * @param nextPassword
	 *            String
	 * @return boolean
	 * @throws Exception
	 */
	public boolean synchronizeCard(final CardDetailInfo cdi,
			final String challenage, final String password,
			final String nextPassword) throws Exception {
		// A type that supports synchronisation with a challenge must override this; the base
		// always throws.
		throw new Exception("not support");
	}

	/**
	 * 示例
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 * @param password
	 *            String
	 * @param nextPassword
	 *            String
	 * @return boolean
	 * @throws Exception
	 */
	protected boolean syncCardImp(final CardDetailInfo cdi, final String password,
			final String nextPassword) throws Exception {
		// A manual window of 0 or less disables manual synchronisation with an exception.
		final int manualSyncLen = getManualWinLen();
		if (manualSyncLen <= 0)
			throw new Exception("cann't sync card");

		LoggerUtil.debuglog("synchronize card ... ");
		// The window starts at the stored counter, or 1 if none is set. Example: counter 5 with
		// window 10 gives 5..15; with a 4x4 card (16 passwords) the end is held at 15.
		int beginIndex = (cdi.getCounter() > 0) ? cdi.getCounter() : 1;
		int endIndex = beginIndex + manualSyncLen;
		final int fullPassCount = cdi.getPwdColCount() * cdi.getPwdRowCount();
		if (fullPassCount > 1 && endIndex > (fullPassCount - 1))
			endIndex = fullPassCount - 1;

		KeySalt beginKeySalt = null;
		final SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		// When a previous counter exists, the scan starts there with the previous key salt. The
		// end index stays the one computed from the current counter.
		if (cdi.getPrevCounter() > 0) { // 优先从旧counter处同步
			beginIndex = cdi.getPrevCounter();
			final String sPrevKeySalt = cdi.getPrevOtpPwd();
			final byte[] bsPrevKeySalt = base64DecodeAndDecrypt(sPrevKeySalt, sk);
			beginKeySalt = new KeySalt(bsPrevKeySalt, beginIndex);

		} else {
			String sKeySalt = cdi.getOtpPwd();
			// With no stored key salt, one is derived from the seed. If that derivation throws,
			// the error is passed on to the caller.
			if (null == sKeySalt || sKeySalt.trim().length() == 0) {
				if (null == sKeySalt || sKeySalt.trim().length() == 0) {
					final Seed sd = new Seed(
							base64DecodeAndDecrypt(cdi.getSeed(), sk));
					sKeySalt = encryptAndBase64(sd.getKeySalt().getBytes(), sk);
				}
			}
			final byte[] bsKeySalt = base64DecodeAndDecrypt(sKeySalt, sk);
			beginKeySalt = new KeySalt(bsKeySalt, beginIndex);
		}
		LoggerUtil.debuglog("manual synchronize windhows left index is "
				+ beginIndex + " right index is " + endIndex);
		KeySalt curKeySalt = beginKeySalt;
		// Each step compares two consecutive passwords. Only a key salt whose password matches
		// password and whose successor matches nextPassword counts as a match.
		for (int i = beginIndex; i <= endIndex; i++) {
			final String firstPassword = generateNextPassword(curKeySalt,
					getPwdSize());
			if (comparePassword(firstPassword, password)) {
				final KeySalt nextKeySalt = curKeySalt.nextKeySalt();
				final String secondPassword = generateNextPassword(nextKeySalt,
						getPwdSize());
				if (comparePassword(secondPassword, nextPassword)) { // Sync Success
					LoggerUtil.debuglog("synchronize card is OK.");
					// Stores the key salt two steps past the matched one and a counter one past
					// the second key salt's. The next expected password therefore follows
					// nextPassword, and failure counts and the previous slot are cleared.
					final String dbKeySalt = encryptAndBase64(nextKeySalt.nextKeySalt()
							.getBytes(), sk);

					final int dbCount = nextKeySalt.getCounter() + 1;

					cdi.setTotalFailedTimes(0);
					cdi.setDayFailedTimes(0);
					cdi.setFaildTime(0L);
					cdi.setPrevCounter(0);
					cdi.setPrevOtpPwd(" ");
					cdi.setCounter(dbCount);
					cdi.setOtpPwd(dbKeySalt);
					return true;
				}
			}

			// Advances one step per index so that the key salt stays aligned with i.
			curKeySalt = curKeySalt.nextKeySalt();
		}

		// No pair in the window matched; cdi is left unchanged.
		return false;
	}

	/**
	 * 示例
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 * @param password
	 *            String
	 * @param nextPassword
	 *            String
	 * @return boolean
	 */
	public boolean manualSynchronize(final CardDetailInfo cdi, final String password,
			final String nextPassword) {
		// The base never synchronises.
		return false;
	}

	/**
	 * Reverses encryptAndBase64; stored seeds and key salts in CardDetailInfo use this encoding.
	 */
	public byte[] base64DecodeAndDecrypt(final String base64EncData, final SymKey sk)
			throws IOException, CryptoException {
		final byte[] encryptData = Base64.decode(base64EncData);
		return sk.decrypt(encryptData);
	}

	public String encryptAndBase64(final byte[] data, final SymKey sk)
			throws IOException, CryptoException {
		final byte[] encryptData = sk.encrypt(data);
		return Base64.encode(encryptData);
	}

	/**
	 * Either value null gives false, even when both are null.
	 */
	protected boolean comparePassword(final String password1, final String password2) {
		if ((password1 == null) || (password2 == null))
			return false;

		return password1.equals(password2);
	}

	protected boolean verifyPasswordForMatrixCardImp(final CardDetailInfo cdi,
			String[] password) throws Exception {
		// Confirms that the challenge parses before the password is touched; a parse exception is
		// turned into IllegalCardDataException.
		final String challenge = cdi.getChallengStr();
		boolean verifyResult = true;

		final ChallengeGenerator cg = new ChallengeGenerator();
		int[][] chs = null;
		try {
			chs = cg.parseExtChallengeString(challenge, cdi.getRowTitle(),
					cdi.getColTitle());
		} catch (final Exception e) {
			chs = null;
		}
		// 判断挑战串是否合法
		if (null == chs || chs.length == 0)
			throw new IllegalCardDataException("invalid challenge number");

		final int rows = cdi.getPwdRowCount();
		final int cols = cdi.getPwdColCount();
		// 通用处理新加方式
		if (password.length > 0 && chs.length != password.length) {
			String tmpPassword = password[0];
			if (tmpPassword == null || tmpPassword.trim().length() == 0)
				throw new IllegalCardDataException("");
			tmpPassword = tmpPassword.trim();

			final int wholeSize = tmpPassword.length();
			final int passCount = chs.length;
			if (wholeSize % passCount != 0) {
				throw new IllegalCardDataException("");
			}

			final int onePassSize = wholeSize / passCount;
			final String[] tmpPasses = new String[passCount];
			int pos = 0;
			for (int i = 0; i < tmpPasses.length; i++) {
				tmpPasses[i] = tmpPassword.substring(pos, pos + onePassSize);
				pos += onePassSize;
			}
			password = tmpPasses;
		}

		if (rows < 1)
			throw new IllegalCardDataException("row's number less than 1");

		if (cols < 1)
			throw new IllegalCardDataException("col's number lesss than 1");

		if (challenge == null)
			throw new IllegalCardDataException("challenge is null");

		if (password == null || password.length == 0)
			throw new IllegalCardDataException("password to verify is null");

		final long currentTimeMillis = System.currentTimeMillis();
		// 挑战串过期
		if ((cdi.getChallengeValidity() != 0L)
				&& (cdi.getChallengeValidity() < currentTimeMillis)) {
			throw new IllegalCardDataException("challenge is expired");
		}

		// 加密密钥从后台获取
		final SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		final String sSeed = cdi.getSeed();
		final byte[] bsSeed = base64DecodeAndDecrypt(sSeed, sk);
		final Seed seed = new Seed(bsSeed);
		final String[] truePassword = generatePassword(seed);

		for (int i = 0; i < chs.length; i++) {
			if ((chs[i] == null) || (chs[i].length != 2))
				throw new IllegalCardDataException("challenge's number is'nt 2");
			// Each challenge pair is [column, row], both counted from 1.
			final int icol = chs[i][0];
			final int irow = chs[i][1];

			if (irow < 1 || irow > rows)
				throw new IllegalCardDataException(
						"row number in challenge is invalid (row:" + irow + ")");

			if (icol < 1 || icol > cols)
				throw new IllegalCardDataException(
						"col number in challenge is invalid (col:" + icol + ")");

			// Row-major index. Example: 8 columns, row 2, column 3 gives 1*8 + 2 = 10.
			final int passIndex = ((irow - 1) * cols) + (icol - 1);

			final String p = truePassword[passIndex];
			final String inputP = password[i];
			LoggerUtil
					.debuglog("comparing input password with password index " + passIndex);
			// The first mismatching cell ends the loop with false; cells not yet checked are
			// ignored.
			if (inputP == null || !comparePassword(inputP, p)) {
				verifyResult = false;
				break;
			}
		}
		return verifyResult;
	}

	protected boolean verifyPasswordEventImp(final CardDetailInfo cdi,
			final String[] password) throws Exception, CryptoException {

		// Only password[0] is used; any further entries are ignored.
		if (password == null || password.length < 1 || password[0] == null)
			throw new Exception("invalid password");

		final String inputPass = password[0];
		final SymKey sk = KeyManager.getSymKey(cdi.getKeyid());
		String sKeySalt = cdi.getOtpPwd();
		// With no stored key salt, one is derived from the seed and encrypted. It is not written
		// back unless a check below succeeds.
		if (null == sKeySalt || sKeySalt.trim().length() == 0) {
			final Seed sd = new Seed(base64DecodeAndDecrypt(cdi.getSeed(), sk));
			sKeySalt = encryptAndBase64(sd.getKeySalt().getBytes(), sk);
		}
		final byte[] bsKeySalt = base64DecodeAndDecrypt(sKeySalt, sk);
		// Counters below 1 are treated as 1.
		final int counter = (cdi.getCounter() > 1) ? cdi.getCounter() : 1;
		final KeySalt keySalt = new KeySalt(bsKeySalt, counter);
		final String curPass = generateNextPassword(keySalt, getPwdSize());
		LoggerUtil.debuglog("comparing current password with input password, counter is "
				+ counter);
		// A match at the current counter advances by exactly one and clears the previous slot.
		boolean verifyResult = comparePassword(curPass, inputPass);
		if (verifyResult) {
			// 根据密码验证成功情况修改数卡库
			passIsOKCommonHandel(cdi);
			cdi.setPrevCounter(0);
			cdi.setPrevOtpPwd(" ");
			// Current Counter + 1 存入数据库
			final KeySalt nextKeySalt = keySalt.nextKeySalt();
			// counter+1存入数据库
			cdi.setOtpPwd(encryptAndBase64(nextKeySalt.getBytes(), sk));
			cdi.setCounter(counter + 1);
			return true;
		}
		KeySalt prevKeySalt = null;
		int prevCount = 0;
		final String strPrevKeySalt = cdi.getPrevOtpPwd();
		// The previous slot holds the key salt and counter of an earlier position. A match there
		// resumes from that position and discards the current one.
		if (strPrevKeySalt != null && strPrevKeySalt.trim().length() > 0) {
			final byte[] bsPrevKeySalt = base64DecodeAndDecrypt(strPrevKeySalt, sk);

			prevCount = (cdi.getPrevCounter() > 0) ? cdi.getPrevCounter() : 1;
			prevKeySalt = new KeySalt(bsPrevKeySalt, prevCount);
			final String prevPassword = generateNextPassword(prevKeySalt,
					getPwdSize());
			if (comparePassword(prevPassword, inputPass)) {
				// 根据密码验证成功情况修改数卡库
				passIsOKCommonHandel(cdi);
				cdi.setPrevCounter(0);
				cdi.setPrevOtpPwd(" ");
				// Current Counter + 1 存入数据库
				final KeySalt nextKeySalt = prevKeySalt.nextKeySalt();
				// counter+1存入数据库
				cdi.setOtpPwd(encryptAndBase64(nextKeySalt.getBytes(), sk));
				cdi.setCounter(prevCount + 1);

				return true;
			}
		}
		LoggerUtil.debuglog("auto sync card ...");
		// Looks ahead up to autoWinLen positions. Example: counter 10 with window 5 tries 11..15;
		// on a grid of n passwords the end is capped at n when n > 1.
		if (getAutoWinLen() > 0) {
			// 给出自动窗口密码
			KeySalt beginKeySalt = keySalt.nextKeySalt();
			int beginCount = counter + 1;
			int endCount = counter + getAutoWinLen();
			final int passwordCount = getPwdRowCount() * getPwdColCount();
			if (passwordCount > 1 && endCount > passwordCount)
				endCount = passwordCount;

			// With a previous slot, the scan starts just after it but still ends at counter +
			// autoWinLen. So prevCount 3 with counter 10 scans 4..15.
			if (null != strPrevKeySalt && strPrevKeySalt.trim().length() > 0) {
				beginCount = prevCount + 1;
				beginKeySalt = prevKeySalt.nextKeySalt();
			}
			for (int i = beginCount; i <= endCount; i++) {
				final String rejectPass = generateNextPassword(beginKeySalt,
						getPwdSize());
				if (comparePassword(inputPass, rejectPass)) {
					LoggerUtil.debuglog("auto reject is OK ");
					LoggerUtil.debuglog("current index:" + counter);
					LoggerUtil.debuglog("Ok pass is :" + i);

					passIsOKCommonHandel(cdi);
					// A match ahead of counter keeps counter+1 as the previous slot and jumps to
					// i+1. Example: match at 13 stores previous 11 and counter 14.
					if (i > counter) {
						cdi.setPrevCounter(counter + 1);
						cdi.setPrevOtpPwd(encryptAndBase64(keySalt.nextKeySalt()
								.getBytes(), sk));
						cdi.setCounter(i + 1);
						cdi.setOtpPwd(encryptAndBase64(beginKeySalt.nextKeySalt()
								.getBytes(), sk));
					} else if (i == counter) {
						cdi.setPrevCounter(0);
						cdi.setPrevOtpPwd(" ");
						cdi.setCounter(i + 1);
						cdi.setOtpPwd(encryptAndBase64(beginKeySalt.nextKeySalt()
								.getBytes(), sk));

						LoggerUtil.debuglog("prev:" + (counter + 1) + "  cur:"
								+ (i + 1));
					} else {
						cdi.setPrevCounter(i + 1);
						cdi.setPrevOtpPwd(encryptAndBase64(beginKeySalt.nextKeySalt()
								.getBytes(), sk));
						cdi.setCounter(counter + 1);
						cdi.setOtpPwd(encryptAndBase64(keySalt.nextKeySalt()
								.getBytes(), sk));
					}
					return true;
				}
				beginKeySalt = beginKeySalt.nextKeySalt();
			}
		}
		LoggerUtil.debuglog("auto sync card is end");
		// Only reached when every stage fails; failure counters are updated and no counter moves.
		passIsFailedCommonHandel(cdi);
		return false;
	}

	/**
	 * 根据挑战串生成文字串(示例)
	 * 
	 * @return String
	 */
	public String generateRowTitle() {
		// The base card has no row titles.
		return " ";
	}

	protected String generateRowTitleImp() {
		final String rowTitleScope = getRowScope();
		if (null == rowTitleScope || rowTitleScope.trim().length() == 0)
			return "";
		final TitleGenerator tg = new TitleGenerator();
		// The scope is comma-separated; with rowSort the elements are sorted before pwdRowCount
		// titles are generated.
		String[] arrRowTitleScope = rowTitleScope.split(",");
		if (isRowSort())
			arrRowTitleScope = tg.sortTitleElement(arrRowTitleScope);

		return tg.genTitle(getPwdRowCount(), arrRowTitleScope, isRowSort());
	}

	/**
	 * (示例)
	 * 
	 * @return String
	 */
	public String generateColTitle() {
		// The base card has no column titles.
		return " ";
	}

	protected String generateColTitleImp() {
		final String colTitleScope = getColScope();
		if (null == colTitleScope || colTitleScope.trim().length() == 0)
			return "";
		final TitleGenerator tg = new TitleGenerator();
		// Same as the row version, using colScope, colSort and pwdColCount.
		String[] arrColTitleScope = colTitleScope.split(",");
		if (isColSort())
			arrColTitleScope = tg.sortTitleElement(arrColTitleScope);

		return tg.genTitle(getPwdColCount(), arrColTitleScope, isColSort());

	}

	/**
	 * 通用处理密码认证成功
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 */
	protected void passIsOKCommonHandel(final CardDetailInfo cdi) {
		// Success clears all failure counters and the last failure time. It adds one use and sets
		// the first-use time only once.
		cdi.setTotalFailedTimes(0);
		cdi.setDayFailedTimes(0);
		cdi.setFaildTime(0L);
		// 利用次数 + 1
		cdi.setUsedCount(cdi.getUsedCount() + 1);
		// 记录媒介的首次使用时间
		final long currentTime = System.currentTimeMillis();
		if (cdi.getFirstUseTime() == 0L)
			cdi.setFirstUseTime(currentTime);
		// 记录媒介最近一次使用时间
		cdi.setLastUseTime(currentTime);
	}

	/**
	 * 通用处理密码认证失败
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 */
	protected void passIsFailedCommonHandel(final CardDetailInfo cdi) {
		cdi.setTotalFailedTimes(cdi.getTotalFailedTimes() + 1);
		final long currentTime = System.currentTimeMillis();
		final long prevFalieTime = cdi.getFaildTime();
		// A first failure, or the first on a new day, restarts the day count at 1. Otherwise it
		// increments: two failures today then one more gives 3, while a failure yesterday then one
		// today gives 1.
		if (prevFalieTime == 0L)
			cdi.setDayFailedTimes(1);
		else {
			if (IsInSameDay(prevFalieTime, currentTime))
				cdi.setDayFailedTimes(cdi.getDayFailedTimes() + 1);
			else
				cdi.setDayFailedTimes(1);
		}
		// 记录媒介的首次使用时间
		if (cdi.getFirstUseTime() == 0L)
			cdi.setFirstUseTime(currentTime);
		// 记录媒介的失败时间
		cdi.setFaildTime(currentTime);

		// 记录媒介最近一次使用时间
		cdi.setLastUseTime(currentTime);
	}

	/**
	 * time1 与time2是否在同一天
	 * 
	 * @param time1
	 *            long
	 * @param time2
	 *            long
	 * @return boolean
	 */
	private boolean IsInSameDay(final long time1, final long time2) {
		Date dt1, dt2;
		dt1 = new Date(time1);
		dt2 = new Date(time2);
		// Compares day, month and year in the default time zone; time of day is ignored.
		if ((dt1.getDate() == dt2.getDate()) && (dt1.getMonth() == dt2.getMonth())
				&& (dt1.getYear() == dt2.getYear()))
			return true;
		else
			return false;

	}

	/**
	 * 
	 * @param radix1
	 *            int
	 * @param num
	 *            int
	 * @param radix2
	 *            int
	 * @return int
	 */
	private static int radixTran(final int radix1, final int num, final int radix2) {
		final double dt1 = num * Math.log(radix1) / Math.log(radix2);
		return (int) (dt1 + 1);
	}

	/**
	 * 根据传入的cdi转换为某种打印格式的字符串
	 * 
	 * @param cdi
	 *            CardInfo
	 * @return String
	 */
	public String toPrintFormat(final CardInfo cdi) {
		// The base has no print format.
		return " ";
	}

	public boolean isAutoActive() {
		return autoActive;
	}

	public void setAutoActive(final boolean autoActive) {
		this.autoActive = autoActive;
	}

	/**
	 * 激活媒介
	 * 
	 * @param cdi
	 *            CardDetailInfo
	 * @param isForceActive
	 *            boolean
	 */
	public void activeCard(final CardDetailInfo cdi, final boolean isForceActive) {
		// 如果为非自动激活,且未强制激活，返回
		if (!isAutoActive() && !isForceActive)
			return;
		// 队已经在有效期内的媒介做处理
		if (cdi == null
				|| (cdi.getNotBefore() > 0L || cdi.getUsedCount() > 0 || cdi
						.getUseLimit() > 0))
			return;
		// Activation only applies to a card with no start time, no uses and no use limit, so
		// repeating the call does nothing.
		cdi.setCardStatus(1);

		// 有效期
		final long currentTime = System.currentTimeMillis();
		cdi.setNotBefore(currentTime);
		// The 1000L makes the product a long; 30 days gives 30*86,400,000 = 2,592,000,000 ms after
		// now.
		cdi.setNotAfter(currentTime + getValidLength() * 1000L * 60 * 60 * 24);
		// 已使用次数
		cdi.setUsedCount(0);
		// 次数限制
		cdi.setUseLimit(getMaxUseNum());
		LoggerUtil.debuglog("active card, max use number is "
				+ getMaxUseNum());
	}

	public void activeCard(final CardDetailInfo cdi) {
		LoggerUtil.debuglog(" isAutoActive() :" + isAutoActive());

		// Unlike the two-argument form, this form cannot force activation when auto-activation is
		// off.
		if (!isAutoActive())
			return;
		// 队已经在有效期内的媒介做处理
		if (cdi == null
				|| (cdi.getNotBefore() > 0L || cdi.getUsedCount() > 0 || cdi
						.getUseLimit() > 0))
			return;
		cdi.setCardStatus(1);

		// 有效期
		final long currentTime = System.currentTimeMillis();
		cdi.setNotBefore(currentTime);
		// Same validity computation as the forcing overload.
		cdi.setNotAfter(currentTime + getValidLength() * 1000L * 60 * 60 * 24);
		// 已使用次数
		cdi.setUsedCount(0);
		// 次数限制
		cdi.setUseLimit(getMaxUseNum());
		LoggerUtil.debuglog("active card, max use number is "
				+ getMaxUseNum());
	}

	/**
	 * Prints, pair by pair, the digits of two base-26 conversions of one fixed number. The loop is
	 * bounded by the second result's length.
	 */
	public static void main(final String[] args) {
		new CardType();
		final BigInteger bi = new BigInteger("99999999999999999999999");
		final int[] x = BigIntegerUtil.translateRadix(bi, 26);
		final int[] xx = BigIntegerUtil.translateRadixExt(bi, 26);

		for (int i = 0; i < xx.length; i++)
			System.out.println("x=" + x[i] + " xx=" + xx[i]);
	}
}
