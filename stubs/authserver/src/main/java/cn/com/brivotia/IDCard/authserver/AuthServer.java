package cn.com.brivotia.IDCard.authserver;

import cn.com.brivotia.IDCard.common.accesscontrol.LicenceStore;
import cn.com.brivotia.IDCard.common.base.ByteRequest;
import cn.com.brivotia.IDCard.common.base.ByteResponse;
import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.communication.UnProtocolCommunicator;
import cn.com.brivotia.IDCard.common.config.CommonConfig;
import cn.com.brivotia.IDCard.common.crypto.CryptoConfig;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.exceptions.NoLicencePermissionException;
import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;
import cn.com.brivotia.IDCard.common.generator.ChallengeGenerator;
import cn.com.brivotia.IDCard.common.manager.DatabaseManager;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.manager.PolicyManager;
import cn.com.brivotia.IDCard.common.resource.CardStatus;
import cn.com.brivotia.IDCard.common.resource.IDCardDefine;
import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.storager.entity.CardAlgorithm;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardServer;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;
import cn.com.brivotia.IDCard.common.util.Base64;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom.input.SAXBuilder;

/**
 * Stand-in of the authentication server, which is not in this repository: a small working
 * replacement that answers every request CardAuthManager sends, doing the work through 001_common
 * (storage, keys, card media, licence check). It listens on 127.0.0.1 only.
 * <p>
 * Settings file (a .properties file): port (0 picks a free one), commonconfig (the XML settings read
 * by CommonConfig: storage and crypto), serverid (whose symmetric keys are loaded, default 10000,
 * the generate server) and an optional licence (a file handed to LicenceStore.loadLicence before
 * anything else). Relative paths, here and in the XML, are taken from the working directory.
 * <p>
 * Replies carry errNo 0, or one of the ERR_ numbers below with the failure's message.
 */
public class AuthServer {

	public static final int ERR_PARAMETER = 1001;	// a field is missing or malformed
	public static final int ERR_NOCARD = 1002;		// no card with that serial or user
	public static final int ERR_CARDTYPE = 1003;	// the card's type is not in storage
	public static final int ERR_LICENCE = 1004;		// the licence does not cover the card's media
	public static final int ERR_OPERATE = 1005;		// the media does not allow this request
	public static final int ERR_CARDSTATUS = 1006;	// the card is not usable now
	public static final int ERR_NOFREECARD = 1007;	// no free card of that type
	public static final int ERR_REQUEST = 1008;		// unknown request type or scalar
	public static final int ERR_SERVER = 1009;		// storage, key or media failure

	private final Properties settings;
	private ServerSocket serverSocket = null;
	private DefaultStorager storager = null;
	private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
	private final Hashtable<String, AtomicLong> counters = new Hashtable<String, AtomicLong>();

	/** A refusal that the client receives as errNo and message. */
	static class Refusal extends Exception {
		final int errNo;

		Refusal(int errNo, String msg) {
			super(msg);
			this.errNo = errNo;
		}
	}

	public AuthServer(Properties settings) {
		this.settings = settings;
		String[] names = { IDCardDefine.T_GETCARD_ERR, IDCardDefine.T_GETCARD_OK, IDCardDefine.T_GETCARD_ALL,
				IDCardDefine.T_VERIFYPASSWORD_ERR, IDCardDefine.T_VERIFYPASSWORD_OK, IDCardDefine.T_VERIFYPASSWORD_ALL,
				IDCardDefine.C_AUTH_ACITVE, IDCardDefine.C_AUTH_ALL, IDCardDefine.C_MANAGE_ACITVE,
				IDCardDefine.C_MANAGE_ALL, IDCardDefine.C_RADIUS_ACITVE, IDCardDefine.C_RADIUS_ALL };
		for (int i = 0; i < names.length; i++)
			counters.put(names[i], new AtomicLong());
	}

	/**
	 * Loads the licence (if named), the storage and the keys, then listens on 127.0.0.1.
	 */
	public void start() throws Exception {
		// SecurityManager reads the licence once, when it is first used, so this comes first.
		String licence = settings.getProperty("licence", "").trim();
		if (licence.length() > 0)
			LicenceStore.loadLicence(licence);

		CommonConfig config = new CommonConfig();
		config.loadConfigFile(new SAXBuilder().build(settings.getProperty("commonconfig").trim()));
		DatabaseManager.loadStorager(config);
		storager = DefaultStorager.getDefaultInstance();

		CryptoConfig cryptoConfig = CryptoConfig.getIntance(config.getCryptoMode());
		cryptoConfig.setKeyStoreFileName(config.getKeyStore());
		cryptoConfig.setKeyStoreStorePass(config.getStorePass());
		cryptoConfig.setKeyStoreKeyPass(config.getKeyPass());
		cryptoConfig.setServerId(settings.getProperty("serverid", String.valueOf(KeyManager.GENSERVERID)).trim());
		KeyManager.setCryptoConfig(cryptoConfig);
		// A new database holds no keys yet: the generate server's are made first, its RSA key pair
		// in the key store named by the XML settings and its first symmetric key in storage.
		CardServer[] servers = storager.getCardServer();
		if (servers == null || servers.length == 0)
			KeyManager.initializeGenServer();
		KeyManager.loadServerCryptoData();

		int port = Integer.parseInt(settings.getProperty("port", "0").trim());
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::acceptLoop, "authserver-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Stops listening and closes every open connection. */
	public void stop() throws IOException {
		serverSocket.close();
		synchronized (clients) {
			for (Socket s : clients)
				s.close();
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				clients.add(s);
				counters.get(IDCardDefine.C_AUTH_ALL).incrementAndGet();
				Thread t = new Thread(() -> serve(s), "authserver-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One connection: request after request until the client closes it. */
	private void serve(Socket s) {
		counters.get(IDCardDefine.C_AUTH_ACITVE).incrementAndGet();
		UnProtocolCommunicator comm = new UnProtocolCommunicator(s, s.getInetAddress().getHostAddress(), "");
		try {
			while (true) {
				ByteResponse res;
				boolean last = false;
				try {
					res = handle((ByteRequest) comm.recv());
				} catch (ProtocolException e) {
					res = reply(ERR_REQUEST, "not accord to communication protocol");
					last = true;
				}
				comm.send(res.getBytes());
				if (last)
					break;
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			LoggerUtil.errorlog("authserver connection error", e);
		} finally {
			counters.get(IDCardDefine.C_AUTH_ACITVE).decrementAndGet();
			clients.remove(s);
			comm.close();
		}
	}

	private static ByteResponse reply(int errNo, String msg) {
		ByteResponse res = new ByteResponse();
		res.setErrNo(errNo);
		res.setErrMsg(msg == null ? "" : msg);
		return res;
	}

	/** Answers one request; failures become a reply with their number and message. */
	private ByteResponse handle(ByteRequest req) {
		String type = req.getType();
		Properties p = req.getReqData();
		boolean getCard = IDCardDefine.GETCARDINFO.equals(type);
		boolean verify = IDCardDefine.VERIFYPASSWORD.equals(type);
		if (getCard)
			counters.get(IDCardDefine.T_GETCARD_ALL).incrementAndGet();
		if (verify)
			counters.get(IDCardDefine.T_VERIFYPASSWORD_ALL).incrementAndGet();
		ByteResponse res;
		try {
			Properties out = new Properties();
			if (IDCardDefine.GETCHALLENGE.equals(type))
				getChallenge(p, out);
			else if (verify)
				verifyPassword(p, out);
			else if (IDCardDefine.SYNCHRONIZECARD.equals(type))
				synchronizeCard(p, out);
			else if (getCard)
				getCardInfo(p, out);
			else if (IDCardDefine.ACTIVECARD.equals(type))
				activeCard(p, out);
			else if (IDCardDefine.GETSMSPASSWORD.equals(type))
				getSMSPassword(p, out);
			else if (IDCardDefine.DELAYCHAVALIDITY.equals(type))
				delayChallengeValidity(p, out);
			else if (IDCardDefine.GETNEWMOBILECARD.equals(type))
				getNewCard(p, out, CardType.MOBILE);
			else if (IDCardDefine.GETNEWSMSCARD.equals(type))
				getNewCard(p, out, CardType.SMS);
			else if (IDCardDefine.GETMONINTORSCALAR.equals(type))
				getMonitorScalar(p, out);
			else
				throw new Refusal(ERR_REQUEST, "unknown request type " + type);
			res = reply(0, "OK");
			res.setData(out);
		} catch (Refusal e) {
			res = reply(e.errNo, e.getMessage());
		} catch (NoLicencePermissionException e) {
			res = reply(ERR_LICENCE, e.getMessage());
		} catch (Exception e) {
			LoggerUtil.errorlog("authserver " + type + " error", e);
			res = reply(ERR_SERVER, e.getMessage());
		}
		if (getCard)
			counters.get(res.getErrNo() == 0 ? IDCardDefine.T_GETCARD_OK : IDCardDefine.T_GETCARD_ERR).incrementAndGet();
		if (verify)
			counters.get(res.getErrNo() == 0 && "TRUE".equals(res.getData().getProperty(IDCardDefine.RESULT))
					? IDCardDefine.T_VERIFYPASSWORD_OK : IDCardDefine.T_VERIFYPASSWORD_ERR).incrementAndGet();
		return res;
	}

	/** The card named by CARDSN, or by USERID and APPID (the group). */
	private CardDetailInfo findCard(Properties p, boolean isRevokePlan) throws Exception {
		String userID = p.getProperty(IDCardDefine.USERID);
		CardDetailInfo cdi;
		String name;
		try {
			if (userID != null) {
				int group = Integer.parseInt(p.getProperty(IDCardDefine.GROUPID, "").trim());
				name = "of user " + userID + " in group " + group;
				cdi = storager.getCardDetailInfo(userID, group, isRevokePlan);
			} else {
				String sn = p.getProperty(IDCardDefine.CARDSN, "").trim();
				if (sn.length() == 0)
					throw new Refusal(ERR_PARAMETER, "card serial is empty");
				name = sn;
				cdi = storager.getCardDetailInfo(new BigInteger(sn), isRevokePlan);
			}
		} catch (NumberFormatException e) {
			throw new Refusal(ERR_PARAMETER, "invalid card serial or group: " + e.getMessage());
		}
		if (cdi == null)
			throw new Refusal(ERR_NOCARD, "card " + name + " not found");
		return cdi;
	}

	private CardTypeInfo findCardType(int cardType) throws Exception {
		CardTypeInfo cti = storager.getCardTypeInfo(cardType);
		if (cti == null)
			throw new Refusal(ERR_CARDTYPE, "card type " + cardType + " not found");
		return cti;
	}

	/**
	 * The card's media, built from its type (with the type's algorithm class and the POLICYID
	 * policy) through the licence check, allowed to do op, with the card usable.
	 */
	private CardType media(CardDetailInfo cdi, String op, Properties p) throws Exception {
		CardTypeInfo cti = findCardType(cdi.getCardType());
		if (cti.getAlgID() > 0) {
			CardAlgorithm alg = storager.getCardAlgorithm(cti.getAlgID());
			if (alg != null) {
				alg.loadClass();
				cti.setAlgClass(alg.getAlgClass());
			}
		}
		String policyID = p.getProperty(IDCardDefine.POLICYID);
		if (policyID != null) {
			PolicyInfo pi = PolicyManager.getPolicyInfo(Integer.parseInt(policyID.trim()));
			if (pi == null)
				throw new Refusal(ERR_PARAMETER, "policy " + policyID + " not found");
			cti.setPolicyInfo(pi);
		}
		CardType ct = CardType.getInstance(cti);
		if (ct == null || !ct.checkOPerate(op))
			throw new Refusal(ERR_OPERATE, op + " is not allowed for media " + cti.getTypeMode());

		// A new card of a media that activates itself is activated on first use.
		if (cdi.getCardStatus() == CardStatus.NOTUSE && ct.isAutoActive()) {
			cdi.setNotBefore(System.currentTimeMillis());
			storager.activeCard(cdi);
		}
		int status = cdi.getCardStatus();
		if (status != CardStatus.NORMAL)
			throw new Refusal(ERR_CARDSTATUS, "card " + cdi.getCardSN() + " is "
					+ (status == CardStatus.NOTUSE ? "not active" : status == CardStatus.REVOKE ? "revoked" : "locked"));
		if (cdi.getUseLimit() > 0 && cdi.getUsedCount() >= cdi.getUseLimit())
			throw new Refusal(ERR_CARDSTATUS, "card " + cdi.getCardSN() + " is used up");
		if (ct.getValidLength() > 0 && cdi.getNotAfter() > 0 && cdi.getNotAfter() < System.currentTimeMillis())
			throw new Refusal(ERR_CARDSTATUS, "card " + cdi.getCardSN() + " is expired");
		if (ct.getVerifyFailedMaxNum() > 0 && cdi.getTotalFailedTimes() >= ct.getVerifyFailedMaxNum())
			throw new Refusal(ERR_CARDSTATUS, "card " + cdi.getCardSN() + " failed too often");
		return ct;
	}

	private void getChallenge(Properties p, Properties out) throws Exception {
		CardDetailInfo cdi = findCard(p, true);
		CardType ct = media(cdi, IDCardDefine.GETCHALLENGE, p);
		String challenge = new ChallengeGenerator().genExtChallenge(cdi.getRowTitle().split(","),
				cdi.getColTitle().split(","), ct.getChallengeNum());
		long now = System.currentTimeMillis();
		cdi.setChallengStr(challenge);
		cdi.setChallengeValidity(ct.isUseChallengeValidity() ? now + ct.getChallengeValidity() * 60000L : 0L);
		cdi.setDayGetChallengeTimes(cdi.getDayGetChallengeTimes() + 1);
		cdi.setTotalGetChallengeTimes(cdi.getTotalGetChallengeTimes() + 1);
		cdi.setGetChallengeTime(now);
		storager.updateCardDetailInfo(cdi);
		out.setProperty(IDCardDefine.CHALLENGE, challenge);
		if ("TRUE".equalsIgnoreCase(p.getProperty(IDCardDefine.EXTVALUE))) {
			out.setProperty(IDCardDefine.NOTAFTER, String.valueOf(cdi.getNotAfter()));
			out.setProperty(IDCardDefine.LEAVETIMES, String.valueOf(leaveTimes(cdi)));
			out.setProperty(IDCardDefine.PLANREVOKE, String.valueOf(cdi.isPlanRevoked()));
			out.setProperty(IDCardDefine.PLANREVOKETIME, String.valueOf(cdi.getPlanRevokeTime()));
		}
	}

	private void verifyPassword(Properties p, Properties out) throws Exception {
		CardDetailInfo cdi = findCard(p, false);
		CardType ct = media(cdi, IDCardDefine.VERIFYPASSWORD, p);
		int code = ct.validateCard(cdi);
		if (code != 0)
			throw new Refusal(ERR_CARDSTATUS, "card " + cdi.getCardSN() + " can't be verified now (code " + code + ")");
		String[] password = { p.getProperty(IDCardDefine.PASSWORD, "") };
		String challenge = p.getProperty(IDCardDefine.CHALLENGE, "");
		boolean ok = challenge.length() > 0 ? ct.verifyPassword(cdi, challenge, password)
				: ct.verifyPassword(cdi, password);
		storager.updateCardDetailInfo(cdi);
		out.setProperty(IDCardDefine.RESULT, ok ? "TRUE" : "FALSE");
	}

	private void synchronizeCard(Properties p, Properties out) throws Exception {
		CardDetailInfo cdi = findCard(p, false);
		CardType ct = media(cdi, IDCardDefine.SYNCHRONIZECARD, p);
		boolean ok = ct.synchronizeCard(cdi, p.getProperty(IDCardDefine.PASSWORD, ""),
				p.getProperty(IDCardDefine.NEXTPASSWORD, ""));
		storager.updateCardDetailInfo(cdi);
		out.setProperty(IDCardDefine.RESULT, ok ? "TRUE" : "FALSE");
	}

	/** The password goes back in the reply: the stand-in has no SMS gateway to send it to PHONENUM. */
	private void getSMSPassword(Properties p, Properties out) throws Exception {
		CardDetailInfo cdi = findCard(p, false);
		CardType ct = media(cdi, IDCardDefine.GETSMSPASSWORD, p);
		String challenge = p.getProperty(IDCardDefine.CHALLENGE, "");
		if (challenge.length() > 0)
			cdi.setChallengStr(challenge);
		String password = ct.generateNextPassword(cdi);
		storager.updateCardDetailInfo(cdi);
		out.setProperty(IDCardDefine.PASSWORD, password);
	}

	/**
	 * Extends the card's open challenge by DELAY minutes, or by its type's challenge validity. Only
	 * media that issue challenges take it; false when there is no open challenge.
	 */
	private void delayChallengeValidity(Properties p, Properties out) throws Exception {
		CardDetailInfo cdi = findCard(p, false);
		CardType ct = media(cdi, IDCardDefine.GETCHALLENGE, p);
		long now = System.currentTimeMillis();
		String challenge = cdi.getChallengStr();
		boolean open = challenge != null && challenge.trim().length() > 0
				&& (cdi.getChallengeValidity() == 0L || cdi.getChallengeValidity() >= now);
		if (open && cdi.getChallengeValidity() != 0L) {
			int delay;
			try {
				delay = Integer.parseInt(p.getProperty(IDCardDefine.DELAY, String.valueOf(ct.getChallengeValidity())).trim());
			} catch (NumberFormatException e) {
				throw new Refusal(ERR_PARAMETER, "invalid delay " + p.getProperty(IDCardDefine.DELAY));
			}
			cdi.setChallengeValidity(now + delay * 60000L);
			storager.updateCardDetailInfo(cdi);
		}
		out.setProperty(IDCardDefine.DELAYCHALLENGERESULT, String.valueOf(open));
	}

	private void getCardInfo(Properties p, Properties out) throws Exception {
		CardDetailInfo cdi = findCard(p, true);
		CardTypeInfo cti = findCardType(cdi.getCardType());
		String[][] values = {
				{ IDCardDefine.CARDSN, String.valueOf(cdi.getCardSN()) },
				{ IDCardDefine.ROWCOUNT, String.valueOf(cdi.getPwdRowCount()) },
				{ IDCardDefine.COLCOUNT, String.valueOf(cdi.getPwdColCount()) },
				{ IDCardDefine.ROWTITLE, cdi.getRowTitle() },
				{ IDCardDefine.COLTITLE, cdi.getColTitle() },
				{ IDCardDefine.GENERATETIME, String.valueOf(cdi.getGenerateTime()) },
				{ IDCardDefine.STATUS, String.valueOf(cdi.getCardStatus()) },
				{ IDCardDefine.REVOKETIME, String.valueOf(cdi.getRevokeTime()) },
				{ IDCardDefine.FIRSTUSETIME, String.valueOf(cdi.getFirstUseTime()) },
				{ IDCardDefine.LASTUSETIME, String.valueOf(cdi.getLastUseTime()) },
				{ IDCardDefine.FAILEDTIMES, String.valueOf(cdi.getTotalFailedTimes()) },
				{ IDCardDefine.DAYFAILDTIMES, String.valueOf(cdi.getDayFailedTimes()) },
				{ IDCardDefine.DAYFAILDLIMIT, String.valueOf(cti.getDayVerifyFaildLimit()) },
				{ IDCardDefine.TOTALFAILDLIMIT, String.valueOf(cti.getVerifyFailedMaxNum()) },
				{ IDCardDefine.NOTBEFORE, String.valueOf(cdi.getNotBefore()) },
				{ IDCardDefine.NOTAFTER, String.valueOf(cdi.getNotAfter()) },
				{ IDCardDefine.USEDTIMES, String.valueOf(cdi.getUsedCount()) },
				{ IDCardDefine.LEAVETIMES, String.valueOf(leaveTimes(cdi)) },
				{ IDCardDefine.VERIFYCODE, cdi.getVerifyCode() },
				{ IDCardDefine.REMARK, cdi.getCardRemark() },
				{ IDCardDefine.PLANREVOKE, String.valueOf(cdi.isPlanRevoked()) },
				{ IDCardDefine.PLANREVOKETIME, String.valueOf(cdi.getPlanRevokeTime()) },
				{ IDCardDefine.PLANREVOKETYPE, String.valueOf(cdi.getPlanRevokeType()) },
				{ IDCardDefine.BASETIME, String.valueOf(cdi.getBaseTime()) },
				{ IDCardDefine.COUNTER, String.valueOf(cdi.getCounter()) },
				{ IDCardDefine.PREVCOUNTER, String.valueOf(cdi.getPrevCounter()) },
				{ IDCardDefine.PWDVALIDITY, String.valueOf(cdi.getPwdValidity()) },
				{ IDCardDefine.TYPEMODE, cti.getTypeMode() },
				{ IDCardDefine.DAYGETCHALLENGELIMIT, String.valueOf(cti.getDayGetChallengeMaxNum()) },
				{ IDCardDefine.DAYGETCHALLENGETIMES, String.valueOf(cdi.getDayGetChallengeTimes()) },
				{ IDCardDefine.TOTALGETCHALLENGELIMIT, String.valueOf(cti.getTotalGetChallengeMaxNum()) },
				{ IDCardDefine.TOTALGETCHALLENGETIMES, String.valueOf(cdi.getTotalGetChallengeTimes()) } };
		for (int i = 0; i < values.length; i++)
			out.setProperty(values[i][0], values[i][1] == null ? "" : values[i][1]);
	}

	private static int leaveTimes(CardDetailInfo cdi) {
		return cdi.getUseLimit() > 0 ? Math.max(cdi.getUseLimit() - cdi.getUsedCount(), 0) : 0;
	}

	/** ACTIVETIME (ms) or now starts the card's use window; the type gives its length and use limit. */
	private void activeCard(Properties p, Properties out) throws Exception {
		CardDetailInfo cdi = findCard(p, false);
		if (cdi.getCardStatus() == CardStatus.REVOKE)
			throw new Refusal(ERR_CARDSTATUS, "card " + cdi.getCardSN() + " is revoked");
		try {
			cdi.setNotBefore(Long.parseLong(p.getProperty(IDCardDefine.ACTIVETIME, String.valueOf(System.currentTimeMillis())).trim()));
		} catch (NumberFormatException e) {
			throw new Refusal(ERR_PARAMETER, "invalid activation time " + p.getProperty(IDCardDefine.ACTIVETIME));
		}
		storager.activeCard(cdi);
	}

	/** Claims a free card of a MOBILE or SMS type; its seed, decrypted under its key, unless ISCONTAINSEED is FALSE. */
	private void getNewCard(Properties p, Properties out, String mode) throws Exception {
		int cardType;
		try {
			cardType = Integer.parseInt(p.getProperty(IDCardDefine.CARDTYPEID, "").trim());
		} catch (NumberFormatException e) {
			throw new Refusal(ERR_PARAMETER, "invalid card type " + p.getProperty(IDCardDefine.CARDTYPEID));
		}
		CardTypeInfo cti = findCardType(cardType);
		if (!mode.equals(cti.getTypeMode()))
			throw new Refusal(ERR_OPERATE, "card type " + cardType + " is " + cti.getTypeMode() + ", not " + mode);
		CardDetailInfo cdi = storager.getNewMobileCard(cardType);
		if (cdi == null)
			throw new Refusal(ERR_NOFREECARD, "no free card of type " + cardType);
		out.setProperty(IDCardDefine.CARDSN, cdi.getCardSN().toString());
		if (!"FALSE".equalsIgnoreCase(p.getProperty(IDCardDefine.ISCONTAINSEED))) {
			byte[] seed = KeyManager.getSymKey(cdi.getKeyid()).decrypt(Base64.decode(cdi.getSeed()));
			out.setProperty(IDCardDefine.SEED, new Seed(seed).getSeedString());
		}
	}

	private void getMonitorScalar(Properties p, Properties out) throws Refusal {
		String name = p.getProperty(IDCardDefine.SCALAR, "");
		AtomicLong value = counters.get(name);
		if (value == null)
			throw new Refusal(ERR_REQUEST, "unknown scalar " + name);
		out.setProperty(IDCardDefine.SCALAR, String.valueOf(value.get()));
	}

	/**
	 * java cn.com.brivotia.IDCard.authserver.AuthServer authserver.properties
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: AuthServer <settings.properties>");
			System.exit(2);
		}
		Properties settings = new Properties();
		InputStream in = new FileInputStream(args[0]);
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		AuthServer server = new AuthServer(settings);
		server.start();
		System.out.println("authserver listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
