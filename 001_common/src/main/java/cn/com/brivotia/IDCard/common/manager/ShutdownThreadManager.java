/*
 * Runs each given Runnable on its own thread when the JVM shuts down, through Runtime shutdown
 * hooks.
 */
package cn.com.brivotia.IDCard.common.manager;

public class ShutdownThreadManager {
	public static void addThread(String name,Runnable run){
		Runtime.getRuntime().addShutdownHook(new Thread(run));
	}

}
