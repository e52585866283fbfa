/*
 * Converts a Response to and from a byte layout shaped like ByteRequest's but with its own marker
 * bytes. The head is a response marker, a head marker, a count of 4 and four length-prefixed GBK
 * strings (error number, message, page number, page count), the numbers as decimal text. The body
 * is a body marker and a record count, then for each record an item marker, a pair count and
 * name/value pairs. Strings go through ByteRequest.writeItem, so the same 255-byte limit applies.
 * The copy constructor lets any Response be serialised by wrapping it.
 */
package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class ByteResponse extends Response{
    private static byte RESPONSE_TAG = (byte)0xe0;
    private static byte HEAD_TAG     = (byte)0xe1;
    private static byte BODY_TAG     = (byte)0xe2;
    private static byte ITEM_TAG     = (byte)0xe3;
    
    public ByteResponse(){
        super();
    }
    
    /**
     * Copies the error fields, the record array and the paging fields from res, so getBytes can
     * serialise them.
     */
    public ByteResponse(Response res){
        this.setErrMsg(res.getErrMsg());
        this.setErrNo(res.getErrNo());
        this.setData(res.getDatas());
        this.setPageNo(res.getPageNo());
        this.setPageCount(res.getPageCount());
    }
    
    /**
     * Parses in the order getBytes writes; the numeric head items come back through
     * Integer.parseInt, which throws NumberFormatException on text that is not a number.
     */
    public ByteResponse(byte[] bs) throws IOException,ProtocolException{
        String no = null;
        String msg = null;
        String pageNo = null;
        String pageCount = null;
        
        byte[] tag = new byte[1];
        byte[] data = null;
        ByteArrayInputStream bin = new ByteArrayInputStream(bs);
        //response tag
        bin.read(tag);
        if(tag[0] != RESPONSE_TAG)
            throw new ProtocolException(" format invalid ");
        //head tag
        bin.read(tag);
        if(tag[0] != HEAD_TAG)
            throw new ProtocolException(" format invalid(head error)");
        //read count, four item
        int size = bin.read();
        //item1
        size = bin.read();
        data = new byte[size];
        bin.read(data);
        no = new String(data,"GBK");
        //item2
        size = bin.read();
        data = new byte[size];
        bin.read(data);
        msg = new String(data,"GBK");
        //item3
        size = bin.read();
        data = new byte[size];
        bin.read(data);
        pageNo = new String(data,"GBK");
        //item4
        size = bin.read();
        data = new byte[size];
        bin.read(data);
        pageCount = new String(data,"GBK");
        //body tag
        bin.read(tag);
        if(tag[0] != BODY_TAG)
            throw new ProtocolException(" format invalid(body error)");
        //body size
        int length = bin.read();
        // read() returns -1 at end of input, so this turns a cut-off stream at this point into
        // ProtocolException; a count of 0 gives an empty record array.
        if(length < 0)
            throw new ProtocolException(" format invalid(invalid body size)");
        Properties[] pros = new Properties[length];
        
        String name = null;
        String value = null;
        for(int i=0;i<length;i++){
            Properties pro = new Properties();
            pros[i] = pro;
            //item tag
            bin.read(tag);
            if(tag[0] != ITEM_TAG)
                throw new ProtocolException(" format invalid(invalid items)");
            //item length
            int itemLength = bin.read();
            if(itemLength < 0)
                throw new ProtocolException(" format invalid(invalid item size)");
            // Each record's pairs go into its own Properties, so the same name may appear in
            // different records.
            for(int j=0;j<itemLength;j++){
                size = bin.read();
                // As with head items, a length byte read past the end is -1 and makes this
                // allocation throw.
                data = new byte[size];
                bin.read(data);
                name = new String(data,"GBK");
                
                size = bin.read();
                data = new byte[size];
                bin.read(data);
                value = new String(data,"GBK");
                
                pro.setProperty(name,value);
            }
        }
        
        // The head strings are converted only after the whole body is parsed; for example, the
        // item "-1" gives setErrNo(-1).
        this.setErrNo(Integer.parseInt(no));
        this.setErrMsg(msg);
        this.setPageNo(Integer.parseInt(pageNo));
        this.setPageCount(Integer.parseInt(pageCount));
        this.setData(pros);
    }
    
    /**
     * Numbers become decimal text: errNo -1 becomes "-1", written as 0x02 then the two characters.
     * getErrMsg() must be non-null for writeItem.
     */
    public byte[] getBytes()throws IOException{
        String errno = String.valueOf(getErrNo());
        String msg = getErrMsg();
        String pageNo = String.valueOf(getPageNo());
        String pageCount = String.valueOf(getPageCount());
        
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        //response tag
        bout.write((new byte[]{RESPONSE_TAG}));
        //head tag
        bout.write((new byte[]{HEAD_TAG}));
        //head count
        bout.write(4);
        //item1
        ByteRequest.writeItem(bout, errno);
        //item2
        ByteRequest.writeItem(bout, msg);
        //item3
        ByteRequest.writeItem(bout, pageNo);
        //item4
        ByteRequest.writeItem(bout, pageCount);
        
        // getDatas() must return a non-null array, because its length is written straight into the
        // body.
        Properties[] pros = getDatas();
        //body tag
        bout.write((new byte[]{BODY_TAG}));
        //body Size
        bout.write(pros.length);
        // Each record is written as an item marker, its pair count (only the low 8 bits, as for
        // the record count) and then its pairs.
        for(int i=0;i<pros.length;i++){
            Properties pro = pros[i]; 
            //item
            bout.write((new byte[]{ITEM_TAG}));
            //item length
            bout.write(pro.size());
            //item  content
            Enumeration keys = pro.keys();
            while(keys.hasMoreElements()){
                String name = (String)keys.nextElement();
                String value = pro.getProperty(name);
                ByteRequest.writeItem(bout, name);
                ByteRequest.writeItem(bout, value);
            }
        }
        
        return bout.toByteArray();
    }
    
    @Override
    public String toString(){
        // Prints only the Properties that getData returns and skips the body when it is null,
        // unlike getBytes, which walks every record of getDatas.
        StringBuffer sb = new StringBuffer();
        sb.append(" errorno:"+this.getErrNo());
        sb.append(" errormessage:"+this.getErrMsg());
        sb.append(" pageno:"+this.getPageNo());
        sb.append(" pagecount:"+this.getPageCount());
        Properties pro = this.getData();
        if(pro != null){
        	Enumeration keys = pro.keys();
        	while(keys.hasMoreElements()){
        		String name = (String)keys.nextElement();
        		String value = pro.getProperty(name);
        		sb.append(" "+name+":"+value);
        	}
        }
        return sb.toString();
    }
    
    /**
     * Round-trip check: sets one record and the page fields, serialises them, parses the bytes
     * back and prints both forms.
     */
    public static void main(String args[]){
        ByteResponse req = new ByteResponse();
        Properties pro = new Properties();
        pro.setProperty("CARDSN","1101");
        pro.setProperty("RETURN","true");
        req.setPageNo(2);
        req.setPageCount(200);
        req.setData(pro);
        try{
            System.out.println(req.toString());
            byte[] bs = req.getBytes();
            ByteResponse res1 = new ByteResponse(bs);
            System.out.println(res1.toString());
        }catch(IOException e){
            e.printStackTrace();
        }catch(ProtocolException e ){
            e.printStackTrace();
        }
    }
}
