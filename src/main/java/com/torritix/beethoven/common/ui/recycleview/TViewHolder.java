/*
 * Base class for one row in a TAdapter. A subclass supplies a layout id, looks up its child views
 * in inflate, and fills them from item in bindView. TAdapter sets context, fragment, listener and
 * parent before calling getView, so subclasses can rely on them from inflate onwards.
 */
package com.torritix.beethoven.common.ui.recycleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.common.fragment.TabFragment;

/**
 * 列表项：TAdapter 先调用 getView 得到根视图，再 inflate 查找子视图，之后每次显示时设好 item 再 bindView。
 */
public abstract class TViewHolder<T> {

    protected T item;

    protected View root;

    protected Context context;

    protected TabFragment fragment;

    protected OnClickListener<T> listener;

    /**
     * 根视图将放入的列表
     */
    ViewGroup parent;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void bindView(int position);

    protected View getView() {
        // Passing false for attachToRoot means parent only supplies layout params. RecyclerView
        // attaches the view itself.
        return LayoutInflater.from(context).inflate(getResId(), parent, false);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int resId) {
        // The cast is not checked here. A wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (V) root.findViewById(resId);
    }

    /**
     * Item-level click callbacks. The holders decide when to call them.
     */
    public interface OnClickListener<T> {
        boolean canClick(View v, T item);

        boolean onClick(View v, T item);
    }
}
