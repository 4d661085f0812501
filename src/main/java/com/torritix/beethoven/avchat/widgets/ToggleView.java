/*
 * Keeps an on/off state in a field and mirrors it to the view's selected flag; the view's own
 * clicks flip it and always notify, while toggle never notifies.
 */
package com.torritix.beethoven.avchat.widgets;

import android.view.View;

/**
 * 开关按钮：点击切换按钮的选中状态（选中即 ON）后通知监听者，监听者从 v.isSelected() 读取新状态。
 * on/off/disable 的参数表示是否通知监听者。
 */
public class ToggleView implements View.OnClickListener {

    private View view;
    private ToggleState state;
    private View.OnClickListener listener;

    public ToggleView(View view, ToggleState initState, View.OnClickListener listener) {
        this.view = view;
        this.listener = listener;
        // Replaces any click listener already on the view; the initial state is set without
        // notifying.
        this.view.setOnClickListener(this);
        setState(initState);
    }

    @Override
    public void onClick(View v) {
        setState(isOn() ? ToggleState.OFF : ToggleState.ON);
        // The state changes first, so the listener reads the new selected flag.
        notifyListener();
    }

    /**
     * Sets the state without notifying, unlike on and off.
     */
    public void toggle(ToggleState state) {
        setState(state);
    }

    public void on(boolean notify) {
        setState(ToggleState.ON);
        if (notify) {
            notifyListener();
        }
    }

    public void off(boolean notify) {
        setState(ToggleState.OFF);
        if (notify) {
            notifyListener();
        }
    }

    /**
     * Only re-enables the view; the state stays off after disable.
     */
    public void enable() {
        view.setEnabled(true);
    }

    /**
     * 禁用并置为关闭
     */
    public void disable(boolean notify) {
        view.setEnabled(false);
        off(notify);
    }

    public boolean isEnable() {
        return view.isEnabled();
    }

    public boolean isOn() {
        return state == ToggleState.ON;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    private void setState(ToggleState state) {
        this.state = state;
        // The selected flag is how the view shows ON.
        view.setSelected(state == ToggleState.ON);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
