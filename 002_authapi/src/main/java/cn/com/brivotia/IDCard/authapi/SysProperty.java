package cn.com.brivotia.IDCard.authapi;

/**
 * Connection settings of the API, filled by the caller and handed to
 * CardAuthManager.setAPIProperty. Times are in seconds. maxConn below 1 opens a new connection for
 * every call; getConnTimeout 0 waits for a free connection without limit; readTimeout 0 reads
 * without limit; runIntervalTime 0 never closes unused connections, otherwise every
 * runIntervalTime those unused longer than connUnUsedTimeout are closed, keeping minConn open.
 * TLS is used when trustStore is not empty; clientStore is then the client's own key store.
 */
public class SysProperty {
	private String serverIP = null;
	private int port = 0;
	private int maxConn = 0;
	private int minConn = 0;
	private int readTimeout = 0;
	private int getConnTimeout = 0;
	private int runIntervalTime = 0;
	private int connUnUsedTimeout = 0;
	/** The four store values must not be null: CardAuthManager trims them. */
	private String clientStore = "";
	private String clientStorePassWord = "";
	private String trustStore = "";
	private String trustStorePassWord = "";

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getMaxConn() {
		return maxConn;
	}

	public void setMaxConn(int maxConn) {
		this.maxConn = maxConn;
	}

	public int getMinConn() {
		return minConn;
	}

	public void setMinConn(int minConn) {
		this.minConn = minConn;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public int getGetConnTimeout() {
		return getConnTimeout;
	}

	public void setGetConnTimeout(int getConnTimeout) {
		this.getConnTimeout = getConnTimeout;
	}

	public int getRunIntervalTime() {
		return runIntervalTime;
	}

	public void setRunIntervalTime(int runIntervalTime) {
		this.runIntervalTime = runIntervalTime;
	}

	public int getConnUnUsedTimeout() {
		return connUnUsedTimeout;
	}

	public void setConnUnUsedTimeout(int connUnUsedTimeout) {
		this.connUnUsedTimeout = connUnUsedTimeout;
	}

	public String getClientStore() {
		return clientStore;
	}

	public void setClientStore(String clientStore) {
		this.clientStore = clientStore;
	}

	public String getClientStorePassWord() {
		return clientStorePassWord;
	}

	public void setClientStorePassWord(String clientStorePassWord) {
		this.clientStorePassWord = clientStorePassWord;
	}

	public String getTrustStore() {
		return trustStore;
	}

	public void setTrustStore(String trustStore) {
		this.trustStore = trustStore;
	}

	public String getTrustStorePassWord() {
		return trustStorePassWord;
	}

	public void setTrustStorePassWord(String trustStorePassWord) {
		this.trustStorePassWord = trustStorePassWord;
	}
}
