/*
 * Holds process-wide whiteboard state in one lazily created instance: whether the board is active,
 * whether a lesson is being taught, and whether drawing is enabled. Each change to active or
 * teaching recomputes enable, so a value set through setEnable holds only until the next such
 * change.
 */
package com.torritix.beethoven.whiteboard;

import com.torritix.beethoven.constant.AppType;

import java.util.concurrent.atomic.AtomicBoolean;

public class WhiteBoardProfile {

    private final String TAG = WhiteBoardProfile.class.getSimpleName();

    public static WhiteBoardProfile getInstance() {
        return InstanceHolder.instance;
    }

    public void init() {
        setWBActive(true);
    }

    public void destroy() {
        setWBActive(false);
    }

    private boolean wbActive = false;
    private AtomicBoolean teaching = new AtomicBoolean(false);
    private AtomicBoolean enable = new AtomicBoolean(false);

    public boolean isWBActive() {
        return wbActive;
    }

    public void setWBActive(boolean wbActive) {
        this.wbActive = wbActive;
        setTeaching(false);
    }

    public boolean isTeaching() {
        return teaching.get();
    }

    /**
     * Example: a teacher starting a lesson gets enable true, while a student gets false. Either
     * gets false once teaching stops.
     */
    public void setTeaching(boolean teaching) {
        this.teaching.set(teaching);
        //老师上课进入画笔模式
        this.enable.set(teaching && !AppType.isStudent);
    }

    public void setEnable(boolean wbEnableStatus) {
        this.enable.set(wbEnableStatus);
    }

    public boolean isEnable() {
        return enable.get();
    }

    private static class InstanceHolder {
        public final static WhiteBoardProfile instance = new WhiteBoardProfile();
    }
}
