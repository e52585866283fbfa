/*
 * Runs external commands and scripts through Runtime.exec and reads their output pipes so the
 * child process cannot stall on a full buffer. execSynTime scans standard output for time-sync
 * messages and exec discards both streams. The two service methods run fixed scripts on background
 * threads and log the exit code. All of them use drain, which reads a stream to its end and closes
 * it.
 */
package cn.com.brivotia.IDCard.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ExecSh {
	/**
	 * Scans the command's standard output, then waits for it to exit. Returns 1 at the first line
	 * containing "adjust time server" or "step time server", otherwise 0; the exit code is not
	 * used.
	 */
	public static int execSynTime(String command) throws Exception
	{
		// Runtime.exec(String) splits the command on whitespace and runs no shell, so quotes,
		// pipes and redirections are not interpreted.
		Process pro = Runtime.getRuntime().exec(command);
        BufferedReader br = new BufferedReader(new InputStreamReader(pro.getInputStream()));
        String ret = null;
        int result = 0;
        while((ret = br.readLine()) != null)
        {
           if(ret.indexOf("adjust time server") != -1 || ret.indexOf("step time server") != -1 )
           {
              result = 1;
              break;
           }
        }
        // Reading on after a match keeps the child from blocking on a full stdout pipe before
        // waitFor; stderr is not read here.
        while (br.readLine() != null)
        {
        }
        br.close();
        pro.waitFor();
        return result;
	}
	
	public static void exec(String command) throws Exception
	{
		final Process pro = Runtime.getRuntime().exec(command);
        // Closing stdin tells the child that no input will come.
        pro.getOutputStream().close();
        // stderr is drained on its own thread while this thread drains stdout, so neither pipe can
        // fill; the join waits for the stderr reader before returning.
        Thread err = new Thread(){
            public void run()
            {
                try
                {
                    drain(pro.getErrorStream());
                }
                catch (IOException e)
                {
                }
            }
        };
        err.start();
        drain(pro.getInputStream());
        pro.waitFor();
        err.join();
	}

	/**
	 * Discards everything read into a 1024-byte buffer and closes the stream even when a read
	 * throws.
	 */
	private static void drain(InputStream in) throws IOException
	{
        byte[] buf = new byte[1024];
        try
        {
            while (in.read(buf) != -1)
            {
            }
        }
        finally
        {
            in.close();
        }
	}
	
	/**
	 * Returns at once; the script runs, is waited on and logged on a new thread, and failures go
	 * to the access log, not to the caller.
	 */
	public static void startTotalService()
	{
		new Thread(){
            public void run()
            {
                Process pro = null;
                try
                {
                    pro = Runtime.getRuntime().exec("/etc/rc3.d/Sservice.sh");
                    drain(pro.getInputStream());
                    int ret = pro.waitFor();
                    InputStream in = pro.getErrorStream();
                    // available() counts only bytes readable without blocking, so the logged
                    // stderr text may be partial.
                    byte[] bs = new byte[in.available()];
                    in.read(bs);
                    LoggerUtil.accesslog("start: " + ret + " " + new String(bs));
                }
                catch (Exception e)
                {
                	LoggerUtil.accesslog("start total Netpass server error: " + e.getMessage());
                }
            }
        }.start();
	}
	
	/**
	 * Same sequence as startTotalService with the stop script and a "stop:" log prefix.
	 */
	public static void stopTotalService()
	{
		
		new Thread(){
            public void run()
            {
                Process pro = null;
                try
                {
                    pro = Runtime.getRuntime().exec("/etc/rc3.d/Kservice.sh");
                    drain(pro.getInputStream());
                    int ret = pro.waitFor();
                    InputStream in = pro.getErrorStream();
                    byte[] bs = new byte[in.available()];
                    in.read(bs);
                    LoggerUtil.accesslog("stop: " + ret + " " + new String(bs));
                }
                catch (Exception e)
                {
                	LoggerUtil.accesslog("stop total Netpass server error: " + e.getMessage());
                }
            }
        }.start();
	}
	
}
