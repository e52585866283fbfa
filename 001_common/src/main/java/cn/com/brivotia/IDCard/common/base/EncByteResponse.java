/*
 * Wraps a plain ByteResponse for encrypted transport. Both constructors decrypt ciphertext with a
 * SymKey and parse it into the inner response. One takes the raw bytes; the other takes the
 * serialized bytes of a ByteRequest. getBytes(SymKey) re-encrypts the serialized response. All
 * other accessors, including the paging and multi-record data, forward to the wrapped object.
 */
package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.crypto.CryptoException;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;

import java.io.IOException;
import java.util.Properties;

public class EncByteResponse extends ByteResponse {

    /**
     * Parsed plaintext response set by either constructor; all forwarding methods read and write
     * it.
     */
    ByteResponse respone = null;

    /**
     * 从加密数据包中构造一个反应对象
     * @param data byte[] 加密的数据包
     * @param mkey SymKey 主密钥
     * @throws IOException 如果解密错误，则抛出此异常
     * @throws ProtocolException 如果解析失败，则抛出此异常
     */
    public EncByteResponse(byte[] data, SymKey mkey) throws IOException,
            ProtocolException {
        byte[] plain = null;
        try {
            plain = mkey.decrypt(data);
        } catch (CryptoException ex) {
            // Decryption errors surface as ProtocolException without the CryptoException's
            // message.
            throw new ProtocolException("Decrrpt data error");
        }
        respone = new ByteResponse(plain);
    }

    /**
     * 从加密的请求对象中构造一个反应对象
     * @param req ByteRequest 内容为加密数据包的请求对象
     * @param mkey SymKey 主密钥
     * @throws IOException 如果解密错误，则抛出此异常
     * @throws ProtocolException 如果解析失败，则抛出此异常
     */
    public EncByteResponse(ByteRequest req, SymKey mkey) throws IOException,
            ProtocolException {
        byte[] plain = null;
        try {
            // Uses the request's serialized bytes as the ciphertext, so req must carry an
            // encrypted response packet rather than a readable request.
            plain = mkey.decrypt(req.getBytes());
        } catch (CryptoException ex) {
            throw new ProtocolException("Decrrpt data error");
        }
        respone = new ByteResponse(plain);
    }

    /**
     * 将当前对象加密成为加密数据包
     * @param mkey SymKey 主密钥
     * @throws IOException 如果无法加密对象则抛出此异常
     * @return byte[] 返回被加密的字节数组
     */
    public byte[] getBytes(SymKey mkey) throws IOException {
        // Serializes the current inner response, including setter changes, before encrypting it.
        byte[] rest = respone.getBytes();
        try {
            return mkey.encrypt(rest);
        } catch (CryptoException ex) {
            throw new IOException("Encrypt data error," + ex.getMessage());
        }
    }

    public Properties getData() {
        return respone.getData();
    }

    public String getErrMsg() {
        return respone.getErrMsg();
    }

    public int getErrNo() {
        return respone.getErrNo();
    }

    public void setData(Properties data) {
        respone.setData(data);
    }

    public void setErrMsg(String errMsg) {
        respone.setErrMsg(errMsg);
    }

    public void setErrNo(int errNo) {
        respone.setErrNo(errNo);
    }

    public Properties[] getDatas() {
        return respone.getDatas();
    }

    public int getPageCount() {
        return respone.getPageCount();
    }

    public int getPageNo() {
        return respone.getPageNo();
    }

    /**
     * Overload for multi-record results, read back through getDatas together with getPageNo and
     * getPageCount.
     */
    public void setData(Properties[] data) {
        respone.setData(data);
    }

    public void setPageCount(int pageCount) {
        respone.setPageCount(pageCount);
    }

    public void setPageNo(int pageNo) {
        respone.setPageNo(pageNo);
    }

    public boolean equals(Object obj) {
        return respone.equals(obj);
    }

    /**
     * Unlike getBytes(SymKey), this returns the wrapped response serialized without encryption.
     */
    public byte[] getBytes() throws IOException {
        return respone.getBytes();
    }

    public int hashCode() {
        return respone.hashCode();
    }

    public String toString() {
        return respone.toString();
    }
}
