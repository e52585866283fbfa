/*
 * Wraps a plain ByteRequest so it can travel encrypted. The constructor decrypts the bytes with a
 * SymKey and parses them into an inner request. getBytes(SymKey) serializes that inner request and
 * encrypts it. Every getter, setter, equals, hashCode and toString shown here is forwarded to the
 * inner object, so all the state this class reads or writes lives in the wrapped request.
 */
package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.crypto.CryptoException;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;

import java.io.IOException;
import java.util.Properties;

public class EncByteRequest extends ByteRequest {
    /**
     * Set by the constructor to the parsed plain request; every forwarding method below depends on
     * it.
     */
    ByteRequest request = null;

    /**
     * 从加密数据构造一个请求对象
     * @param data byte[] 请求对象的加密字节数组
     * @param mkey SymKey 主密钥
     * @throws IOException 如果解析数据错误，则抛出此异常
     * @throws ProtocolException 如果为解析出正确的请求协议，则抛出此异常
     */
    public EncByteRequest(byte[] data, SymKey mkey) throws IOException,
            ProtocolException {
        byte[] plain = null;
        try {
            // Decryption must succeed before any parsing; ByteRequest only ever sees the
            // plaintext.
            plain = mkey.decrypt(data);
        } catch (CryptoException ex) {
            // A CryptoException becomes a ProtocolException and its message is dropped; parse
            // failures from the ByteRequest constructor propagate unchanged.
            throw new ProtocolException("Decrrpt data error");
        }
        request = new ByteRequest(plain);
    }

    /**
     * 将当前对象加密成为加密数据包
     * @param mkey SymKey 主密钥
     * @throws IOException 如果无法加密对象则抛出此异常
     * @return byte[] 返回被加密的字节数组
     */
    public byte[] getBytes(SymKey mkey) throws IOException {
        // Serializes the wrapped request as it stands now, so values changed through the setters
        // end up in the encrypted packet.
        byte[] rest = request.getBytes();
        try {
            return mkey.encrypt(rest);
        } catch (CryptoException ex) {
            // The CryptoException message is appended so the cause stays visible in the
            // IOException.
            throw new IOException("Encrypt data error," + ex.getMessage());
        }
    }

    /**
     * Always throws, so this object's bytes can only be obtained encrypted through
     * getBytes(SymKey).
     */
    public byte[] getBytes() throws IOException {
        throw new IOException("not support");
    }

    /**
     * Delegates to the inner request, so the comparison behaves as the wrapped ByteRequest's does;
     * hashCode forwards the same way.
     */
    public boolean equals(Object obj) {
        return request.equals(obj);
    }

    public String getCertDN() {
        return request.getCertDN();
    }

    public String getChannel() {
        return request.getChannel();
    }

    public String getClientHost() {
        return request.getClientHost();
    }

    public String getLocaltime() {
        return request.getLocaltime();
    }

    public String getPassword() {
        return request.getPassword();
    }

    public Properties getReqData() {
        return request.getReqData();
    }

    public String getType() {
        return request.getType();
    }

    public String getUser() {
        return request.getUser();
    }

    public String getVersion() {
        return request.getVersion();
    }

    public int hashCode() {
        return request.hashCode();
    }

    public void setCertDN(String certDN) {
        request.setCertDN(certDN);
    }

    public void setChannel(String channel) {
        request.setChannel(channel);
    }

    public void setClientHost(String clientHost) {
        request.setClientHost(clientHost);
    }

    public void setLocaltime(String localtime) {
        request.setLocaltime(localtime);
    }

    public void setPassword(String password) {
        request.setPassword(password);
    }

    public void setReqData(Properties reqData) {
        request.setReqData(reqData);
    }

    public void setType(String type) {
        request.setType(type);
    }

    public void setUser(String user) {
        request.setUser(user);
    }

    public void setVersion(String version) {
        request.setVersion(version);
    }

    public String toString() {
        return request.toString();
    }
}
