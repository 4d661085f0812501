/* Stand-in for the (modified) NIM UIKit CommonToast: short and long Toasts shown on the main
 * thread with the kit's application context. */
package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.netease.nim.uikit.api.NimUIKit;

public class CommonToast {

    public static void show(int resId) {
        show(NimUIKit.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(NimUIKit.getContext().getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        final Context context = NimUIKit.getContext();
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
