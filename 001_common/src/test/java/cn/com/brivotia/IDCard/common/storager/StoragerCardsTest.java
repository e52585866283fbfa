/*
 * Exercises DefaultStorager's card side against the shared test database: card types and policies,
 * card rows and their status changes, detail reads and writes, planned revocation, generation
 * tasks and printers. Before each test the card tables are emptied and type 901 is saved with 5
 * uses, a validity length of 10 and algorithm 2, which the activation checks rely on. Cards are
 * created through saveCards and read back through card, so each assertion sees what the storager
 * wrote.
 */
package cn.com.brivotia.IDCard.common.storager;

import static org.junit.Assert.*;

import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.CardPrinterInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardTask;
import cn.com.brivotia.IDCard.common.storager.entity.CardTypeInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseInfo;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;
import cn.com.brivotia.IDCard.common.exceptions.DataException;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.util.page.PageBean;

import org.junit.Before;
import org.junit.Test;

/** Card types and policies, cards and their life cycle, card detail, planned revocation, tasks and printers. */
public class StoragerCardsTest extends DbTestBase {

    static final int TYPE = 901;

    @Before
    public void empty() throws Exception {
        // The bind tables are emptied too, since cardDetailReadAndUpdate binds a user to a card.
        clean("CARD_USEINFO", "CARD_INFO", "CARD_TYPEINFO", "CARD_POLICY", "CARD_PLANREVOKE", "CARD_TASK",
                "CARD_PRINTERINFO", "USER_CARDBIND", "USER_BINDHISTORY");
        CardTypeInfo t = new CardTypeInfo(TYPE, "token");
        t.setMaxUseNum(5);
        t.setValidLength(10);
        t.setAlgID(2);
        s.saveCardTypeInfo(t);
    }

    /** Saves cards first..first+n-1 of TYPE, status 0, with their use rows, as a generation task does. */
    static void saveCards(long first, int n, int taskId) throws Exception {
        CardInfo[] cards = new CardInfo[n];
        CardUseInfo[] uses = new CardUseInfo[n];
        for (int i = 0; i < n; i++) {
            cards[i] = new CardInfo();
            cards[i].setCardSN(sn(first + i));
            cards[i].setCardType(TYPE);
            cards[i].setSeed("seed" + i);
            uses[i] = new CardUseInfo();
            uses[i].setCardSN(cards[i].getCardSN());
        }
        // A nonzero taskId names the task whose finish serial number moves to the last card saved;
        // in cardLifeCycle, saving 1001 to 1003 sets it to 1003.
        s.saveCardInfos(cards, uses, taskId);
    }

    /**
     * false skips the planned-revocation data that plannedRevocation asks for with true; an
     * unknown serial number gives null.
     */
    static CardDetailInfo card(long sn) throws Exception {
        return s.getCardDetailInfo(sn(sn), false);
    }

    @Test
    public void cardTypesAndPolicies() throws Exception {
        CardTypeInfo t = s.getCardTypeInfo(TYPE);
        assertEquals("token", t.getCardTypeName());
        assertEquals(5, t.getMaxUseNum());
        assertEquals(2, t.getAlgID());
        t.setCardTypeName("token2");
        s.updateCardTypeInfo(t, TYPE);
        assertEquals("token2", s.getCardTypeInfoExt(TYPE).getCardTypeName());
        assertEquals("token2", s.listCardType().get(String.valueOf(TYPE)));
        PageBean page = new PageBean();
        page.setCurrentPageNo(5);
        // Page 5 lies past the end of a one-row result, so the storager returns the single row and
        // sets the page back to 1.
        assertEquals(1, s.getCardTypeInfoByPage(page).length);
        assertEquals(1, page.getCurrentPageNo());

        PolicyInfo p = new PolicyInfo(7, "policy");
        p.setVerifyFailedMaxNum(3);
        s.savePolicyInfo(p);
        p.setVerifyFailedMaxNum(4);
        s.updatePolicyInfo(p, 7);
        assertEquals(4, s.getPolicyInfo(7).getVerifyFailedMaxNum());
        assertEquals(1, s.getPolicyInfo().length);
        s.deletePolicyInfo(7);
        s.deleteCardTypeInfo(TYPE);
        assertNull(s.getPolicyInfo(7));
        assertNull(s.getCardTypeInfo(TYPE));
    }

    @Test
    public void cardLifeCycle() throws Exception {
        CardTask task = new CardTask();
        task.setTaskId(1);
        task.setStartCardSn(sn(1001));
        task.setFinishCardSn(sn(0));
        s.saveCardTask(task);
        saveCards(1001, 3, 1);
        assertEquals(sn(1003), s.getCardTask()[0].getFinishCardSn());
        assertEquals(sn(1003), s.getMaxCardSnFromCardInfo(TYPE));
        // The range includes both ends: 1001 to 1003 gives 3.
        assertEquals(3, s.getSumCard(sn(1001), sn(1003)));

        CardDetailInfo c = card(1001);
        c.setNotBefore(1000);
        // Activation sets status 1 and takes the use limit from the type's 5. It sets notAfter to
        // notBefore plus the type's 10 days in milliseconds: 1000 + 864000000 = 864001000.
        s.activeCard(c);
        c = card(1001);
        assertEquals(1, c.getCardStatus());
        assertEquals(1000 + 10 * 86400000L, c.getNotAfter());
        assertEquals(5, c.getUseLimit());

        // A zero lock validity locks the card outright (status 3). A positive one, 5000 here, sets
        // a timed lock and puts status back to 1, and unlock clears the validity to 0.
        s.lockCard(sn(1001), 0);
        assertEquals(3, card(1001).getCardStatus());
        s.lockCard(sn(1001), 5000);
        assertEquals(1, card(1001).getCardStatus());
        assertEquals(5000, card(1001).getLockValidity());
        s.unlockCard(sn(1001));
        assertEquals(0, card(1001).getLockValidity());

        // One of the two unused cards is handed out and left active with status 1.
        CardDetailInfo mobile = s.getNewMobileCard(TYPE);
        assertEquals(1, card(mobile.getCardSN().longValue()).getCardStatus());

        // The second revocation covers 1001 to 1003, but 1001 keeps time 77 from the first; only
        // 1003 takes 88, and all three end in status 2.
        s.revokeCard(77, sn(1001), sn(1002), TYPE);
        s.revokeCard(88, sn(1001), sn(1003), TYPE);
        assertEquals(77, card(1001).getRevokeTime());
        assertEquals(88, card(1003).getRevokeTime());
        assertEquals("3", s.sumCardByStatus(TYPE).getProperty("2"));

        // Serial numbers are passed as strings here; 1001 and 1002 go, leaving only 1003.
        s.deleteCard("1001", "1002");
        assertNull(card(1001));
        assertEquals(1, s.getSumCard());
    }

    @Test
    public void revokeByUseWindowAndByUseCount() throws Exception {
        saveCards(2001, 3, 0);
        for (int i = 0; i < 3; i++) {
            CardDetailInfo c = card(2001 + i);
            c.setNotBefore(100 * (i + 1));
            c.setUsedCount(i);
            s.updateCardDetailInfo(c);
        }
        // Cards 2001 to 2003 have notBefore 100, 200 and 300 and used counts 0, 1 and 2. With
        // plain numbers this overload picks cards by notBefore with both ends included, so 100 to
        // 200 catches 2001 and 2002, and 2003 keeps status 0.
        s.revokeCard(9, 100, 200, TYPE);
        assertEquals(2, card(2001).getCardStatus());
        assertEquals(2, card(2002).getCardStatus());
        assertEquals(0, card(2003).getCardStatus());
        // This overload picks by use count and revokes 2003, whose count is 2.
        s.revokeCard(9, 2, TYPE);
        assertEquals(2, card(2003).getCardStatus());
        // With every card of the type revoked, none is left to hand out and the result is null.
        assertNull(s.getNewMobileCard(TYPE));
    }

    @Test
    public void cardDetailReadAndUpdate() throws Exception {
        saveCards(3001, 1, 0);
        CardDetailInfo c = card(3001);
        assertEquals("seed0", c.getSeed());
        c.setChallengStr("chal");
        c.setCounter(42);
        c.setOtpPwd("123456");
        c.setTotalFailedTimes(2);
        s.updateCardDetailInfo(c);
        c = card(3001);
        assertEquals("chal", c.getChallengStr());
        assertEquals(42, c.getCounter());
        assertEquals("123456", c.getOtpPwd());
        assertEquals(2, c.getTotalFailedTimes());

        // Binding the user under app 7 lets the card be found by user and app; the result carries
        // both the card's counter and the bind row with the given hash.
        s.addCardUserBind("alice", 7, sn(3001), "pin", "admin");
        CardDetailInfo byUser = s.getCardDetailInfo("alice", 7, false);
        assertEquals(sn(3001), byUser.getCardSN());
        assertEquals(42, byUser.getCounter());
        assertEquals("pin", byUser.getCardUserBind().getSHOULDER_SHA());
        // An unbound user and an unknown serial number both give null, not an exception.
        assertNull(s.getCardDetailInfo("bob", 7, false));
        assertNull(card(3999));
    }

    @Test
    public void plannedRevocation() throws Exception {
        saveCards(4001, 2, 0);
        CardPlanRevoke plan = new CardPlanRevoke();
        plan.setPlanType(CardPlanRevoke.CARDSN_TYPE);
        plan.setCardType(TYPE);
        plan.setStartCondition(sn(4001));
        plan.setEndCondition(sn(4001));
        plan.setPlanStatus(CardPlanRevoke.NORUNING_STATUS);
        plan.setPlanTime(555);
        plan.setAdminName("admin");
        plan.setOpTime(10);
        s.saveCardPlanRevoke(plan);
        // The plan id is assigned on save, so it is read back from the only stored plan.
        int id = s.getCardPlanRevoke()[0].getPlanId();
        assertEquals(sn(4001), s.getCardPlanRevoke(id).getEndCondition());

        // true adds the planned flag and time from the plan covering 4001 to 4001; 4002 lies
        // outside that range.
        CardDetailInfo c = s.getCardDetailInfo(sn(4001), true);
        assertTrue(c.isPlanRevoked());
        assertEquals(555, c.getPlanRevokeTime());
        assertFalse(s.getCardDetailInfo(sn(4002), true).isPlanRevoked());

        plan.setEndCondition(sn(4002));
        s.updateCardPlanRevoke(plan, id);
        assertTrue(s.getCardDetailInfo(sn(4002), true).isPlanRevoked());
        assertEquals(1, s.searchCardPlanRevoke("admin", 1, 0, 20).length);

        // A canceled plan keeps its row with CANCELED_STATUS but no longer marks its cards.
        s.cancleCardPlanRevoke(id);
        assertEquals(CardPlanRevoke.CANCELED_STATUS, s.getCardPlanRevoke(id).getPlanStatus());
        assertFalse(s.getCardDetailInfo(sn(4001), true).isPlanRevoked());
        s.deleteCardPlanRevoke(id);
        assertEquals(0, s.getCardPlanRevoke().length);
    }

    @Test
    public void tasksAndPrinters() throws Exception {
        CardPrinterInfo printer = new CardPrinterInfo();
        printer.setPinterId(3);
        printer.setPrintName("p3");
        s.saveCardPrinterInfo(printer);
        printer.setPrintDesc("front desk");
        s.updateCardPrinterInfo(printer, 3);
        assertEquals("front desk", s.getCardPrinterInfo(3).getPrintDesc());

        CardTask task = new CardTask();
        task.setTaskId(5);
        task.setCardType(TYPE);
        task.setPinterId(3);
        task.setStartCardSn(sn(5001));
        task.setFinishCardSn(sn(0));
        task.setTaskStatus(CardTask.RUNNING);
        s.saveCardTask(task);
        task.setTaskStatus(CardTask.FINISH);
        task.setActFinNum(20);
        s.updateCardTask(task);
        CardTask read = s.getCardTaskByTypeID(TYPE)[0];
        assertEquals(CardTask.FINISH, read.getTaskStatus());
        assertEquals(20, read.getActFinNum());
        assertEquals(3, read.getPinterId());
        assertEquals(1, s.countTask());

        s.deleteCardTask(5);
        s.deleteCardPrinterInfo(3);
        assertEquals(0, s.getCardTask().length);
        // Unlike most lookups here, a missing printer throws a StoragerException whose message
        // mentions the printer instead of returning null.
        try {
            s.getCardPrinterInfo(3);
            fail("a missing printer is an error");
        } catch (StoragerException e) {
            assertTrue(e.getMessage().contains("printer"));
        }
    }

    @Test
    public void nullArgumentsAreRefused() throws Exception {
        // On a pool of its own: a refused argument does not hand back the connection it took.
        DefaultStorager.setProperties("nulls", dbProperties(URL, 2));
        // The name registered above selects those properties: the shipped database with dbmaxconn
        // 2 and dbtimeout 1.
        DefaultStorager own = DefaultStorager.getDefaultInstance("nulls");
        try {
            own.activeCard(null);
            fail("no card to activate");
        } catch (DataException e) {
            assertEquals("cardinfo is null", e.getMessage());
        }
        try {
            // The cast selects the single-plan overload, which must also refuse null with a
            // DataException.
            own.saveCardPlanRevoke((CardPlanRevoke) null);
            fail("no plan to save");
        } catch (DataException e) {
        }
    }
}
