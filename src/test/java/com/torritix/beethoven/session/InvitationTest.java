/*
 * Before each test, logs in, reads the messages received from one institution through the IM SDK,
 * and shows them in the UIKit message adapter on a bare host activity. The setup checks that the
 * invitation row shows its institution's name. Each test answers by agree or by reject with a
 * cause, then expects a toast, an empty adapter and an empty stored history, read again from the
 * SDK. Two tests first change the server's state, by answering from another device or by joining
 * the institution directly, so that agree meets those answers.
 */
package com.torritix.beethoven.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.InstitutionService;
import com.torritix.beethoven.session.extension.InsInviteAttachment;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 18: a received institution invitation shows its row in the message list; Agree and Reject
 * post to the backend and remove the message. The list is the UIKit's: this test plays the part
 * of the screen that hosts it (an adapter over the messages the IM SDK received).
 */
public class InvitationTest extends AppTestCase {

    /**
     * The session the invitation comes from; both the setup and assertAnswered read its history.
     */
    private static final String INSTITUTION = "ins_502";

    private MsgAdapter adapter;
    private RecyclerView list;

    @Before
    public void showReceivedInvitation() {
        loginAs("zhangwei", "123456");
        List<IMMessage> messages = received(INSTITUTION);
        // The first message must carry the invitation attachment, or the row under test would not
        // be rendered.
        assertTrue(messages.get(0).getAttachment() instanceof InsInviteAttachment);

        Activity host = launch(Activity.class);
        list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        adapter = new MsgAdapter(list, messages);
        list.setAdapter(adapter);
        host.setContentView(list);
        // Idling lets the RecyclerView lay out its rows before they are looked up by id.
        idle(100);
        assertEquals("晨光学堂", ((TextView) list.findViewById(R.id.txt_institution_name)).getText().toString());
    }

    /**
     * Turns the SDK's callback query into a blocking call: the callback fills the list and sets a
     * flag that the wait polls. A failed query still ends the wait and returns an empty list,
     * because null messages are skipped and the flag is set either way.
     */
    private static List<IMMessage> received(String from) {
        final List<IMMessage> result = new ArrayList<>();
        // A one-element array, because the anonymous class can capture only effectively final
        // locals but still needs to change the flag.
        final boolean[] done = new boolean[1];
        NIMClient.getService(MsgService.class).queryMessageList(from, SessionTypeEnum.P2P, 0, 20)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        if (messages != null) {
                            result.addAll(messages);
                        }
                        done[0] = true;
                    }
                });
        waitFor("the message history", new Condition() {
            @Override
            public boolean holds() {
                return done[0];
            }
        });
        return result;
    }

    private void assertAnswered(String toast) {
        waitForToast(toast);
        // Both the shown adapter and the stored history must be empty, so the message is removed
        // on screen and from storage.
        assertEquals(0, adapter.getItemCount());
        assertTrue(received(INSTITUTION).isEmpty());
    }

    /**
     * Reject opens an input dialog for the cause, and its positive button sends the reject.
     */
    private void reject(String cause) {
        list.findViewById(R.id.btn_reject).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_edit_text)).setText(cause);
        dialog.findViewById(com.netease.nim.uikit.R.id.easy_dialog_positive_btn).performClick();
    }

    /** Answers the invitation from another device of the teacher. */
    private void answerElsewhere(Map<String, String> params) {
        final boolean[] done = new boolean[1];
        // Posts the feedback directly with the given params; both outcomes set the flag, so a
        // failure shows up only in the later toast.
        InstitutionService.inviteFeedback(601, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object response) {
                done[0] = true;
            }

            @Override
            public void onFail(VolleyError error) {
                done[0] = true;
            }
        });
        waitFor("the other answer", new Condition() {
            @Override
            public boolean holds() {
                return done[0];
            }
        });
    }

    @Test
    public void agreeJoinsTheInstitutionAndRemovesTheMessage() {
        list.findViewById(R.id.btn_agree).performClick();
        assertAnswered(string(R.string.msg_agree_invite_success));
    }

    @Test
    public void rejectWithACauseRemovesTheMessage() {
        reject("课程安排冲突");
        assertAnswered(string(R.string.msg_reject_invite_success));
    }

    @Test
    public void rejectWithAnEmptyCauseIsStillAReject() {
        reject("");
        assertAnswered(string(R.string.msg_reject_invite_success));
    }

    @Test
    public void anInvitationHandledElsewhereIsRemovedToo() {
        Map<String, String> params = new HashMap<>();
        // Rejects from elsewhere first, so the agree tapped in the list meets an invitation that
        // is already handled.
        params.put("agree", "0");
        params.put("deadcause", "");
        answerElsewhere(params);
        list.findViewById(R.id.btn_agree).performClick();
        assertAnswered(string(R.string.msg_handle_by_other));
    }

    @Test
    public void anInstitutionAlreadyJoinedIsRemovedToo() {
        // Joins the institution by its code first; onFail leaves the flag unset, so the wait never
        // sees it hold.
        final boolean[] joined = new boolean[1];
        Map<String, String> params = new HashMap<>();
        params.put("institutionCode", "CG1001");
        InstitutionService.join(params, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object response) {
                joined[0] = true;
            }

            @Override
            public void onFail(VolleyError error) {
            }
        });
        waitFor("the join", new Condition() {
            @Override
            public boolean holds() {
                return joined[0];
            }
        });
        list.findViewById(R.id.btn_agree).performClick();
        assertAnswered(string(R.string.msg_join_institution_repeat));
    }
}
