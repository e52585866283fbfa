package cn.com.brivotia.IDCard.common.exceptions;

/**
 * 
 * 序列产生器异常类型
 *
 */
public class RadomGeneratorException extends Exception{
	/**
	 * <p>Description: Handle exception occurred during the processing of generation of random sequences</p>
	 */
	public RadomGeneratorException() {
	}

	/**
	 * Thrown by RadomGeneratorFactory when class lookup or instantiation fails.
	 */
	public RadomGeneratorException(String msg){
		super(msg);
	}
}
