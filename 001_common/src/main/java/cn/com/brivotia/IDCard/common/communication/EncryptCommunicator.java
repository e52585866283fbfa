/*
 * Wraps the plain framing with a symmetric key. Outgoing payloads are encrypted before the length
 * prefix is computed, so the prefix counts ciphertext bytes, and incoming frames are decrypted
 * only after being read in full. recv serves the receiving side. sendAndReceive encrypts a request
 * once, sends it, reconnects and resends on failure, then reads and decrypts one response.
 */
package cn.com.brivotia.IDCard.common.communication;

import cn.com.brivotia.IDCard.common.base.ByteRequest;
import cn.com.brivotia.IDCard.common.base.ByteResponse;
import cn.com.brivotia.IDCard.common.base.Request;
import cn.com.brivotia.IDCard.common.base.Response;
import cn.com.brivotia.IDCard.common.crypto.CryptoException;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;
import cn.com.brivotia.IDCard.common.util.socketpool.SocketConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class EncryptCommunicator extends UnProtocolCommunicator {

	SymKey socketKey = null;

	/**
	 * Hides the same-named fields of UnProtocolCommunicator, so recv here tags requests with these
	 * copies.
	 */
	String clientHost = "";

	String certdn = "";

	public EncryptCommunicator(Socket s, SymKey key) {

		super(s);
		socketKey = key;
	}

	public EncryptCommunicator(Socket s,String clienthost, SymKey key) {

		super(s);
		this.clientHost = clienthost;
		socketKey = key;
	}	


	public Request recv() throws IOException, ProtocolException {

		int len = recvLength();

		// Bad lengths are rejected before any buffer is allocated, so a prefix above
		// maxRequestLength never causes a large allocation.
		if (len > 0 && len <= maxRequestLength) {
			byte[] bs = recvByteData(len);
			byte[] data = null;
			try {
				data = socketKey.decrypt(bs);
			} catch (CryptoException e) {
				e.printStackTrace();
				throw new ProtocolException("decrypt request error: " + e.getMessage());
			}

			ByteRequest req = new ByteRequest(data);
			req.setClientHost(clientHost);
			req.setCertDN(this.certdn);
			return req;

		} else
			throw new ProtocolException("not accord to communication protocol");

	}
	/**
	 * Overrides the byte send, so every byte frame sent through this object is encrypted;
	 * super.send then adds the length prefix.
	 */
	public void send(byte[] data) throws IOException {
		byte[] dataToSend = null;
		try {
			dataToSend = socketKey.encrypt(data);
		} catch (CryptoException e1) {
			e1.printStackTrace();
			throw new IOException("encrypt data error: " + e1.getMessage());
		}
		super.send(dataToSend);
	}

	public Response sendAndReceive(Request req) throws IOException, ProtocolException {

		ByteRequest bReq = (ByteRequest) req;
		ByteResponse res = null;

		byte [] dataToSend = null;
		try {
			// Encrypted once up front, so reSend can reuse the same ciphertext.
			dataToSend = socketKey.encrypt(bReq.getBytes());
		} catch (CryptoException e1) {
			e1.printStackTrace();
			throw new IOException("encrypt request error: " + e1.getMessage());
		}

		try {
			// super.send bypasses this class's encrypting send, so the ciphertext is not encrypted
			// a second time.
			super.send(dataToSend);
		}
		catch(Throwable e) {
			reSend(dataToSend);
		}

		int len = 0;
		try {
			len = this.recvLength();
		}
		catch(IOException e) {
			// The socket is closed through closeBadSocket before the read error is rethrown, so a
			// connection whose response went unread is not kept open.
			closeBadSocket();
			throw e;
		}

		if (len > 0 && len <= maxResponseLength) {
			
			byte[] bs = null;
			try {
				bs = this.recvByteData(len);			
			}
			catch(IOException e) {
				closeBadSocket();
				throw e;
			}
			
			byte [] plain = null;
			
			try {
				plain = socketKey.decrypt(bs);
			} catch (CryptoException e) {
				e.printStackTrace();
				throw new ProtocolException("decrypt response error: " + e.getMessage());
			}
			
			res = new ByteResponse(plain);
			return res;
		}
		else
			throw new ProtocolException("");

	}
	/**
	 * Repeats the inherited reconnect steps but sends through super.send, because data is already
	 * ciphertext and the inherited version would pass it through this class's encrypting send.
	 */
	public void reSend(byte[] data) throws IOException {
		if(!(sslSocket instanceof SocketConnection))
			throw new IOException(" reSend error, sslsocket is "+sslSocket);

		SocketConnection sc = (SocketConnection)sslSocket;

		try {
			if(out!=null) {
				out.close();
				out = null;
			}
			
			if(input!=null)
				input.close();
			
			sc.reCreateConn();
			
			out = new DataOutputStream(sslSocket.getOutputStream());
			input = new DataInputStream(sslSocket.getInputStream());
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e.getClass()+" "+e.getMessage());
		}
		
		try {
			super.send(data);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage()+" socket:"+sslSocket);
		}

	}
}
