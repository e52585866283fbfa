/*
 * Builds menu lists limited to the services and media types that LicenceStore lists, then marks
 * with setCheck(true) each entry also granted to a role or a user. The role and user methods
 * follow the same steps and differ only in the storager query that supplies the granted menus.
 * getMenu returns the storager's no-argument menu list without marking.
 */
package cn.com.brivotia.IDCard.common.menu;

import cn.com.brivotia.IDCard.common.accesscontrol.LicenceStore;
import cn.com.brivotia.IDCard.common.storager.DefaultStorager;

import java.util.List;

public class MenuManage {

	public static List getMenuByRoleID(int roleID) throws Exception {
		List<String> temps = LicenceStore.getInstance().getServiceList();
		String[] services = new String[temps.size()];
		// The lists are copied into arrays because the storager's getMenu takes String arrays.
		temps.toArray(services);
		
		temps = LicenceStore.getInstance().getMediaTypeList();
		String[] medias = new String[temps.size()];
		temps.toArray(medias);
		
		List allMenuList = DefaultStorager.getDefaultInstance().getMenu(services,medias);
		
		List checkMenuList = DefaultStorager.getDefaultInstance().getMenuByRoleID(roleID);
		
		for(int i=0;i<allMenuList.size();i++) {
			Menu allmenu = (Menu)allMenuList.get(i);
			// List.contains compares with Menu.equals, so matching depends on how Menu defines
			// equality; the marked entries are changed in place in the list that is returned.
			if(checkMenuList.contains(allmenu)) {
				allmenu.setCheck(true);
			}
		}
		
		return allMenuList;
	}
	
	
	public static List getMenuByUserID(int ID) throws Exception {
		List<String> temps = LicenceStore.getInstance().getServiceList();
		String[] services = new String[temps.size()];
		temps.toArray(services);
		
		temps = LicenceStore.getInstance().getMediaTypeList();
		String[] medias = new String[temps.size()];
		temps.toArray(medias);
		
		List allMenuList = DefaultStorager.getDefaultInstance().getMenu(services,medias);
		
		List checkMenuList = DefaultStorager.getDefaultInstance().getMenuByUserID(ID);
		
		for(int i=0;i<allMenuList.size();i++) {
			Menu allmenu = (Menu)allMenuList.get(i);
			if(checkMenuList.contains(allmenu)) {
				allmenu.setCheck(true);
			}
		}
		
		return allMenuList;
	}
	
	
	public static List getMenu() throws Exception{
		List allMenuList = DefaultStorager.getDefaultInstance().getMenu();
		
		return allMenuList;
	
	}
}
