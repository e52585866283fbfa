package cn.com.brivotia.IDCard.common.accesscontrol;

/**
 * 权限
 */
public class Permission {

}
