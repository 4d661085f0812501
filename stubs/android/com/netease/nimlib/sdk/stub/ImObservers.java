/* Internal helper of the NetEase IM SDK stand-in: the observers registered for one kind of SDK
 * event; they are called on the main looper. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImObservers<T> {

    private final List<Observer<T>> observers = new CopyOnWriteArrayList<Observer<T>>();

    public void register(Observer<T> observer, boolean register) {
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

    /** Calls the observers with event on the main looper (from any thread). */
    public void notify(final T event) {
        Im.post(new Runnable() {
            @Override
            public void run() {
                notifyNow(event);
            }
        });
    }

    /** Calls the observers at once; only on the main looper. */
    public void notifyNow(T event) {
        for (Observer<T> observer : observers) {
            observer.onEvent(event);
        }
    }
}
