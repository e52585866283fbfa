/*
 * Walks a window of candidate time factors around the current minute to produce one-time
 * passwords, for checking or resynchronizing a card. A factory method sets the current minute, the
 * seed and the card records, then calls initVerify or initSync. That call picks the algorithm
 * provider and fills relateValue, the list of offsets from tfBase. Each getPassword call advances
 * relateValueIndex to the next offset. It returns a password, or USED_PASSWORD_STRING when that
 * minute is at or before the card's last recorded use. After a match, calcAdjustValue turns the
 * current offset into the drift to store.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.algorithm.InfosecAlgorithmInterface;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.StringUtil;

import java.util.ArrayList;

public class AlgorithmToken {
	CardDetailInfo cdi;
	CardTypeInfo ct;
	byte[] seed;

	/**
	 * Thirty days in milliseconds. The 30L keeps the product in long arithmetic, because
	 * 2,592,000,000 exceeds the int range.
	 */
	final static public long MONTHTIME_INMILLSECONDS = 30L * 24 * 3600 * 1000;

	final static public int returnDigits = 6;

	/**
	 * The bytes '-', '-', CR, LF. This marker cannot equal a string of digits, so callers compare
	 * against it to spot a skipped time factor.
	 */
	final static public String USED_PASSWORD_STRING = new String(new byte[] {
			'-', '-', 0xD, 0xA });

	// 60000
	final static public long TIME_FACTOR_STEPSIZE = 1000 * 60;

	/**
	 * Time factors count whole minutes since the epoch; the factory methods overwrite this default
	 * with the caller's time.
	 */
	long tfNow = System.currentTimeMillis() / TIME_FACTOR_STEPSIZE;

	// 基准时间
	long tfBase = 0;

	// 当前执行的时间因子
	long tfCurrent = 0;

	// 模式
	int model = 0;
	// 认证模式
	static int MODEL_VERIFY = 1;
	// 同步模式
	static int MODEL_SYNC = 2;

	// 已经使用过的时间因子
	UsedTimeFactors usedTimeFactors = null;

	// 格式化数据为投影相对时间
	int[] relateValue = new int[0];
	// 当前调节值下标
	int relateValueIndex = -1;

	InfosecAlgorithmInterface ai;

	/**
	 * Months of inactivity that widen the verify window by one minute on each side; zero or less
	 * turns the widening off.
	 */
	public int getMonthsNumberForExtendOneMinite() {
		return ct.getTimeWinLen();
	}

	public void initVerify() {
		model = MODEL_VERIFY;
		ai = ct.getAlgObject();

		int adjustValue = cdi.getCounter();

		// The card's counter holds its stored drift in minutes, so verification centers on the
		// card's own clock.
		tfBase = tfNow + adjustValue;
		usedTimeFactors = new UsedTimeFactors(cdi.getPerviousChalleng(),
				ct.getManualWinLen(), tfBase);

		int authWinLen = ct.getAutoWinLen();
		long lastUsedTime = cdi.getLastUseTime();
		// A card that was never used falls back to its generation time when measuring inactivity.
		if (lastUsedTime <= 0) {
			lastUsedTime = cdi.getGenerateTime();
		}
		long intervalTime = System.currentTimeMillis() - lastUsedTime;
		int minites = 0;

		long timesForExtendsOneMinite = MONTHTIME_INMILLSECONDS
				* getMonthsNumberForExtendOneMinite();

		// Example: with a 3-month setting, 7 months of inactivity gives 210 days / 90 days = 2,
		// which widens the window by two minutes each side.
		if (getMonthsNumberForExtendOneMinite() > 0
				&& intervalTime >= timesForExtendsOneMinite) {
			LoggerUtil.debuglog("intervalTime size:" + intervalTime);
			LoggerUtil.debuglog("timesForExtendsOneMinite. size:"
					+ timesForExtendsOneMinite);

			minites = (int) (intervalTime / timesForExtendsOneMinite);
			authWinLen += minites;

			LoggerUtil.debuglog("Enlarge authWinLen. size:" + minites);
		}

		// 进行调节值的输出
		relateValue = new int[authWinLen * 2 + 1];
		int pos = 0;
		// Offsets run 0, -1, 1, -2, 2, ..., so the nearest minutes are tried first. For example
		// authWinLen 2 gives 0, -1, 1, -2, 2.
		relateValue[pos++] = 0;
		for (int i = 1; i <= authWinLen; i++) {
			relateValue[pos++] = -i;
			relateValue[pos++] = i;
		}
	}

	public void initSync() {
		model = MODEL_SYNC;
		ai = ct.getAlgObject();

		// Sync ignores the stored drift and scans around the real current minute, so
		// calcAdjustValue then returns the found offset itself.
		tfBase = tfNow;
		usedTimeFactors = new UsedTimeFactors(cdi.getPerviousChalleng(),
				ct.getManualWinLen(), tfNow + cdi.getCounter());
		// 进行调节值的输出
		int manuWinLen = ct.getManualWinLen();
		relateValue = new int[manuWinLen * 2 + 1];
		int pos = 0;
		// Offsets are ascending, so successive getPassword calls give consecutive minutes, which
		// getTowNoUsedPassword pairs up. For example a manual length of 2 gives -2 to 2.
		for (int i = -manuWinLen; i <= manuWinLen; i++) {
			relateValue[pos++] = i;
		}
	}

	/**
	 * Returns the factor at the offset last consumed by getPassword. In both modes it must follow
	 * at least one such call, because the index starts at -1.
	 */
	public long getCurrentTf() {
		if (model == MODEL_VERIFY) {
			return tfBase + relateValue[relateValueIndex];
		} else if (model == MODEL_SYNC) {
			if (relateValueIndex < relateValue.length) {
				return tfBase + relateValue[relateValueIndex];
			} else {
				return 0;
			}
		}
		return 0;
	}

	public boolean hasNextPassword() {
		if (relateValueIndex >= (relateValue.length - 1)) {
			return false;
		} else {
			return true;
		}
	}

	public String getPassword() throws Exception {
		if (relateValueIndex >= (relateValue.length - 1)) {
			throw new Exception("no available password");
		}

		// The pre-increment makes the first call read index 0. The index then stays on the
		// returned offset for getCurrentTf and calcAdjustValue.
		int adjustValue = relateValue[++relateValueIndex];
		long time = tfBase + adjustValue;
		LoggerUtil.debuglog(" time for genPass is " + time + " [ baseTime:"
				+ tfBase + " ajuestValue:" + adjustValue + " relateValue:"
				+ relateValueIndex + "]");
		// Any minute at or before the latest recorded use counts as used, so neither a replayed
		// password nor an older one is offered.
		if (usedTimeFactors.contains((time))) {
			// 本次密码已经使用
			LoggerUtil.debuglog("time[" + time + "] is used");
			return USED_PASSWORD_STRING;
		} else {
			String password = generateTOTP(this.seed, time, returnDigits);
			LoggerUtil.debuglog("time:" + time);
			return password;
		}
	}

	public String getPassword(String challenge) throws Exception {
		if (relateValueIndex >= (relateValue.length - 1)) {
			throw new Exception("no available password");
		}

		// Steps through offsets exactly like getPassword(), but the challenge is mixed into each
		// password.
		int adjustValue = relateValue[++relateValueIndex];
		long time = tfBase + adjustValue;
		LoggerUtil.debuglog(" time for genPass is " + time + " [ baseTime:"
				+ tfBase + " ajuestValue:" + adjustValue + " relateValue:"
				+ relateValueIndex + "]");
		if (usedTimeFactors.contains((time))) {
			// 本次密码已经使用
			LoggerUtil.debuglog("time[" + time + "] is used");
			return USED_PASSWORD_STRING;
		} else {
			String password = genORCAPassword(this.seed, challenge, time,
					returnDigits);
			LoggerUtil.debuglog("time:" + time + " challenge:" + challenge);

			return password;
		}
	}

	public String getReusingPassword() throws Exception {
		// reusingPassCount itself serves as the time factor, and zero means no reusable password
		// is set.
		if (cdi.getReusingPassCount() == 0) {
			return USED_PASSWORD_STRING;
		} else {
			return generateTOTP(this.seed, cdi.getReusingPassCount(),
					returnDigits);
		}
	}

	public String getReusingPassword(String challenge) throws Exception {
		if (cdi.getReusingPassCount() == 0) {
			return USED_PASSWORD_STRING;
		} else {
			return genORCAPassword(this.seed, challenge,
					cdi.getReusingPassCount(), returnDigits);
		}
	}

	public String getUsedPassword() throws Exception {
		if (relateValueIndex >= (relateValue.length - 1)) {
			throw new Exception("no available password");
		}
		int adjustValue = relateValue[++relateValueIndex];
		long time = tfBase + adjustValue;
		LoggerUtil.debuglog(" time for genPass is " + time + " [ baseTime:"
				+ tfBase + " ajuestValue:" + adjustValue + " relateValue:"
				+ relateValueIndex + "]");
		// The inverse of getPassword: only minutes already consumed produce a password, and every
		// other minute yields the marker.
		if (usedTimeFactors.contains((time))) {
			// 本次密码已经使用
			LoggerUtil.debuglog(" time is used");
			LoggerUtil.debuglog("time:" + time);
			String password = generateTOTP(this.seed, time, returnDigits);
			return password;
		} else {
			return USED_PASSWORD_STRING;
		}
	}

	/**
	 * Second password of the last pair returned. It becomes the first password of the next pair,
	 * so successive calls slide forward by one minute.
	 */
	public String nextPassword = null;

	public String[] getTowNoUsedPassword() throws Exception {
		String firstPass = null;
		String secondPassword = null;
		// Loops until two adjacent unused passwords are found or the window runs out. A used first
		// candidate is dropped. A used second candidate resets both, and because the index has
		// already moved past it, the search resumes after it.
		while ((firstPass == null) || (secondPassword == null)) {
			// 获取第一个数据
			if ((nextPassword != null)
					&& !nextPassword.equals(USED_PASSWORD_STRING)) {
				firstPass = nextPassword;
				nextPassword = null;
			} else {
				nextPassword = null;
				if (hasNextPassword()) {
					firstPass = getPassword();
					if ((firstPass != null)
							&& firstPass.equals(USED_PASSWORD_STRING)) {
						// 获得密码失败,进行下一个信息尝试
						firstPass = null;
						continue;
					}
				} else {
					// 获取密码失败
					break;
				}
			}

			if (firstPass == null) {
				continue;
			}

			if (hasNextPassword()) {
				secondPassword = getPassword();
				if ((secondPassword != null)
						&& secondPassword.equals(USED_PASSWORD_STRING)) {
					firstPass = null;
					secondPassword = null;
					continue;
				}
			} else {
				break;
			}
		}
		// An empty array means no pair was found. Sync example with offsets -2 to 2 and the last
		// use at offset -1: the first call returns offsets 0 and 1, the next returns 1 and 2, and
		// the third returns an empty array.
		String[] pass = new String[0];
		if ((firstPass != null) && (secondPassword != null)) {
			pass = new String[2];
			pass[0] = firstPass;
			pass[1] = secondPassword;
			nextPassword = secondPassword;
		}

		return pass;
	}

	public String[] getTowNoUsedPassword(String challenge) throws Exception {
		String firstPass = null;
		// Same pairing as the overload without a challenge, with each password derived from the
		// challenge.
		String secondPassword = null;
		while ((firstPass == null) || (secondPassword == null)) {
			// 获取第一个数据
			if ((nextPassword != null)
					&& !nextPassword.equals(USED_PASSWORD_STRING)) {
				firstPass = nextPassword;
				nextPassword = null;
			} else {
				nextPassword = null;
				if (hasNextPassword()) {
					firstPass = getPassword(challenge);
					if ((firstPass != null)
							&& firstPass.equals(USED_PASSWORD_STRING)) {
						// 获得密码失败,进行下一个信息尝试
						firstPass = null;
						continue;
					}
				} else {
					// 获取密码失败
					break;
				}
			}

			if (firstPass == null) {
				continue;
			}

			if (hasNextPassword()) {
				secondPassword = getPassword(challenge);
				if ((secondPassword != null)
						&& secondPassword.equals(USED_PASSWORD_STRING)) {
					firstPass = null;
					secondPassword = null;
					continue;
				}
			} else {
				break;
			}
		}
		String[] pass = new String[0];
		if ((firstPass != null) && (secondPassword != null)) {
			pass = new String[2];
			pass[0] = firstPass;
			pass[1] = secondPassword;
			nextPassword = secondPassword;
		}

		return pass;
	}

	/**
	 * 计算调整值
	 * 
	 * @return
	 */
	public int calcAdjustValue() {
		// The drift to store is the matched offset plus the drift already inside tfBase. For
		// example tfBase = tfNow + 3 and a match at offset -1 give 2. At least one getPassword
		// call must come first.
		long adjuest = this.relateValue[this.relateValueIndex]
				+ (this.tfBase - this.tfNow);

		LoggerUtil
				.debuglog("relateValue[relateValueIndex] = "
						+ this.relateValue[this.relateValueIndex]
						+ " old ajuest = " + (this.tfBase - this.tfNow));
		return (int) adjuest;
	}

	public static AlgorithmToken getInstanceForVerify(long nowTime, byte[] seed,
			CardDetailInfo cdi, CardTypeInfo ct) {
		AlgorithmToken tt = new AlgorithmToken();
		// 输入参数
		tt.cdi = cdi;
		tt.ct = ct;
		// Converts milliseconds to whole minutes. initVerify reads tfNow, cdi, ct and seed, so all
		// four are set before it runs.
		tt.tfNow = nowTime / TIME_FACTOR_STEPSIZE;
		// 中间参数
		tt.seed = seed;
		tt.initVerify();

		return tt;
	}

	public static AlgorithmToken getInstanceForSync(long nowTime, byte[] seed,
			CardDetailInfo cdi, CardTypeInfo ct) {
		AlgorithmToken tt = new AlgorithmToken();
		// 输入参数
		tt.cdi = cdi;
		tt.ct = ct;
		tt.tfNow = nowTime / TIME_FACTOR_STEPSIZE;
		// 中间参数
		tt.seed = seed;
		// Same setup as getInstanceForVerify, followed by the ascending sync window.
		tt.initSync();

		return tt;
	}

	String genORCAPassword(byte[] seed, String challenge, long timeFactor,
			int returnDigits) throws Exception {
		// ai is set only by initVerify or initSync, so a token built without either one fails
		// here.
		if (ai == null) {
			throw new Exception("genORCAPassword AlgorithmInterface is null");
		}
		return ai.genChallengePassword(seed, challenge, timeFactor, returnDigits);
	}

	String generateTOTP(byte[] seed, long timeFactor, int returnDigits)
			throws Exception {
		if (ai == null) {
			throw new Exception("generateTOTP AlgorithmInterface is null");
		}
		return ai.genTimePassword(seed, timeFactor, returnDigits);
	}

	/**
	 * Separator of the used-time list read from the card's previous-challenge field.
	 */
	public static String USEDTIMEFACTOR_SEP = ";";

	/**
	 * Tracks only the largest used time factor, not a set; every factor up to it counts as used.
	 */
	public class UsedTimeFactors {
		// 使用过的时间因子
		ArrayList al = new ArrayList();
		// 密码使用时间的字符串
		String usedTimesString = "";
		// 使用的最大时间
		long usedTime = 0;

		UsedTimeFactors(String usedTimeStringP, int maualWindowLength,
				long adjustedTime) {
			if ((usedTimeStringP != null)
					&& (usedTimeStringP.trim().length() != 0)) {
				usedTimesString = usedTimeStringP;
				// 变量初始化
				
				String[] utfs = StringUtil.split(usedTimeStringP.trim(),
						USEDTIMEFACTOR_SEP);
				for (int i = utfs.length - 1; i >= 0; i--) {
					long utf = 0;
					try {
						// An unparsable entry becomes 0, which can never raise usedTime above its
						// starting value of 0. The order of entries does not matter, since only
						// the maximum is kept.
						utf = Long.parseLong(utfs[i].trim());
					} catch (Throwable e) {
					}
					this.addUsedTime(utf);
				}
			}
		}

		public void addUsedTime(long time) {
			// Only a larger time replaces the maximum, so lower or duplicate times are ignored.
			if (usedTime < time) {
				usedTime = time;
			} else {
				// add failed ,do nothing
			}
		}

		public boolean contains(long time) {
			if (usedTime >= time) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Writes out only the maximum, so a list read in with several entries is written back as a
		 * single value.
		 */
		public String getStringValue() {
			StringBuffer sb = new StringBuffer();
			sb.append(usedTime);

			return sb.toString();
		}

		@Override
		public String toString() {
			return "";
		}
	}

	public UsedTimeFactors getUsedTimeFactors() {
		return usedTimeFactors;
	}

	public void setUsedTimeFactors(UsedTimeFactors usedTimeFactors) {
		this.usedTimeFactors = usedTimeFactors;
	}
}
