/*
 * Declares an IOException subtype that carries just a caller-supplied message.
 */
package cn.com.brivotia.IDCard.common.util.baes64;

import java.io.IOException;

public class FormatException
  extends IOException
{
  public FormatException(String message)
  {
    super(message);
  }
}
