/* Stand-in for the NIM UIKit's UI activity base: an AppCompatActivity with the support tool bar
 * set-up, a generic findView and a soft keyboard toggle. */
package com.netease.nim.uikit.common.activity;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class UI extends AppCompatActivity {

    /**
     * Finds the support Toolbar toolbarId in the content view, makes it the action bar and shows
     * the options' title. With displayHomeAsUpEnabled() (the default) the up arrow acts as Back,
     * which finishes the screen unless the screen handles Back itself.
     */
    public void setToolBar(int toolbarId, ToolBarOptions options) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (options != null) {
            if (!TextUtils.isEmpty(options.titleString)) {
                actionBar.setTitle(options.titleString);
            } else if (options.titleId != 0) {
                actionBar.setTitle(options.titleId);
            }
        }
        boolean up = displayHomeAsUpEnabled();
        actionBar.setDisplayHomeAsUpEnabled(up);
        if (up) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setNavigationOnClickListener(null);
        }
    }

    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = getCurrentFocus();
        if (isShow) {
            if (focus == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(focus, 0);
            }
        } else if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
