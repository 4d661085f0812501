package com.torritix.beethoven.course.observer;

import android.content.Context;
import android.os.Handler;

import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;
import java.util.List;

public class CourseObserverCenter {

    /**
     * Observers receive the changed course ids.
     */
    public interface CourseObserver {
        public void onCourseInfoChanged(List<String> ids);
    }

    /**
     * getInstance builds this lazily from the NimUIKit context.
     */
    private static CourseObserverCenter INSTANCE;
    private Handler uiHandler;
    private List<CourseObserver> observers = new ArrayList<>();

    private CourseObserverCenter(Context context) {
        // Bound to the main looper so observers always run on the UI thread.
        uiHandler = new Handler(context.getMainLooper());
    }

    public static CourseObserverCenter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CourseObserverCenter(NimUIKit.getContext());
        }

        return INSTANCE;
    }

    public synchronized void registerObserver(CourseObserver observer) {
        // Null is ignored. The same observer can be added twice and is then called twice.
        if (observer != null) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(CourseObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    public synchronized void notifyObservers(final List<String> ids) {
        // The list is read when the runnable runs, not when notify is called. Observers added or
        // removed in between are affected; those an observer adds or removes in its callback are
        // not, since a copy is walked.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CourseObserver> current;
                synchronized (CourseObserverCenter.this) {
                    current = new ArrayList<>(observers);
                }
                for (CourseObserver observer : current) {
                    observer.onCourseInfoChanged(ids);
                }
            }
        });
    }
}
