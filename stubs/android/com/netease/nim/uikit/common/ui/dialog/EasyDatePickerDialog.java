/* Stand-in for the (app-added) NIM UIKit EasyDatePickerDialog: the platform date picker dialog
 * opened on a given date (month 0-based). */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

public class EasyDatePickerDialog extends DatePickerDialog {
    public EasyDatePickerDialog(Context context, int year, int monthOfYear, int dayOfMonth, OnDateSetListener listener) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }
}
