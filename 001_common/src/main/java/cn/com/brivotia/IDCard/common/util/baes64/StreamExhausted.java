/*
 * Declares an empty IOException subtype that callers can catch apart from other I/O failures.
 */
package cn.com.brivotia.IDCard.common.util.baes64;

import java.io.IOException;

public class StreamExhausted
  extends IOException
{}
