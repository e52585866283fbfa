package cn.com.brivotia.IDCard.common.accesscontrol;

/**
 * 媒体类型权限
 * 
 * 
 */
public class MediaTypePermission extends Permission {

}
