/*
 * Pairs a name with a cName; both are set only by the constructor and may be null.
 */
package cn.com.brivotia.IDCard.common.base;

public class CardMedia {

	private String name=null;
	
	private String cName=null;
	
	public  CardMedia(String name,String cName){
		this.name=name;
		this.cName=cName;
	}

	public String getCName() {
		return cName;
	}

	public String getName() {
		return name;
	}
	
}
