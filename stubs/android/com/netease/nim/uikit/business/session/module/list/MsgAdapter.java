/* Stand-in for the NIM UIKit's MsgAdapter: a RecyclerView list of IMMessages, each shown by the
 * holder registered for its attachment class; whiteboard signalling messages (MessageFilter)
 * and messages without a registered holder are left out. */
package com.netease.nim.uikit.business.session.module.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.business.session.util.MessageFilter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, MsgAdapter.ItemHolder> {
    private static final String TAG = "MsgAdapter";

    private final List<Class<? extends MsgViewHolderBase>> viewTypes = new ArrayList<>();

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> messages) {
        super(recyclerView, new ArrayList<IMMessage>());
        if (messages != null) {
            for (IMMessage message : messages) {
                if (isShown(message)) {
                    data.add(message);
                }
            }
        }
    }

    /**
     * Removes the message's row.
     */
    public void deleteItem(IMMessage message, boolean isRelocateTime) {
        // isRelocateTime is ignored here and no time labels move, unlike the NIM UIKit, which uses
        // it to re-place the time shown around the removed row.
        int index = data.indexOf(message);
        if (index >= 0) {
            remove(index);
        }
    }

    private boolean isShown(IMMessage message) {
        if (message == null || MessageFilter.isWBMessage(message)) {
            return false;
        }
        if (MsgViewHolderFactory.getViewHolderByType(message) == null) {
            LogUtil.i(TAG, "no view holder registered for " + message.getAttachment());
            return false;
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MsgViewHolderBase> holder = MsgViewHolderFactory.getViewHolderByType(getItem(position));
        int type = viewTypes.indexOf(holder);
        if (type < 0) {
            viewTypes.add(holder);
            type = viewTypes.size() - 1;
        }
        return type;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolderBase holder;
        try {
            holder = viewTypes.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + viewTypes.get(viewType), e);
        }
        return new ItemHolder(holder.inflate(parent), holder);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.msgHolder.bind(getItem(position));
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase msgHolder;

        ItemHolder(View itemView, MsgViewHolderBase msgHolder) {
            super(itemView);
            this.msgHolder = msgHolder;
        }
    }
}
