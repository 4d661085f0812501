/*
 * Binds one chat room member to an audience list row inflated from item_wb_audience: a null item
 * hides the row, otherwise the row shows the member's avatar and nickname. Row clicks go through
 * preLink, which asks the holder's listener canClick before passing the same view and member to
 * its onClick.
 */
package com.torritix.beethoven.whiteboard.room.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

public class AudienceViewHolder extends TViewHolder<ChatRoomMember> {

    // 变量
    private HeadImageView headerView;
    private TextView nameText;
    private ImageView shownIcon;

    @Override
    protected int getResId() {
        return R.layout.item_wb_audience;
    }

    @Override
    protected void inflate() {
        headerView = findView(R.id.head_image);
        nameText = findView(R.id.text_name);
        shownIcon = findView(R.id.img_shown);
    }

    @Override
    protected void bindView(int position) {
        if (item == null) {
            // GONE rather than INVISIBLE, so an empty slot takes no space in the list.
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            headerView.loadBuddyAvatar(item.getAccount());
            nameText.setText(item.getNick());
            // The listener reads item when clicked, so it acts on the member most recently bound
            // to this row.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preLink(v);
                }
            });
        }
    }

    private void preLink(View v) {
        if(listener.canClick(v, item)) {
            listener.onClick(v, item);
        }
    }

}
