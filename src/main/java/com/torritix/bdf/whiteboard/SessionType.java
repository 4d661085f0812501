/*
 * Session kinds with byte codes; BDFWhiteBoard maps them to the SDK's SessionType by constant
 * name.
 */
package com.torritix.bdf.whiteboard;

public enum SessionType {
	Unknown((byte) 0), O2O((byte) 1), M2M((byte) 2);

	private final byte code;

	private SessionType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	/**
	 * Any byte other than 1 or 2, including 0, yields Unknown.
	 */
	static SessionType valueOf(byte code) {
        SessionType type;

		switch (code) {
			case 1:
                type = O2O;

                break;
			case 2:
                type = M2M;

                break;
			default:
                type = Unknown;

                break;
		}

        return type;
	}
}
