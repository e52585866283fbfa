/*
 * Maps card-type codes to readable policy descriptions on top of the PolicyInfo entity. The
 * constants name the card types, and a static Hashtable filled once at class load answers
 * getCardTypeDesc.
 */
package cn.com.brivotia.IDCard.common.base;

import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;

import java.util.Hashtable;

/**
 * 实体bean、卡片策略
 */
public class Policy extends PolicyInfo {

    //卡片类型常量
    public static final String MATRIX0 = "MATRIX0";  //原矩阵卡
    public static final String MATRIX1 = "MATRIX1";  //矩阵卡（码元可复用）
    public static final String MATRIX2 = "MATRIX2";  //矩阵卡（一次一密）
    public static final String MATRIX  = "MATRIX"; //矩阵卡
    public static final String SCRATCH  = "SCRATCH"; //刮刮卡
    public static final String MOBILE = "MOBILE";  //手机卡
    public static final String SMS = "SMS"; //手机短信
    public static final String TOKEN = "TOKEN"; //令牌

    //卡片类型描述
    private static final Hashtable htMediaList = new Hashtable(); //存放卡片类型描述

    /**
     * 卡片类型描述的静态初始化
     */
    static {
        // MATRIX0 and MATRIX get no entry here, so getCardTypeDesc returns "" for them.
        htMediaList.put(MATRIX1, "矩阵卡 策略(码元可复用)");
        htMediaList.put(MATRIX2, "矩阵卡 策略(一次一密)");
        htMediaList.put(SCRATCH, "刮刮卡 策略");
        htMediaList.put(MOBILE, "手机卡 策略");
        htMediaList.put(SMS, "手机短信 策略");
        htMediaList.put(TOKEN, "令牌 策略");
    }

    /**
     * 返回卡片类型的中文描述，未知类型返回空串
     * @param mode 卡片类型
     * @return 卡片类型描述
     */
    public static String getCardTypeDesc(String mode) {
        // Hashtable.get throws NullPointerException for a null mode, so callers must pass a
        // non-null code.
        Object value = htMediaList.get(mode);
        // Unknown codes, such as "MATRIX", yield an empty string rather than null.
        if (value == null) return "";
        return (String) value;
    }

}
