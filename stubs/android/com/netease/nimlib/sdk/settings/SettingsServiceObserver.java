/* Stand-in for the NetEase IM SDK's SettingsServiceObserver: changes of the multi-port push setting. */
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.sdk.Observer;

public interface SettingsServiceObserver {
    void observeMultiportPushConfigNotify(Observer<Boolean> observer, boolean register);
}
