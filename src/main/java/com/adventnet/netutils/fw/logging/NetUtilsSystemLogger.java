package com.adventnet.netutils.fw.logging;

import java.util.logging.Logger;

/**
 * A named logger created without a resource bundle.
 * 
 */
public class NetUtilsSystemLogger extends Logger {

  /**
   * NetUtilsSystemLogger constructor.
   * 
   * @param name An unique name for the logger.
   */
  public NetUtilsSystemLogger(String name) {
    super(name, null);
  }


}
