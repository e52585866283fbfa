/*
 * Maps card type names to the policy name they must be paired with, using a static table filled
 * once at class load. Both methods read only that table.
 */
package cn.com.brivotia.IDCard.common.util;

import java.util.Hashtable;

/**
 * 卡型号判断工具类
 */
public class CardTypeUtil {

    /** 卡类型与度量之间的对应关系Hashtable */
    private static Hashtable<String, String> cardTypeToPolicy = new Hashtable<String, String>();

    static {
        cardTypeToPolicy.put("MATRIX1", "MATRIX1");
        cardTypeToPolicy.put("MATRIX2", "MATRIX2");
        cardTypeToPolicy.put("SCRATCH", "SCRATCH");
        cardTypeToPolicy.put("MOBILE", "MOBILE");
        cardTypeToPolicy.put("SMS", "SMS");
        cardTypeToPolicy.put("TOKEN", "TOKEN");
        // Two card types share the TOKEN policy, so both MULTITOKEN and TOKEN cards match it.
        cardTypeToPolicy.put("MULTITOKEN", "TOKEN");
    }

    /**
     * 判断某卡型号和某度量是否匹配
     * 
     * @param cardModel
     *            卡型号
     * @param policyModel
     *            度量类别
     * @return boolean 返回卡型号和度量类别是否匹配
     */
    public static boolean isMatched(String cardModel, String policyModel) {
        boolean result = false;
        // The card model lookup is exact and case-sensitive, and Hashtable throws on a null key.
        // Only the policy side ignores case, so ("MULTITOKEN","token") matches while
        // ("multitoken","TOKEN") does not.
        String policy = cardTypeToPolicy.get(cardModel);
        if (policy != null) {
            policy = policy.toString().trim();
            if (policy.equalsIgnoreCase(policyModel)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取与卡型号匹配的度量模块
     * 
     * @param cardModel卡型号
     * @return policy返回与卡型号匹配的度量模块
     */
    public static String getMatchedPolicy(String cardModel) {
        String matchedPolicy = null;
        // Returns null for any card model not in the table.
        matchedPolicy = cardTypeToPolicy.get(cardModel);
        if (matchedPolicy != null) {
            matchedPolicy = matchedPolicy.toString().trim();
        }
        return matchedPolicy;
    }

    public static void main(String[] args) {
        // "123" is not in the table, so this prints false and then null.
        String cardModel = "123";
        String policyModel = "TOKEN";
        System.out.println("isMatched(" + cardModel + "," + policyModel + ") = "
                + CardTypeUtil.isMatched(cardModel, policyModel));
        System.out.println("policy is : " + CardTypeUtil.getMatchedPolicy(cardModel));
    }
}
