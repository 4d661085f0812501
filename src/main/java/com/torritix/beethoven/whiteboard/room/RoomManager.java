/*
 * Runs the class-room side of a whiteboard lesson as one shared instance: it enters and leaves the
 * chat room, keeps the member list and the raised-hands list on screen, and drives the hand-up,
 * list and class-over controls. init resets all state, binds the activity's views, starts
 * RoomMessageManager, RoomMemberManager and StageManager, then registers for their callbacks;
 * destroy undoes this in reverse. Entering the room opens the message channel and starts a
 * two-step member fetch, which picks a neighbor and starts ToolManager. Callbacks for member entry
 * and exit, hand-up, invites and stage changes then update the shared lists, waitingList and the
 * stage.
 */
package com.torritix.beethoven.whiteboard.room;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.avchat.widgets.ToggleState;
import com.torritix.beethoven.avchat.widgets.ToggleView;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.whiteboard.WhiteBoardProfile;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.core.ToolManager;
import com.torritix.beethoven.whiteboard.media.AVChatStateManager;
import com.torritix.beethoven.whiteboard.media.MediaManager;
import com.torritix.beethoven.whiteboard.media.observers.AVChatConnObserver;
import com.torritix.beethoven.whiteboard.media.observers.AVChatNetObserver;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.model.BDFGroupMessage;
import com.torritix.beethoven.whiteboard.room.observers.GroupSessionInteractiveObserver;
import com.torritix.beethoven.whiteboard.room.observers.HandsUpObserver;
import com.torritix.beethoven.whiteboard.room.observers.RoomMemberChangedObserver;
import com.torritix.beethoven.whiteboard.room.viewholder.AudienceViewHolder;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.torritix.beethoven.whiteboard.shell.ui.SceneManager;
import com.torritix.beethoven.whiteboard.shell.ui.WindowManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.ui.SizeUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间管理器
 */
public class RoomManager extends WindowManager implements TAdapterDelegate, TViewHolder.OnClickListener<ChatRoomMember>,
        RoomMemberChangedObserver, AVChatConnObserver, HandsUpObserver, GroupSessionInteractiveObserver, AVChatNetObserver {

    public static final String TAG = "WB-" + RoomManager.class.getSimpleName();

    /**
     * Cap on members fetched across both queries; the GUEST query only gets the quota the
     * ONLINE_NORMAL query left.
     */
    private static final int LIMIT = 200;

    /**
     * Taken from the activity in init and cleared in destroy; most methods read it directly and so
     * expect init to have run first.
     */
    private WBSessionInfo sessionInfo;



    /**
     * Null until enterChatRoomEx succeeds; it makes enterRoom a no-op once entered, lets exitRoom
     * skip rooms never joined, and tells buildConn whether STAND_UP must be deferred.
     */
    private ChatRoomInfo roomInfo;

    /**
     * Maps an account to the NORMAL member last listed for it, so addMember can drop an older copy
     * before adding a fresh one.
     */
    private Map<String, ChatRoomMember> userCache = new HashMap<>();

    /**
     * 用户列表
     */
    private List<ChatRoomMember> userList = new ArrayList<>();

    /**
     * 举手列表
     */
    private List<ChatRoomMember> handsList = new ArrayList<>();

    /**
     * Accounts this client has invited and not yet heard back from; entries leave on timeout,
     * reject, stand-up, entry or exit of that member, and all are dropped once the stage is full.
     */
    private List<String> waitingList = new ArrayList<>();

    /**
     * 等待接入
     */
    private boolean waitingEnterRoomStandUp;

    /**
     * 网络是否处于断开状态
     */
    private boolean isBrokenNet;

    /**
     * Hand-up toggle; students send their raised hand with it, while for the teacher it opens the
     * hands panel and broadcasts the switch state.
     */
    private ToggleView handUpBtn;

    private TextView finishBtn;

    /**
     * Shows the member count and opens or closes the member grid.
     */
    private TextView listSwitcher;

    private RecyclerView userRecyclerView;

    private TAdapter userAdapter;

    private TAdapter handsAdapter;

    private ViewGroup handsLayout;

    private TextView handsText;

    private RecyclerView handsRecyclerView;

    /**
     * Sort rank per member type; the comparator places lower numbers first.
     */
    private static Map<MemberType, Integer> compMap = new HashMap<>();

    // 老师>正常>受限>试听用户
    static {
        compMap.put(MemberType.ADMIN, 1);
        compMap.put(MemberType.NORMAL, 2);
        compMap.put(MemberType.LIMITED, 3);
        compMap.put(MemberType.GUEST, 4);
    }

    /**
     * Ascending rank, with null members pushed to the end; for example ADMIN (1) against GUEST (4)
     * gives 1 - 4 = -3, so the ADMIN sorts first.
     */
    private static Comparator<ChatRoomMember> comp = new Comparator<ChatRoomMember>() {

        @Override
        public int compare(ChatRoomMember lhs, ChatRoomMember rhs) {

            if (lhs == null) {
                return 1;
            }
            if (rhs == null) {
                return -1;
            }

            return compMap.get(lhs.getMemberType()) - compMap.get(rhs.getMemberType());
        }
    };

    private WhiteBoardActivity activity;

    private static class InstanceHolder {

        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        public final static RoomManager instance = new RoomManager();

    }

    public static RoomManager getInstance() {
        return RoomManager.InstanceHolder.instance;
    }
    /**
     * Re-running init on the shared instance is how a new lesson starts clean: every list, flag
     * and roomInfo is reset before views are bound.
     */
    public void init(WhiteBoardActivity activity) {
        this.activity = activity;
        this.sessionInfo = this.activity.getSessionInfo();
        this.isBrokenNet = false;

        this.waitingEnterRoomStandUp = false;
        this.userList.clear();
        this.userCache.clear();
        this.waitingList.clear();
        this.handsList.clear();
        this.roomInfo = null;

        // The toggle starts ON for students and OFF for the teacher side.
        this.handUpBtn = new ToggleView(this.activity.findViewById(R.id.hand_up), AppType.isStudent ? ToggleState.ON : ToggleState.OFF, this);
        this.listSwitcher = this.activity.findViewById(R.id.list_switch);
        this.userRecyclerView = this.activity.findViewById(R.id.user_list);
        this.handsLayout = this.activity.findViewById(R.id.layout_hands_list);
        this.handsText = this.handsLayout.findViewById(R.id.text_hands_num);
        this.handsRecyclerView = this.handsLayout.findViewById(R.id.hands_list);
        this.handsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.finishBtn = this.activity.findViewById(R.id.btn_class_over);

        // Both adapters hold the list objects themselves, so the lists must be changed in place
        // and followed by a notify call; replacing them would leave the adapters showing old data.
        this.userAdapter = new TAdapter(activity, this, this.userList, this);
        this.handsAdapter = new TAdapter(activity, this, this.handsList, this);

        this.userRecyclerView.setAdapter(this.userAdapter);
        this.handsRecyclerView.setAdapter(this.handsAdapter);

        this.listSwitcher.setOnClickListener(this);
        this.finishBtn.setOnClickListener(this);
        // The three sub-managers are started before observers are registered and before start()
        // adjusts the controls.
        RoomMessageManager.getInstance().init(this.sessionInfo);
        RoomMemberManager.getInstance().init(this.sessionInfo);
        StageManager.getInstance().init(this.activity);
        this.registerObservers(true);
        this.start();
    }

    public void destroy(){
        // Runs before sessionInfo and roomInfo are cleared, since exitRoom needs both to be set.
        this.exitRoom();
        this.registerObservers(false);
        StageManager.getInstance().destroy();
        RoomMemberManager.getInstance().destroy();
        RoomMessageManager.getInstance().destroy();

        this.roomInfo = null;
        this.isBrokenNet = false;
        this.userList.clear();
        this.userCache.clear();
        this.waitingList.clear();
        this.handsList.clear();
        this.sessionInfo = null;

    }

    private void start(){
        // Only group lessons show the list switcher; students also start with hand-up disabled
        // until onHandsUpSwitch or a member entry changes it.
        if (this.sessionInfo != null && sessionInfo.isGroupLesson()) {
            this.listSwitcher.setVisibility(View.VISIBLE);

            if(AppType.isStudent){
                handUpBtn.disable(false);
            }
        }
    }
    /**
     * All five follow register.
     */
    private void registerObservers(boolean register){
        // Called with true from init and false from destroy, so each registration is paired with
        // its removal.
        AVChatStateManager.getInstance().registerAVNetObserver(this, register);
        AVChatStateManager.getInstance().registerAVChatConnObserver(this,register);
        RoomMessageManager.getInstance().registerRoomMemberChangedObserver(this,register);
        RoomMessageManager.getInstance().registerHandsUpObserver(this,register);
        RoomMessageManager.getInstance().registerSessionInteractiveObserver(this, register);

    }

    /**
     *
     * {@link AVChatNetObserver}
     * @param broken
     */
    @Override
    public void onConnectionTypeChanged(boolean broken) {
    }

    /////////////  消息通道 API
    public void enterRoom(){
        // roomInfo is assigned only in onSuccess, so after a failed entry a later call tries
        // again.
        if (this.roomInfo == null) {
            EnterChatRoomData data = new EnterChatRoomData(this.sessionInfo.getRoomId());

            // Nick and avatar come from the cached user info of the current account.
            data.setAvatar(NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount()).getAvatar());
            data.setNick(NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount()).getName());
            // The courseId placed here is what addMember compares against, so only members of the
            // same course are listed.
            data.setExtension(new HashMap<String, Object>() {{
                put("courseId", RoomManager.this.sessionInfo.getCourseId());
            }});

            NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 5).setCallback(new RequestCallback<EnterChatRoomResultData>() {

                @Override
                public void onSuccess(EnterChatRoomResultData enterChatRoomResultData) {
                    RoomManager.this.roomInfo = enterChatRoomResultData.getRoomInfo();

                    if (RoomManager.this.sessionInfo != null) {
                        // In a running lesson the channel resumes at the broadcast index kept in
                        // the room extension, and a STAND_UP that buildConn deferred is sent now.
                        if (RoomManager.this.sessionInfo.isStarted()) {
                            LogUtil.i(TAG, "同步广播序列: " + RoomManager.this.roomInfo.getExtension().get("index"));

                            MessageManager.getInstance().openChannel(Integer.parseInt(""
                                    + RoomManager.this.roomInfo.getExtension().get("index")));

                            if (RoomManager.this.waitingEnterRoomStandUp) {
                                RoomManager.this.waitingEnterRoomStandUp = false;
                                MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.STAND_UP));
                            }
                        } else {
                            // Before the lesson starts the target account resets the index on both
                            // ends through updateBroadcastIndex(0), while every other account only
                            // opens its local channel at 0.
                            if (NimUIKit.getAccount().equals(RoomManager.this.sessionInfo.getTarget())) {
                                LogUtil.i(TAG, "教师重置远端及本地广播序号");
                                RoomMessageManager.getInstance().updateBroadcastIndex(0);
                            } else {
                                LogUtil.i(TAG, "学生重置本地广播序号");
                                MessageManager.getInstance().openChannel(0);
                            }
                        }
                    }
                    // The member fetch starts whether or not the lesson has begun.
                    RoomManager.this.fetchRoomMembers(MemberQueryType.ONLINE_NORMAL, 0);
                }

                @Override
                public void onFailed(int code) {
                    // On failure roomInfo stays null and no members are fetched.
                    Log.i(TAG, "onFailed: -----------------" + code);
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
    }
    private void exitRoom(){
        // Only a room that was actually entered is exited.
        if (this.roomInfo != null
                && this.sessionInfo != null
                && this.sessionInfo.getRoomId() != null) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(this.sessionInfo.getRoomId());
        }
    }
    private void toggleList(boolean... forceClose) {
        // With no argument the grid flips between shown and hidden; passing true always hides it.
        // refreshListLayout then hides it again if the member list is empty.
        this.userRecyclerView.setVisibility(this.userRecyclerView.isShown() || forceClose.length > 0 && forceClose[0] ? View.GONE : View.VISIBLE);
        this.refreshListLayout();
    }
    private void refreshListLayout(){
        if (this.userRecyclerView.isShown() && !this.userList.isEmpty()) {
            // Example: 8 members gives rows = ceil(8/6) = 2, and since 8 % 6 = 2 is not above 6 -
            // 2 = 4, cols = ceil(8/2) = 4, a 4 by 2 grid; 11 members gives 2 rows, and 5 is above
            // 4, so 6 columns; 13 members gives 3 rows and 5 columns.
            int sMaxCols = 6;
            int rows = (int) Math.ceil(this.userList.size() * 1.0 / sMaxCols);
            int cols = this.userList.size() % sMaxCols <= (sMaxCols - rows) ? (int) Math.ceil(this.userList.size() * 1.0 / rows) : sMaxCols;
            this.userRecyclerView.setLayoutManager(new GridLayoutManager(this.activity, cols));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.userRecyclerView.getLayoutParams();
            // Up to two rows the grid wraps its content; three or more rows get a fixed 165 dip
            // height.
            params.height = rows > 2 ? (int) SizeUtil.getDIPSize(165) : RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            this.userRecyclerView.setVisibility(View.GONE);
        }
    }
    private void updateUserList(boolean needSort){
        // Callers pass false when a single member was added or removed, so a new member is shown
        // at the end until the next sorted refresh.
        if (needSort) {
            Collections.sort(this.userList, comp);
        }
        this.userAdapter.notifyDataSetChanged();
        // An empty list shows an empty label rather than 0.
        this.listSwitcher.setText(this.userList.size() > 0 ? this.userList.size() + "" : "");
    }
    private void updateHandsList(){
        // Changes are only pushed while the hands panel is visible; the teacher's hand-up click
        // shows the panel before calling this.
        if (this.handsLayout.isShown()) {
            this.handsAdapter.notifyDataSetChanged();
            this.handsText.setText(this.handsList.size() > 0 ? this.handsList.size() + "" : "");
        }
    }

    /**
     * {@link AVChatConnObserver#buildConn}
     */
    public void buildConn(){
        // Only the session target shows the class-over button and goes on stage; if the room is
        // not yet entered, the STAND_UP waits for enterRoom's onSuccess.
        if (this.sessionInfo.isGroupLesson()) {
            this.handUpBtn.setVisibility(View.VISIBLE);
            if (this.sessionInfo.getTarget().equals(NimUIKit.getAccount())) {
                this.finishBtn.setVisibility(View.VISIBLE);

                if (this.roomInfo == null) {
                    this.waitingEnterRoomStandUp = true;
                } else {
                    MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.STAND_UP));
                }
            }
        }
    }

    /**
     * fetchedCount is the number already fetched, so LIMIT - fetchedCount is the quota left.
     * Example: 150 ONLINE_NORMAL results lead to a GUEST query for 50.
     */
    private void fetchRoomMembers(final MemberQueryType memberQueryType, final int fetchedCount) {
        // Each query starts at offset 0 and asks for the remaining quota.
        RoomMemberManager.getInstance().fetchRoomMembers(memberQueryType, 0L, LIMIT - fetchedCount, new RoomMemberManager.SimpleCallback<List<ChatRoomMember>>() {

            @Override
            public void onResult(boolean success, List<ChatRoomMember> result) {
                if (success) {
                    for (ChatRoomMember roomMember : result) {
                        RoomManager.this.addMember(roomMember);
                    }

                    if (memberQueryType == MemberQueryType.ONLINE_NORMAL) {
                        if (result.size() > 1) {
                            // The neighbor candidate is the first returned member that is not this
                            // account: with [self, A] it is A, with [A, self] it is also A.
                            RoomManager.this.onNeighborLoaded(result.get(0).getAccount().equals(NimUIKit.getAccount()) ? result.get(1) : result.get(0));
                        }
                        // A full page of LIMIT normal members skips the GUEST query entirely.
                        if (result.size() < LIMIT) {
                            RoomManager.this.fetchRoomMembers(MemberQueryType.GUEST, result.size());
                        } else {
                            RoomManager.this.onListChanged(true);
                        }
                    } else if (memberQueryType == MemberQueryType.GUEST) {
                        // fetchedCount 1 means the ONLINE_NORMAL query returned a single member,
                        // who cannot serve as a neighbor; the first guest, or null, is offered
                        // instead.
                        if (fetchedCount == 1) {
                            RoomManager.this.onNeighborLoaded(result.size() != 0 ? result.get(0) : null);
                        }
                        RoomManager.this.onListChanged(true);
                    }
                } else {
                    // On failure a null neighbor is still passed when this step was the one
                    // deciding the neighbor, so ToolManager starts anyway.
                    if (memberQueryType == MemberQueryType.ONLINE_NORMAL || fetchedCount == 1) {
                        RoomManager.this.onNeighborLoaded(null);
                    }
                    RoomManager.this.onListChanged(true);
                }
            }
        });
    }

    private void addMember(ChatRoomMember member) {
        // Members without a courseId extension, or from another course, are ignored.
        if (member.getExtension() != null
                && this.sessionInfo != null
                && this.sessionInfo.getCourseId().equals(member.getExtension().get("courseId"))) {
            // A repeat entry for the same account first removes the earlier copy, so the account
            // is listed once.
            if (this.userCache.containsKey(member.getAccount())) {
                this.removeMember(this.userCache.get(member.getAccount()));
            }
            // Members already holding stage permission are put back on stage, whatever their
            // member type.
            if (RoomMemberManager.getInstance().hasPermission(member.getAccount())) {
                StageManager.getInstance().standUp(member.getAccount(), RoomMemberManager.getInstance().getPermission(member.getAccount()));
            }
            // Only NORMAL members enter the visible list and the cache.
            if (member.getMemberType() == MemberType.NORMAL) {
                this.userCache.put(member.getAccount(), member);
                this.userList.add(member);
            }
        }
    }

    private void removeMember(ChatRoomMember member) {
        // Removal works by list equality on both lists; userCache keeps its entry.
        this.userList.remove(member);
        this.handsList.remove(member);
    }

    private void onNeighborLoaded(ChatRoomMember member) {
        // The neighbor is set once, while still empty, and never to this account; ToolManager
        // starts on every call.
        if (member != null
                && TextUtils.isEmpty(this.sessionInfo.getNeighbor()) && !NimUIKit.getAccount().equals(member.getAccount())) {
            this.sessionInfo.setNeighbor(member.getAccount());
        }

        ToolManager.getInstance().start();
    }

    public void onListChanged(boolean needSort) {
        // Layout comes first, so an emptied list hides the grid before the adapters are notified.
        this.refreshListLayout();
        this.updateHandsList();
        this.updateUserList(needSort);
    }

    public void onRoomMemberIn(ChatRoomMember member) {
        Log.i(TAG, "进入聊天室: " + member.getAccount());

        // When this account enters, it rebroadcasts its own stage permission as
        // "account:permission" if it has one, then asks all members for their status.
        if (member.getAccount().equals(NimUIKit.getAccount())) {
            if (RoomMemberManager.getInstance().hasPermission(NimUIKit.getAccount())) {
                MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessage(
                        (SessionCommand.STATUS_RESPONSE),
                        NimUIKit.getAccount() + ":" + RoomMemberManager.getInstance().getMyPermission()));
            }

            MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessage(SessionCommand.GET_STATUS));
        } else {
            this.addMember(member);
            this.onListChanged(false);
            this.stopWaiting(member.getAccount());

            // When the target enters, a student's hand-up button is disabled; when this client is
            // the target and its toggle is on, the newcomer is sent HAND_UP with "0".
            if (member.getAccount().equals(this.sessionInfo.getTarget())) {
                if (this.handUpBtn.isEnable()) {
                    this.handUpBtn.disable(false);
                }
            } else if (NimUIKit.getAccount().equals(this.sessionInfo.getTarget())) {
                if (this.handUpBtn.isOn()) {
                    MessageManager.getInstance().sendMessage(SessionCommand.HAND_UP, member.getAccount(), "0");
                }
            }
        }
    }

    public void onRoomMemberExit(ChatRoomMember member) {
        Log.i(TAG, "离开聊天室: " + member.getAccount());

        // The leaving member is dropped from both lists, any pending invite, and the stage.
        this.removeMember(member);
        this.onListChanged(false);
        this.stopWaiting(member.getAccount());
        StageManager.getInstance().sitDown(member.getAccount());
    }
    ///////////////// 消息通道 回调

    /**
     * {@link #userAdapter}
     * @return
     */
    @Override
    public int getViewTypeCount() {
        // Both lists use one view type, and every item binds to AudienceViewHolder.
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolder(int viewType) {
        return AudienceViewHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(Object o) {
        return AudienceViewHolder.class;
    }

    /**
     * {@link #listSwitcher}
     * {@link #handUpBtn}
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hand_up) {// 举手
            // The toggle follows the view's selected state.
            this.handUpBtn.toggle(v.isSelected() ? ToggleState.ON : ToggleState.OFF);

            if (AppType.isStudent) {
                // Students send "1" or "0" straight to the target account.
                MessageManager.getInstance().sendMessage(SessionCommand.HAND_UP, this.sessionInfo.getTarget(), v.isSelected() ? "1" : "0");
            } else {
                // The teacher side clears the hands list, flips the hands panel, and broadcasts
                // "0" when selected and "1" otherwise.
                this.handsList.clear();
                this.handsLayout.setVisibility(this.handsLayout.isShown() ? View.GONE : View.VISIBLE);
                this.updateHandsList();
                MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessage(SessionCommand.HAND_UP, v.isSelected() ? "0" : "1"));
            }
        } else if (v.getId() == R.id.list_switch) {// 用户列表开关
            this.toggleList();
        } else if (v.getId() == R.id.btn_class_over) {// 下课按钮
            SceneManager.getInstance().showFinishConfirm(new EasyAlertDialogHelper.OnDialogActionListener() {

                @Override
                public void doCancelAction() {
                    // DO NOTHING
                }

                @Override
                public void doOkAction() {
                    // END is sent only after the confirm dialog's OK, and includes this client.
                    MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.END));
                }
            });
        }
        // Every click, including the ones handled above, is also passed on to WindowManager.
        super.onClick(v);
    }

    /**
     * 邀请操作按钮可点击状态
     * {@link #userRecyclerView}
     *
     * @param v
     * @param item
     * @return
     */
    @Override
    public boolean canClick(View v, ChatRoomMember item) {
        // A member with a pending invite cannot be clicked: a toast is shown and the grid closes.
        // Otherwise only the non-student side may click, and only while teaching.
        if (this.waitingList.contains(item.getAccount())) {
            CommonToast.show(R.string.message_waiting_invite);
            this.toggleList(true);
        } else if (!AppType.isStudent && WhiteBoardProfile.getInstance().isTeaching()) {
            return true;
        }
        return false;
    }

    private void stopWaiting(String account) {
        this.waitingList.remove(account);
    }

    /**
     * 点击列表邀请及下麦回调
     *
     * @param v
     * @param item
     *
     * @return
     */
    @Override
    public boolean onClick(View v, final ChatRoomMember item) {
        // 是否在举手列表中点击
        boolean inHandsUpLayout = this.handsRecyclerView.indexOfChild(v) > -1;

        // 邀请及下麦控制
        if (RoomMemberManager.getInstance().hasPermission(item.getAccount())) {
            // A member already on stage gets an alert when picked from the hands list, and is
            // broadcast SID_DOWN when picked from the member grid.
            if(inHandsUpLayout){
                SceneManager.getInstance().showAlreadyOnAlert();
            }else {
                MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.SID_DOWN, item.getAccount()));
            }
        } else {
            if (RoomMemberManager.getInstance().isStageFull()) {
                SceneManager.getInstance().showStageFullAlert();
            } else {
                SceneManager.getInstance().showInviteConfirm(item.getNick(), new EasyAlertDialogHelper.OnDialogActionListener() {

                    @Override
                    public void doCancelAction() {
                        // DO NOTHING
                    }

                    @Override
                    public void doOkAction() {
                        // The account is marked as waiting before INVITE is sent, so canClick
                        // blocks a second invite until an answer or exit arrives.
                        RoomManager.this.waitingList.add(item.getAccount());
                        MessageManager.getInstance().sendMessage(SessionCommand.INVITE, item.getAccount(), null);
                    }
                });
            }
        }

        // 只在命令发送后，才会放下手来
        if(inHandsUpLayout) {
            // A member picked from the hands list always gets HAND_UP with null data and leaves
            // the local hands list, whichever branch ran above.
            MessageManager.getInstance().sendMessage(SessionCommand.HAND_UP, item.getAccount(), null);
            this.handsList.remove(item);
            this.updateHandsList();
        }

        // 关闭列表
        this.toggleList(true);

        // Returns false in every case.
        return false;
    }

    //////////////////////// {@link HandsUpObserver}
    @Override
    public void onHandsUpSwitch(String data) {
        // null turns an enabled button off; "1" disables an enabled button; any other value
        // enables a disabled one.
        if (data == null) {
            if (this.handUpBtn.isEnable()) {
                this.handUpBtn.off(false);
            }
        } else if (data.equals("1") && this.handUpBtn.isEnable()) {
            this.handUpBtn.disable(false);
        } else if (!data.equals("1") && !this.handUpBtn.isEnable()) {
            this.handUpBtn.enable();
        }
    }

    @Override
    public void onHandsUpEcho(String account, String data) {
        // The member is removed and then re-added only for "1", so each account is in the list at
        // most once and a repeated raise moves it to the end; unknown accounts are ignored.
        ChatRoomMember audience = RoomMemberManager.getInstance().getChatRoomMember(account);
        if(audience != null){
            this.handsList.remove(audience);
            if (data.equals("1")) {
                this.handsList.add(audience);
            }
            this.updateHandsList();
        }
    }

    /////////////// {@link GroupSessionInteractiveObserver}
    @Override
    public void onInvite(final String account) {
        //弹出提示窗
        SceneManager.getInstance().showInvite(new SceneManager.OnDialogActionListener() {
            @Override
            public void doIgnoreAction() {
                // Ignoring sends INVITE_TIMEOUT and cancelling sends INVITE_REJECT back to the
                // inviting account; OK goes on stage unless the stage is already full.
                MessageManager.getInstance().sendMessage(SessionCommand.INVITE_TIMEOUT, account);
            }

            @Override
            public void doCancelAction() {
                MessageManager.getInstance().sendMessage(SessionCommand.INVITE_REJECT, account);
            }

            @Override
            public void doOkAction() {
                if (RoomMemberManager.getInstance().isStageFull()) {
                    SceneManager.getInstance().showStageFullAlert();
                }else {
                    MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.STAND_UP));
                }
            }
        });
    }

    @Override
    public void onInviteTimeout(String account) {
        // 学生是用户本身，教师是用户列表
        this.stopWaiting(account);

        SceneManager.getInstance().showTimeoutAlert(account);
    }

    @Override
    public void onReject(String account) {
        // 学生是用户本身，教师是用户列表
        this.stopWaiting(account);

        SceneManager.getInstance().showRejectAlert(account);
    }

    @Override
    public void onStandUp(String account) {
        // 学生是用户本身，教师是用户列表
        this.stopWaiting(account);

        // Once this stand-up fills the stage, every pending invite is dropped.
        StageManager.getInstance().standUp(account, 3);

        if (RoomMemberManager.getInstance().isStageFull()) {
            this.waitingList.clear();
        }
    }

    @Override
    public void onSitDown(String data) {
        //接收到SID_DOWN消息,需将学生从台上下麦
        String[] accounts = data.split(",");

        // data is a comma-separated list of accounts, each taken off the stage.
        for (String account : accounts) {
            StageManager.getInstance().sitDown(account);
        }
    }

    @Override
    public void onMute(String data) {
        // "off:u1" gives mute true for account u1; a value with no colon, such as "on", gives mute
        // false with a null account.
        int pos = data.indexOf(":");
        boolean mute = (pos > -1 ? data.split(":")[0] : data).equals("off");
        String account = pos > -1 ? data.split(":")[1] : null;

        MediaManager.getInstance().onMute(account, mute);

        // Audio permission is set to the opposite of the mute flag.
        RoomMemberManager.getInstance().changeAudioPerm(account, !mute);
    }

    public void hideOptions() {
        // These helpers pass straight through to StageManager.
        StageManager.getInstance().hideOptions();
    }

    public void changePenUser(String userId) {
                StageManager.getInstance().changePenUser(userId);
    }

    public void toggleMike(String account, boolean off) {
        StageManager.getInstance().toggleMike(account, off);
    }

    public void switchVideo(String account, boolean off) {
        StageManager.getInstance().switchVideo(account, off);
    }

    public String getPenUser() {
        // The pen user is read from RoomMemberManager, while changePenUser writes through
        // StageManager.
        return RoomMemberManager.getInstance().getPenUser();
    }
}
