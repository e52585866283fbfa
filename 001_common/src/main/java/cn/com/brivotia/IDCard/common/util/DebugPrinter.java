/*
 * Sends debug lines and stack traces to one static PrintStream; until setPrintStream gives a
 * non-null stream, every write is dropped.
 */
package cn.com.brivotia.IDCard.common.util;

import java.io.PrintStream;

public class DebugPrinter {
    private static PrintStream out = null;

    public static void setPrintStream(PrintStream o) {
    	System.out.println();
        out = o;
    }

    public static void write(String s) {
        if (out == null)
            return;
        out.println(s);
    }

    public static void write(String s, Throwable th) {
        if (out == null)
            return;
        out.println(s);
        th.printStackTrace(out);
    }

}
