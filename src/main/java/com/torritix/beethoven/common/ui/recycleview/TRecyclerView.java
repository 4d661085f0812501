/*
 * A RecyclerView with no added behaviour. It keeps the three standard constructors so it can be
 * created in code or from a layout.
 */
package com.torritix.beethoven.common.ui.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 与 TAdapter 配合使用的列表
 */
public class TRecyclerView extends RecyclerView {

    public TRecyclerView(Context context) {
        super(context);
    }

    public TRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes defStyle straight to RecyclerView.
     */
    public TRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
