/*
 * User roles with byte codes; BDFWhiteBoard.start treats Teacher as master.
 */
package com.torritix.bdf.whiteboard;

public enum UserType {
	Teacher((byte) 0), Strdent((byte) 1);

	private final byte code;

	private UserType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}
	
	/**
	 * Only 0 maps to Teacher; any other byte, such as 5, maps to Strdent.
	 */
	static UserType valueOf(byte code) {
        UserType type;

		switch (code) {
			case 0:
                type = Teacher;

                break;
			default:
                type = Strdent;

                break;
		}

        return type;
	}
}
