/*
 * Namespaces with fixed byte codes; valueOf(byte) maps a code back to its constant.
 */
package com.torritix.beethoven.whiteboard.framework.message;

public enum MessageNamespace {

  Unknown((byte) 0),

  System((byte) 1),

  Data((byte) 2),

  Heartbeat((byte) 0x7f);

  private final byte code;

  private MessageNamespace(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

  public static MessageNamespace valueOf(byte code) {
    MessageNamespace type;
    switch (code) {
      case 0:
        type = Unknown;
        break;
      case 1:
        type = System;
        break;
      case 2:
        type = Data;
        break;
      case 0x7f:
        type = Heartbeat;
        break;
      // Any other code, e.g. 3 or -1, falls back to Unknown, the same result as code 0.
      default:
        type = Unknown;
        break;
    }
    return type;
  }

}
