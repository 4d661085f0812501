/* Internal part of the NetEase IM SDK stand-in: SettingsService / SettingsServiceObserver; the
 * multi-port push setting is local state, its observers get each new value. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.settings.SettingsServiceObserver;

public class SettingsServiceImpl implements SettingsService, SettingsServiceObserver {

    private final ImObservers<Boolean> pushConfigObservers = new ImObservers<Boolean>();
    private volatile boolean multiportPush;

    @Override
    public InvocationFuture<Void> updateMultiportPushConfig(boolean on) {
        multiportPush = on;
        pushConfigObservers.notify(on);
        return ImFuture.done(null);
    }

    @Override
    public void observeMultiportPushConfigNotify(Observer<Boolean> observer, boolean register) {
        pushConfigObservers.register(observer, register);
    }
}
