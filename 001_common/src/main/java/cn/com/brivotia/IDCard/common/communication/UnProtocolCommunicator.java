/*
 * Exchanges requests and responses as plain length-prefixed byte frames with no encryption. recv
 * reads one request and tags it with the peer host and certificate DN given at construction.
 * sendAndReceive sends one frame and reads one reply, and for byte requests it reconnects and
 * resends once if the send fails.
 */
package cn.com.brivotia.IDCard.common.communication;

import cn.com.brivotia.IDCard.common.base.ByteRequest;
import cn.com.brivotia.IDCard.common.base.ByteResponse;
import cn.com.brivotia.IDCard.common.base.Request;
import cn.com.brivotia.IDCard.common.base.Response;
import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;

import java.io.IOException;
import java.net.Socket;

public class UnProtocolCommunicator extends BasicCommunicator {
		
	String clientHost = "";
	
	String certdn = "";
	
	public UnProtocolCommunicator(Socket s) {
		super(s);			
	}
	
	public UnProtocolCommunicator(Socket s,String clienthost,String certdn) {
		super(s);			
		this.clientHost = clienthost;
		this.certdn = certdn;
	}	

	public Request recv() throws IOException, ProtocolException {

		int len = recvLength();

		if (len > 0 && len <= maxRequestLength) {
			byte[] bs = null;
			bs = recvByteData(len);
			ByteRequest req = new ByteRequest(bs);
			req.setClientHost(clientHost);
			req.setCertDN(this.certdn);
			return req;

		} else
			throw new ProtocolException("not accord to communication protocol");

	}

	public Response sendAndReceive(Request req) throws IOException, ProtocolException {

		// The cast requires a ByteRequest; any other Request type throws ClassCastException.
		ByteRequest bReq = (ByteRequest) req;
		ByteResponse res = null;

		try {
			send(bReq.getBytes());
		}
		catch(Throwable e) {
			// The inherited reSend reconnects only pooled sockets; otherwise it throws
			// IOException, which propagates to the caller.
			reSend(bReq.getBytes());
		}

		int len = 0;

		try {
			len = this.recvLength();
		}
		catch(IOException e) {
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

			res = new ByteResponse(bs);

			return res;
		}
		else
			throw new ProtocolException("");

	}

	/**
	 * Uses string framing, with no resend and no closeBadSocket on failure; a length outside 1 to
	 * maxResponseLength raises IOException here rather than ProtocolException.
	 */
	public String sendAndReceive(String sReq) throws IOException {

		Response res = null;
		
		send(sReq);

		int len = recvLength();
		String sRes;
		if (len > 0 && len <= maxResponseLength) {
			sRes = recvData(len);
		}
		else
			throw new IOException("not accord to communication protocol");

		return sRes;
	}

}
