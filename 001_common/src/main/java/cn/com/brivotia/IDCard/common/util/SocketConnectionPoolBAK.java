package cn.com.brivotia.IDCard.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Shared socket pool for one host and port. setProperties must be called before the first
 * getInstance, because the constructor reads those properties.
 */
public class SocketConnectionPoolBAK {
    public static final String SERVER_IP = "ip";
    public static final String SERVER_PORT = "port";
    public static final String MAX_CONN_NUMBER = "maxconn";
    public static final String WAIT_TIMEOUT = "timeout";
    private static Properties prop = null;
    private static SocketConnectionPoolBAK instance = null;
    private int maxConnections = 100;
    private int usedConnections = 0;
    private int timeout = 0;
    private String host = null;
    private int port = 0;
    private List socketList = null;
    private Object syncObj = null;
    private static boolean isSSL = false;

    static {
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }

    private SocketConnectionPoolBAK() {
        this.syncObj = new Object();
        // Timeout is in seconds. A value of 0 or less keeps 0, which means waiting without limit
        // and sockets with no read timeout.
        if (prop.containsKey(WAIT_TIMEOUT)) {
            int i = Integer.parseInt(prop.getProperty(WAIT_TIMEOUT));
            if (i > 0) {
                this.timeout = i;
            }
        }
        if (prop.containsKey(MAX_CONN_NUMBER)) {
            // A value below 1 turns pooling off, so every call opens a fresh socket that close
            // really closes.
            this.maxConnections = Integer.parseInt(prop.getProperty(MAX_CONN_NUMBER));
        }
        if (prop.containsKey(SERVER_IP)) {
            this.host = prop.getProperty(SERVER_IP);
        }
        if (prop.containsKey(SERVER_PORT)) {
            this.port = Integer.parseInt(prop.getProperty(SERVER_PORT));
        }
        this.socketList = new ArrayList(this.maxConnections);
    }

    private void freeConnection(Socket socket) {
        synchronized (this.syncObj) {
            // Returned sockets go to the front, so the one freed most recently is reused first.
            this.socketList.add(0, socket);
            this.usedConnections--;
            try {
                // One freed socket can serve only one waiter.
                this.syncObj.notify();
            } catch (IllegalMonitorStateException e) {
            }
        }
    }

    /**
     * A broken socket is really closed and never returned to the list, but its slot is still freed
     * so waiters can open a new one.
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
     * In pooled mode this returns a PoolSocket, whose close gives it back to the pool instead of
     * closing it.
     */
    public Socket newConnection() throws IOException {
        if (this.maxConnections < 1) {
            Socket socket = null;
            if (isSSL) {
                SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                socket = (SSLSocket) factory.createSocket(this.host, this.port);
            } else {
                socket = new Socket(this.host, this.port);
            }
            socket.setSoTimeout(this.timeout * 1000);
            // Linger 0 resets the connection on close and drops unsent data instead of waiting for
            // it to drain.
            socket.setSoLinger(true, 0);
            socket.setTcpNoDelay(true);
            return socket;
        }
        return new PoolSocket(isSSL, this.host, this.port);
    }

    public Socket getConnection() throws InterruptedException, IOException {
        Socket socket = null;
        if (this.maxConnections < 1) {
            if (isSSL) {
                SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                socket = (SSLSocket) factory.createSocket(this.host, this.port);
            } else {
                socket = new Socket(this.host, this.port);
            }
            socket.setSoTimeout(this.timeout * 1000);
            socket.setSoLinger(true, 0);
            socket.setTcpNoDelay(true);
        } else {
            long startTime = new Date().getTime();
            synchronized (this.syncObj) {
                if (this.usedConnections < this.maxConnections) {
                    if (this.socketList.size() > 0) {
                        // The list holds only PoolSocket instances, because only PoolSocket.close
                        // adds to it.
                        socket = (PoolSocket) this.socketList.remove(0);
                    } else {
                        socket = newConnection();
                    }
                    this.usedConnections++;
                } else {
                    if (this.timeout == 0) {
                        this.syncObj.wait();
                    } else {
                        // With a 5-second timeout this waits at most 5000 ms; if 5000 ms or more
                        // have passed since the call began, it fails.
                        this.syncObj.wait(this.timeout * 1000);
                    }
                    if (this.timeout != 0 && new Date().getTime() - startTime >= this.timeout * 1000) {
                        throw new IOException("wait socket pool time out");
                    }
                    // The retry checks the count again, because a wakeup does not guarantee a free
                    // slot. The lock is still held, and Java monitors are reentrant.
                    socket = getConnection();
                }
            }
        }
        return socket;
    }

    /**
     * At JVM exit this only empties the list of idle sockets.
     */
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

    public static void closeSocket(Socket s) {
        if (s == null) {
            return;
        }
        try {
            // PoolSocket.close returns the socket to the pool, so realClose is needed to end the
            // connection. Errors while closing are ignored.
            if (s instanceof PoolSocket) {
                ((PoolSocket) s).realClose();
            } else {
                s.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps a real socket, and all I/O goes to the wrapped one. Socket methods that are not
     * overridden here act on this object's own base socket, which is never connected.
     */
    public class PoolSocket extends Socket {
        private Socket s = null;

        public PoolSocket(Socket s) {
            this.s = s;
        }

        public PoolSocket(boolean isSSL, String host, int port) throws IOException {
            if (isSSL) {
                SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                this.s = (SSLSocket) factory.createSocket(host, port);
            } else {
                this.s = new Socket(host, port);
            }
            this.s.setSoTimeout(SocketConnectionPoolBAK.this.timeout * 1000);
            this.s.setTcpNoDelay(true);
            this.s.setSoLinger(true, 0);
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
            return this.s.equals(obj);
        }

        @Override
        public InetAddress getInetAddress() {
            return this.s.getInetAddress();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return this.s.getInputStream();
        }

        @Override
        public boolean getKeepAlive() throws SocketException {
            return this.s.getKeepAlive();
        }

        @Override
        public InetAddress getLocalAddress() {
            return this.s.getLocalAddress();
        }

        @Override
        public int getLocalPort() {
            return this.s.getLocalPort();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return this.s.getOutputStream();
        }

        @Override
        public int getPort() {
            return this.s.getPort();
        }

        @Override
        public int getReceiveBufferSize() throws SocketException {
            return this.s.getReceiveBufferSize();
        }

        @Override
        public int getSendBufferSize() throws SocketException {
            return this.s.getSendBufferSize();
        }

        @Override
        public int getSoLinger() throws SocketException {
            return this.s.getSoLinger();
        }

        @Override
        public int getSoTimeout() throws SocketException {
            return this.s.getSoTimeout();
        }

        @Override
        public boolean getTcpNoDelay() throws SocketException {
            return this.s.getTcpNoDelay();
        }

        @Override
        public int hashCode() {
            return this.s.hashCode();
        }

        @Override
        public void setKeepAlive(boolean on) throws SocketException {
            this.s.setKeepAlive(on);
        }

        @Override
        public void setReceiveBufferSize(int size) throws SocketException {
            this.s.setReceiveBufferSize(size);
        }

        @Override
        public void setSendBufferSize(int size) throws SocketException {
            this.s.setSendBufferSize(size);
        }

        @Override
        public void setSoLinger(boolean on, int linger) throws SocketException {
            this.s.setSoLinger(on, linger);
        }

        @Override
        public void setSoTimeout(int timeout) throws SocketException {
            this.s.setSoTimeout(timeout);
        }

        @Override
        public void setTcpNoDelay(boolean on) throws SocketException {
            this.s.setTcpNoDelay(on);
        }

        @Override
        public void shutdownInput() throws IOException {
            this.s.shutdownInput();
        }

        @Override
        public void shutdownOutput() throws IOException {
            this.s.shutdownOutput();
        }

        @Override
        public String toString() {
            return this.s.toString();
        }
    }

    /**
     * This affects only sockets created afterwards. Sockets already pooled keep the mode they were
     * opened with.
     */
    public static final void setSSL(boolean useSSL) {
        isSSL = useSSL;
    }
}
