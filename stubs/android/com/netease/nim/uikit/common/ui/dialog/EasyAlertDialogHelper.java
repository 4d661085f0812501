/* Stand-in for the NIM UIKit's EasyAlertDialogHelper: OK/Cancel and one-button alert dialogs
 * (method names spelled as the app calls them). */
package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.R;

public class EasyAlertDialogHelper {

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /**
     * Builds (does not show) an OK/Cancel dialog with the default button texts.
     */
    public static EasyAlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       boolean cancelable, OnDialogActionListener listener) {
        return createOkCancelDiolag(context, title, message, context.getString(R.string.ok),
                context.getString(R.string.cancel), cancelable, listener);
    }

    /**
     * Builds (does not show) an OK/Cancel dialog. Either button dismisses the dialog and then
     * calls doOkAction / doCancelAction.
     */
    public static EasyAlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       CharSequence okStr, CharSequence cancelStr, boolean cancelable,
                                                       final OnDialogActionListener listener) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.addPositiveButton(okStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doOkAction();
                }
            }
        });
        dialog.addNegativeButton(cancelStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doCancelAction();
                }
            }
        });
        return dialog;
    }

    /**
     * Shows a dialog with one button; the button dismisses it, then calls the listener if any.
     */
    public static EasyAlertDialog showOneButtonDiolag(Context context, CharSequence title, CharSequence message,
                                                      CharSequence btnText, boolean cancelable,
                                                      View.OnClickListener listener) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.addPositiveButton(btnText, listener);
        dialog.show();
        return dialog;
    }

    /**
     * Same with string resources; a title resource of 0 means no title.
     */
    public static EasyAlertDialog showOneButtonDiolag(Context context, int titleResId, int msgResId, int btnResId,
                                                      boolean cancelable, View.OnClickListener listener) {
        return showOneButtonDiolag(context, titleResId == 0 ? null : context.getString(titleResId),
                context.getString(msgResId), context.getString(btnResId), cancelable, listener);
    }
}
