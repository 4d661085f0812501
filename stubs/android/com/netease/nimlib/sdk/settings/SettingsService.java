/* Stand-in for the NetEase IM SDK's SettingsService: the multi-port push setting (kept locally). */
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.sdk.InvocationFuture;

public interface SettingsService {
    InvocationFuture<Void> updateMultiportPushConfig(boolean on);
}
