/*
 * Shutdown-hook thread that frees the device through the HardCryptImpl it was given, logging a
 * CryptoException instead of letting it escape.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.IDCard.common.util.LoggerUtil;

class ReleaseICKHook extends Thread {

	HardCryptImpl hci = null;

	public ReleaseICKHook(HardCryptImpl hci) {
		this.hci = hci;

	}

	public void run() {
		if (hci != null) {
			LoggerUtil.systemlog("free Crypto card");
			try {
				hci.free();
			} catch (CryptoException e) {
				LoggerUtil.systemlog("Crypto Card free error", e);
			}
		}
	}

}
