/*
 * Singleton pool that caps how many sockets to one configured host and port are out at once.
 * Properties must be set before the first getInstance. getConnection waits on syncObj while the
 * cap is reached, then reuses an idle PoolSocket or opens one. Closing a PoolSocket returns it to
 * the idle list rather than closing it, and closeBadSocket really closes it and frees its slot. A
 * cap below 1 turns pooling off, so each call opens a plain socket.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.util.socketpool.SocketConnection;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

public class SocketConnectionPoolBAK {
    /**
     * Property keys read once by the constructor. The timeout is in seconds, because getConnection
     * multiplies it by 1000.
     */
    public static final String SERVER_IP = "ip";
    public static final String SERVER_PORT = "port";
    public static final String MAX_CONN_NUMBER = "maxconn";
    public static final String WAIT_TIMEOUT = "timeout";
    private static Properties prop = null;
    private static SocketConnectionPoolBAK instance = null;
    /**
     * Cap on sockets out at once. Any value below 1 disables pooling.
     */
    private int maxConnections = 100;
    /**
     * Sockets currently handed out, read and changed only while syncObj is held.
     */
    private int usedConnections = 0;
    private int timeout = 0;
    private String host = null;
    private int port = 0;
    /**
     * Idle sockets. Index 0 holds the most recently returned one, which is reused first.
     */
    private List socketList = null;
    private Object syncObj = null;
    /**
     * Static and read when each socket is created, so a change affects only sockets opened later.
     */
    private static boolean isSSL = false;

    static {
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }

    private SocketConnectionPoolBAK() {
        this.syncObj = new Object();
        // The properties must be set first, since prop is read directly here. A timeout that is
        // zero or negative leaves 0, which means wait without limit.
        if (prop.containsKey(WAIT_TIMEOUT)) {
            int i = Integer.parseInt(prop.getProperty(WAIT_TIMEOUT));
            if (i > 0) {
                this.timeout = i;
            }
        }
        if (prop.containsKey(MAX_CONN_NUMBER)) {
            this.maxConnections = Integer.parseInt(prop.getProperty(MAX_CONN_NUMBER));
        }
        if (prop.containsKey(SERVER_IP)) {
            this.host = prop.getProperty(SERVER_IP);
        }
        if (prop.containsKey(SERVER_PORT)) {
            this.port = Integer.parseInt(prop.getProperty(SERVER_PORT));
        }
        // Sets only the initial capacity; the cap itself is enforced by usedConnections.
        this.socketList = new ArrayList(this.maxConnections);
    }

    private void freeConnection(Socket socket) {
        // One returned socket frees exactly one slot, so notify wakes a single waiter.
        synchronized (this.syncObj) {
            this.socketList.add(0, socket);
            this.usedConnections--;
            try {
                this.syncObj.notify();
            } catch (IllegalMonitorStateException e) {
            }
        }
    }

    /**
     * For a socket taken by getConnection and not yet returned: it is closed for real and not put
     * back, and its slot is freed. Any other call lets the count drift.
     */
    public void closeBadSocket(Socket socket) {
        closeSocket(socket);
        synchronized (this.syncObj) {
            this.usedConnections--;
            try {
                this.syncObj.notifyAll();
            } catch (IllegalMonitorStateException e) {
            }
        }
    }

    private void release() {
        this.socketList.clear();
    }

    /**
     * Must be called before the first getInstance, because the instance reads these properties
     * only once, in its constructor.
     */
    public static void setProperties(Properties prop) {
        SocketConnectionPoolBAK.prop = prop;
    }

    public static synchronized SocketConnectionPoolBAK getInstance() {
        if (instance == null) {
            instance = new SocketConnectionPoolBAK();
        }
        return instance;
    }

    /**
     * Leaves usedConnections untouched, so only getConnection counts sockets. With pooling on, the
     * result is a PoolSocket whose close returns it to the pool.
     */
    public Socket newConnection() throws IOException {
        if (this.maxConnections < 1) {
            return SocketConnection.createSocket(factory(isSSL), this.host, this.port, this.timeout);
        }
        return new PoolSocket(isSSL, this.host, this.port);
    }

    public Socket getConnection() throws InterruptedException, IOException {
        Socket socket = null;
        if (this.maxConnections < 1) {
            socket = SocketConnection.createSocket(factory(isSSL), this.host, this.port, this.timeout);
        } else {
            long startTime = new Date().getTime();
            synchronized (this.syncObj) {
                // The count is checked again after each wakeup, because a wakeup does not guarantee
                // a free slot.
                while (this.usedConnections >= this.maxConnections) {
                    if (this.timeout == 0) {
                        this.syncObj.wait();
                    } else {
                        // With a 5-second timeout the whole call waits at most 5000 ms; if 5000 ms
                        // or more have passed since the call began, it fails.
                        long left = startTime + this.timeout * 1000L - new Date().getTime();
                        if (left <= 0) {
                            throw new IOException("wait socket pool time out");
                        }
                        this.syncObj.wait(left);
                    }
                }
                if (this.socketList.size() > 0) {
                    // The cast holds because only PoolSockets reach the list, through
                    // freeConnection.
                    socket = (PoolSocket) this.socketList.remove(0);
                } else {
                    // The connection is opened while syncObj is held, so other callers block until
                    // it connects. If it throws, the count is not raised.
                    socket = newConnection();
                }
                // The count goes up for both a reused socket and a new one, and it goes down again
                // in freeConnection or closeBadSocket.
                this.usedConnections++;
            }
        }
        return socket;
    }

    private static class ShutdownThread extends Thread {
        private ShutdownThread() {
        }

        @Override
        public void run() {
            if (SocketConnectionPoolBAK.instance != null) {
                SocketConnectionPoolBAK.instance.release();
            }
        }
    }

    /**
     * Closes the wrapped socket of a PoolSocket without returning it and without changing the slot
     * count. Any exception is swallowed.
     */
    public static void closeSocket(Socket s) {
        if (s == null) {
            return;
        }
        try {
            if (s instanceof PoolSocket) {
                ((PoolSocket) s).realClose();
            } else {
                s.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps a real socket, and all I/O goes to the wrapped one through SocketConnection. Socket
     * methods that are not overridden there or here act on this object's own base socket, which
     * is never connected.
     */
    public class PoolSocket extends SocketConnection {

        public PoolSocket(Socket s) {
            super(s);
        }

        /**
         * Opens a fresh connection through the shared factory, using the pool's timeout in
         * seconds.
         */
        public PoolSocket(boolean isSSL, String host, int port) throws IOException {
            super(null, factory(isSSL), host, port, SocketConnectionPoolBAK.this.timeout);
        }

        public void realClose() throws IOException {
            this.s.close();
        }

        @Override
        public void close() {
            SocketConnectionPoolBAK.this.freeConnection(this);
        }

        @Override
        public boolean equals(Object obj) {
            // Matches itself or its wrapped socket, and hashCode matches the wrapped socket's to
            // agree with this.
            return obj == this || this.s.equals(obj);
        }

        @Override
        public int hashCode() {
            return this.s.hashCode();
        }

        @Override
        public String toString() {
            return this.s.toString();
        }
    }

    /**
     * The JDK's default SSL factory when SSL is on, else null for plain TCP.
     */
    private static SSLSocketFactory factory(boolean useSSL) {
        return useSSL ? (SSLSocketFactory) SSLSocketFactory.getDefault() : null;
    }

    /**
     * Sockets already in the pool keep the mode they were opened with.
     */
    public static final void setSSL(boolean useSSL) {
        isSSL = useSSL;
    }
}
