/*
 * Maps the integer codes 0, 1 and 2 to Online, Busy and Offline.
 */
package com.torritix.beethoven.event;

public enum OnlineStateCode {
	Online(0), Busy(1), Offline(2);

	private int value;

	private OnlineStateCode(int netState) {
		value = netState;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any other code returns null.
	 */
	public static OnlineStateCode getOnlineStateCode(int value) {
		OnlineStateCode state = null;

		switch (value) {
		case 0:
			state = Online;
			break;
		case 1:
			state = Busy;
			break;
		case 2:
			state = Offline;
			break;
		default:
			break;
		}

		return state;
	}
}
