/* Stand-in for the Acp permission library (not served): reports onGranted at once when every
 * permission is held, otherwise asks for the missing ones through its own transparent
 * AcpActivity and reports onGranted or onDenied(missing) from there. */
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private static Acp instance;

    private final Context context;
    private final SparseArray<AcpListener> pending = new SparseArray<>();
    private int nextRequestId = 1;

    private Acp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Acp getInstance(Context context) {
        if (instance == null) {
            instance = new Acp(context);
        }
        return instance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        int requestId;
        synchronized (this) {
            requestId = nextRequestId++;
            pending.put(requestId, listener);
        }
        Intent intent = new Intent(context, AcpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AcpActivity.EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()]));
        intent.putExtra(AcpActivity.EXTRA_REQUEST_ID, requestId);
        context.startActivity(intent);
    }

    /**
     * Called by AcpActivity with the permissions it asked for and those still denied.
     */
    void onRequestResult(int requestId, List<String> denied) {
        AcpListener listener;
        synchronized (this) {
            listener = pending.get(requestId);
            pending.remove(requestId);
        }
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
