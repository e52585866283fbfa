package cn.com.brivotia.IDCard.common.manager;

/**
 * Cache settings read by PolicyManager once, when it is loaded. Nothing configures them, so the
 * defaults below hold: policies are read from the storager on every call, and the refresh period
 * matches PolicyManager's own default of 5 minutes.
 */
public class CacheConfig {
	private static final CacheConfig instance = new CacheConfig();

	private boolean usedCardPolicyCache = false;

	/**
	 * Minutes between cache refreshes; zero or less means the cache is never cleared.
	 */
	private int cardPolicySleepTime = 5;

	private CacheConfig() {
	}

	public static CacheConfig getInstace() {
		return instance;
	}

	public boolean getUsedCardPolicyCache() {
		return usedCardPolicyCache;
	}

	public int getCardPolicySleepTime() {
		return cardPolicySleepTime;
	}

}
