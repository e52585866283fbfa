/*
 * Verifies a card's challenge answers by delegating to a CardStrategy, which the constructor
 * always sets to EncryptCard.
 */
package cn.com.brivotia.IDCard.common.base.old;

import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;

public class AuthCard {
	
	private CardStrategy cardStrategy = null;
	
	public AuthCard(){
		cardStrategy = new EncryptCard();
	}
	
	public boolean authPassword(CardDetailInfo cardDetailInfo,int[][] challenge,String[] inputpassword){
		return cardStrategy.authPassword(cardDetailInfo, challenge, inputpassword);
	}
}
