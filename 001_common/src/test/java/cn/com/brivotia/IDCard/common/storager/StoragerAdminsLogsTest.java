/*
 * Exercises DefaultStorager against the shared test database for card servers and their keys,
 * application admins, system managers with their privileges, and the three log tables. Each test
 * starts from emptied tables, saves rows through the storager, then reads them back through its
 * count, lookup, page and search methods. Log searches return a BlockInfo whose blocks are
 * numbered from 1, newest first, so each expected count below follows from how many rows match and
 * the block size.
 */
package cn.com.brivotia.IDCard.common.storager;

import static org.junit.Assert.*;

import cn.com.brivotia.IDCard.common.base.BlockInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardAppAdmin;
import cn.com.brivotia.IDCard.common.storager.entity.CardManageLog;
import cn.com.brivotia.IDCard.common.storager.entity.CardServer;
import cn.com.brivotia.IDCard.common.storager.entity.CardServerKey;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManage;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManageLog;
import cn.com.brivotia.IDCard.common.storager.entity.CardSysManagePriv;
import cn.com.brivotia.IDCard.common.storager.entity.CardUseLog;
import cn.com.brivotia.IDCard.common.util.page.PageBean;

import org.junit.Before;
import org.junit.Test;

/** Servers and keys, application admins and system managers, use/manage/system logs. */
public class StoragerAdminsLogsTest extends DbTestBase {

    @Before
    public void empty() throws Exception {
        // Every table the tests touch is emptied first, so counts such as countCardServer and the
        // block totals are exact.
        clean("CARD_SERVERKEY", "CARD_SERVER", "CARD_APPADMIN", "CARD_SYSMANAGEPRIV", "CARD_SYSMANAGE", "CARD_USELOG",
                "CARD_MANAGELOG", "CARD_SYSMANAGELOG");
    }

    /**
     * Builds one SM4 key row of 128 bits for the given server and key id; only the id and the
     * encrypted key text vary between calls.
     */
    static CardServerKey key(String server, int id, String crypt) {
        CardServerKey k = new CardServerKey();
        k.setServerId(server);
        k.setKeyId(id);
        k.setKeyCrypt(crypt);
        k.setKeyAlg("SM4");
        k.setKeyLen(128);
        return k;
    }

    @Test
    public void serversAndKeys() throws Exception {
        CardServer server = new CardServer();
        server.setServerId("20001");
        server.setPubKey("PUB");
        server.setKeyAlg("RSA");
        server.setKeyLen(1024);
        server.setStatus(1);
        s.saveCardServerAndCardServerKeys(server, new CardServerKey[] { key("20001", 1, "K1"), key("20001", 2, "K2") });
        CardServer own = new CardServer();
        own.setServerId("10000");
        s.saveCardServer(own);
        // Two server rows exist, but the count is expected to be 1 while getCardServer returns
        // both.
        assertEquals(1, s.countCardServer());
        assertEquals(2, s.getCardServer().length);

        server.setRemark("moved");
        // The update passes only key 2, with new text; key 1 is still there to be deleted below,
        // which leaves one key.
        s.updateCardServerAndCardServerKeys(server, new CardServerKey[] { key("20001", 2, "K2b") });
        assertEquals("moved", s.getCardServerByPage(new PageBean())[0].getRemark());
        assertEquals("K2b", s.getCardServerKey("20001", 2).getKeyCrypt());
        s.deleteCardServerKey(1, "20001");
        assertEquals(1, s.getCardServerKey("20001").length);

        // Deleting the server takes its keys with it: the array lookup comes back empty and the
        // single-key lookup null.
        s.deleteCardServer("20001");
        assertEquals(0, s.getCardServerKey("20001").length);
        assertNull(s.getCardServerKey("20001", 2));
    }

    @Test
    public void appAdminsAndSystemManagers() throws Exception {
        CardAppAdmin app = new CardAppAdmin();
        app.setAdminName("app1");
        app.setPassWord("pw");
        app.setCardTypeList("901,902");
        s.saveCardAppAdmin(app);
        app.setCardTypeList("903");
        s.updateCardAppAdmin(app);
        // The lookup by the upper-case name finds the admin saved as app1; the same holds for MGR
        // below.
        assertEquals("903", s.getCardAppAdmin("APP1").getCardTypeList());
        assertEquals(1, s.getCardAppAdminByPage(new PageBean()).length);
        s.deleteCardAppAdmin("app1");
        assertNull(s.getCardAppAdmin("app1"));

        CardSysManage m = new CardSysManage();
        m.setAdminName("mgr");
        m.setAdminType("AUDIT");
        m.setStatus(1);
        s.saveCardSysManage(m);
        CardSysManagePriv priv = new CardSysManagePriv();
        priv.setAdminName("mgr");
        priv.setModuleName("CARD");
        priv.setAllowPeration("READ");
        s.saveCardSysManagePriv(priv);
        priv.setAllowPeration("ALL");
        s.updateCardSysManagepriv(priv);
        m.setStatus(2);
        s.updateCardSysManage(m);
        assertEquals(2, s.getCardSysManage("MGR").getStatus());
        assertEquals("ALL", s.getCardSysManagePriv("mgr")[0].getAllowPeration());

        // Deleting the manager also removes its privilege rows, so that lookup returns an empty
        // array rather than null.
        s.deleteCardSysManage("mgr");
        assertNull(s.getCardSysManage("mgr"));
        assertEquals(0, s.getCardSysManagePriv("mgr").length);
    }

    @Test
    public void logsAndTheirSearchBlocks() throws Exception {
        // Writes 25 rows to each log at opTime 1000 to 1024. Use logs alternate AUTH and SYNC, so
        // the 13 even values of i are AUTH. Manage logs alternate cards 77 and 78, so card 78 gets
        // the 12 odd rows, 1001 to 1023.
        for (int i = 0; i < 25; i++) {
            CardUseLog use = new CardUseLog();
            use.setCardSN(sn(77));
            use.setOpTime(1000 + i);
            use.setOpType(i % 2 == 0 ? "AUTH" : "SYNC");
            s.saveCardUselog(use);
            CardManageLog manage = new CardManageLog();
            manage.setAdminName("op");
            manage.setCardSN(sn(77 + i % 2));
            manage.setOpTime(1000 + i);
            s.saveCardManagelog(manage);
            CardSysManageLog sys = new CardSysManageLog();
            sys.setAdminName("op");
            sys.setCardSN(sn(77));
            sys.setOpTime(1000 + i);
            s.saveCardSysManagelog(sys);
        }
        // Blocks are 1-based and newest first: block 3 of 10 holds rows 21-25, the oldest five.
        BlockInfo block = s.searchUseLog(sn(77), 1000, 2000, 3, 10);
        assertEquals(3, block.getBolckCount());
        assertEquals(5, block.getResult().size());
        assertEquals(1004, ((CardUseLog) block.getResult().get(0)).getOpTime());
        // sumCardUseLog returns counts per op type as Properties strings: here the 13 AUTH rows
        // within 0 to 5000.
        assertEquals("13", s.sumCardUseLog(0, 5000).getProperty("AUTH"));

        // Card 78's 12 rows make 2 blocks of 10, with the newest (1023) first; with a null card
        // all 25 rows match, which makes 3 blocks.
        block = s.searchManageLog("op", sn(78), 1000, 2000, 1, 10);
        assertEquals(2, block.getBolckCount());
        assertEquals(1023, ((CardManageLog) block.getResult().get(0)).getOpTime());
        assertEquals(3, s.searchManageLog("op", null, 1000, 2000, 1, 10).getBolckCount());

        // opTime 1000 to 1009 inclusive gives 10 rows, which make 3 blocks of 4 with a full first
        // block. With null admin and card all 25 rows match, and block 2 of size 20 holds the last
        // 5.
        block = s.searchSysManageLog("op", sn(77), 1000, 1009, 1, 4);
        assertEquals(3, block.getBolckCount());
        assertEquals(4, block.getResult().size());
        assertEquals(5, s.searchSysManageLog(null, null, 0, 2000, 2, 20).getResult().size());
        PageBean page = new PageBean();
        page.setCurrentPageNo(3);
        // The test expects 5 of the 25 system log rows on page 3 with the PageBean defaults.
        assertEquals(5, s.getCardSysManageLogByPage(page).size());

        CardUseLog[] batch = { new CardUseLog(), new CardUseLog() };
        for (CardUseLog log : batch) {
            log.setCardSN(sn(79));
            log.setOpTime(1);
        }
        // saveCardLogs stores the batch in one call; both rows are then found on card 79 within 0
        // to 10.
        s.saveCardLogs(batch);
        assertEquals(2, s.searchUseLog(sn(79), 0, 10, 1, 10).getResult().size());
    }
}
