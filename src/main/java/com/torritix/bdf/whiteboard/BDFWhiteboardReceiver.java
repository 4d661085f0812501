/*
 * Listens for broadcasts and, on connectivity changes, reads the network state through NetUtil and
 * passes it to BDFWhiteBoard.netStateChange. That method forwards it to the SDK only after
 * initNetwork has set the address.
 */
package com.torritix.bdf.whiteboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.torritix.bdf.whiteboard.utils.NetUtil;

public class BDFWhiteboardReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
		Log.i("BDFWhiteboardReceiver", "onReceive="+intent);
		// Any other action is logged above and then ignored.
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){

			int networkState = NetUtil.getNetworkState(context);

			Log.i("BDFWhiteboardReceiver", "netWorkState="+networkState);

			BDFWhiteBoard.netStateChange(networkState);
		}
	}
}
