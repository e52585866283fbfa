package cn.com.brivotia.IDCard.authapi;

/**
 * 验证请求后的结果类
 * <p><br>
 */
public class AuthResult {
	/** 认证结果 */
	boolean authResult;
	/** 已经验证失败的次数 */
	int dayFailedTimes;
	/** 当日验证失败最大次数 */
	int dayFailedLimit;
	/** 累计验证失败的次数 */
	int totalFailedTimes;
	/** 累计验证失败的最大次数 */
	int totalFailedLimit;
	/**
	 * 设置 认证结果
	 * @param authResult 认证结果
	 */
	public void setAuthResult(boolean authResult) {
		// Fields are package-private, so classes in this package may read or write them directly
		// without these accessors.
		this.authResult = authResult;
	}
	/**
	 * 获得 认证结果
	 * @return 返回 认证结果
	 */
	public boolean getAuthResult() {
		return authResult;
	}
	/**
	 * 设置 已验证失败次数
	 * @param dayFailedTimes 已验证失败次数
	 */
	public void setDayFailedTimes(int dayFailedTimes) {
		this.dayFailedTimes = dayFailedTimes;
	}
	/**
	 * 获得 已验证失败次数
	 * @return 返回已验证失败次数
	 */
	public int getDayFailedTimes() {
		// All counts default to 0 until set; no setter checks that a count stays at or below its
		// limit.
		return dayFailedTimes;
	}
	/**
	 * 设置 当日验证失败最大次数
	 * @param dayFailedLimit 当日验证失败最大次数
	 */
	public void setDayFailedLimit(int dayFailedLimit) {
		this.dayFailedLimit = dayFailedLimit;
	}
	/**
	 * 获得 当日验证失败最大次数
	 * @return 返回当日验证失败最大次数
	 */
	public int getDayFailedLimit() {
		return dayFailedLimit;
	}
	/**
	 * 设置 累计验证失败的次数
	 * @param totalFailedTimes 累计验证失败的次数
	 */
	public void setTotalFailedTimes(int totalFailedTimes) {
		this.totalFailedTimes = totalFailedTimes;
	}
	/**
	 * 获得 累计验证失败的次数
	 * @return 返回累计验证失败的次数
	 */
	public int getTotalFailedTimes() {
		return totalFailedTimes;
	}
	/**
	 * 设置 累计验证失败的最大次数
	 * @param totalFailedLimit 累计验证失败的最大次数
	 */
	public void setTotalFailedLimit(int totalFailedLimit) {
		this.totalFailedLimit = totalFailedLimit;
	}
	/**
	 * 获得 累计验证失败的最大次数
	 * @return 返回累计验证失败的最大次数
	 */
	public int getTotalFailedLimit() {
		return totalFailedLimit;
	}


}
