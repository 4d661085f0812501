/*
 * Maps the two page kinds to their wire bytes and back.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data;

/**
 * @see com.torritix.beethoven.whiteboard.framework.message.data.DataPage#getPageType()
 */
@SuppressWarnings("unused")
public enum DataPageType_V1_0_0 {
	/** 主板 **/
	MainBoard((byte) 0x00),

	/** 白纸 **/
	Scratch_Paper((byte) 0x01);

	private final byte code;

	private DataPageType_V1_0_0(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static DataPageType_V1_0_0 valueOf(byte code) {
		switch (code) {
			case 0x00:
				return MainBoard;
			case 0x01:
				return Scratch_Paper;
			// Unknown codes such as 0x05 fall back to MainBoard, so a decode never fails on this
			// byte.
			default:
				return MainBoard;
		}
	}
}
