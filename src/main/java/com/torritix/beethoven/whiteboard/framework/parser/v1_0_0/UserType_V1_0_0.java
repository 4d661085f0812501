/*
 * Maps the two user roles to their wire bytes and back.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

public enum UserType_V1_0_0 {
	/** 老师 **/
	Teacher((byte) 0x00),
	/** 学生 **/
	Strdent((byte) 0x01);

	private final byte code;

	private UserType_V1_0_0(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static UserType_V1_0_0 valueOf(byte code) {
		switch (code) {
		case (byte) 0x01:
			return Strdent;
		// Any byte other than 0x01, such as 0x07, decodes as Teacher instead of failing.
		default:
			return Teacher;
		}
	}
}
