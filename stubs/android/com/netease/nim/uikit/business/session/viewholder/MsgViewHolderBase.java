/* Stand-in for the NIM UIKit's MsgViewHolderBase: one message row (layout nim_message_item); a
 * subclass inflates its content layout into message_item_content and binds the message. */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    protected IMMessage message;
    /** The FrameLayout the content layout goes into; its parent is a LinearLayout. */
    protected View contentContainer;
    private View bodyContainer;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /**
     * A middle item (e.g. a notice) is centred in the row instead of starting on the left.
     */
    protected boolean isMiddleItem() {
        return false;
    }

    /**
     * Builds the row's views; called once per holder by the adapter.
     */
    public View inflate(ViewGroup parent) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.nim_message_item, parent, false);
        bodyContainer = view.findViewById(R.id.message_item_body);
        contentContainer = view.findViewById(R.id.message_item_content);
        inflater.inflate(getContentResId(), (ViewGroup) contentContainer, true);
        inflateContentView();
        return view;
    }

    /**
     * Shows the message in this row.
     */
    public void bind(IMMessage message) {
        this.message = message;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bodyContainer.getLayoutParams();
        params.gravity = isMiddleItem() ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        bodyContainer.setLayoutParams(params);
        bindContentView();
    }

    public View getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    protected MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }
}
