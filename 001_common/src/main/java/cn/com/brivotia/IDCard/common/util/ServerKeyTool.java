/*
 * Command-line tool that exports from a keystore through KeyManager. Exactly three arguments
 * export the certificate, and any extra argument switches to exporting the public key.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.manager.KeyManager;

public class ServerKeyTool {
    public static void main(String[] args) {
	// At least three arguments are needed, because all three are read before the count is checked.
	String store = args[0];
	String storepass = args[1];
	String pubkeyfile = args[2];
	
	if (args.length == 3) {
	    try {
		KeyManager.exportCertFromKeyStore(store, storepass, pubkeyfile);
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}
	else {
	    try {
		KeyManager.exportPubKeyFromKeyStore(store, storepass, pubkeyfile);
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}

    }
}
