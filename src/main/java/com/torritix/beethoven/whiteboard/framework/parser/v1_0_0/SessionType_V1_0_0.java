package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

/**
 * @brief session type.
 * 
 */
public enum SessionType_V1_0_0 {
	/** unknown! */
	Unknown((byte) 0b0),
	/** one to one! */
	O2O((byte) 0b1),
	/** many to many! */
	M2M((byte) 0b10);

	/** code! */
	private final byte code;

	/**
	 * @brief constructor.
	 */
	private SessionType_V1_0_0(byte code) {
		this.code = code;
	}

	/**
	 * @brief get type code.
	 */
	public byte getCode() {
		return code;
	}

	/**
	 * @brief get value by code.
	 */
	static public SessionType_V1_0_0 valueOf(byte code) {
		// Any code other than 1 or 2, including 0, maps to Unknown, so this lookup never throws.
		switch (code) {
		case 0b1:
			return O2O;
		case 0b10:
			return M2M;
		default:
			return Unknown;
		}
	}

}
