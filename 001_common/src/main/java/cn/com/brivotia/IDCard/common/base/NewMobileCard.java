/*
 * Plain holder pairing a card number with its seed password, both defaulting to empty strings
 * rather than null.
 */
package cn.com.brivotia.IDCard.common.base;

public class NewMobileCard {

    /**
     * 卡号信息
     */
    private String cardsn = "";

    /**
     * 种子密码
     */
    private String seed = "";

    public String getCardsn() {
        return cardsn;
    }
    public void setCardsn(String cardsn) {
        this.cardsn = cardsn;
    }
    public String getSeed() {
        return seed;
    }
    public void setSeed(String seed) {
        this.seed = seed;
    }
}
