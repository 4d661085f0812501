/*
 * Base for the item views the adapter builds: subclasses give a layout id, look up child views in
 * inflate and fill them in bindView from item. setContext must come before getView, and getView
 * before innerBindView, since binding reads views found during inflation.
 */
package com.torritix.beethoven.common.ui.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.nim.uikit.common.fragment.TabFragment;

public abstract class TimeNodeViewHolder<T> {
    protected View root;
    protected T item;
    protected Context context;
    protected TabFragment fragment;

    protected void innerBindView(T t, int position) {
        item = t;
        bindView(position);
    }

    abstract protected void bindView(int position);

    public View getView() {
        root = LayoutInflater.from(context).inflate(getResId(), null);
        inflate();
        return root;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFragment(TabFragment fragment) {
        this.fragment = fragment;
    }

    public TabFragment getFragment() {
        return fragment;
    }

    abstract protected void inflate();

    /**
     * This is an unchecked cast, so a wrong target type fails with a ClassCastException where the
     * result is assigned.
     */
    protected <T extends View> T findView(int id) {
        return (T) root.findViewById(id);
    }

    abstract protected int getResId();
}
