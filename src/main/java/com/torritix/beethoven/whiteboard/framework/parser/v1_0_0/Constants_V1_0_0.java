/*
 * Holds the 1.0.0 version constant and a default main-board page, and registers the 1.0.0 message
 * creator and parser when the class is first initialised.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.framework.message.data.DataPage;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data.DataPageType_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data.DataPage_V1_0_0;

/**
 * @brief constants.
 * 
 */
public class Constants_V1_0_0 {

	public static final Version VERSION = new Version((byte) 1, (byte) 0, (byte) 0);
	public static final DataPage DEFAULT_PAGE = new DataPage_V1_0_0(DataPageType_V1_0_0.MainBoard, "*");

	static {
		// Static initialisers run in textual order, so VERSION and DEFAULT_PAGE are already set
		// here and the creator and parser being registered can read VERSION.
		MessageCreator_V1_0_0.init();
		MessageParser_V1_0_0.init();
	}
	
}
