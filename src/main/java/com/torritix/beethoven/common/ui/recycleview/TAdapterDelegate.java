/*
 * Maps each item, or a view type number, to the TViewHolder class that displays it.
 */
package com.torritix.beethoven.common.ui.recycleview;

/**
 * 告诉 TAdapter 每一项用哪个 TViewHolder 显示
 */
public interface TAdapterDelegate<T> {

    int getViewTypeCount();

    Class<? extends TViewHolder> getViewHolder(int viewType);

    Class<? extends TViewHolder> getViewHolderByItem(T item);
}
