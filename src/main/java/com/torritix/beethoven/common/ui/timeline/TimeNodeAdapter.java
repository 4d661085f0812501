/*
 * Creates one view per position on demand. It instantiates the given holder class by reflection,
 * gives it the context and fragment, inflates its layout and binds the item at that position.
 */
package com.torritix.beethoven.common.ui.timeline;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.common.fragment.TabFragment;

import java.util.List;

public class TimeNodeAdapter<T> {
    private List<T> items;
    private Context context;
    private TabFragment fragment;
    private Class<? extends TimeNodeViewHolder> clazz;

    public TimeNodeAdapter(List<T> items, Class<? extends TimeNodeViewHolder> clazz, Context context, TabFragment fragment) {
        this.items = items;
        this.context = context;
        this.fragment = fragment;
        this.clazz = clazz;
    }

    public int getItemCount() {
        return items.size();
    }

    public View getView(int i) {
        try {
            // The holder class needs an accessible no-argument constructor; otherwise the
            // exception is printed and null is returned.
            TimeNodeViewHolder viewHolder = clazz.newInstance();
            viewHolder.setContext(context);
            viewHolder.setFragment(fragment);
            View view = viewHolder.getView();
            // Positions past the end bind a null item, as happens for position 0 of an empty list.
            viewHolder.innerBindView(getItemCount() > i ? items.get(i) : null, i);
            return view;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
