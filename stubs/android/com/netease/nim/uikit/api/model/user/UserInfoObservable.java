/* Stand-in for the NIM UIKit's user-info observable: registered UserInfoObservers are told, on
 * the main thread, when NimUserInfoCache stores fresh profiles. */
package com.netease.nim.uikit.api.model.user;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UserInfoObservable {
    private final List<UserInfoObserver> observers = new ArrayList<>();

    public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void notifyUserInfoChanged(final List<String> accounts) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                List<UserInfoObserver> copy;
                synchronized (UserInfoObservable.this) {
                    copy = new ArrayList<>(observers);
                }
                for (UserInfoObserver observer : copy) {
                    observer.onUserInfoChanged(accounts);
                }
            }
        };
        // On the main thread, observers run before this call returns, unlike the NIM UIKit, which
        // always posts the call to a main-thread handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}
