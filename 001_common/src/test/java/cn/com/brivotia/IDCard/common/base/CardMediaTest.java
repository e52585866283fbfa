/*
 * Drives each media type object made by CardType.getInstance(String), which skips the licence
 * check, with one symmetric key installed in KeyManager for every stored seed. The helpers build a
 * media object with a digit password scope and a stored card carrying the key id, grid and
 * encrypted seed. Each test then makes passwords from the seed and feeds right, wrong, replayed
 * and out-of-window ones to validateCard, verifyPassword and synchronizeCard, checking the
 * returned codes and the counters left on the card. Time-based media take the time in milliseconds
 * as an argument, so results do not depend on the clock.
 */
package cn.com.brivotia.IDCard.common.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.brivotia.IDCard.common.base.algorithm.InfosecAlgorithmInterface;
import cn.com.brivotia.IDCard.common.base.algorithm.sha1.InfosecSHA1Algorithm;
import cn.com.brivotia.IDCard.common.base.cardtype.MultiTokenType;
import cn.com.brivotia.IDCard.common.base.cardtype.TokenType;
import cn.com.brivotia.IDCard.common.crypto.KeyList;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.crypto.checksum.ICBC2121CheckSumAlg;
import cn.com.brivotia.IDCard.common.exceptions.IllegalCardDataException;
import cn.com.brivotia.IDCard.common.exceptions.NoLicencePermissionException;
import cn.com.brivotia.IDCard.common.generator.ChallengeGenerator;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;

import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each media type makes its seed and card data, validates, verifies, resynchronises and (matrix
 * types) answers challenges. Runs start behind the licence check, as getInstance(CardTypeInfo)
 * refuses every media type without a licence.
 */
public class CardMediaTest {
	/**
	 * The KeyList entry and every stored card share this id, which is how the media find the key
	 * when they decrypt a seed.
	 */
	private static final int KEYID = 20001;
	private static SymKey sk;

	@BeforeClass
	public static void keys() {
		// KeyManager holds its keys statically, so setting them once serves every test in the
		// class; the key value is 16 bytes.
		sk = new SymKey();
		sk.setKeyid(KEYID);
		sk.setKeyValue("0123456789abcdef".getBytes());
		KeyList kl = new KeyList();
		kl.addKey(KEYID, sk);
		KeyManager.setKeys(kl);
	}

	/** A media object with its password scope copied in, as getInstance(CardTypeInfo) does. */
	private static CardType media(String mode) {
		CardType ct = CardType.getInstance(mode);
		String scope = "0123456789";
		ct.setPwdScope(scope);
		// The regex splits before every character except the first, so "0123456789" gives ten
		// one-character strings with no empty first element.
		ct.passwordScopes = scope.split("(?!^)");
		return ct;
	}

	/** The card as stored: key id, grid and the seed encrypted under the key (if given). */
	private static CardDetailInfo card(CardType ct, int rows, int cols, Seed seed) throws Exception {
		// The serial number is arbitrary; no test reads it.
		CardDetailInfo cdi = new CardDetailInfo(BigInteger.valueOf(4711));
		cdi.setKeyid(KEYID);
		cdi.setPwdRowCount(rows);
		cdi.setPwdColCount(cols);
		if (seed != null)
			cdi.setSeed(ct.encryptAndBase64(seed.getBytes(), sk));
		return cdi;
	}

	private static String[] pw(String p) {
		return new String[] { p };
	}

	/** A wrong password of the same length: the first digit moved on by one. */
	private static String wrong(String p) {
		// Example: "47" gives (4 + 1) % 10 = 5, so "57"; a leading 9 wraps to 0. The length stays
		// the same, so only the value can fail.
		return (p.charAt(0) - '0' + 1) % 10 + p.substring(1);
	}

	@Test
	public void licenceRefusesEveryMediaType() throws Exception {
		// getInstance(CardTypeInfo) must refuse each of the seven modes, and the message must name
		// the mode.
		for (String mode : new String[] { "MATRIX1", "MATRIX2", "SCRATCH", "MOBILE", "SMS", "TOKEN", "MULTITOKEN" }) {
			CardTypeInfo cti = new CardTypeInfo(1, mode);
			cti.setTypeMode(mode);
			try {
				CardType.getInstance(cti);
				fail(mode + " passed the licence check");
			} catch (NoLicencePermissionException e) {
				assertTrue(e.getMessage().contains(mode));
			}
		}
	}

	/**
	 * Set by matrix, so that matrix2KeepsAnsweredChallenges can compare the stored history with
	 * it.
	 */
	private String challenge;

	/** Makes an 8 x 10 matrix card with two-digit cells, checks a fresh challenge wrong then right. */
	private CardDetailInfo matrix(String mode) throws Exception {
		CardType ct = media(mode);
		// There are 9 row labels for 8 rows and 11 column labels for 10 columns, so each title
		// takes 8 or 10 of them.
		ct.setPwdRowCount(8);
		ct.setPwdColCount(10);
		ct.setPwdSize(2);
		ct.setRowScope("1,2,3,4,5,6,7,8,9");
		ct.setColScope("A,B,C,D,E,F,G,H,I,J,K");
		ct.setRowSort(true);
		ct.setColSort(true);
		assertTrue(ct.checkOPerate("GETCHALLENGE"));
		Seed seed = ct.generateSeed();
		String rowTitle = ct.generateRowTitle();
		String colTitle = ct.generateColTitle();
		assertEquals(8, rowTitle.split(",").length);
		assertEquals(10, colTitle.split(",").length);
		// 80 cells = 8 rows x 10 columns, stored row after row.
		String[] cells = ct.generatePassword(seed);
		assertEquals(80, cells.length);
		assertTrue(cells[79].matches("[0-9]{2}"));

		CardDetailInfo cdi = card(ct, 8, 10, seed);
		cdi.setRowTitle(rowTitle);
		cdi.setColTitle(colTitle);
		// 2 is returned while the card has no challenge; once one is set, the card validates with
		// 0.
		assertEquals(2, ct.validateCard(cdi));
		ChallengeGenerator cg = new ChallengeGenerator();
		// The challenge asks for 3 cells taken from this card's own titles.
		challenge = cg.genExtChallenge(rowTitle.split(","), colTitle.split(","), 3);
		cdi.setChallengStr(challenge);
		assertEquals(0, ct.validateCard(cdi));
		// Each pair is {column, row}, counting from 1.
		int[][] colRow = cg.parseExtChallengeString(challenge, rowTitle, colTitle);
		String[] answer = new String[3];
		for (int i = 0; i < 3; i++)
			answer[i] = cells[(colRow[i][1] - 1) * 10 + colRow[i][0] - 1];
		String[] bad = answer.clone();
		bad[2] = wrong(bad[2]);
		// One wrong cell fails the whole answer and adds one failure to the card.
		assertFalse(ct.verifyPassword(cdi, bad));
		assertEquals(1, cdi.getTotalFailedTimes());
		// A right answer resets the failure count and clears the challenge to a single space.
		assertTrue(ct.verifyPassword(cdi, answer));
		assertEquals(0, cdi.getTotalFailedTimes());
		assertEquals(" ", cdi.getChallengStr());
		// the answer may also come as one string, cut into equal cells
		cdi.setChallengStr(challenge);
		// A 6-character string is cut into three cells of pwdSize 2.
		assertTrue(ct.verifyPassword(cdi, pw(answer[0] + answer[1] + answer[2])));
		return cdi;
	}

	@Test
	public void matrix1() throws Exception {
		matrix("MATRIX1");
	}

	@Test
	public void matrix2KeepsAnsweredChallenges() throws Exception {
		CardDetailInfo cdi = matrix("MATRIX2");
		// Both answers to the same challenge are kept, joined by ";".
		assertEquals(challenge + ";" + challenge, cdi.getPerviousChalleng());
	}

	@Test
	public void matrixChallengeRules() throws Exception {
		CardType ct = media("MATRIX1");
		// A 2 x 2 grid with 3-digit cells, titled 1,2 by A,B.
		ct.setPwdRowCount(2);
		ct.setPwdColCount(2);
		ct.setPwdSize(3);
		CardDetailInfo cdi = card(ct, 2, 2, Seed.genDefaultSeed());
		cdi.setRowTitle("1,2");
		cdi.setColTitle("A,B");
		// The plain form is read as pairs in the given order: "2,1;1,2" gives {2,1} then {1,2}.
		assertArrayEquals(new int[][] { { 2, 1 }, { 1, 2 } }, ChallengeGenerator.parseChallengeString("2,1;1,2"));
		// Column C is not among the titles A,B, so validation returns 3.
		cdi.setChallengStr("C,1");
		assertEquals(3, ct.validateCard(cdi));
		cdi.setChallengStr("B,2");
		// A validity one second in the past gives 4, and verifyPassword throws instead of
		// returning false.
		cdi.setChallengeValidity(System.currentTimeMillis() - 1000);
		assertEquals(4, ct.validateCard(cdi));
		try {
			ct.verifyPassword(cdi, pw("123"));
			fail("expired challenge verified");
		} catch (IllegalCardDataException e) {
			assertEquals("challenge is expired", e.getMessage());
		}
	}

	@Test
	public void scratch() throws Exception {
		// 20 passwords of 8 digits, with an automatic window of 3 and a manual window of 10.
		CardType ct = media("SCRATCH");
		ct.setPwdColCount(20);
		ct.setPwdSize(8);
		ct.setAutoWinLen(3);
		ct.setManualWinLen(10);
		Seed seed = ct.generateSeed();
		String[] p = ct.generatePassword(seed);
		assertEquals(20, p.length);
		CardDetailInfo cdi = card(ct, 1, 20, seed);
		assertEquals(0, ct.validateCard(cdi));
		assertFalse(ct.verifyPassword(cdi, pw(wrong(p[0]))));
		assertTrue(ct.verifyPassword(cdi, pw(p[0])));
		// A password that is already used is refused: the counter has moved past it.
		assertFalse("a used password verified again", ct.verifyPassword(cdi, pw(p[0])));
		// within the auto window: p[3] is taken, the position after the old counter is kept
		assertTrue(ct.verifyPassword(cdi, pw(p[3])));
		assertEquals(5, cdi.getCounter());
		assertEquals(3, cdi.getPrevCounter());
		assertTrue(ct.checkOPerate("SYNCHRONIZECARD"));
		// The two passwords are not adjacent, so the pair is refused. The adjacent pair p[9],
		// p[10] is accepted, and after it p[11] is the next password that verifies.
		assertFalse(ct.synchronizeCard(cdi, p[12], p[14]));
		assertTrue(ct.synchronizeCard(cdi, p[9], p[10]));
		assertEquals(12, cdi.getCounter());
		assertTrue(ct.verifyPassword(cdi, pw(p[11])));
		// A counter of 21 is past the 20 passwords the card holds, so validation returns 1.
		cdi.setCounter(21);
		assertEquals(1, ct.validateCard(cdi));
	}

	@Test
	public void mobile() throws Exception {
		// With a password size of 6, the seed string ends in "0", then 6 - 4 = 2, then a check
		// digit.
		CardType ct = media("MOBILE");
		ct.setPwdSize(6);
		ct.setManualWinLen(10);
		Seed seed = ct.generateSeed();
		String s = seed.getSeedString();
		// 27 random digits, sync type 0, size 6 - 4, then the check digit
		assertTrue(s, s.matches("[0-9]{27}02[0-9]"));
		// The check digit is computed over the first 29 characters and forms the 30th.
		assertEquals(new ICBC2121CheckSumAlg().calcCheckSumDigital(s.substring(0, 29)), s.substring(29));
		String[] p = ct.generatePassword(seed);
		// This media makes 50 passwords from the seed.
		assertEquals(50, p.length);
		CardDetailInfo cdi = card(ct, 1, 1, seed);
		assertFalse(ct.verifyPassword(cdi, pw(wrong(p[0]))));
		assertTrue(ct.verifyPassword(cdi, pw(p[0])));
		// After syncing on p[4] and p[5], the next password accepted is p[6].
		assertTrue(ct.synchronizeCard(cdi, p[4], p[5]));
		assertTrue(ct.verifyPassword(cdi, pw(p[6])));
		// Sizes 3 and 14 lie just outside 4..13, so both are rejected with the same message.
		for (int size : new int[] { 3, 14 }) {
			try {
				Seed.constructSeed("12345", 0, size, null);
				fail("password size " + size);
			} catch (Exception e) {
				assertEquals("invalid password size(4-13)", e.getMessage());
			}
		}
	}

	@Test
	public void sms() throws Exception {
		// 100 passwords of 6 digits; each password sent stays valid for pwdValidity.
		CardType ct = media("SMS");
		ct.setPwdSize(6);
		ct.setPwdValidity(5);
		Seed seed = ct.generateSeed();
		String[] p = ct.generatePassword(seed);
		assertEquals(100, p.length);
		CardDetailInfo cdi = card(ct, 1, 1, seed);
		// 6 is returned while no password has been sent yet.
		assertEquals(6, ct.validateCard(cdi));
		// generateNextPassword hands out p[0] and starts its validity; asking again while it is
		// valid returns the same password.
		assertEquals(p[0], ct.generateNextPassword(cdi));
		assertEquals(0, ct.validateCard(cdi));
		assertEquals("same password while valid", p[0], ct.generateNextPassword(cdi));
		assertFalse(ct.verifyPassword(cdi, pw(wrong(p[0]))));
		assertTrue(ct.verifyPassword(cdi, pw(p[0])));
		// Once p[0] is used, the next request moves on to p[1].
		assertEquals(p[1], ct.generateNextPassword(cdi));
		// A validity just in the past gives code 7, and the next request skips to p[2].
		cdi.setPwdValidity(System.currentTimeMillis() - 1);
		assertEquals(7, ct.validateCard(cdi));
		assertEquals("an expired password moves on", p[2], ct.generateNextPassword(cdi));
		// SMS offers no resynchronisation.
		assertFalse(ct.checkOPerate("SYNCHRONIZECARD"));
	}

	private static final long T = 29000000L; // time factor in minutes

	@Test
	public void token() throws Exception {
		// The cast needs the TOKEN mode to produce a TokenType; the time-based calls live there.
		TokenType ct = (TokenType) media("TOKEN");
		ct.setAutoWinLen(2);
		ct.setManualWinLen(10);
		ct.setAlgObject(new InfosecSHA1Algorithm());
		InfosecAlgorithmInterface alg = ct.getAlgObject();
		byte[] seed = ct.generateSeed().getBytes();
		// A token keeps its seed in cardPwd, so the seed field stays empty.
		CardDetailInfo cdi = card(ct, 1, 1, null);
		cdi.setCardPwd(ct.encryptAndBase64(seed, sk));
		// The expected password for minute T; the verify calls pass T * 60000 ms, which is the
		// same minute.
		String now = alg.genTimePassword(seed, T, 6);
		assertEquals(0, ct.validateCard(cdi));
		assertFalse(ct.verifyPassword(cdi, T * 60000, pw(wrong(now))));
		assertTrue(ct.verifyPassword(cdi, T * 60000, pw(now)));
		// The same minute's password is refused the second time, while verifyPasswordForUsed still
		// accepts it.
		assertFalse("replayed", ct.verifyPassword(cdi, T * 60000, pw(now)));
		assertTrue(ct.verifyPasswordForUsed(cdi, T * 60000, pw(now)));
		// a token running 5 minutes ahead is outside the auto window until resynchronised
		long t = T + 10;
		// At 5 minutes ahead, the password is outside the automatic window of 2.
		assertFalse(ct.verifyPassword(cdi, t * 60000, pw(alg.genTimePassword(seed, t + 5, 6))));
		// Syncing on minutes t + 4 and t + 5 stores an offset of 5 on the card.
		assertTrue(ct.synchronizeCard(cdi, t * 60000, alg.genTimePassword(seed, t + 4, 6), alg.genTimePassword(seed, t + 5, 6)));
		assertEquals(5, cdi.getCounter());
		// One minute later, the offset of 5 makes minute t + 6 the expected password.
		assertTrue(ct.verifyPassword(cdi, (t + 1) * 60000, pw(alg.genTimePassword(seed, t + 6, 6))));
		// a pair ending at the edge of the manual window is kept as used too
		t = T + 30;
		// The pair ends at +10, the edge of the manual window of 10, and is accepted.
		assertTrue(ct.synchronizeCard(cdi, t * 60000, alg.genTimePassword(seed, t + 9, 6), alg.genTimePassword(seed, t + 10, 6)));
		assertFalse("replayed", ct.verifyPassword(cdi, t * 60000, pw(alg.genTimePassword(seed, t + 10, 6))));
	}

	@Test
	public void multiToken() throws Exception {
		// verCodeLen 8 sets the length of the challenge code used below.
		MultiTokenType ct = (MultiTokenType) media("MULTITOKEN");
		ct.setAutoWinLen(2);
		ct.setManualWinLen(10);
		ct.setVerCodeLen(8);
		ct.setAlgObject(new InfosecSHA1Algorithm());
		InfosecAlgorithmInterface alg = ct.getAlgObject();
		byte[] tik = InfosecSHA1Algorithm.genRandom(20);
		// The seed is derived from 20 random TIK bytes and the activation code, the same way the
		// card would derive it.
		byte[] seed = alg.genSeed(tik, "895627");
		CardDetailInfo cdi = card(ct, 1, 1, null);
		cdi.setSeed(ct.encryptAndBase64(seed, sk));
		// cardPwd holds the encrypted TIK and the encrypted code, joined by "@"; genTACCode
		// decrypts the second part back to "895627".
		cdi.setCardPwd(ct.encryptAndBase64(tik, sk) + "@" + ct.encryptAndBase64("895627".getBytes(), sk));
		assertEquals("895627", ct.genTACCode(cdi));
		assertEquals(alg.genPUK(seed, "1234", 8), ct.genUnlockPinPassword(cdi, "1234"));
		assertEquals(0, ct.validateCard(cdi));
		String now = alg.genTimePassword(seed, T, 6);
		// A null challenge makes this a time password check.
		assertFalse(ct.verifyPassword(cdi, T * 60000, null, pw(wrong(now))));
		assertTrue(ct.verifyPassword(cdi, T * 60000, null, pw(now)));
		long t = T + 1;
		// When a challenge is given, a plain time password is refused and only the challenge
		// password for that minute passes.
		assertFalse("time password given for a challenge",
				ct.verifyPassword(cdi, t * 60000, "12345678", pw(alg.genTimePassword(seed, t, 6))));
		assertTrue(ct.verifyPassword(cdi, t * 60000, "12345678", pw(alg.genChallengePassword(seed, "12345678", t, 6))));
		t = T + 10;
		// Syncing on minutes t + 2 and t + 3 leaves an offset of 3.
		assertTrue(ct.synchronizeCard(cdi, t * 60000, alg.genTimePassword(seed, t + 2, 6), alg.genTimePassword(seed, t + 3, 6)));
		assertEquals(3, cdi.getCounter());
		t = T + 20;
		// A challenge pair 2 and 1 minutes behind leaves the counter at -1, so the offset can be
		// negative.
		assertTrue(ct.synchronizeCard(cdi, "abc", t * 60000, alg.genChallengePassword(seed, "abc", t - 2, 6),
				alg.genChallengePassword(seed, "abc", t - 1, 6)));
		assertEquals(-1, cdi.getCounter());
		// With a manual window of 0, synchronizeCard throws rather than returning false.
		ct.setManualWinLen(0);
		try {
			ct.synchronizeCard(cdi, "1", "2");
			fail("synchronised without a manual window");
		} catch (Exception e) {
			assertEquals("cann't sync card", e.getMessage());
		}
	}
}
