/*
 * Shows the service agreement as a bundled HTML page in a WebView under a titled toolbar.
 */
package com.torritix.beethoven.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.torritix.beethoven.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

public class ServiceProtocolActivity extends UI {
    public static void start(Context context) {
        Intent intent = new Intent();
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops activities
        // above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, ServiceProtocolActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_service_protocol);

        WebView iframe = findViewById(R.id.iframe);
        // The page comes from the app's assets folder, so it loads without a network connection.
        iframe.loadUrl("file:///android_asset/serviceProtocol/index.html");

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.service_protocol;
        setToolBar(R.id.toolbar, options);
    }


}
