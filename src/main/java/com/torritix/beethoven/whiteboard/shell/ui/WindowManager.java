/*
 * Any click reaching onClick, directly or through a subclass's super call, hides RoomManager's
 * options; subclasses may override clearWindow to change what is cleared.
 */
package com.torritix.beethoven.whiteboard.shell.ui;

import android.view.View;

import com.torritix.beethoven.whiteboard.room.RoomManager;

/**
 * 白板页面各窗口模块（工具栏、音视频、房间、舞台）的基类：子类处理完自己的点击后交给这里，
 * 收起浮动的控制栏。也是各模块 ToggleView 的监听者。
 */
public abstract class WindowManager implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        clearWindow();
    }

    /**
     * 收起舞台成员的控制栏：它按窗口位置摆放，窗口增减或其他操作后即失效
     */
    protected void clearWindow() {
        RoomManager.getInstance().hideOptions();
    }
}
