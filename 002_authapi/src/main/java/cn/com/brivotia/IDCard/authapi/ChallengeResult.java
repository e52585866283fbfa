package cn.com.brivotia.IDCard.authapi;

/**
 * 获取Challenge返回结果类
 * <p><br>
 */
public class ChallengeResult {
	/** Challenge 字符串 */
	private String challenge = "";
	/** Challenge 有效期截止时间 */
	private long expiredTime = 0;
	/** 剩余使用次数 */
	private int leftUseTimes = 0;
	/** 是否被计划撤销 */
	private boolean isPlanRevoke = false;
	/** 计划撤销时间 */
	private long planRevokeTime = 0;
	
	//Challenge每日次数限定相关项：
	/** 已获得Challenge次数 */
	int dayGetChallengeTimes;
	/** Challenge最大次数 */
	int dayGetChallengeLimit;
	/** 累计获取Challenge次数 */
	int totalGetChallengeTimes;
	/** 累计获取Challenge最大次数 */
	int totalGetChallengeLimit;
	/** Challenge 有效期截止时间 */
	long challengeExpiredTime;

	/**
	 * 获得 Challenge
	 * @return 返回 Challenge
	 */
	public String getChallenge() {
		// Defaults to the empty string, not null, until a value is set.
		return challenge;
	}

	/**
	 * 设置 Challenge
	 * @param challenge Challenge
	 */
	void setChallenge(String challenge) {
		// Setters are package-private, so only this package fills a result; callers outside can
		// only read it.
		this.challenge = challenge;
	}

	/**
	 * 获得 Challenge 有效期截止时间
	 * @return 返回 Challenge 有效期截止时间
	 */
	public long getExpiredTime() {
		// Kept apart from challengeExpiredTime; setting one never changes the other.
		return expiredTime;
	}

	/**
	 * 设置 Challenge 有效期截止时间
	 * @param expiredTime Challenge 有效期截止时间
	 */
	void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}


	/**
	 * 获得 是否被计划撤销
	 * @return 返回 是否被计划撤销
	 */
	public boolean isPlanRevoke() {
		return isPlanRevoke;
	}

	/**
	 * 设置 是否被计划撤销
	 * @param isPlanRevoke - 是否被计划撤销
	 */
	void setPlanRevoke(boolean isPlanRevoke) {
		this.isPlanRevoke = isPlanRevoke;
	}

	/**
	 * 获得 剩余使用次数
	 * @return 返回剩余使用次数
	 */
	public int getLeftUseTimes() {
		return leftUseTimes;
	}

	/**
	 * 设置 剩余使用次数
	 * @param leftUseTimes 剩余使用次数
	 */
	void setLeftUseTimes(int leftUseTimes) {
		this.leftUseTimes = leftUseTimes;
	}

	/**
	 * 获得 计划撤销时间
	 * @return 返回 计划撤销时间
	 */
	public long getPlanRevokeTime() {
		return planRevokeTime;
	}

	/**
	 * 设置 计划撤销时间
	 * @param planRevokeTime 计划撤销时间
	 */
	void setPlanRevokeTime(long planRevokeTime) {
		this.planRevokeTime = planRevokeTime;
	}

	/**
	 * @return 返回 challengeExpiredTime。
	 */
	long getChallengeExpiredTime() {
		// Package-private, unlike getExpiredTime, so callers outside this package cannot read this
		// value.
		return challengeExpiredTime;
	}

	/**
	 * 设置 challengeExpiredTime。
	 * @param challengeExpiredTime challengeExpiredTime
	 */
	void setChallengeExpiredTime(long challengeExpiredTime) {
		this.challengeExpiredTime = challengeExpiredTime;
	}

	/**
	 * 以下方法是与获取Challenge次数限定相关的方法
	 */
	int getDayGetChallengeLimit() {
		// Count and limit pairs for fetching a challenge; all stay package-private and default to
		// 0.
		return dayGetChallengeLimit;
	}
	
	void setDayGetChallengeLimit(int dayGetChallengeLimit) {
		this.dayGetChallengeLimit = dayGetChallengeLimit;
	}
	
	int getDayGetChallengeTimes() {
		return dayGetChallengeTimes;
	}
	
	void setDayGetChallengeTimes(int dayGetChallengeTimes) {
		this.dayGetChallengeTimes = dayGetChallengeTimes;
	}
	
	int getTotalGetChallengeLimit() {
		return totalGetChallengeLimit;
	}
	
	void setTotalGetChallengeLimit(int totalGetChallengeLimit) {
		this.totalGetChallengeLimit = totalGetChallengeLimit;
	}
	
	int getTotalGetChallengeTimes() {
		return totalGetChallengeTimes;
	}
	
	void setTotalGetChallengeTimes(int totalGetChallengeTimes) {
		this.totalGetChallengeTimes = totalGetChallengeTimes;
	}
}
