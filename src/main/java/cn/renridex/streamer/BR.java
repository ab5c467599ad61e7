/*
 * Holds the data-binding id constant; _all is zero.
 */
package cn.renridex.streamer;

public class BR {
  public static final int _all = 0;
}
