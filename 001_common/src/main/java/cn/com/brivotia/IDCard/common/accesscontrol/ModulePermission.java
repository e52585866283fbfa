package cn.com.brivotia.IDCard.common.accesscontrol;

/**
 * 模块权限
 * 
 * 
 */
public class ModulePermission extends Permission {

}
