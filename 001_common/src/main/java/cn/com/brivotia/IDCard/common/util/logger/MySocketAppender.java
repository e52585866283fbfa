/*
 * A log4j appender that writes each event, formatted by its layout, over one TCP connection.
 * activateOptions opens the socket. After a failed connect or write, the connection is dropped and
 * later events are discarded without notice until activateOptions is called again.
 */
package cn.com.brivotia.IDCard.common.util.logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 〈网络日志appender〉
 * 把日志事件按layout写到网络日志服务器的socket；连上时为ready
 */
public class MySocketAppender extends AppenderSkeleton {

    private final String host;

    private final int port;

    private Socket socket = null;

    private Writer writer = null;

    public MySocketAppender(String host, int port, Layout layout) {
        this.host = host;
        this.port = port;
        setLayout(layout);
    }

    /**
     * 连接网络日志服务器
     */
    public void activateOptions() {
        try {
            socket = new Socket(host, port);
            // Uses the platform default charset to encode the formatted text.
            writer = new OutputStreamWriter(socket.getOutputStream());
        } catch (IOException e) {
            // Leaves writer and socket null, so getnetready reports false and append skips every
            // event.
            close();
        }
    }

    public boolean getnetready() {
        return writer != null;
    }

    public void append(LoggingEvent event) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(layout.format(event));
            // Flushed after each event, so no message waits in the buffer between events.
            writer.flush();
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        // Cleared before the socket is closed, so append stops writing even if closing fails.
        writer = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }

    public boolean requiresLayout() {
        return true;
    }
}
