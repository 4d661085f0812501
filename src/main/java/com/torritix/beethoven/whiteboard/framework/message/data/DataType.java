/*
 * Two data kinds with byte codes; valueOf(byte) maps 0 to Action, 1 to Data and any other code,
 * e.g. 5, to Action.
 */
package com.torritix.beethoven.whiteboard.framework.message.data;

public enum DataType {

  Action((byte) 0),

  Data((byte) 1);

  private final byte code;

  private DataType(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

  public static DataType valueOf(byte code) {
    DataType type;
    switch (code) {
      case 0:
        type = Action;
        break;
      case 1:
        type = Data;
        break;
      default:
        type = Action;
        break;
    }
    return type;
  }

}
