/*
 * Converts a Request to and from a byte layout: a request marker, a head marker, a head item count
 * and five length-prefixed GBK strings (type, user, password, certDN, version). A body marker, a
 * pair count and that many length-prefixed name/value pairs follow. Each length and count takes
 * one unsigned byte, so writeItem rejects any string over 255 encoded bytes. The byte[]
 * constructor parses fields in exactly the order getBytes writes them, so the two must change
 * together; ByteResponse reuses writeItem for its own layout.
 */
package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 字节数组格式的Request类
 *
 */
public class ByteRequest extends Request{
    public ByteRequest(){
        super();
    }
    
    private static byte REQUEST_TAG = (byte)0xf0;
    private static byte HEAD_TAG    = (byte)0xf1;
    private static byte BODY_TAG    = (byte)0xf2;
    private static byte ITEM_TAG    = (byte)0xf3;
    
    /**
     * A wrong marker byte aborts construction with ProtocolException. The head count byte is read
     * and ignored, because five head items are always expected.
     */
    public ByteRequest(byte[] bs) throws IOException,ProtocolException{
        String type = null;
        String version = null;
        String channel = null;
        String clientHost = null;
        String user = null;
        String password = null;
        String certDN = null;
        Properties pro = new Properties();
        byte[] data = null;
        
        byte[] tag = new byte[1];
        ByteArrayInputStream bin = new ByteArrayInputStream(bs);
        //request tag
        bin.read(tag);
        if(tag[0] != REQUEST_TAG)
            throw new ProtocolException(" format invalid ");
        //head tag
        bin.read(tag);
        if(tag[0] != HEAD_TAG)
            throw new ProtocolException(" format invalid(heard error)");
        //head item count, not used
        int size = bin.read();
        ////////////////////////////
        //item1
        size = bin.read();
        // bin.read() returns 0 to 255 for a length byte, or -1 once the input is used up; new
        // byte[-1] then throws NegativeArraySizeException.
        data = new byte[size];
        bin.read(data);
        type = new String(data,"GBK");
        ////////////////////////////
        //item2
        size = bin.read();
        data = new byte[size];
        bin.read(data);
        user = new String(data,"GBK");
        ////////////////////////////
        //item3
        size = bin.read();
        data = new byte[size];
        bin.read(data);
        password = new String(data,"GBK");
        ////////////////////////////
        //item4
        size = bin.read();
        data = new byte[size];
        bin.read(data);
        certDN = new String(data,"GBK");
        ////////////////////////////
        //item5
        size = bin.read();
        data = new byte[size];
        bin.read(data);
        version = new String(data,"GBK");
        ////////////////////////////
        //body tag      
        bin.read(tag);
        if(tag[0] != BODY_TAG)
            throw new ProtocolException(" format invalid 3");
        //body length
        int length = bin.read();
        // Pairs go through setProperty, so a name that appears twice keeps its last value.
        for(int i=0;i<length;i++){
            String name = "";
            String value = "";
            size = bin.read();
            data = new byte[size];
            bin.read(data);
            name = new String(data,"GBK");
            
            size = bin.read();
            data = new byte[size];
            bin.read(data);
            value = new String(data,"GBK");
            
            pro.setProperty(name,value);
        }
        this.setType(type);
        this.setUser(user);
        this.setPassword(password);
        this.setCertDN(certDN);
        this.setVersion(version);
        this.setReqData(pro);
    }
    
    /**
     * Example: type "GETCHALLENGE" is 12 GBK bytes, so it is written as the byte 0x0C followed by
     * those 12 bytes. Every head string must be non-null, or writeItem fails.
     */
    public byte[] getBytes()throws IOException{
        String type = this.getType();
        String user = this.getUser();
        String password = this.getPassword();
        String certDN = this.getCertDN();
        String version = this.getVersion();
        Properties pro = this.getReqData();
        // A null data map is written as an empty body with pair count 0.
        if(pro == null) pro = new Properties();
        
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        //request tag
        bout.write((new byte[]{REQUEST_TAG}));
        //head tag
        bout.write((new byte[]{HEAD_TAG}));
        //head    5 items
        bout.write(5);
        //item1
        writeItem(bout, type);
        //item2
        writeItem(bout, user);
        //item3
        writeItem(bout, password);
        //item4
        writeItem(bout, certDN);
        //item5
        writeItem(bout, version);
       
        //body tag        
        bout.write((new byte[]{BODY_TAG}));
        //body  length
        if(pro == null) pro = new Properties();
        // write(int) keeps only the low 8 bits, so the count is right for up to 255 entries, which
        // matches the one-byte count the parser reads.
        bout.write(pro.size());
        // Pairs come out in Hashtable order, not in insertion order; the parser puts them back
        // into a Properties, so their order does not matter.
        Enumeration keys = pro.keys();
        while(keys.hasMoreElements()){
            String name = (String)keys.nextElement();
            String value = pro.getProperty(name);
            writeItem(bout, name);
            writeItem(bout, value);
        }
        return bout.toByteArray();
    }
    
    /**
     * Writes one byte holding the encoded length, then the bytes: "admin" becomes 0x05 followed by
     * five bytes. It is package-private so ByteResponse can share it, and a null string throws
     * when getBytes is called on it.
     */
    static void writeItem(ByteArrayOutputStream bout, String s) throws IOException{
        byte[] b = s.getBytes("GBK");
        if(b.length > 255)
            throw new IOException(" item too long for one-byte length ");
        bout.write(b.length);
        bout.write(b);
    }
    
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(" type:"+this.getType());
        sb.append(" user:"+this.getUser());
        sb.append(" password:"+this.getPassword());
        sb.append(" certdn:"+this.getCertDN());
        sb.append(" version:"+this.getVersion());
        Properties pro = this.getReqData();
        // Assumes getReqData() is non-null.
        Enumeration keys = pro.keys();
        while(keys.hasMoreElements()){
            String name = (String)keys.nextElement();
            String value = pro.getProperty(name);
            sb.append(" "+name+":"+value);
        }
        return sb.toString();
    }
     
    /**
     * Demo round trip: builds a request, serialises it, writes the bytes and extra trailing bytes
     * to a file, then parses bs back and prints both forms to compare them.
     */
    public static void main(String args[]){
        try{
        //create
            ByteRequest req = new ByteRequest();
            req.setType("GETCHALLENGE");
            Properties pro = new Properties();
            pro.setProperty("CARDSN","1101");
            pro.setProperty("RETURN","true");
            req.setCertDN("cn=test,o=infosec");
            req.setUser("admin");
            req.setReqData(pro);
            System.out.println(req.toString());
        //bytes
            byte[] bs = req.getBytes();
            FileOutputStream fos = new FileOutputStream("c:/requst.bin");
            fos.write(bs);
            fos.write("=======".getBytes());
            fos.write(2560);
            fos.close();
        //create from bytes
            ByteRequest req1 = new ByteRequest(bs);
            System.out.println(req1.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
