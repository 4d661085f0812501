/*
 * Page kinds, each carrying a byte code.
 */
package com.torritix.bdf.whiteboard;

public enum PageType {
	MainBoard((byte) 0), Scratch_Paper((byte) 1);

	private final byte code;

	private PageType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	/**
	 * Bytes 0 and 1 map to their constants, and any other byte falls back to MainBoard.
	 */
	static PageType valueOf(byte code) {
        PageType type;

		switch (code) {
			case 0:
                type = MainBoard;

                break;
			case 1:
                type = Scratch_Paper;

                break;
			default:
                type = MainBoard;

                break;
		}

        return type;
	}
}
