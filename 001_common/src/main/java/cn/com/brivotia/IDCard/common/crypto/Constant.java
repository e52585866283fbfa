/*
 * At class load, registers the INFOSEC provider and derives a 16-byte array X from a SHA-256
 * digest of a fixed string; if any step throws, the error is printed and X stays null.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.jce.provider.InfosecProvider;

import java.security.MessageDigest;
import java.security.Security;

public class Constant {
    private static final String XString = "InfosecInfosecInfosecInfosec";
    private static byte[] X = null;
    static {
        try {
            Security.addProvider(new InfosecProvider());
            MessageDigest dig = MessageDigest.getInstance("SHA-256", "INFOSEC");
            byte[] x = dig.digest(XString.getBytes());
            X = new byte[16];
            // Takes digest bytes 16 to 31, which are the second half of the 32-byte SHA-256
            // output.
            System.arraycopy(x, 16, X, 0, 16);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }

    /**
     * 获得 利用XString生成的默认的16byte的字节数组X
     * @return
     */
    public static byte[] getConstantX() {
        return X;
    }
}
