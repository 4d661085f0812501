/*
 * Single-method callback that receives one whiteboard event.
 */
package com.torritix.bdf.whiteboard;

public interface BDFWhiteboardEventListener {

	void onEvent(BDFWhiteboardEvent event);
	
}
