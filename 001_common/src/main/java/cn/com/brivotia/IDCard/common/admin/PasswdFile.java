/*
 * Stores administrator accounts in one text file, one line per record, with seven '#'-separated
 * fields: user, encoded password, display name, update flag, certDN, app list and type. addusr
 * appends a record once a case-insensitive lookup finds no such user. deluser and modifypass read
 * every record into a Hashtable, with a Vector keeping file order, then truncate and rewrite the
 * file. query and lookup only read. All methods are static and share the path in filename, so
 * setFileName must run before other calls to use another file; writers return null on success and
 * a message on failure.
 */
package cn.com.brivotia.IDCard.common.admin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class PasswdFile {
	
	private static String filename="/etc/archerpwd";
	public static final void setFileName(String fname){
		filename=fname;
	}
	private final static String DEFAULT_USR="admin";
	private final static String DEFAULT_PWD="admin";
	
	/**
	 * True if a field would break the '#'/line separated record format.
	 */
	private static boolean hasSeparator(String value){
		return value != null && (value.indexOf('#') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0);
	}
	
	/**
	 * Checks each field that addusr and modifypass write, so a '#' in, say, the display name
	 * cannot shift later fields when the line is split again.
	 */
	private static boolean hasInvalidField(Adm adm){
		return hasSeparator(adm.getUsr()) || hasSeparator(adm.getPwd()) || hasSeparator(adm.getCName())
				|| hasSeparator(adm.getUpdatePwdFlag()) || hasSeparator(adm.getCertDN())
				|| hasSeparator(adm.getApplist()) || hasSeparator(adm.getType());
	}
	
	/**
	 * Example: with "Admin" stored, adding "admin" is refused, because lookup compares ignoring
	 * case. If the file is missing, lookup returns null and append mode then creates the file.
	 */
	public static String addusr(Adm adm){
		String errmsg=null;
				
		Adm tmp = lookup(adm.getUsr());
		if(tmp != null) return "can't add,because the user is exists.";
		if(hasInvalidField(adm)) return "can't add,because a field contains an invalid character.";
		try{
			
			DataOutputStream dout=new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(filename,true))
					);
			
			String us=adm.getUsr();
			String pw= adm.getPwd();
			String cname=adm.getCName();
			String updatePwdFlag = adm.getUpdatePwdFlag();
			String certDN = adm.getCertDN();
			String applist = adm.getApplist();
			String type = adm.getType();
			// The trailing '#' makes split("#",-1) return eight parts with the last one empty, and
			// readers need at least seven. The "\n\r" ending makes readLine return the record and
			// then an empty line, which readers skip.
			String userinfo=us+"#"+pw+"#"+cname+"#"+updatePwdFlag+
			  "#"+certDN+"#"+applist+"#"+type+"#\n\r";
			dout.write(userinfo.getBytes("UTF-8"));
			dout.flush();
			dout.close();
			
		}catch(Exception e){
			errmsg=e.getMessage();
		}
		
		
		return errmsg;
	}
	
	public static String deluser(String usr){
		String errmsg=null;
		// The default account is protected ignoring case, so "ADMIN" is refused too.
		if(usr.equalsIgnoreCase(DEFAULT_USR)){
			errmsg="不能删除系统默认用户";
			return errmsg;
		}
		try{
			Hashtable h=new Hashtable();
			Vector order=new Vector();
			
			FileInputStream fint=new FileInputStream(filename);			
			BufferedInputStream bs=new BufferedInputStream(fint);
			BufferedReader in=new BufferedReader(new InputStreamReader(bs,"UTF-8"));
			
			String s=null;			
			while((s=in.readLine())!=null)
			{
				
				// Limit -1 keeps empty fields, so a record with empty certDN, app list and type
				// still splits into at least seven parts; a blank line splits into one part and
				// the length check drops it.
				String[] info=s.split("#",-1);
				if(info.length >= 7){
				String u1=info[0];
				String u2=info[1];
				String u3=info[2];
				String u4=info[3];
				String u5=info[4];
				String u6=info[5];
				String u7=info[6];
				Adm adm = new Adm(u1,u2,u3,true);
				adm.setUpdatePwdFlag(u4);
				adm.setCertDN(u5);
				adm.setApplist(u6);
				adm.setType(u7);
				// Each record that matches usr ignoring case is left out; if none matches, the
				// file is rewritten unchanged and null is returned.
				if(!u1.equalsIgnoreCase(usr)){
					order.add(u1);
					h.put(u1,adm);				
				}
				}
			}
					
			in.close();
			
			// Opened without append, which truncates the file; the kept records are written back
			// in the sequence held by order, which the Hashtable alone does not keep.
			DataOutputStream dout=new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(filename))
					);
			
			h.keys();
			for(int i=0; i<order.size(); i++){
				String usr1=(String)order.get(i);
				Adm adm=(Adm)h.get(usr1);
				String pwd=adm.getPwd();
				String cname = adm.getCName();
				String updatePwdFlag = adm.getUpdatePwdFlag();
				String certDN = adm.getCertDN();
				String applist = adm.getApplist();
				String type = adm.getType();
				
				String ss=usr1+"#"+pwd+"#"+cname+"#"+updatePwdFlag+"#"+certDN+
				  "#"+applist+"#"+type+"#\n\r";
				dout.write(ss.getBytes("UTF-8"));
				
			}
			
			dout.close();
			
			
		}catch(Exception e){
			errmsg=e.getMessage();
		}
		return errmsg;
	}
	

	/**
	 * Each line whose user matches _adm's user ignoring case gets all its fields from _adm, but
	 * column one keeps the file's own spelling. A user not in the file adds nothing and returns
	 * null.
	 */
	public static String modifypass(Adm _adm){
		String errmsg=null;
		if(hasInvalidField(_adm)) return "can't modify,because a field contains an invalid character.";
		try{
			Hashtable h=new Hashtable();
			Vector order=new Vector();
			
			FileInputStream fint=new FileInputStream(filename);			
			BufferedInputStream bs=new BufferedInputStream(fint);
			BufferedReader in=new BufferedReader(new InputStreamReader(bs,"UTF-8"));
			
			String s=null;
					
			
			
			while((s=in.readLine())!=null){
				
				String[] info=s.split("#",-1);
				if(info.length >= 7){
				String u1=info[0];
				String u2=info[1];
				String u3=info[2];
				String u4=info[3];
				String u5=info[4];
				String u6=info[5];
				String u7=info[6];
				Adm adm = new Adm(u1,u2,u3,true);
				adm.setUpdatePwdFlag(u4);
				adm.setCertDN(u5);
				adm.setApplist(u6);
				adm.setType(u7);
				order.add(u1);
				
				
				if(u1.equalsIgnoreCase(_adm.getUsr())){
					h.put(u1,_adm);				
				} else 
					h.put(u1,adm);
				}

			}
			
			
					
			in.close();
			
			
			
			DataOutputStream dout=new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(filename))
					);
			
			
			for(int i=0; i<order.size(); i++){
				String usr1=(String)order.get(i);
				Adm _adm1=(Adm)h.get(usr1);
				
				String pwd=_adm1.getPwd();
				String cname = _adm1.getCName();
				String updatePwdFlag = _adm1.getUpdatePwdFlag();
				
				String certDN = _adm1.getCertDN();
				String applist = _adm1.getApplist();
				String type = _adm1.getType();
				
				String ss=usr1+"#"+pwd+"#"+cname+"#"+updatePwdFlag+
				"#"+certDN+"#"+applist+"#"+type+"#\n\r";
				dout.write(ss.getBytes("UTF-8"));
				
			}
			
			dout.close();
			
		}catch(Exception e){
			errmsg=e.getMessage();
		}		

		return errmsg;
	}
	
	public static Adm[] query(){
		ArrayList arr = new ArrayList();
		try{
			
			FileInputStream fint=new FileInputStream(filename);			
			BufferedInputStream bs=new BufferedInputStream(fint);
			BufferedReader in=new BufferedReader(new InputStreamReader(bs,"UTF-8"));
			
			String s=null;
			while((s=in.readLine())!=null){
				if(s.equals("")){
					continue;
				}
				String[] info=s.split("#",-1);
				if(info.length >= 7){
				Adm adm = new Adm(info[0],info[1],info[2],true);
				adm.setUpdatePwdFlag(info[3]);
				adm.setCertDN(info[4]);
				adm.setApplist(info[5]);
				adm.setType(info[6]);
				arr.add(adm);
				}
			}
			fint.close();
		}catch(Exception e){
			
		}
		// If the file cannot be read, the exception is caught, arr stays empty, and an empty array
		// is returned.
		Adm[] temp=new Adm[arr.size()];
		
		arr.toArray(temp);	
		return temp;
		
	}

	/**
	 * Returns the first record whose user matches usr ignoring case and that has at least seven
	 * fields; returns null if none matches or the file cannot be read.
	 */
	public static Adm lookup(String usr){
		
		Adm adm=null;
		int flag=0;
		
		try{
			
			FileInputStream fint=new FileInputStream(filename);			
			BufferedInputStream bs=new BufferedInputStream(fint);
			BufferedReader in=new BufferedReader(new InputStreamReader(bs,"UTF-8"));
			
			String s=null;
			while((s=in.readLine())!=null){
				if(s.equals("")){
					continue;
				}
				String[] info=s.split("#",-1);
				if(info[0].equalsIgnoreCase(usr)){
					if(info.length >= 7){					
						if(info[0].equalsIgnoreCase(usr)){					
							adm = new Adm(info[0],info[1],info[2],true);
							adm.setUpdatePwdFlag(info[3]);
							adm.setCertDN(info[4]);
							adm.setApplist(info[5]);
							adm.setType(info[6]);
							break;						
						}
					}
				}
				
			}
			fint.close();
		}catch(Exception e){
			
		}
		return adm;		
		
		
	}

}
