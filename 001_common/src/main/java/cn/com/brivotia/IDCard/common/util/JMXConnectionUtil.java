/*
 * Reads one field of a remote JVM's heap memory usage over JMX, opening and closing a new
 * connection on each call.
 */
package cn.com.brivotia.IDCard.common.util;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXConnectionUtil {
	/**
	 * 通过 JMX 读取堆内存使用情况中的指定属性
	 */
	private Object getValue(String attribute){
		Object ret = null;
		JMXConnector jmxc = null;
		
		try {
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://192.168.0.206:8999/jmxrmi");
			jmxc = JMXConnectorFactory.connect(url, null);
			MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
			
			// The attribute comes back as CompositeData with keys such as used, committed and max;
			// the argument picks one of them.
			Object value = mbsc.getAttribute(new ObjectName("java.lang:type=Memory"), "HeapMemoryUsage");
			
			CompositeData heapUsage = (CompositeData)value;
			
			ret = heapUsage.get(attribute);
		} catch(Exception e){
			e.printStackTrace();
			// An unknown key or a connection failure ends here and gives null.
			ret = null;
		} finally {
			// Closing in finally releases the connection even when the read fails.
			if (jmxc != null) {
				try {
					jmxc.close();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
