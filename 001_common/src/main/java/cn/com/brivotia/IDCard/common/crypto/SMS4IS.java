/*
 * Encrypts or decrypts one 16-byte block under a 16-byte key with a 32-round cipher built from a
 * byte substitution table and 32-bit word rotations. The key is XORed with fk and expanded into 32
 * four-byte round keys. The instance path needs init(key) to fill prk before doCipher reads it.
 * The static cipher recomputes that schedule on every call and keeps no state. Decryption runs the
 * same rounds with the round keys taken in reverse order, sms4gen builds on the static path, and
 * main only times these calls and prints blocks.
 */
package cn.com.brivotia.IDCard.common.crypto;

public class SMS4IS {

	private static final int BYTE_ARRAY_SIZE = 4;
	private static final int BLOCK_SIZE = 128;
	private static final int CHARSIZE = 8;
	public static final int KEYSIZE = 16;
	
	public static final int SMS4IS_ENCRYPT = 1;
	public static final int SMS4IS_DECRYPT = 2;
	
	/**
	 * XORed byte by byte with the 16 key bytes to form the first four words of the key schedule.
	 */
	private static final int fk[] = {0xa3,0xb1,0xba,0xc6,0x56,0xaa,0x33,0x50,0x67,0x7d,0x91,0x97,0xb2,0x70,0x22,0xdc};
	
	/**
	 * Indexed by an unsigned byte 0..255; every lookup masks both its index and its result with
	 * 0xff because Java bytes are signed.
	 */
	private static final int sbox[] = {
		0xd6,0x90,0xe9,0xfe,0xcc,0xe1,0x3d,0xb7,0x16,0xb6,0x14,0xc2,0x28,0xfb,0x2c,0x05,	//0
		0x2b,0x67,0x9a,0x76,0x2a,0xbe,0x04,0xc3,0xaa,0x44,0x13,0x26,0x49,0x86,0x06,0x99,  	//1
		0x9c,0x42,0x50,0xf4,0x91,0xef,0x98,0x7a,0x33,0x54,0x0b,0x43,0xed,0xcf,0xac,0x62,	//2
		0xe4,0xb3,0x1c,0xa9,0xc9,0x08,0xe8,0x95,0x80,0xdf,0x94,0xfa,0x75,0x8f,0x3f,0xa6,	//3
		0x47,0x07,0xa7,0xfc,0xf3,0x73,0x17,0xba,0x83,0x59,0x3c,0x19,0xe6,0x85,0x4f,0xa8,	//4
		0x68,0x6b,0x81,0xb2,0x71,0x64,0xda,0x8b,0xf8,0xeb,0x0f,0x4b,0x70,0x56,0x9d,0x35,	//5
		0x1e,0x24,0x0e,0x5e,0x63,0x58,0xd1,0xa2,0x25,0x22,0x7c,0x3b,0x01,0x21,0x78,0x87,	//6
		0xd4,0x00,0x46,0x57,0x9f,0xd3,0x27,0x52,0x4c,0x36,0x02,0xe7,0xa0,0xc4,0xc8,0x9e,	//7
		0xea,0xbf,0x8a,0xd2,0x40,0xc7,0x38,0xb5,0xa3,0xf7,0xf2,0xce,0xf9,0x61,0x15,0xa1,	//8
		0xe0,0xae,0x5d,0xa4,0x9b,0x34,0x1a,0x55,0xad,0x93,0x32,0x30,0xf5,0x8c,0xb1,0xe3,	//9
		0x1d,0xf6,0xe2,0x2e,0x82,0x66,0xca,0x60,0xc0,0x29,0x23,0xab,0x0d,0x53,0x4e,0x6f,	//A
		0xd5,0xdb,0x37,0x45,0xde,0xfd,0x8e,0x2f,0x03,0xff,0x6a,0x72,0x6d,0x6c,0x5b,0x51,	//B
		0x8d,0x1b,0xaf,0x92,0xbb,0xdd,0xbc,0x7f,0x11,0xd9,0x5c,0x41,0x1f,0x10,0x5a,0xd8,	//C
		0x0a,0xc1,0x31,0x88,0xa5,0xcd,0x7b,0xbd,0x2d,0x74,0xd0,0x12,0xb8,0xe5,0xb4,0xb0,	//D
		0x89,0x69,0x97,0x4a,0x0c,0x96,0x77,0x7e,0x65,0xb9,0xf1,0x09,0xc5,0x6e,0xc6,0x84,	//E
		0x18,0xf0,0x7d,0xec,0x3a,0xdc,0x4d,0x20,0x79,0xee,0x5f,0x3e,0xd7,0xcb,0x39,0x48,	//F
	};
	
	private byte[] key = new byte[KEYSIZE];
	/**
	 * Holds the 32 round-key words written by init; doCipher reads word i at bytes i*4..i*4+3, so
	 * init must run before doCipher.
	 */
	private byte[] prk = new byte[BLOCK_SIZE];
	
	/**
	 * Timing harness: it times n rounds of paired static cipher calls, then n calls of init, then
	 * n encrypt/decrypt pairs through doCipher, printing blocks in hex between the loops.
	 */
	public static void main(String[] args) {
		SMS4IS sms4 = new SMS4IS();
		
		byte[] plaintext = {(byte)0x12, (byte)0x6F, (byte)0x2A, (byte)0x29, (byte)0xF3, (byte)0xA8, (byte)0x84, (byte)0x94, (byte)0xcb, (byte)0xc8, (byte)0x84, (byte)0xE6, (byte)0x71, (byte)0x5F, (byte)0x75, (byte)0x48}; 
		byte[] key = {(byte)0x12, (byte)0x6F, (byte)0x2A, (byte)0x29, (byte)0xF3, (byte)0xA8, (byte)0x84, (byte)0x94, (byte)0xcb, (byte)0xc8, (byte)0x84, (byte)0xE6, (byte)0x71, (byte)0x5F, (byte)0x75, (byte)0x48};
		
		
		long start = 0,end = 0;
		System.out.println("Start @"+(start = System.currentTimeMillis())+"ms");

		byte[] r = new byte[16];
		int n = 5;
		for( int i=0;i<n;i++){
			r = SMS4IS.cipher(SMS4IS.SMS4IS_ENCRYPT,key, plaintext);
			plaintext = SMS4IS.cipher(SMS4IS.SMS4IS_ENCRYPT,key,r);
		}
		
		// The elapsed time is divided by 2*n because each iteration makes two cipher calls; with n
		// = 5 it is split over 10 calls.
		System.out.println(" End @"+(end = System.currentTimeMillis())+"\nduration="+(end-start)+"ms \nper cipher latency="+((float)(end-start)/(2*n)+"ms"));
		
		for( int i=0;i<r.length;i++){
			System.out.print(" "+Integer.toHexString(plaintext[i]&0xff));
		}
		
		System.out.println("\n----------------------------------------------");
		
		SMS4IS sms4is = new SMS4IS();
		start = System.currentTimeMillis();
		for( int i=0;i<n;i++){
			sms4is.init(key);
		}
		System.out.println(" End @"+(end = System.currentTimeMillis())+"\nduration="+(end-start)+"ms \nper init latency="+((float)(end-start)/(n)+"ms"));
		System.out.println("\n----------------------------------------------");
		
		start = System.currentTimeMillis();
		for( int i=0;i<r.length;i++){
			System.out.print(" "+Integer.toHexString(plaintext[i]&0xff));
		}
		System.out.println();

		for( int i=0;i<n;i++){
			r = sms4.doCipher(SMS4IS.SMS4IS_ENCRYPT, plaintext);
			plaintext = sms4.doCipher(SMS4IS.SMS4IS_DECRYPT, r);
		}
		
		System.out.println(" End @"+(end = System.currentTimeMillis())+"\nduration="+(end-start)+"ms \nper doCipher latency="+((float)(end-start)/(2*n)+"ms"));
		
		for( int i=0;i<r.length;i++){
			System.out.print(" "+Integer.toHexString(plaintext[i]&0xff));
		}
		System.out.println();
		
	}
	
	/**
	 * init rk
	 * @param key
	 */
	public void init(byte[] key){
		if( this.key.length != KEYSIZE) return;
		byte y[] = new byte[BYTE_ARRAY_SIZE];
		// Room for 36 words: four starting words from key XOR fk, then one new word per round for
		// 32 rounds.
		byte k[] = new byte[(36*BYTE_ARRAY_SIZE)];
		
		for( int i=0;i<BYTE_ARRAY_SIZE;i++){
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){
				k[i*BYTE_ARRAY_SIZE+j] = (byte)(fk[i*BYTE_ARRAY_SIZE+j] ^key[i*BYTE_ARRAY_SIZE+j]);
			}
		}
		for( int i=0;i<32;i++){
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){
				// Each new word depends on the previous three words. Byte j of words i+1..i+3 is
				// XORed with (i*4+j)*7, masked to 0..255 and looked up in sbox. For i = 1, j = 2
				// the added value is 6*7 = 42; values up to 127*7 = 889 are cut back by the mask.
				y[j] = (byte)(sbox[(k[((i+1)*BYTE_ARRAY_SIZE)+j]^k[((i+2)*BYTE_ARRAY_SIZE)+j]^k[((i+3)*BYTE_ARRAY_SIZE)+j]^((i*BYTE_ARRAY_SIZE+j)*7))&0xff]&0xff);
			}
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){
				// Word i+4 is word i XOR y XOR y rotated left 13 bits XOR y rotated left 23 bits,
				// with y read as a big-endian word. Byte j of a rotation by 8m+s combines y[j+m]
				// shifted left s with the top bits of y[j+m+1] shifted right 8-s, so 13 gives
				// shifts 5/3 and 23 gives 7/1.
				k[((4+i)*BYTE_ARRAY_SIZE)+j] = (byte)(k[i*BYTE_ARRAY_SIZE+j]^
						( y[j]^
								(((y[(j+1)%4]<<5)&0xff)|((y[(j+2)%4]>>>3)&0x1f))&0xff^
								(((y[(j+2)%4]<<7)&0xff) | ((y[(j+3)%4]>>>1)&0x7f))&0xff
						)
				);
			}			
		}
		// Words 4..35 (bytes 16..143) become the 32 round keys, and the four starting words are
		// dropped.
		System.arraycopy(k, 16, prk, 0, 128);

	}
	
	/**
	 * main encryption/decryption method
	 */
	public byte[] doCipher(int mode,byte[] text){
		// Only a 16-byte block is accepted; any other length returns null.
		if( text.length != BLOCK_SIZE/CHARSIZE)	return null;
		
		int magic = 0;
		int flag = 1;
		// Round key i = magic + flag*n runs 0..31 for encryption and 31..0 for decryption; any
		// other mode value keeps the defaults and encrypts.
		if( mode == SMS4IS.SMS4IS_ENCRYPT) {
			magic = 0;
			flag = 1;
		} else if( mode == SMS4IS.SMS4IS_DECRYPT){
			magic = 31;
			flag = -1;
		}
		
		byte x[] = new byte[BLOCK_SIZE/CHARSIZE];
		byte y[] = new byte[BYTE_ARRAY_SIZE];
		byte t;
		int offset1,offset2,offset3;

		System.arraycopy(text, 0, x, 0, BLOCK_SIZE/CHARSIZE);
		
		// The four state words form a rotating window in x. Round n overwrites word n%4 using the
		// other three words. For n = 5, a = 1 and the offsets are 8, 12 and 0; encryption uses
		// round key 5 (prk bytes 20..23), and decryption uses round key 26.
		for( int n =0;n<32;n++){
			int i = magic+flag*n;
			int a = n%4;
			offset1 = ((n+1)%4)*BYTE_ARRAY_SIZE;
			offset2 = ((n+2)%4)*BYTE_ARRAY_SIZE;
			offset3 = ((n+3)%4)*BYTE_ARRAY_SIZE;
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){			
				t = (byte)(x[offset1+j]^x[offset2+j]^x[offset3+j]^prk[i*BYTE_ARRAY_SIZE+j]);
				y[j] = (byte)(sbox[t&0xff]&0xff);
			}
			
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){
				// The replaced word is its old value XOR y XOR y rotated left by 2, 10, 18 and 24
				// bits. The three shifted terms use the byte pattern from init, and y[(j+3)%4] on
				// its own is the 24-bit rotation. The %16 never changes the index, which stays
				// below 16.
				x[a*BYTE_ARRAY_SIZE+j] = (byte)( y[j]^
							(((y[j]<<2)&0xff)           | ((y[(j+1)%4]>>>6)&0x3))^
							(((y[(j+1)%4]<<2)&0xff)     | ((y[(j+2)%4]>>>6)&0x3))^
							(((y[(j+2)%4]<<2)&0xff)     | ((y[(j+3)%4]>>>6)&0x3))^
							(y[(j+3)%4])^x[(a*BYTE_ARRAY_SIZE+j)%16]
						);
			}
		} 
		// After 32 rounds, slots 0..3 hold the words written in rounds 28..31, and reverse emits
		// them with the last round's word first.
		return reverse(x);
	}
	
	/**
	 * Runs the same rounds as doCipher, but builds the round keys from key into a local array on
	 * each call, so it needs no instance state. It returns null unless key and text are both 16
	 * bytes.
	 */
	public static byte[] cipher(int mode,byte[] key,byte[] text){
		if( key.length != KEYSIZE || text.length != BLOCK_SIZE/CHARSIZE)	return null;
		
		int magic = 0;
		int flag = 1;
		if( mode == SMS4IS.SMS4IS_ENCRYPT) {
			magic = 0;
			flag = 1;
		} else if( mode == SMS4IS.SMS4IS_DECRYPT){
			magic = 31;
			flag = -1;
		}
		
		byte y[] = new byte[BYTE_ARRAY_SIZE];
		byte k[] = new byte[(36*BYTE_ARRAY_SIZE)];
		byte rk[] = new byte[BLOCK_SIZE];
		byte x[] = new byte[BLOCK_SIZE/CHARSIZE];
		byte t;
		int offset1,offset2,offset3;

		for( int i=0;i<BYTE_ARRAY_SIZE;i++){
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){
				k[i*BYTE_ARRAY_SIZE+j] = (byte)(fk[i*BYTE_ARRAY_SIZE+j] ^key[i*BYTE_ARRAY_SIZE+j]);
			}
		}
		for( int i=0;i<32;i++){
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){
				y[j] = (byte)(sbox[(k[((i+1)*BYTE_ARRAY_SIZE)+j]^k[((i+2)*BYTE_ARRAY_SIZE)+j]^k[((i+3)*BYTE_ARRAY_SIZE)+j]^((i*BYTE_ARRAY_SIZE+j)*7))&0xff]&0xff);
			}
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){
				k[((4+i)*BYTE_ARRAY_SIZE)+j] = (byte)(k[i*BYTE_ARRAY_SIZE+j]^
						( y[j]^
								(((y[(j+1)%4]<<5)&0xff)|((y[(j+2)%4]>>>3)&0x1f))&0xff^
								(((y[(j+2)%4]<<7)&0xff) | ((y[(j+3)%4]>>>1)&0x7f))&0xff
						)
				);
			}			
		}
		System.arraycopy(k, 16, rk, 0, 128);

		
		System.arraycopy(text, 0, x, 0, BLOCK_SIZE/CHARSIZE);
		
		for( int n =0;n<32;n++){
			int i = magic+flag*n;
			int a = n%4;
			offset1 = ((n+1)%4)*BYTE_ARRAY_SIZE;
			offset2 = ((n+2)%4)*BYTE_ARRAY_SIZE;
			offset3 = ((n+3)%4)*BYTE_ARRAY_SIZE;
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){			
				t = (byte)(x[offset1+j]^x[offset2+j]^x[offset3+j]^rk[i*BYTE_ARRAY_SIZE+j]);
				y[j] = (byte)(sbox[t&0xff]&0xff);
			}
			
			for( int j=0;j<BYTE_ARRAY_SIZE;j++){
				x[a*BYTE_ARRAY_SIZE+j] = (byte)( y[j]^
							(((y[j]<<2)&0xff)           | ((y[(j+1)%4]>>>6)&0x3))^
							(((y[(j+1)%4]<<2)&0xff)     | ((y[(j+2)%4]>>>6)&0x3))^
							(((y[(j+2)%4]<<2)&0xff)     | ((y[(j+3)%4]>>>6)&0x3))^
							(y[(j+3)%4])^x[(a*BYTE_ARRAY_SIZE+j)%16]
						);
			}
		} 
		return reverse(x);
	}
	
	/**
	 * decrypt the block with the key and XOR the result with the input block
	 * @param mKey
	 * @param timeCounter
	 * @return
	 */
	public static byte[] sms4gen(byte[] mKey,byte[] timeCounter){		
		// Returns null when the key or block is not 16 bytes. enc is a fresh array from reverse,
		// so the XOR below leaves timeCounter unchanged.
		byte[] enc = SMS4IS.cipher(SMS4IS.SMS4IS_DECRYPT, mKey, timeCounter);
		if( enc == null) return null;
		int size = enc.length;
		for( int i=0;i<size;i++){
			enc[i] = (byte)(enc[i]^timeCounter[i]);
		}
		return enc;
	}
	
	
	/**
	 * reverse the order of the four 32-bit words of a 128-bit block
	 * @param x
	 * @return
	 */
	private static byte[] reverse(byte[] x){
		// Input word i moves to byte offset 16-(i+1)*4, so words 0, 1, 2 and 3 land at offsets 12,
		// 8, 4 and 0.
		if( x.length != BLOCK_SIZE/CHARSIZE)
			return null;
		byte[] r = new byte[x.length];
		for( int i=0;i<BYTE_ARRAY_SIZE;i++){
			System.arraycopy(x,i*BYTE_ARRAY_SIZE, r,(BLOCK_SIZE/CHARSIZE)- ((i+1)*BYTE_ARRAY_SIZE), 4);
		}
		return r;
	}
	
}
