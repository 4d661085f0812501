/*
 * Maps the three send modes to their wire bytes and back.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data;

public enum DataSendType_V1_0_0 {
	/** 正常流程 **/
	Normal((byte) 0x00),
	/** 建立连接/断网重连时，补发页状态 **/
	Supplement_Reconnect((byte) 0x01),
	/** 业务请求，补发传入页数据 **/
	Supplement_Bussiness((byte) 0x02);

	private final byte code;

	DataSendType_V1_0_0(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static DataSendType_V1_0_0 valueOf(byte code) {
		switch (code) {
			case 0x00 :
				return Normal;
			case 0x01 :
				return Supplement_Reconnect;
			case 0x02 :
				return Supplement_Bussiness;
			// Codes outside 0x00 to 0x02, such as 0x09, fall back to Normal instead of failing.
			default :
				return Normal;
		}
	}
}
