/*
 * Tests the named database pool, the older console-driven pool, and how DefaultStorager handles an
 * unreachable database and failed transactions. PooledConnection wraps a real link: close hands
 * the wrapper back to its pool, getConn exposes the link, and lastCheckConnectionTime decides when
 * the link is probed at checkout. A pool size of 0 hands out unwrapped connections.
 */
package cn.com.brivotia.IDCard.common.util.dbpool;

import static org.junit.Assert.*;

import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.DbTestBase;
import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.util.DBConnectionPool;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/** The database pools, and the storage's refused connections and pool slots. */
public class DbPoolTest {

    /**
     * Uses a connection as the storage does: one plain prepared statement, then the three-argument
     * form twice.
     */
    static void query(Connection c) throws SQLException {
        c.prepareStatement("select * from CARD_CONFIG").executeQuery().close();
        // The three-argument form goes through the statement cache; one closed is not handed out again.
        c.prepareStatement("select * from CARD_CONFIG", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).close();
        c.prepareStatement("select * from CARD_CONFIG", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery().close();
    }

    @Test
    public void newPoolHandsOutReusesAndRenews() throws Exception {
        NewDBConnectionPool pool = NewDBConnectionPool.createDatabasePool("reuse", DbTestBase.dbProperties(DbTestBase.URL, 2));
        Connection first = pool.getConnection();
        Connection second = pool.getConnection();
        assertNotSame(first, second);
        first.close();
        PooledConnection again = (PooledConnection) pool.getConnection();
        // The same wrapper object comes back after close, so close returned it to the pool.
        assertSame(first, again);

        // A link that died is found by the probe at the next checkout and replaced.
        Connection dead = again.getConn();
        dead.close();
        // Zeroing the last check time forces the probe at the next checkout.
        again.lastCheckConnectionTime = 0;
        again.close();
        assertSame(again, pool.getConnection());
        // The wrapper is kept, but its link has been replaced.
        assertNotSame(dead, again.getConn());
        query(again);

        // A connection given up as bad comes back with a new link.
        pool.closeBadConnection(again);
        again.close();
        query(pool.getConnection());
        assertTrue(pool.checkDatabaseStatus());
        // Releases the pool's links so that later tests start without this pool's open
        // connections.
        pool.closeConnectionInPool();
    }

    @Test
    public void newPoolGivesUpAfterItsWaitTime() throws Exception {
        NewDBConnectionPool pool = NewDBConnectionPool.createDatabasePool("wait", DbTestBase.dbProperties(DbTestBase.URL, 1));
        Connection only = pool.getConnection();
        long start = System.currentTimeMillis();
        // With its only connection out, this pool returns null after waiting about a second
        // instead of throwing.
        assertNull(pool.getConnection());
        assertTrue(System.currentTimeMillis() - start >= 900);
        only.close();
        assertSame(only, pool.getConnection());
        pool.closeConnectionInPool();

        // A maximum of 0 means no pooling, so the driver's own connection is handed out.
        Connection plain = NewDBConnectionPool.createDatabasePool("plain", DbTestBase.dbProperties(DbTestBase.URL, 0)).getConnection();
        assertFalse(plain instanceof PooledConnection);
        plain.close();
    }

    @Test
    public void refusedConnection() throws Exception {
        NewDBConnectionPool pool = NewDBConnectionPool.createDatabasePool("refused", DbTestBase.dbProperties(DbTestBase.REFUSED_URL, 1));
        // A refused address makes checkDatabaseStatus report false instead of throwing.
        assertFalse(pool.checkDatabaseStatus());
        try {
            pool.getConnection();
            fail("nothing listens there");
        } catch (SQLException e) {
        }
        // The storage refuses both when its properties are set and when the instance is asked for
        // afterwards, and both failures carry the same message prefix.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) {
                    DefaultStorager.setProperties("refused", DbTestBase.dbProperties(DbTestBase.REFUSED_URL, 1));
                } else {
                    DefaultStorager.getDefaultInstance("refused");
                }
                fail("the storage needs its database");
            } catch (StoragerException e) {
                assertTrue(e.getMessage().startsWith("Initialize Connection Pool fail"));
            }
        }
    }

    @Test
    public void aFailedTransactionGivesItsSlotBack() throws Exception {
        DefaultStorager.setProperties("one", DbTestBase.dbProperties(DbTestBase.URL, 1));
        DefaultStorager storager = DefaultStorager.getDefaultInstance("one");
        // Two failing imports run with a pool of one. If the first kept its connection, the second
        // could not get one and would fail with a different message.
        for (int i = 0; i < 2; i++) {
            try {
                storager.importTestFile(Arrays.asList("insert into NO_TABLE values(?)#1"));
                fail("no such table");
            } catch (StoragerException e) {
                // The table name's case depends on the database, so both spellings are accepted.
                assertTrue(e.getMessage(), e.getMessage().contains("NO_TABLE") || e.getMessage().contains("no_table"));
            }
        }
        // A call through the storage still succeeds after both failures.
        assertTrue(storager.getTab());
    }

    @Test(timeout = 20000)
    public void oldPoolAsksTheConsoleForUserAndPassword() throws Exception {
        Properties p = new Properties();
        // User and password are left unset, so setProperties asks for them on the console.
        p.setProperty(DBConnectionPool.DRIVER, "org.mariadb.jdbc.Driver");
        p.setProperty(DBConnectionPool.URL, DbTestBase.URL);
        p.setProperty(DBConnectionPool.MAXCONNNUMBER, "1");
        p.setProperty(DBConnectionPool.WAITTIMEOUT, "300");
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        try {
            // Typed at a console, one line a read; the blank line is asked again.
            final String[] lines = { "\n", "security\n", "security\n" };
            // Each call to read(byte[], int, int) returns one scripted line, while the single-byte
            // read reports end of stream.
            System.setIn(new InputStream() {
                int line;

                public int read() {
                    return -1;
                }

                public int read(byte[] b, int off, int len) {
                    byte[] l = lines[line++].getBytes();
                    System.arraycopy(l, 0, b, off, l.length);
                    return l.length;
                }
            });
            // Console output is captured so the password prompt can be checked.
            System.setOut(new PrintStream(shown, true));
            DBConnectionPool.setProperties(p);
            assertEquals("security", p.getProperty(DBConnectionPool.USER));
            assertEquals("security", p.getProperty(DBConnectionPool.PASSWORD));
            assertTrue(shown.toString().contains("Please Enter Database Password:"));

            DBConnectionPool pool = DBConnectionPool.getInstance();
            Connection c = pool.getConnection();
            query(c);
            long start = System.currentTimeMillis();
            assertNull(pool.getConnection());
            // The null must come only after at least 300 ms, the configured WAITTIMEOUT.
            assertTrue(System.currentTimeMillis() - start >= 300);
            c.close();
            assertSame(c, pool.getConnection());
            c.close();
            pool.release();
            // release also closes the connection that was just handed back to the pool.
            assertTrue(c.isClosed());
        } finally {
            System.setIn(in);
            System.setOut(out);
            // The JDBC log writer is reset and jdbc.log deleted, so the test leaves no JDBC
            // logging behind.
            DriverManager.setLogWriter(null);
            new File("jdbc.log").delete();
        }
    }
}
