package cn.com.brivotia.IDCard.common.generator;

import java.math.BigInteger;

/**
 * Radom Number Generator Interface
 *
 */
public interface RadomGenerator {
 /**
  * 产生随机数
  *
  * @return BigInteger
  */
 public BigInteger generateRandomNumber();
}
