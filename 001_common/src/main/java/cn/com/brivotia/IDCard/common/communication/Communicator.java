/*
 * Declares the framed send and receive operations, and the size limits that implementations check
 * incoming length prefixes against.
 */
package cn.com.brivotia.IDCard.common.communication;

import cn.com.brivotia.IDCard.common.base.Request;
import cn.com.brivotia.IDCard.common.base.Response;
import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;

import java.io.IOException;

public interface Communicator {

	/**
	 * Upper bound in bytes on an incoming request frame; recv rejects lengths that are zero,
	 * negative or above it.
	 */
	public long maxRequestLength = 5120000l;
	public long maxResponseLength = 5120000l;
	
	public final static int READ_BLOCK_LENGTH = 1024;

	public final static int DATALENGTH_BLOCK_LENGTH = 16;
	
    public void send(String data) throws IOException;
    
    
    public void send(byte[] data) throws IOException;
    

    public Request recv() throws IOException,ProtocolException;

    public Response sendAndReceive(Request req) throws IOException,ProtocolException;

    public String sendAndReceive(String sReq) throws IOException, ProtocolException;

    public void close();

}
