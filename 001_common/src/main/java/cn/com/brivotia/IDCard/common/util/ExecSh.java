package cn.com.brivotia.IDCard.common.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ExecSh {
	/**
	 * Waits for the command to exit, then scans its standard output. Returns 1 at the first line
	 * containing "adjust time server" or "step time server", otherwise 0; the exit code is not
	 * used.
	 */
	public static int execSynTime(String command) throws Exception
	{
		Process pro = Runtime.getRuntime().exec(command);
        pro.waitFor();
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
        br.close();
        return result;
	}
	
	/**
	 * Waits for the command to exit; its exit code and output are ignored.
	 */
	public static void exec(String command) throws Exception
	{
		Process pro = Runtime.getRuntime().exec(command);
        pro.waitFor();
	}
	
	/**
	 * The script runs on a new thread so the caller does not wait. Its exit code and error output
	 * are logged, and a failure to start is only logged.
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
                    int ret = pro.waitFor();
                    InputStream in = pro.getErrorStream();
                    // Reads, in a single read, just the bytes available at this moment.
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
	 * Same as startTotalService, but runs the stop script.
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
