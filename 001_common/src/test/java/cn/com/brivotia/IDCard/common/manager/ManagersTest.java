/*
 * Drives the manager classes against the DbTestBase database. It covers reloading the storager
 * from shippedConfig, policy lookups, revocation plans with their overlap rules, admin users and
 * passwords, roles, menus and console password recovery. All tests share one database and static
 * managers, so tests clean tables first or restore changed rows in finally blocks. Expected counts
 * such as four roles, the menu ids and admin/admin come from the seeded data.
 */
package cn.com.brivotia.IDCard.common.manager;

import static org.junit.Assert.*;

import cn.com.brivotia.IDCard.common.accesscontrol.LicenceStore;
import cn.com.brivotia.IDCard.common.config.CommonConfig;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.menu.Menu;
import cn.com.brivotia.IDCard.common.menu.MenuManage;
import cn.com.brivotia.IDCard.common.role.Role;
import cn.com.brivotia.IDCard.common.role.RoleManage;
import cn.com.brivotia.IDCard.common.storager.DbTestBase;
import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.storager.SqlServerStorager;
import cn.com.brivotia.IDCard.common.storager.entity.CardPlanRevoke;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;
import cn.com.brivotia.IDCard.common.user.AdminUser;
import cn.com.brivotia.IDCard.common.user.AdminUserManage;
import cn.com.brivotia.IDCard.common.util.Base64;
import cn.com.brivotia.IDCard.common.util.ConsoleUtil;
import cn.com.brivotia.IDCard.common.util.InfosecEnc;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;
import cn.com.brivotia.IDCard.common.util.page.PageBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/** The managers on the storage that the shipped settings load. */
public class ManagersTest extends DbTestBase {

    @Test
    public void databaseManagerLoadsTheShippedSettings() throws Exception {
        // After reloading, the default storager and NewDBConnectionPool carry the shipped
        // settings: 10 connections, wait timeout 5, user security.
        DatabaseManager.reLoadStorager(shippedConfig());
        DefaultStorager storager = DefaultStorager.getDefaultInstance();
        assertTrue(storager instanceof SqlServerStorager);
        assertTrue(storager.getTab());
        NewDBConnectionPool pool = NewDBConnectionPool.getInstance();
        assertEquals(10, pool.getMaxConnNum());
        assertEquals(5, pool.getWaitConnTimeout());
        assertEquals("security", pool.getDbUser());

        CommonConfig bad = shippedConfig();
        bad.setDBClass("no.such.Storager");
        try {
            // A class that cannot be loaded raises StoragerException and leaves the storager
            // loaded above as the default.
            DatabaseManager.loadStorager(bad);
            fail("an unknown storager class is refused");
        } catch (StoragerException e) {
            assertSame(storager, DefaultStorager.getDefaultInstance());
        }
    }

    @Test
    public void policyManagerReadsThroughToTheStorage() throws Exception {
        // Deletes first so a row left by a failed run does not break the save.
        s.deletePolicyInfo(8);
        PolicyInfo policy = new PolicyInfo(8, "p8");
        policy.setMaxUseNum(3);
        s.savePolicyInfo(policy);
        assertEquals(3, PolicyManager.getPolicyInfo(8).getMaxUseNum());
        policy.setMaxUseNum(4);
        s.updatePolicyInfo(policy, 8);
        // The update shows at once through PolicyManager, and after the delete the lookup gives
        // null.
        assertEquals(4, PolicyManager.getPolicyInfo(8).getMaxUseNum());
        s.deletePolicyInfo(8);
        assertNull(PolicyManager.getPolicyInfo(8));
    }

    /**
     * Every plan uses card type 901 and starts not yet run, so plans differ only in type and
     * range.
     */
    static CardPlanRevoke plan(int type, long start, long end) {
        CardPlanRevoke p = new CardPlanRevoke();
        p.setPlanType(type);
        p.setCardType(901);
        p.setStartCondition(sn(start));
        p.setEndCondition(sn(end));
        p.setPlanStatus(CardPlanRevoke.NORUNING_STATUS);
        return p;
    }

    /**
     * Passes only when add refuses with exactly this message.
     */
    static void assertConflict(CardPlanRevoke p) throws Exception {
        try {
            PlanRevokeManager.add(p);
            fail("overlaps a pending plan");
        } catch (Exception e) {
            assertEquals("conflict with other plan", e.getMessage());
        }
    }

    @Test
    public void planRevokeManagerAddCancelAndConflicts() throws Exception {
        clean("CARD_PLANREVOKE");
        // Reloads from the emptied table so the manager's view starts with no plans.
        PlanRevokeManager.loadFromDB();
        PlanRevokeManager.add(plan(CardPlanRevoke.CARDSN_TYPE, 100, 200));
        // The only plan, so index 0 is the one just added.
        int id = PlanRevokeManager.getAll()[0].getPlanId();
        assertEquals(sn(200), PlanRevokeManager.getPlanRevoke(id).getEndCondition());

        // Card ranges include both ends; NOTBEFORE windows may touch at an end.
        assertConflict(plan(CardPlanRevoke.CARDSN_TYPE, 200, 300));
        // Starts at 201, one past the first plan's end, so no card is shared and it is accepted.
        PlanRevokeManager.add(plan(CardPlanRevoke.CARDSN_TYPE, 201, 300));
        PlanRevokeManager.add(plan(CardPlanRevoke.NOTBEFORE_TYPE, 100, 200));
        // Shares only the instant 200 with the 100 to 200 window, so it is accepted.
        PlanRevokeManager.add(plan(CardPlanRevoke.NOTBEFORE_TYPE, 200, 300));
        // 150 to 160 lies inside the 100 to 200 window.
        assertConflict(plan(CardPlanRevoke.NOTBEFORE_TYPE, 150, 160));
        // The reversed window 300 to 200 is refused too.
        assertConflict(plan(CardPlanRevoke.NOTBEFORE_TYPE, 300, 200));
        // Four accepted: two card ranges and two NOTBEFORE windows.
        assertEquals(4, PlanRevokeManager.getValidPlanRevokes().length);

        // An update is checked against the other plans only and changes the row in place.
        CardPlanRevoke moved = PlanRevokeManager.getPlanRevoke(id);
        moved.setEndCondition(sn(180));
        // Shrinking 100..200 to 100..180 passes, and the row count stays 4.
        PlanRevokeManager.update(moved);
        assertEquals(sn(180), PlanRevokeManager.getPlanRevoke(id).getEndCondition());
        assertEquals(4, s.getCardPlanRevoke().length);
        // 100..250 would overlap the card range 201..300, so the update is refused.
        moved.setEndCondition(sn(250));
        try {
            PlanRevokeManager.update(moved);
            fail("overlaps a pending plan");
        } catch (Exception e) {
            assertEquals("conflict with other plan", e.getMessage());
        }

        PlanRevokeManager.cancel(id);
        assertEquals(CardPlanRevoke.CANCELED_STATUS, PlanRevokeManager.getPlanRevoke(id).getPlanStatus());
        // The canceled plan drops out of the valid plans: 4 becomes 3.
        assertEquals(3, PlanRevokeManager.getValidPlanRevokes().length);
        // 150..160 only overlapped the canceled plan, so it is accepted now.
        PlanRevokeManager.add(plan(CardPlanRevoke.CARDSN_TYPE, 150, 160));
        PlanRevokeManager.del(id);
        assertNull(PlanRevokeManager.getPlanRevoke(id));
        // del removed the canceled row and the new plan replaced it, keeping 4 rows.
        assertEquals(4, s.getCardPlanRevoke().length);
    }

    @Test
    public void adminUserManage() throws Exception {
        // Removes an op1 left by an earlier failed run, so the first save below succeeds.
        AdminUser old = AdminUserManage.getAdmin("op1");
        if (old != null) {
            AdminUserManage.delAdmin(old);
        }
        AdminUser admin = AdminUserManage.getAdmin("admin");
        assertTrue(AdminUserManage.verifypasswd(admin, "admin"));
        assertFalse(AdminUserManage.verifypasswd(admin, "other"));
        // A single space is refused like any other wrong password.
        assertFalse(AdminUserManage.verifypasswd(admin, " "));
        assertFalse(AdminUserManage.isUpdatePasswd(admin));
        // Deleting admin returns a non-null refusal, and the account is still there afterwards.
        assertNotNull(AdminUserManage.delAdmin(admin));
        assertNotNull(AdminUserManage.getAdmin(admin.getID()));

        AdminUser op = new AdminUser();
        op.setName("op1");
        op.setRoleID("2");
        // Passwords are handed to the manager Base64-encoded, while verifypasswd takes the plain
        // text.
        op.setPasswd(Base64.encode("pw"));
        assertNull(AdminUserManage.saveAdmin(op));
        // A null return means saved; a second save with the same name returns this exact refusal.
        assertEquals("can't add,because the user is exists.", AdminUserManage.saveAdmin(op));
        op = AdminUserManage.getAdmin("op1");
        op.setPasswd(Base64.encode("new"));
        op.setUpdatePasswd(true);
        assertNull(AdminUserManage.updateAdminPasswd(op));
        op = AdminUserManage.getAdmin(op.getID());
        assertTrue(AdminUserManage.verifypasswd(op, "new"));
        assertTrue(AdminUserManage.isUpdatePasswd(op));
        // Just admin and op1.
        assertEquals(2, AdminUserManage.getAdmin().length);
        assertEquals("op1", AdminUserManage.getAdminByPage(new PageBean())[0].getName());

        assertNull(AdminUserManage.delAdmin(op));
        assertNull(AdminUserManage.getAdmin("op1"));
    }

    /**
     * Reads the private boolean field check by reflection; each class passed must declare it, or
     * NoSuchFieldException is thrown.
     */
    static boolean checked(Object roleOrMenu) throws Exception {
        Field f = roleOrMenu.getClass().getDeclaredField("check");
        f.setAccessible(true);
        return f.getBoolean(roleOrMenu);
    }

    @Test
    public void roleManageMarksTheRolesAUserHolds() throws Exception {
        List roles = RoleManage.getRoleByUserID(AdminUserManage.getAdmin("admin").getID());
        // All four seeded roles come back, and only role 1 is marked as held by admin.
        assertEquals(4, roles.size());
        for (Object r : roles) {
            assertEquals(((Role) r).getID() == 1, checked(r));
        }
        Role audit = RoleManage.getRoleByID(4);
        // Narrows role 4 to menu 4 for the check; finally puts back "4,41" so other tests see the
        // seeded value.
        audit.setMenuID("4");
        RoleManage.updateRole(audit);
        try {
            assertEquals("4", RoleManage.getRoleByID(4).getMenuID());
        } finally {
            audit.setMenuID("4,41");
            RoleManage.updateRole(audit);
        }
    }

    @Test
    public void menusFollowTheLicence() throws Exception {
        // No licence file is loaded, so no service or media is licensed and no menu is offered.
        assertTrue(LicenceStore.getInstance().getServiceList().isEmpty());
        // With nothing licensed, the manager's menu lookups by role and by user both come back
        // empty.
        assertTrue(MenuManage.getMenuByRoleID(1).isEmpty());
        assertTrue(MenuManage.getMenuByUserID(AdminUserManage.getAdmin("admin").getID()).isEmpty());

        // What a licence for MANAGESERVICE and TOKEN would offer: each top menu then its children.
        List menus = s.getMenu(new String[] { "MANAGESERVICE" }, new String[] { "TOKEN" });
        StringBuilder ids = new StringBuilder();
        for (Object m : menus) {
            ids.append(((Menu) m).getID()).append(' ');
        }
        // Each top menu is followed by its children: 1 then 11 and 12, 2 then 21, 4 then 41.
        assertEquals("1 11 12 2 21 4 41 ", ids.toString());
        // The storage-level queries return 3 menus for role 1 and for admin, where MenuManage
        // returned none.
        assertEquals(3, s.getMenuByRoleID(1).size());
        assertEquals(3, s.getMenuByUserID(AdminUserManage.getAdmin("admin").getID()).size());
    }

    @Test
    public void consoleRecoversTheAdminPassword() throws Exception {
        // Keeps the real streams so finally can restore them for later tests.
        InputStream in = System.in;
        PrintStream out = System.out;
        AdminUser admin = AdminUserManage.getAdmin("admin");
        admin.setPasswd(Base64.encode("lost"));
        // Sets a known password, lost, so the test can show that a wrong answer leaves it alone
        // and a right one resets it to admin.
        AdminUserManage.updateAdminPasswd(admin);
        try {
            final ByteArrayOutputStream shown = new ByteArrayOutputStream();
            System.setOut(new PrintStream(shown, true));
            // The reply wrong is refused, and the password stays lost as asserted below.
            System.setIn(new ByteArrayInputStream("wrong\n".getBytes()));
            ConsoleUtil.recoveryAdminPassword();
            assertTrue(shown.toString().contains("response is wrong"));
            assertTrue(AdminUserManage.verifypasswd(AdminUserManage.getAdmin("admin"), "lost"));

            // The operator answers the printed challenge with its InfosecEnc response.
            shown.reset();
            // Builds its answer on the first read, after recoveryAdminPassword has printed the
            // challenge into the capture.
            System.setIn(new InputStream() {
                byte[] answer;
                int i;

                public int read() {
                    if (answer == null) {
                        // Takes the first non-space token after "challenge is: " in everything
                        // printed so far.
                        String challenge = shown.toString().replaceAll("(?s).*challenge is: (\\S+).*", "$1");
                        answer = (InfosecEnc.Encode(challenge) + "\n").getBytes();
                    }
                    // Returns -1 after the answer, which ends the console's input.
                    return i < answer.length ? answer[i++] : -1;
                }
            });
            ConsoleUtil.recoveryAdminPassword();
            assertTrue(shown.toString().contains("recovery admin password is succes"));
            assertTrue(AdminUserManage.verifypasswd(AdminUserManage.getAdmin("admin"), "admin"));
        } finally {
            System.setIn(in);
            System.setOut(out);
            // Restores admin/admin with the update flag off, the state adminUserManage expects.
            admin.setPasswd(Base64.encode("admin"));
            admin.setUpdatePasswd(false);
            AdminUserManage.updateAdminPasswd(admin);
        }
    }
}
