/*
 * Holds symmetric keys in a Hashtable keyed by the decimal string of their id, and treats the key
 * with the highest id added so far as current.
 */
package cn.com.brivotia.IDCard.common.crypto;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Description: 密钥历史索引表</p>
 */
public class KeyList{
    private Hashtable ht = new Hashtable();
	private SymKey currentKey = null;
	/**
	 * Starts at 0, so a key with id 0 or below never becomes current, and getCurrentKey returns
	 * null until a positive id is added.
	 */
	private int maxKeyId = 0;

	public void loadAllSymKey(){
	}

	public SymKey getCurrentKey(){
		return currentKey;
	}

	public SymKey getSymKey(int keyid)throws CryptoException{
        String skeyid = String.valueOf(keyid);
        Object o = ht.get(skeyid);
        if(o != null && o instanceof SymKey )
            return (SymKey)o;
        else
            return null;
	}

    /**
     * Order follows Hashtable enumeration, not id order.
     */
    public SymKey[] getAllKeys(){
        Enumeration ns = ht.keys();
        Vector vt = new Vector();
        while(ns.hasMoreElements()){
            String name = (String)ns.nextElement();
            vt.add(ht.get(name));
        }

        SymKey[] keys = new SymKey[vt.size() ];
        vt.toArray(keys);

        return keys;
    }

   /**
    * A null key is ignored and a repeated id keeps the first key; adding ids 3, 1, 5 leaves the
    * id-5 key current.
    */
   public void addKey(int keyid , SymKey key) {
     if ( key == null ) return;
     String name = String.valueOf(keyid);
     if (ht.get(name ) != null ) {
       return;
     }
     ht.put(name, key);
     if ( keyid > maxKeyId ) {
       maxKeyId = keyid;
       currentKey = key;
     }
   }

}
