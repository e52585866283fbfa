package cn.com.brivotia.IDCard.authserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.brivotia.IDCard.authapi.AuthAPIException;
import cn.com.brivotia.IDCard.authapi.AuthServerException;
import cn.com.brivotia.IDCard.authapi.CardAuthManager;
import cn.com.brivotia.IDCard.authapi.SysProperty;
import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.base.NewMobileCard;
import cn.com.brivotia.IDCard.common.base.QueryCardInfo;
import cn.com.brivotia.IDCard.common.config.CommonConfig;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.manager.DatabaseManager;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.resource.CardStatus;
import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardServer;
import cn.com.brivotia.IDCard.common.storager.entity.CardServerKey;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseInfo;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.util.Properties;

import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every CardAuthManager job against the stand-in started on 127.0.0.1, with keys, card types and
 * cards made here through the project's classes on the MariaDB named in authserver.properties. No
 * licence is loaded, so each card media step ends in the licence refusal.
 */
public class AuthServerTest {

	static final int MATRIX_TYPE = 9901, MOBILE_TYPE = 9902, SMS_TYPE = 9903, POLICY = 9901, GROUP = 9901;
	static final String FIRST_SN = "990100000000", LAST_SN = "990100000099";
	static final String MATRIX_SN = "990100000001", MOBILE_SN = "990100000002", SMS_SN = "990100000003",
			BOUND_SN = "990100000004", ACTIVE_SN = "990100000005", USER = "authserver-test";

	static Properties settings = new Properties();
	static AuthServer server;
	static DefaultStorager storager;
	static String mobileSeed;

	@BeforeClass
	public static void setUp() throws Exception {
		// the shipped settings; their paths are taken from the repository root
		FileInputStream in = new FileInputStream("authserver.properties");
		settings.load(in);
		in.close();
		settings.setProperty("port", "0");
		settings.setProperty("commonconfig", "../../" + settings.getProperty("commonconfig"));

		CommonConfig config = new CommonConfig();
		config.loadConfigFile(new SAXBuilder().build(settings.getProperty("commonconfig")));
		DatabaseManager.loadStorager(config);
		storager = DefaultStorager.getDefaultInstance();

		// keys, made anew: with none in storage the stand-in makes the generate server's (RSA key
		// pair in the key store, first symmetric key in storage) as it starts
		CardServerKey[] keys = storager.getCardServerKey();
		for (int i = 0; keys != null && i < keys.length; i++)
			storager.deleteCardServerKey(keys[i].getKeyId(), keys[i].getServerId());
		CardServer[] servers = storager.getCardServer();
		for (int i = 0; servers != null && i < servers.length; i++)
			storager.deleteCardServer(servers[i].getServerId());
		server = new AuthServer(settings);
		server.start();

		// card types, made from the media classes
		storager.deleteCard(FIRST_SN, LAST_SN);
		if (storager.search(new BigInteger(BOUND_SN)) != null)
			storager.deleteCardUserBind(USER, GROUP, "test");
		CardType matrix = CardType.getInstance(CardType.MATRIX1);
		matrix.setPwdRowCount(5);
		matrix.setPwdColCount(8);
		matrix.setRowScope("1,2,3,4,5,6,7,8,9");
		matrix.setColScope("A,B,C,D,E,F,G,H,J,K");
		matrix.setPwdScope("0123456789");
		matrix.setPwdSize(2);
		matrix.setChallengeNum(3);
		matrix.setValidLength(30);
		matrix.setMaxUseNum(100);
		matrix.setDayVerifyFaildLimit(5);
		matrix.setVerifyFailedMaxNum(20);
		CardType mobile = CardType.getInstance(CardType.MOBILE);
		mobile.setPwdSize(6);
		CardType sms = CardType.getInstance(CardType.SMS);
		sms.setPwdSize(6);
		saveType(matrix, MATRIX_TYPE, "authserver test matrix");
		saveType(mobile, MOBILE_TYPE, "authserver test mobile");
		saveType(sms, SMS_TYPE, "authserver test sms");

		storager.deletePolicyInfo(POLICY);
		PolicyInfo policy = new PolicyInfo(POLICY, "authserver test policy");
		policy.setTypeMode(CardType.MATRIX1);
		policy.setMaxUseNum(50);
		storager.savePolicyInfo(policy);

		// cards: seeds from the media, encrypted under the current symmetric key
		Seed seed = mobile.generateSeed();
		mobileSeed = seed.getSeedString();
		storager.saveCardInfos(new CardInfo[] { card(matrix, MATRIX_SN, matrix.generateSeed()),
				card(mobile, MOBILE_SN, seed), card(sms, SMS_SN, sms.generateSeed()),
				card(matrix, BOUND_SN, matrix.generateSeed()), card(matrix, ACTIVE_SN, matrix.generateSeed()) },
				new CardUseInfo[] { use(MATRIX_SN), use(MOBILE_SN), use(SMS_SN), use(BOUND_SN), use(ACTIVE_SN) }, 0);
		storager.addCardUserBind(USER, GROUP, new BigInteger(BOUND_SN), "", "test");
	}

	static void saveType(CardType type, int id, String name) throws Exception {
		storager.deleteCardTypeInfo(id);
		type.setCardType(id);
		type.setCardTypeName(name);
		storager.saveCardTypeInfo(type);
	}

	static CardInfo card(CardType type, String sn, Seed seed) throws Exception {
		CardInfo card = new CardInfo();
		card.setCardSN(new BigInteger(sn));
		card.setCardType(type.getCardType());
		card.setPwdRowCount(type.getPwdRowCount());
		card.setPwdColCount(type.getPwdColCount());
		card.setRowTitle(type.generateRowTitle());
		card.setColTitle(type.generateColTitle());
		card.setGenerateTime(System.currentTimeMillis());
		card.setCardStatus(CardStatus.NOTUSE);
		card.setKeyId(KeyManager.getLastSymKeyID());
		card.setSeed(type.encryptAndBase64(seed.getBytes(), KeyManager.getLastSymKey()));
		return card;
	}

	static CardUseInfo use(String sn) {
		CardUseInfo use = new CardUseInfo();
		use.setCardSN(new BigInteger(sn));
		return use;
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (server != null)
			server.stop();
	}

	@Before
	public void connect() throws Exception {
		CardAuthManager.setAPIProperty(property(server.getPort()));
	}

	static SysProperty property(int port) {
		SysProperty property = new SysProperty();
		property.setServerIP("127.0.0.1");
		property.setPort(port);
		return property;
	}

	interface Call {
		void run() throws Exception;
	}

	/** The call reaches the server and fails there with errNo and a message holding text. */
	static void refused(int errNo, String text, Call call) throws Exception {
		try {
			call.run();
			fail("no refusal");
		} catch (AuthServerException e) {
			assertEquals(e.getErrorMsg(), errNo, e.getErrorNum());
			assertTrue(e.getErrorMsg(), e.getErrorMsg().contains(text));
		}
	}

	static void noLicence(String media, Call call) throws Exception {
		refused(AuthServer.ERR_LICENCE, "no permission for " + media + " in licence", call);
	}

	@Test
	public void getChallenge() throws Exception {
		noLicence(CardType.MATRIX1, () -> CardAuthManager.getChallenge(MATRIX_SN));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.getChallenge(MATRIX_SN, "0001"));
	}

	@Test
	public void authCard() throws Exception {
		noLicence(CardType.MATRIX1, () -> CardAuthManager.authCard(MATRIX_SN, "12"));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.authCard(MATRIX_SN, "12", POLICY));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.authCard(MATRIX_SN, "A,1", "12"));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.authCard(MATRIX_SN, "A,1", "12", POLICY));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.authCard(USER, GROUP, "12"));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.authCard(USER, GROUP, "A,1", "12"));
	}

	@Test
	public void getCardInfo() throws Exception {
		CardDetailInfo stored = storager.getCardDetailInfo(new BigInteger(MATRIX_SN), false);
		QueryCardInfo info = CardAuthManager.getCardInfo(MATRIX_SN);
		assertEquals(new BigInteger(MATRIX_SN), info.getSn());
		assertEquals(5, info.getRowcount());
		assertEquals(8, info.getColcount());
		assertEquals(stored.getRowTitle(), info.getRowTitle());
		assertEquals(stored.getColTitle(), info.getColTitle());
		assertEquals(stored.getGenerateTime(), info.getGenerateTime());
		assertEquals(CardStatus.NOTUSE, info.getStatus());
		assertEquals(CardType.MATRIX1, info.getTypeMode());
		assertEquals(5, info.getDayFaildLimit());
		assertEquals(20, info.getTotalFaildLimit());

		QueryCardInfo bound = CardAuthManager.getCardInfo(USER, GROUP);
		assertEquals(new BigInteger(BOUND_SN), bound.getSn());
		assertEquals(CardType.MATRIX1, bound.getTypeMode());
	}

	@Test
	public void getSMSPassword() throws Exception {
		noLicence(CardType.SMS, () -> CardAuthManager.getSMSPassword(SMS_SN, "order 42", "13800000000"));
	}

	@Test
	public void synchronizeCard() throws Exception {
		noLicence(CardType.MOBILE, () -> CardAuthManager.synchronizeCard(MOBILE_SN, "123456", "654321"));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.synchronizeCard(USER, GROUP, "123456", "654321"));
	}

	@Test
	public void delayChallengeValidity() throws Exception {
		noLicence(CardType.MATRIX1, () -> CardAuthManager.delayChallengeValidity(MATRIX_SN));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.delayChallengeValidity(MATRIX_SN, 5));
	}

	@Test
	public void getNewCard() throws Exception {
		NewMobileCard card = CardAuthManager.getNewMobileCard(MOBILE_TYPE);
		assertEquals(MOBILE_SN, card.getCardsn());
		assertEquals(mobileSeed, card.getSeed());
		refused(AuthServer.ERR_NOFREECARD, "no free card", () -> CardAuthManager.getNewMobileCard(MOBILE_TYPE));
		assertEquals(SMS_SN, CardAuthManager.getNewSMSCard(SMS_TYPE));
		refused(AuthServer.ERR_OPERATE, "not MOBILE", () -> CardAuthManager.getNewMobileCard(SMS_TYPE));
	}

	@Test
	public void activeCard() throws Exception {
		long day = 24L * 60 * 60 * 1000;
		CardAuthManager.activeCard(ACTIVE_SN);
		QueryCardInfo info = CardAuthManager.getCardInfo(ACTIVE_SN);
		assertEquals(CardStatus.NORMAL, info.getStatus());
		assertTrue(Math.abs(System.currentTimeMillis() - info.getNotBefore()) < day);
		assertEquals(info.getNotBefore() + 30 * day, info.getNotAfter());
		assertEquals(100, info.getLeaveTimes());

		long at = info.getNotBefore() + day;
		CardAuthManager.activeCard(ACTIVE_SN, at);
		assertEquals(at, CardAuthManager.getCardInfo(ACTIVE_SN).getNotBefore());
	}

	@Test
	public void getMonitorScalar() throws Exception {
		long all = Long.parseLong(CardAuthManager.getMonitorScalar(CardAuthManager.T_VERIFYPASSWORD_ALL));
		long err = Long.parseLong(CardAuthManager.getMonitorScalar(CardAuthManager.T_VERIFYPASSWORD_ERR));
		long cards = Long.parseLong(CardAuthManager.getMonitorScalar(CardAuthManager.T_GETCARD_OK));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.authCard(MATRIX_SN, "12"));
		noLicence(CardType.MATRIX1, () -> CardAuthManager.authCard(USER, GROUP, "12"));
		CardAuthManager.getCardInfo(MATRIX_SN);
		assertEquals(all + 2, Long.parseLong(CardAuthManager.getMonitorScalar(CardAuthManager.T_VERIFYPASSWORD_ALL)));
		assertEquals(err + 2, Long.parseLong(CardAuthManager.getMonitorScalar(CardAuthManager.T_VERIFYPASSWORD_ERR)));
		assertEquals(cards + 1, Long.parseLong(CardAuthManager.getMonitorScalar(CardAuthManager.T_GETCARD_OK)));
		assertTrue(Long.parseLong(CardAuthManager.getMonitorScalar(CardAuthManager.C_AUTH_ALL)) > 0);
	}

	@Test
	public void failures() throws Exception {
		refused(AuthServer.ERR_NOCARD, "card " + LAST_SN + " not found", () -> CardAuthManager.getCardInfo(LAST_SN));
		refused(AuthServer.ERR_PARAMETER, "card serial is empty", () -> CardAuthManager.getChallenge(""));

		AuthServer stopped = new AuthServer(settings);
		stopped.start();
		int port = stopped.getPort();
		stopped.stop();
		CardAuthManager.setAPIProperty(property(port));
		try {
			CardAuthManager.getChallenge(MATRIX_SN);
			fail("no connection failure");
		} catch (AuthAPIException e) {
			assertEquals(21010201, e.getErrorNum());
		}
	}
}
