/*
 * Renders a chat message card for an invitation to join an institution and lets the user answer
 * it. bindContentView reads the invite time, institution name and description from the
 * attachment's JSON and wires both buttons to onClick. Agree calls submit with no argument. Reject
 * first opens a dialog for a reason and then calls submit with that reason. submit posts the
 * answer with the attachment's inviteId. On success, or on server status 520 or 521, the message
 * is deleted from local chat history and removed from the list.
 */
package com.torritix.beethoven.session.viewholder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.torritix.beethoven.service.InstitutionService;
import com.torritix.beethoven.session.extension.InsInviteAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyEditDialog;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.HashMap;
import java.util.Map;

public class MsgViewHolderInsInvite extends MsgViewHolderBase implements View.OnClickListener {
    private LinearLayout bodyContainer;
    private TextView timeText;
    private TextView nameText;
    private TextView descText;
    private TextView agreeBtn;
    private TextView rejectBtn;
    /**
     * Set on each bind from the message. submit later reads inviteId from it, so a click answers
     * the message this holder was last bound to.
     */
    private InsInviteAttachment attachment;

    public MsgViewHolderInsInvite(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.item_message_institution_invite;
    }

    @Override
    protected void inflateContentView() {
        bodyContainer = findViewById(com.netease.nim.uikit.R.id.message_item_body);
        timeText = findViewById(R.id.txt_time);
        nameText = findViewById(R.id.txt_institution_name);
        descText = findViewById(R.id.txt_desc);
        agreeBtn = findViewById(R.id.btn_agree);
        rejectBtn = findViewById(R.id.btn_reject);
    }

    @Override
    protected void bindContentView() {
        // With no attachment nothing is rebound, and the views keep whatever they showed before.
        if (message.getAttachment() != null) {
            attachment = (InsInviteAttachment) message.getAttachment();
            tuneLayout();

            layoutByDirection();
        }
    }

    /**
     * Both containers are widened to MATCH_PARENT so the card fills the row. The casts assume the
     * body's parent is a FrameLayout and the content's parent is a LinearLayout; any other parent
     * throws ClassCastException.
     */
    private void tuneLayout() {
        FrameLayout.LayoutParams bodyParams = (FrameLayout.LayoutParams) bodyContainer.getLayoutParams();
        bodyParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        bodyContainer.setLayoutParams(bodyParams);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        contentContainer.setLayoutParams(params);
    }

    private void layoutByDirection() {
        final JSONObject data = attachment.getData();
        // inviteTime is a timestamp stored in the attachment JSON. TimeUtil turns it into display
        // text.
        timeText.setText(TimeUtil.getTimeShowString(data.getLong("inviteTime"), false));
        nameText.setText(data.getString("institutionName"));
        descText.setText(data.getString("inviteDesc"));
        // Both buttons share this holder as listener, and onClick tells them apart by reference.
        agreeBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
    }

    private void showDialog() {
        final EasyEditDialog requestDialog = new EasyEditDialog(context);
        // The rejection reason is capped at 200 characters.
        requestDialog.setEditTextMaxLength(200);
        requestDialog.setTitle(context.getString(R.string.reject_cause));
        requestDialog.addPositiveButtonListener(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as one varargs element, so submit treats it as a rejection
                // even when the text is empty.
                submit(requestDialog.getEditMessage());
            }
        });
        requestDialog.show();
    }

    /**
     * The number of varargs chooses the action. No argument means agree; one argument means reject
     * with that reason, and only element 0 is read.
     */
    private void submit(final String ...deadcause) {
        final boolean agree = deadcause.length == 0;
        // The progress dialog can be cancelled, which cancels the pending request registered under
        // this tag string. Touching outside the dialog does not cancel it.
        DialogMaker.showProgressDialog(context, null, context.getString(R.string.submiting), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HttpRequestUtil.getInstance().cancel("InstitutionService.inviteFeedback()");
            }
        }).setCanceledOnTouchOutside(false);

        Map<String, String> params = new HashMap<String, String>();
        // Agree sends agree=1 and deadcause empty. Rejecting with the reason "busy" sends agree=0
        // and deadcause=busy.
        params.put("agree", agree ? "1" : "0");
        params.put("deadcause", agree ? "" : deadcause[0]);

        InstitutionService.inviteFeedback(attachment.getData().getLong("inviteId"), params, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                CommonToast.show(agree ? R.string.msg_agree_invite_success : R.string.msg_reject_invite_success);
                DialogMaker.dismissProgressDialog();
                // Deleting the message from both SDK history and the adapter removes the card, so
                // the invite cannot be answered twice.
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                getMsgAdapter().deleteItem(message, false);
            }

            @Override
            public void onFail(VolleyError volleyError) {
                // With no network response, for example a timeout, no toast is shown and only the
                // progress dialog is dismissed.
                if(volleyError.networkResponse != null){
                    // Status 520 shows the handled-by-other text and 521 shows the already-joined
                    // text. Both remove the message the same way success does.
                    if(520 == volleyError.networkResponse.statusCode || 521 == volleyError.networkResponse.statusCode) {
                        CommonToast.show( 520 == volleyError.networkResponse.statusCode ? R.string.msg_handle_by_other : R.string.msg_join_institution_repeat );
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                        getMsgAdapter().deleteItem(message, false);
                    } else {
                        // Any other status keeps the message so the user can try again. The code
                        // is formatted into the failure text; for example, 500 gives the template
                        // with "500".
                        CommonToast.showLong(String.format(context.getString(R.string.msg_operation_fail),
                                "" + volleyError.networkResponse.statusCode));
                    }
                }
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so clicks from any other view are ignored.
        if(agreeBtn == v) {
            submit();
        } else if(rejectBtn == v) {
            showDialog();
        }
    }
}
