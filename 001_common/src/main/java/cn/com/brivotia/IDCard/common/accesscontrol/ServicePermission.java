package cn.com.brivotia.IDCard.common.accesscontrol;

/**
 * 服务权限
 * 
 * 
 */
public class ServicePermission extends Permission {

}
