/*
 * Reports the outcome of addPhotoByUrl: success, or failure with its exception.
 */
package com.torritix.bdf.whiteboard;

public interface BDFWhiteboardImageDownloadListener {
	
	void success();
	
	void fail(Exception e);
}
