package cn.com.brivotia.jce.provider;

import java.security.Provider;
import java.security.Security;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * STAND-IN for the maker's JCE provider "INFOSEC", which is not available here.
 * It offers every service of BouncyCastle's provider under the name INFOSEC, and registers
 * BouncyCastle ("BC") too, because BouncyCastle's own classes look it up by that name.
 */
public final class InfosecProvider extends Provider {

	public InfosecProvider() {
		super("INFOSEC", 1.0, "INFOSEC stand-in over BouncyCastle");
		Provider bc = Security.getProvider("BC");
		if (bc == null) {
			bc = new BouncyCastleProvider();
			Security.addProvider(bc);
		}
		for (Map.Entry<Object, Object> e : bc.entrySet()) {
			if (!String.valueOf(e.getKey()).startsWith("Provider.")) {
				put(e.getKey(), e.getValue());
			}
		}
	}
}
