/*
 * Drives a RecyclerView from a list of items, one TViewHolder per row. The delegate picks the
 * TViewHolder subclass for each item, and that class becomes a view type. When RecyclerView asks
 * for a new row, the adapter creates the class by reflection, gives it the context, fragment,
 * listener and parent, and lets it build its views. On each bind, the holder receives the item at
 * that position and binds to it.
 */
package com.torritix.beethoven.common.ui.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.common.fragment.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的通用适配器：按 delegate 给出的 TViewHolder 类创建每一项。列表按引用保存，调用方改动后 notifyDataSetChanged 即可。
 */
public class TAdapter<T> extends RecyclerView.Adapter<TAdapter.Holder> {

    private final Context context;
    private final TAdapterDelegate<T> delegate;
    private final TabFragment fragment;
    private final TViewHolder.OnClickListener<T> listener;
    private final View.OnClickListener itemClickListener;
    /**
     * View type ids are indexes into this list. Each id is assigned the first time getItemViewType
     * sees its class, so ids depend on the order items are met and only hold for this adapter
     * instance.
     */
    private final List<Class<? extends TViewHolder>> holderClasses = new ArrayList<>();
    /**
     * Held by reference and never copied, so the caller's later changes show up after a notify
     * call.
     */
    private List<T> items;

    public TAdapter(Context context, TAdapterDelegate<T> delegate) {
        this(context, delegate, null, new ArrayList<T>(), null, null);
    }

    public TAdapter(Context context, TAdapterDelegate<T> delegate, List<T> items) {
        this(context, delegate, null, items, null, null);
    }

    public TAdapter(Context context, TAdapterDelegate<T> delegate, TabFragment fragment) {
        this(context, delegate, fragment, new ArrayList<T>(), null, null);
    }

    public TAdapter(Context context, TAdapterDelegate<T> delegate, TabFragment fragment, List<T> items) {
        this(context, delegate, fragment, items, null, null);
    }

    /**
     * itemClickListener 设给每一项的根视图
     */
    public TAdapter(Context context, TAdapterDelegate<T> delegate, TabFragment fragment, List<T> items, View.OnClickListener itemClickListener) {
        this(context, delegate, fragment, items, null, itemClickListener);
    }

    public TAdapter(Context context, TAdapterDelegate<T> delegate, List<T> items, TViewHolder.OnClickListener<T> listener) {
        this(context, delegate, null, items, listener, null);
    }

    private TAdapter(Context context, TAdapterDelegate<T> delegate, TabFragment fragment, List<T> items,
                     TViewHolder.OnClickListener<T> listener, View.OnClickListener itemClickListener) {
        this.context = context;
        this.delegate = delegate;
        this.fragment = fragment;
        // A null list becomes an empty one, so getItemCount never has to check for null.
        this.items = items == null ? new ArrayList<T>() : items;
        this.listener = listener;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Swaps in the new list and redraws every row. As in the constructor, null becomes an empty
     * list.
     */
    public void changeAllData(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The delegate must return the same class for the same item every time, or rows get bound
        // with the wrong holder.
        Class<? extends TViewHolder> clazz = delegate.getViewHolderByItem(items.get(position));
        int type = holderClasses.indexOf(clazz);
        // A new class is appended. For example, classes A, B, A get types 0, 1, 0.
        if (type < 0) {
            holderClasses.add(clazz);
            type = holderClasses.size() - 1;
        }
        return type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TViewHolder<T> viewHolder;
        try {
            // Each holder class needs a public no-arg constructor. Otherwise the reflection error
            // is rethrown unchecked.
            viewHolder = holderClasses.get(viewType).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // These fields must be set before getView, because getView inflates with context and
        // parent.
        viewHolder.context = context;
        viewHolder.fragment = fragment;
        viewHolder.listener = listener;
        viewHolder.parent = parent;
        // root must be set before inflate, because findView searches inside root.
        viewHolder.root = viewHolder.getView();
        viewHolder.inflate();
        if (itemClickListener != null) {
            viewHolder.root.setOnClickListener(itemClickListener);
        }
        return new Holder(viewHolder);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The item is set first, so bindView reads the item for this position.
        holder.viewHolder.item = items.get(position);
        holder.viewHolder.bindView(position);
    }

    /**
     * Wraps a TViewHolder so RecyclerView can recycle rows by the holder's root view.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TViewHolder viewHolder;

        Holder(TViewHolder viewHolder) {
            super(viewHolder.root);
            this.viewHolder = viewHolder;
        }
    }
}
