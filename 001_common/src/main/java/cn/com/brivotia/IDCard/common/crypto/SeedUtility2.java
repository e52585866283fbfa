/*
 * Derives decimal seeds and password batches from a serial number or seed string by repeated SHA-1
 * hashing followed by SMS4IS.sms4gen block transforms. generateSeed turns a serial number and key
 * into a seed string. encapsulateSeed appends the password length, the hundreds digit of the count
 * and a check digit, which getSize, getCount and genVerifyCode read back or recompute. Both
 * generatePasswordWithRAWSeed overloads derive a 16-byte key from seven SHA-1 rounds and a first
 * block from one round, then encrypt the block repeatedly, each ciphertext feeding the next round
 * and being cut into passwords.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.IDCard.common.util.BigIntegerUtil;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Random;

public class SeedUtility2 {
    private static final int BLOCK_SIZE = 128;//默认块大小(bit)
    
    /**
     * 生成编码基数：基于SN号加密生成
     * @param sn
     * @param dkey SMS4密钥
     * @return 18位编码基数
     */
    public static String generateSeed(String sn, byte[] dkey) {
        //SHA1生成基础编码
        byte[] hsn = SHA1.encodeBytes(sn.getBytes());
        // Thirteen SHA-1 rounds in all: one over the serial number's bytes, then twelve over each
        // previous 20-byte digest.
        for (int i = 0; i < 12; i++) {
            hsn = SHA1.encodeBytes(hsn);
        }
        
        //SMS4加密
        byte[] pb = new byte[16];
        // Only the first 16 of the 20 digest bytes form the block passed to sms4gen.
        System.arraycopy(hsn, 0, pb, 0, 16);
        byte[] eb = SMS4IS.sms4gen(dkey, pb);
        // BigInteger reads the bytes as signed two's complement, so the string may start with '-'.
        // A 16-byte value has up to 39 digits, and the else branch keeps only the last 18
        // characters, which drops any sign.
        String os = new BigInteger(eb).toString();
        
        //补零或截取为18位
        String zero = "00000000000000000";
        if(os.length() < 18){
            return zero.substring(os.length()) + os;
        } else {
            return os.substring(os.length() - 18);
        }
    }
    
    /**
     * Appends (esize - 5), the hundreds digit of ecount and a check digit to the seed. getSize and
     * getCount expect an 18-character seed and esize from 5 to 14, so each field is one digit.
     * Example: esize 8 and ecount 300 append "33" plus the check digit, which decode back to 8 and
     * 300.
     */
    public static String encapsulateSeed(int esize, int ecount, String seed,
            byte[] dkey) {
        String ret = seed;
        //添加其他参数：防止二次修改
        ret += esize - 5;
        // Only the hundreds digit survives: ecount 1250 stores 2, and getCount later yields 200.
        ret += ecount/100 % 10;
        
        //生成验证码 
        byte[] hseed = SHA1.encodeBytes(ret.getBytes());
        // BigInteger.mod returns 0..9 even for a negative digest value, so the check digit is one
        // character.
        int crc = new BigInteger(hseed).mod(new BigInteger("10")).intValue();

        ret += crc;
        return ret;
    }
    
    /**
     * Hashes the same concatenation as encapsulateSeed, so the result can be compared with the
     * last character of an encapsulated seed.
     */
    public static int genVerifyCode(int esize, int ecount, String rawSeed) {
        //生成验证码 
        byte[] hseed = SHA1.encodeBytes((rawSeed + (esize - 5) + (ecount/100 % 10)).getBytes());
        int crc = new BigInteger(hseed).mod(new BigInteger("10")).intValue();
        return crc;        
    }
    
    /**
     * 批量生成密码
     * @param rawSeed 初始种子
     * @param esize 密码位长
     * @param ecount 密码个数
     * @param bAllowSame 是否允许相同
     * @return
     */
    public static String generatePasswordWithRAWSeed(String rawSeed, int esize,
            int ecount, boolean bAllowSame) {
        int sectionLen = 0;//块内起始位置
        int passCount = 0; //生成密码个数
        int blocks = BLOCK_SIZE / 8;//块大小（字节）
        // For esize 5 and above this is 10^esize (esize 8 gives 100000000); a long holds it only
        // up to esize 18.
        long longBorder = getLong(esize);
        int tPos = 0;
        long tLong = 0l;
        String tStr = null;
        HashSet sameCheckSet = new HashSet();

        //加密模块1 SHA1
        byte[] hsn = SHA1.encodeBytes(rawSeed.getBytes());
        for (int i = 0; i < 6; i++) {
            hsn = SHA1.encodeBytes(hsn);
        }
        //加密模块2 SMS4
        byte[] key = new byte[blocks];
        System.arraycopy(hsn,0,key,0,blocks);
        byte[] ivtemp = new String(""+new Random().nextInt()%100).getBytes();
        byte[] iv = ivtemp;
        
        //加密模块3 分割计算
        byte[] data = new byte[blocks];
        
        System.arraycopy(SHA1.encodeBytes(rawSeed.getBytes()),0,data,0,blocks);
        byte[] encp = new byte[ecount*6];  //存储生成密码所用的原始字节
        int encpi = 0;                 //存储记录位置
        StringBuffer sb = new StringBuffer();
        
        //直至生成足够的密码
        while(passCount < ecount){
            //数据加密
            data = SMS4IS.sms4gen(key, data);
            //密钥处理
            key = increase(key, 1, iv);
            
            //遍历操作 直至超出块长
            while((sectionLen + tPos) < blocks){
                //指定位置与指定长度
                tPos = sectionLen;
                //获取数值达到上限所需的字节数，剩余字节不足时返回0
                tPos = getPos(data, tPos, longBorder);
                // getPos returns 0 when the rest of the block cannot reach longBorder; those bytes
                // are dropped and the next round encrypts the block again.
                if(tPos < 1){
                    //计算获得块长度异常 准备开启新一次操作
                    break;
                }
                //转换为 long型 数据
                tLong = turn2Long(data, sectionLen, tPos);
                // A segment value is at least longBorder, so it has more than esize digits, and
                // the cut keeps exactly esize digits including leading zeros: esize 6 and value
                // 1000000 give "000000".
                tStr = String.valueOf(tLong);
                if(tStr.length() > esize) {
                    //截取低esize位
                    tStr = tStr.substring(tStr.length() - esize);
                }
                //检测重复
                if (!bAllowSame) {
                    // A duplicate uses up its bytes but adds no password. With bAllowSame false
                    // the loop ends only after ecount distinct strings, so ecount must not exceed
                    // 10^esize.
                    if(!sameCheckSet.add(tStr)){
                        sectionLen += tPos;
                        continue;   //重复则跳过该段
                    }
                }
                
                sb = sb.append(tStr);
                passCount++;
                System.arraycopy(data, sectionLen, encp, encpi, tPos);
                encpi += tPos;
                //达成密码生成目标
                if(passCount >= ecount){
                    break;
                }
                //下次操作起始位置
                sectionLen += tPos;
            }
            //抽取位置，准备开启新一次操作
            sectionLen = 0;//复位
        }
        
        // Passwords are joined without separators, each esize characters long, so callers split
        // the result by position.
        return sb.toString();
    }
    
    
    /**
     * 生成指定个数强制密码
     * @param rawSeed 初始种子
     * @param esize 密码长度(约束)
     * @param ecount 密码个数(约束)
     * @param passElements 强制元素
     * @param bAllowSame 是否允许相同
     * @return
     */
    public static String generatePasswordWithRAWSeed(String rawSeed, int esize, int ecount, 
            String[] passElements, boolean bAllowSame) {
        
        // A radix needs at least two elements; otherwise the empty string is returned.
        if (passElements == null || passElements.length <= 1) {
            return ""; //passElements不能为Null也不能小于2个字符
        }
                
        //加密模块 SHA1
        byte[] hsn = SHA1.encodeBytes(rawSeed.getBytes());
        for (int i = 0; i < 6; i++) {
            hsn = SHA1.encodeBytes(hsn);
        }
        //先进行16字节截断
        byte[] key = new byte[16];
        System.arraycopy(hsn,0,key,0,16);
        
        byte[] ivtemp = new String(""+new Random().nextInt()%100).getBytes();
        byte[] iv = ivtemp;
        byte[] data = new byte[16];
        
        System.arraycopy(SHA1.encodeBytes(rawSeed.getBytes()),0,data,0,16);
        int passCount = 0; //生成密码个数
        BigInteger bTest = null;
        String tStr = null;
        int[] arrIndex = null;
        HashSet sameCheckSet = new HashSet();
        
        StringBuffer sb = new StringBuffer();
        StringBuffer tmpBuf = new StringBuffer();
        //直至生成足够的密码
        while(passCount < ecount){
            data = SMS4IS.sms4gen(key, data);
            key = increase(key, 1, iv);
            //使用data（加密数据）换算arrayCode(n进制列表)
            bTest = new BigInteger(data).abs();
            arrIndex = BigIntegerUtil.translateRadix(bTest, passElements.length);
            //根据列表截取element进行拼装（跳过前两位）
            for(int i = 2; i < arrIndex.length; i++){
                tmpBuf.append(passElements[arrIndex[i]]);
            }

            //截取密码
            while (tmpBuf.length() > esize && passCount < ecount) {
                tStr = tmpBuf.substring(0, esize);
                tmpBuf.delete(0, esize);

                //检测重复
                if (!bAllowSame) {
                    if(!sameCheckSet.add(tStr)){
                        continue;   //若不可重复检测重复
                    }
                }
                sb.append(tStr);
                passCount++;
            }

        }
        // Each accepted piece has esize characters, so sb already holds exactly esize * ecount
        // characters here.
        return sb.substring(0, esize * ecount);
    }
    
    private static long getLong(int esize){
        int index = esize-5;
        long t = 100000l;
        for(int i = 0; i < index; i++){
            t = t * 10; 
        }
        return t;
    }
    
    /**
     * Sums bytes from start in little-endian order until the sum reaches max, and returns the byte
     * count, or 0 if the block ends first. Example: 0x40, 0x42, 0x0F with max 1000000 give 64 +
     * 16896 + 983040 = 1000000 after three bytes, so the result is 3.
     */
    private static int getPos(byte[] data, int start, long max){
        int pos = 0; //字节数（返回值）
        int len = data.length; //数值长度
        long t = 0l; //数值临时变量
        for(int i = start; i < len; i++){
            if(t < max){
                t += ((long)(data[i]&0xFF)) << (8 * (i - start));
                ++pos;
            } else {
                break;
            }
        }
        if(t < max){
            return 0;
        }
        return pos;
    }
    
    //合并数值 小字端 
    private static long turn2Long(byte[] data, int start, int pos){
        long t = 0l; //数值临时变量
        for(int i = start; i < (pos + start); i++){
            t += ((long)(data[i]&0xFF)) << (8 * (i - start));   
        }        
        return t;
    }
    
    //当前不做递增，直接返回key
    private static byte[] increase(byte[] key, int times, byte[] iv){
        return key;
    }
    
    /**
     * 从密码种子中获取密码长度
     * @param encSeed
     * @return
     */
    public static int getSize(String encSeed){
        // Index 18 holds the esize - 5 digit written after an 18-character seed; "3" decodes to 8.
        return Integer.parseInt(encSeed.substring(18,19)) + 5;
    }
    /**
     * 从密码种子中获取密码个数
     * @param encSeed
     * @return
     */
    public static int getCount(String encSeed){
        // Index 19 holds the hundreds digit of the count; "3" decodes to 300.
        return Integer.parseInt(encSeed.substring(19,20)) * 100;
    }
    
    private static void print(String seed, int esize, int ecount){
        if(seed == null || seed.length() < (esize*ecount - 1)) {
            return;
        }
        for(int i = 0; i < ecount; i++){
            System.out.print(seed.substring(i*esize, (i+1)*esize) + " ");
            // Starts a new line after every 16 passwords.
            if((i+1)%16 == 0){
                System.out.println();
            }
        }
    }
}
