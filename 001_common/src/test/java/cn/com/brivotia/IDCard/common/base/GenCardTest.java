/*
 * Builds one GenCard from a 24-character string cut row by row into a 3 x 4 grid, stores it as a
 * CardDetailInfo through dumpData2DB, and asks the old strategies to check cells by (row, column),
 * counting from 1. Without a strategy set, the stored text no longer contains the cell values, and
 * AuthCard checks it with the key installed in KeyManager. PlainCard and PolynomialCard are set on
 * the card before each store, so the stored form matches the strategy that reads it.
 */
package cn.com.brivotia.IDCard.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.brivotia.IDCard.common.base.old.AuthCard;
import cn.com.brivotia.IDCard.common.base.old.CardStrategy;
import cn.com.brivotia.IDCard.common.base.old.PlainCard;
import cn.com.brivotia.IDCard.common.base.old.PolynomialCard;
import cn.com.brivotia.IDCard.common.crypto.KeyList;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.exceptions.IllegalCardDataException;
import cn.com.brivotia.IDCard.common.manager.KeyManager;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;

import java.math.BigInteger;

import org.junit.Test;

/**
 * GenCard makes a 3 x 4 card of two-character cells and its stored form; the old strategies
 * check cells of it. Cell (row 2, column 3) is "77".
 */
public class GenCardTest {
	/**
	 * 24 characters make 12 two-character cells. Row 2 is "55 66 77 88", so (row 2, column 3) is
	 * "77".
	 */
	private static final String CELLS = "112233445566778899AABBCC";

	/**
	 * The grid counts stored here must match the card's, or the strategies would index the cells
	 * wrongly.
	 */
	private static CardDetailInfo stored(GenCard card, int keyid) {
		CardDetailInfo cdi = new CardDetailInfo(card.getCardsn());
		cdi.setKeyid(keyid);
		cdi.setPwdRowCount(3);
		cdi.setPwdColCount(4);
		cdi.setCardPwd(card.dumpData2DB());
		return cdi;
	}

	@Test
	public void encryptedCardIsStoredAndChecked() {
		SymKey sk = new SymKey();
		sk.setKeyid(20002);
		sk.setKeyValue("fedcba9876543210".getBytes());
		KeyList kl = new KeyList();
		kl.addKey(20002, sk);
		// The key id 20002 given to stored() must match this entry for AuthCard to decrypt the
		// cells.
		KeyManager.setKeys(kl);
		GenCard card = new GenCard(BigInteger.valueOf(4711), CELLS, 3, 4, "1,2,3", "A,B,C,D");
		assertEquals("77", card.getData()[1][2]);
		// toString joins serial, rows, columns, row titles, column titles and cells with spaces.
		assertEquals("4711 3 4 1,2,3 A,B,C,D " + CELLS, card.toString());
		CardDetailInfo cdi = stored(card, 20002);
		assertFalse(cdi.getCardPwd().contains("77"));
		AuthCard auth = new AuthCard();
		assertTrue(auth.authPassword(cdi, new int[][] { { 2, 3 } }, new String[] { "77" }));
		assertFalse(auth.authPassword(cdi, new int[][] { { 2, 3 } }, new String[] { "78" }));
	}

	@Test
	public void plainAndPolynomialCardsCheckEveryCell() {
		GenCard card = new GenCard(BigInteger.valueOf(4711), CELLS, 3, 4, "1,2,3", "A,B,C,D");
		for (CardStrategy strategy : new CardStrategy[] { new PlainCard(), new PolynomialCard() }) {
			card.setCardStrategy(strategy);
			// The card is stored again for each strategy because the stored form depends on the
			// strategy set.
			CardDetailInfo cdi = stored(card, 0);
			for (int r = 1; r <= 3; r++)
				for (int c = 1; c <= 4; c++) {
					String cell = card.getData()[r - 1][c - 1];
					assertTrue(strategy.authPassword(cdi, new int[][] { { r, c } }, new String[] { cell }));
					// "ZZ" appears in no cell, so every position must reject it.
					assertFalse(r + "," + c, strategy.authPassword(cdi, new int[][] { { r, c } }, new String[] { "ZZ" }));
				}
		}
	}

	@Test
	public void cardRules() {
		try {
			// 25 characters cannot be cut into 12 equal cells, so the constructor throws.
			new GenCard(BigInteger.ONE, CELLS + "1", 3, 4, "1,2,3", "A,B,C,D");
			fail("25 characters cut into 12 cells");
		} catch (IllegalCardDataException e) {
		}
		// Empty titles are accepted.
		GenCard card = new GenCard(BigInteger.ONE, CELLS, 3, 4, "", "");
		card.setCardStrategy(new PlainCard());
		CardDetailInfo cdi = stored(card, 0);
		try {
			// A row past the card's 3 rows throws with the row in the message instead of returning
			// false.
			new PlainCard().authPassword(cdi, new int[][] { { 4, 1 } }, new String[] { "11" });
			fail("row 4 of 3 checked");
		} catch (IllegalCardDataException e) {
			assertEquals("row number in challenge is invalid (row:4)", e.getMessage());
		}
	}
}
