/* Internal helper of the NetEase IM SDK stand-in: the future handed out by the services; the work
 * runs on the background executor and the callback is called once, on the main looper. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

import java.util.concurrent.Callable;

public class ImFuture<T> implements AbortableFuture<T> {

    private RequestCallback<T> callback;
    private boolean done;
    private boolean delivered;
    private boolean aborted;
    private T result;
    private Throwable error;
    private Runnable abortAction;

    /** Runs task on the background executor; its result or failure completes the future. */
    public static <T> ImFuture<T> submit(final Callable<T> task) {
        final ImFuture<T> future = new ImFuture<T>();
        Im.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.succeed(task.call());
                } catch (Throwable e) {
                    future.fail(e);
                }
            }
        });
        return future;
    }

    /** A future that has already succeeded with result. */
    public static <T> ImFuture<T> done(T result) {
        ImFuture<T> future = new ImFuture<T>();
        future.succeed(result);
        return future;
    }

    public synchronized void setAbortAction(Runnable action) {
        abortAction = action;
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliverIfReady();
    }

    public synchronized void succeed(T value) {
        if (done) {
            return;
        }
        done = true;
        result = value;
        deliverIfReady();
    }

    /** Im.Failure gives onFailed(code), anything else onException. */
    public synchronized void fail(Throwable e) {
        if (done) {
            return;
        }
        done = true;
        error = e;
        deliverIfReady();
    }

    @Override
    public boolean abort() {
        Runnable action;
        synchronized (this) {
            if (aborted || delivered) {
                return false;
            }
            aborted = true;
            action = abortAction;
        }
        if (action != null) {
            action.run();
        }
        return true;
    }

    private synchronized boolean isAborted() {
        return aborted;
    }

    private void deliverIfReady() {
        if (!done || callback == null || delivered || aborted) {
            return;
        }
        delivered = true;
        final RequestCallback<T> cb = callback;
        final T value = result;
        final Throwable e = error;
        Im.post(new Runnable() {
            @Override
            public void run() {
                if (isAborted()) {
                    return;
                }
                if (e == null) {
                    cb.onSuccess(value);
                } else if (e instanceof Im.Failure) {
                    cb.onFailed(((Im.Failure) e).code);
                } else {
                    cb.onException(e);
                }
            }
        });
    }
}
