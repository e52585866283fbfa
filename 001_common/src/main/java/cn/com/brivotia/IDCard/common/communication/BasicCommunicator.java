/*
 * Frames messages on a socket as a 4-byte big-endian length followed by the payload, and reads
 * them back the same way. The constructor opens both data streams once. The send methods write to
 * them, and recvLength followed by recvData or recvByteData reads one frame. reSend replaces both
 * streams after a pooled connection is rebuilt, and subclasses add request parsing and encryption
 * on top of these steps.
 */
package cn.com.brivotia.IDCard.common.communication;

import cn.com.brivotia.IDCard.common.util.socketpool.SocketConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public abstract class BasicCommunicator implements Communicator {

	/**
	 * Public and also read by subclasses, which check whether it is a pooled SocketConnection
	 * before reconnecting.
	 */
	public Socket sslSocket = null;

	protected DataOutputStream out = null;

	protected DataInputStream input = null;

	/**
	 * If either stream cannot be opened, the error is dropped and the stream stays null, so the
	 * first send or receive fails with NullPointerException.
	 */
	public BasicCommunicator(Socket s) {
		this.sslSocket = s;
		
		try {
			out = new DataOutputStream(sslSocket.getOutputStream());
			input = new DataInputStream(sslSocket.getInputStream());
		}
		catch(Exception e) {}
	}

	public void send(String data) throws IOException {
		// The prefix counts encoded bytes, not characters, using the platform default charset.
		out.writeInt(data.getBytes().length);		
		out.flush();
		
		out.write(data.getBytes());
		out.flush();		
	}

	public void send(byte[] data) throws IOException {
		byte[] bs = int2bytes(data.length);
		byte[] sData = new byte[bs.length+data.length]; 
		System.arraycopy(bs, 0, sData, 0, bs.length);
		System.arraycopy(data, 0, sData, bs.length, data.length);
		// Prefix and payload go out in one write; for example, a 3-byte payload becomes 7 bytes,
		// 00 00 00 03 followed by the payload.
		out.write(sData);
		out.flush();
	}
	
	// big-endian 4-byte length prefix
	private byte[] int2bytes(int data){
		byte[] bs = new byte[4];
		bs[0] = (byte)((data>>>24)&0xff);
		bs[1] = (byte)((data>>>16)&0xff);
		bs[2] = (byte)((data>>>8)&0xff);
		bs[3] = (byte)((data>>>0)&0xff);
		return bs;		
	}
	
	/**
	 * Works only for pooled connections; the old streams are closed before reCreateConn, and new
	 * ones are opened on the rebuilt socket.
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
			// Dispatches to the runtime class's send, so a subclass that encrypts in send would
			// encrypt the data here too.
			this.send(data);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage()+" socket:"+sslSocket);
		}

	}

	public int recvLength() throws IOException {
		// readInt reads the same big-endian prefix that send writes, blocking until 4 bytes
		// arrive.
		return input.readInt();
	}

	public String recvData(int len) throws IOException {

		byte[] allData = new byte[len];
		byte[] data = null;

		int alen;

		// Reads in chunks of at most READ_BLOCK_LENGTH, and read may return fewer bytes, so each
		// copy lands at offset len-rlen; for len 2500 with full reads, the chunks land at 0, 1024
		// and 2048.
		for (int rlen=len; rlen>0; ) {

			if(rlen > Communicator.READ_BLOCK_LENGTH)
				data = new byte[Communicator.READ_BLOCK_LENGTH];
			else
				data = new byte[rlen];

			alen = input.read(data);
			if (alen < 0)
				throw new IOException("end of stream, " + rlen + " bytes missing");

			System.arraycopy(data,0,allData,len-rlen,alen);
			rlen-=alen;
		}
		
		// Decoded with the platform default charset, matching send(String).
		return new String(allData);
	}


	public byte[] recvByteData(int len) throws IOException{
		byte[] allData = new byte[len];
		byte[] data = null;

		int alen;

		for (int rlen=len; rlen>0; ) {

			if(rlen > Communicator.READ_BLOCK_LENGTH)
				data = new byte[Communicator.READ_BLOCK_LENGTH];
			else
				data = new byte[rlen];

			alen = input.read(data);
			if (alen < 0)
				throw new IOException("end of stream, " + rlen + " bytes missing");

			System.arraycopy(data,0,allData,len-rlen,alen);
			rlen-=alen;
		}
		
		return allData;		
		
	}
	
	
 	public void close() {
 		try {
 			if(sslSocket!=null)
 				sslSocket.close();
 		}
 		catch(Exception e) {
 		}
 	}
 	 	
 	/**
 	 * Acts only on pooled connections, calling closeSocket on them; any error is ignored.
 	 */
 	public void closeBadSocket() {
 		try {
 			if(sslSocket instanceof SocketConnection) {
 				SocketConnection sc = (SocketConnection)sslSocket;
 				sc.closeSocket();
 			}
 		}
 		catch(Exception e) {
 		}

 	}

	
}
