/*
 * Exercises DefaultStorager against the shared test database for user binds and their history,
 * user info and groups, NAS entries, the shipped config, media and algorithm rows, statistics,
 * templates, archiving and the raw SQL helpers. Each test empties its tables first. The config row
 * and the algorithm rows are not emptied and come from the shipped data, so the config test
 * restores what it changes. queryData results are printed with Arrays.deepToString, which shows
 * each row as a two-column array.
 */
package cn.com.brivotia.IDCard.common.storager;

import static org.junit.Assert.*;

import cn.com.brivotia.IDCard.common.base.algorithm.InfosecAlgorithmInterface;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.entity.CARDSTAT;
import cn.com.brivotia.IDCard.common.storager.entity.CardAlgorithm;
import cn.com.brivotia.IDCard.common.storager.entity.CardConfig;
import cn.com.brivotia.IDCard.common.storager.entity.CardMedia;
import cn.com.brivotia.IDCard.common.storager.entity.CardNAS;
import cn.com.brivotia.IDCard.common.storager.entity.CardTask;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseLog;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserBind;
import cn.com.brivotia.IDCard.common.storager.entity.CardUserGroup;
import cn.com.brivotia.IDCard.common.storager.entity.UserInfo;
import cn.com.brivotia.IDCard.common.util.page.PageBean;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * User binding, user info and groups; NAS; config, media and algorithms; statistics, templates
 * and archive; raw SQL and test-file import.
 */
public class StoragerUsersDataTest extends DbTestBase {

    @Before
    public void empty() throws Exception {
        // The card tables are emptied because the archive test creates cards through
        // StoragerCardsTest.saveCards.
        clean("USER_CARDBIND", "USER_BINDHISTORY", "USER_INFO", "CARD_USERGROUP", "CARD_NAS", "CARD_MEDIA", "CARD_STAT",
                "STAT_TEMPLATE", "CARD_USELOG", "CARD_USEINFO", "CARD_INFO", "CARD_TYPEINFO", "CARD_ARCHINFO",
                "CARD_ARCHUSEINFO", "USER_ARCHCARDBIND");
    }

    @Test
    public void userBindingInfoAndGroups() throws Exception {
        s.addCardUserGroup(sn(7), "staff", sn(3), "local");
        CardUserGroup group = s.getCardUserGroup(7);
        group.setName("staff2");
        s.updateCardUserGroup(group);
        assertEquals("staff2", s.getCardUserGroup(7).getName());
        assertEquals(3, s.getCardUserGroup(7).getPolicyID());

        s.addCardUserBind("alice", 7, sn(3001), "pin", "admin");
        assertTrue(s.isBind(7));
        assertEquals(1, s.countBindByPolicy(7));
        assertEquals(sn(3001), s.search("alice", 0, 7).getCardSN());
        s.updateCardUserBind("alice", 7, "pin2");
        assertEquals("pin2", s.getCardUserBind(sn(3001)).getSHOULDER_SHA());

        UserInfo user = new UserInfo();
        user.setUserID("alice");
        user.setAppID(7);
        user.setUserName("Alice");
        s.addUserInfo(user);
        user.setMobile("139");
        s.updateUserInfo(user);
        assertEquals("139", s.getUserInfo("alice", 7).getMobile());
        // The page query pairs the user names from the given SQL with app 7's binds, which gives
        // Alice with card 3001.
        CardUserBind[] listed = s.getCardUserBindByPageExt(s, "select USERID, USERNAME from USER_INFO", 7, 1,
                new PageBean());
        assertEquals("Alice", listed[0].getUserName());
        assertEquals(sn(3001), listed[0].getCardSN());

        s.deleteCardUserBind(sn(3001), "admin");
        assertNull(s.getCardUserBind(sn(3001)));
        // After the bind was added, changed and deleted, the history holds two rows.
        assertEquals(2, s.queryData("select OPTYPE, USERID from USER_BINDHISTORY").length);
        s.deleteUserInfo("alice", 7);
        s.deleteCardUserGroup(sn(7));
        assertNull(s.getUserInfo("alice", 7));
        assertNull(s.getCardUserGroup(7));
    }

    @Test
    public void nasEntries() throws Exception {
        // The entry is later found both by its address and by its id 3; the third argument becomes
        // its group id, 7.
        s.addCardNAS(sn(3), "nas", sn(7), "192.0.2.3", sn(1), "secret");
        CardNAS nas = s.getCardNAS("192.0.2.3");
        nas.setSecret("secret2");
        s.updateCardNAS(nas);
        assertEquals("secret2", s.getCardNAS(sn(3)).getSecret());
        assertEquals(7, s.getCardNAS(sn(3)).getGID());
        assertEquals(1, s.getCardNASByPage(new PageBean()).size());
        s.deleteCardNAS(sn(3));
        assertNull(s.getCardNAS(sn(3)));
    }

    @Test
    public void configMediaAndAlgorithms() throws Exception {
        // The shipped config names the application admin admin. It is changed and then put back in
        // finally, so later tests see the shipped value even when the check fails.
        CardConfig config = s.getCardConfig();
        assertEquals("admin", config.getAppAdminName());
        config.setAppAdminName("boss");
        s.updateCardConfig(config);
        try {
            assertEquals("boss", s.getCardConfig().getAppAdminName());
        } finally {
            config.setAppAdminName("admin");
            s.updateCardConfig(config);
        }

        s.addCardMedia("TOKEN", "令牌", "TokenType", "d");
        CardMedia media = (CardMedia) s.getCardMedia().get(0);
        media.setDescription("d2");
        s.updateCardMedia(media);
        media = (CardMedia) s.getCardMedia().get(0);
        assertEquals("令牌", media.getChineseName());
        assertEquals("d2", media.getDescription());
        s.deleteCardMedia("TOKEN");
        assertEquals(0, s.getCardMedia().size());

        // The shipped data holds two algorithms, ids 1 and 2; each class is loaded and then
        // instantiated as an InfosecAlgorithmInterface.
        assertEquals(2, s.getCardAlgorithm().length);
        for (int id = 1; id <= 2; id++) {
            CardAlgorithm alg = s.getCardAlgorithm(id);
            alg.loadClass();
            assertTrue(alg.newAlgObject() instanceof InfosecAlgorithmInterface);
        }
        assertNull(s.getCardAlgorithm(99));
    }

    @Test
    public void statisticsTemplatesAndArchive() throws Exception {
        CARDSTAT stat = new CARDSTAT();
        stat.setNYear(2024);
        stat.setOPTYPE("AUTH");
        stat.setNCount(5);
        stat.setRecordTime(new Date());
        s.saveCardStat(new CARDSTAT[] { stat });
        assertEquals("[[AUTH, 5]]", Arrays.deepToString(s.queryData("select OPTYPE, NCOUNT from CARD_STAT")));
        CardUseLog log = new CardUseLog();
        log.setCardSN(sn(1));
        log.setOpTime(10);
        log.setOpType("VERIFYPASSWORD");
        s.saveCardUselog(log);
        // Logs are counted by op type within 0 to 20, so the one at opTime 10 counts.
        assertEquals(1, s.statDataCardTransCount(0, 20).get("VERIFYPASSWORD"));

        s.addTemplate(sn(1), "t", "title", "desc", "content");
        s.updateTemplate(sn(1), "t2", "title2", "desc2", "content2");
        assertEquals(1, s.getTemplate().length);
        s.delTemplate(sn(1));
        assertNull(s.getTemplate(sn(1)));

        StoragerCardsTest.saveCards(6001, 2, 0);
        s.addCardUserBind("bob", 7, sn(6001), "pin", "admin");
        // Both new cards count under that status label, whether bound (6001) or not (6002).
        assertEquals(2, s.statDataCardCount().get("未启用"));
        // A card that was given a challenge holds its time in milliseconds.
        s.importTestFile(Arrays.asList("update CARD_USEINFO set GETCHALLENGETIME=1797522000000 where CARDSN=?#6002"));
        CardTask task = new CardTask();
        // The call with true returns 2 and still leaves both cards for the call with false, which
        // moves them. The task's finished count becomes 2, the card and bind rows go, and copies
        // land in the archive tables.
        assertEquals(2, s.archCardInfo(true, task, 0, sn(6000), sn(6999)));
        assertEquals(2, s.archCardInfo(false, task, 0, sn(6000), sn(6999)));
        assertEquals(2, task.getActFinNum());
        assertEquals(0, s.getSumCard());
        assertNull(s.getCardUserBind(sn(6001)));
        assertEquals("[[6001, bob]]", Arrays.deepToString(s.queryData("select CARDSN, USERID from USER_ARCHCARDBIND")));
        assertEquals(2, s.queryData("select CARDSN, SEED from CARD_ARCHINFO").length);
        // The archived use rows keep the challenge time set above for 6002 and 0 for 6001, which
        // was given none.
        assertEquals("[[6001, 0], [6002, 1797522000000]]", Arrays.deepToString(s.queryData("select CARDSN, GETCHALLENGETIME from CARD_ARCHUSEINFO order by CARDSN")));
    }

    @Test
    public void rawSqlAndTestFileImport() throws Exception {
        // Each entry is SQL, optionally followed by # and the value for its placeholder; the
        // second entry has neither.
        s.importTestFile(Arrays.asList("insert into CARD_MEDIA(NAME) values(?)#IMP", "delete from CARD_NAS"));
        assertEquals("[[IMP, null]]", Arrays.deepToString(s.queryData("select NAME, CHINESENAME from CARD_MEDIA")));
        try {
            // The second entry fails, and a count of 1 shows that IMP2 from the first entry was
            // not kept either.
            s.importTestFile(Arrays.asList("insert into CARD_MEDIA(NAME) values(?)#IMP2", "insert into NO_TABLE values(?)#1"));
            fail("a failing entry fails the import");
        } catch (StoragerException e) {
            assertEquals(1, s.getCardMedia().size());
        }
        assertTrue(s.executeSqL("delete from CARD_MEDIA"));
        assertEquals(0, s.queryData("select NAME, CHINESENAME from CARD_MEDIA").length);
        try {
            // queryData reads two columns per row, so a one-column result raises a
            // StoragerException.
            s.queryData("select NAME from CARD_MEDIA union select 'x'");
            fail("queryData reads two columns");
        } catch (StoragerException e) {
        }
    }
}
