/*
 * Checked exception for bad config, no network, recorder or client setup errors, and failed token
 * requests.
 */
package com.torritix.beethoven.storage.sdk;

/**
 * StorageSDK异常
 */
public class StorageSDKException extends Exception {
	private static final long serialVersionUID = 1L;

	public StorageSDKException(){
		super();
	}

	public StorageSDKException( String message, Throwable cause ){
		super(message, cause);
	}

	public StorageSDKException( String message ){
		super(message);
	}

	public StorageSDKException(Throwable cause){
		super(cause);
	}
}
