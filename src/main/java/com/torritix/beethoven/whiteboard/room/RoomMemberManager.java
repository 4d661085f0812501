/*
 * Keeps the whiteboard's chat-room state for one session in a single shared instance: room members
 * cached by account, a permission code per account, and the current pen holder. init stores the
 * session and clears all state, and destroy clears it again. Until a session is set, fetches
 * report failure and saveMember stores nothing. fetchRoomMembers and fetchMember query the chat
 * room service and pass successful results through saveMembers into memberCache. Permission codes
 * pack audio (1), video (2) and pen (4) bits, and every change goes through
 * savePermissionMemberById, which also mirrors the local account's code into myPermission.
 */
package com.torritix.beethoven.whiteboard.room;

import android.text.TextUtils;

import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomMemberManager {

    private final static String TAG = "WB-" + RoomMemberManager.class.getSimpleName();

    /**
     * isStageFull counts every account with a permission entry, the session target included, so
     * the stage is full at five entries.
     */
    private final static int StageSize = 5;

    private WBSessionInfo sessionInfo;

    /**
     * Keyed by account; saveMember only adds members whose extension courseId matches the
     * session's course.
     */
    private Map<String, ChatRoomMember> memberCache = new HashMap<String, ChatRoomMember>();

    /**
     * 添加提问机制：防止短时间内，重复拉取同一个roomMember
     */
    private Map<String, List<SimpleCallback<ChatRoomMember>>> frequencyLimitCache = new HashMap<String, List<SimpleCallback<ChatRoomMember>>>();

    /**
     * Maps account to its bit code; hasPermission checks only whether a key is present, not its
     * value.
     */
    private Map<String, Integer> permissionCache = new HashMap<>();

    /**
     * Mirrors the local account's permissionCache entry; -1 means no entry is recorded for the
     * local account.
     */
    private int myPermission;

    private String penUser;

    interface SimpleCallback<T> {
        /**
         * On failure the result is null, or for fetchRoomMembers it is whatever list the service
         * returned.
         */
        void onResult(boolean success, T result);
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so the instance is created
     * lazily and only once.
     */
    static class InstanceHolder {
        static final RoomMemberManager instance = new RoomMemberManager();
    }

    public static RoomMemberManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(WBSessionInfo session) {
        sessionInfo = session;
        resetData();
    }

    public void destroy() {
        sessionInfo = null;
        resetData();
    }

    /**
     * Clearing frequencyLimitCache drops queued callbacks, so a reply that arrives after a reset
     * finds no list and notifies nobody.
     */
    private void resetData() {
        myPermission = -1;
        penUser = null;
        memberCache.clear();
        frequencyLimitCache.clear();
        permissionCache.clear();
    }

    public void fetchRoomMembers(MemberQueryType memberQueryType, long time, int limit,
                                 final SimpleCallback<List<ChatRoomMember>> callback) {
        // With no session or room id, the callback gets false at once and no request is sent.
        if (sessionInfo == null || TextUtils.isEmpty(sessionInfo.getRoomId())) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(sessionInfo.getRoomId(),
                memberQueryType, time, limit).setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {

            @Override
            public void onResult(int code, List<ChatRoomMember> members, Throwable exception) {
                // Only code 200 counts as success; other codes still pass the returned list to the
                // callback.
                boolean success = code == 200 ? true : false;
                if (success) {
                    saveMembers(members);
                } else {
                    LogUtil.e(TAG, "fetch members by page failed, code:" + code);
                }

                if (callback != null) {
                    callback.onResult(success, members);
                }
            }
        });
    }

    public void saveMembers(List<ChatRoomMember> members) {
        for (ChatRoomMember temp: members) {
            saveMember(temp);
        }
    }

    public void saveMember(ChatRoomMember member) {
        if (member == null || sessionInfo == null) {
            return;
        }

        // 只缓存属于本房间的member
        if (TextUtils.isEmpty(member.getRoomId()) || TextUtils.isEmpty(member.getAccount())
                || member.getExtension() == null) {
            return;
        }

        // A session without a courseId rejects every member.
        if (sessionInfo.getCourseId() == null
                || !sessionInfo.getCourseId().equals(member.getExtension().get("courseId"))) {
            return;
        }

        memberCache.put(member.getAccount(), member);
    }

    public void removeMember(String account) {
        if (memberCache.containsKey(account)) {
            memberCache.remove(account);
        }
    }

    // 可能为null
    public ChatRoomMember getChatRoomMember(String account) {
        if (memberCache.containsKey(account)) {
            return memberCache.get(account);
        }

        return null;
    }

    /**
     * Coalesces lookups: the first call for an account creates a waiting list and sends one
     * request, and calls made while it is pending only join that list. For example, three calls
     * for one account before the reply give one request and three callbacks, each with the same
     * result. Removing the entry after the reply lets the next call query again.
     */
    public void fetchMember(final String account, final SimpleCallback<ChatRoomMember> cb) {
        if (sessionInfo == null || TextUtils.isEmpty(sessionInfo.getRoomId())
                || TextUtils.isEmpty(account)) {
            if (cb != null) {
                cb.onResult(false, null);
            }
            return;
        }

        if (frequencyLimitCache.containsKey(account)) {
            if (cb != null) {
                frequencyLimitCache.get(account).add(cb);
            }
            // 不需要再请求服务器
            return;
        }

        List<SimpleCallback<ChatRoomMember>> cbs = new ArrayList<>();
        if (cb != null) {
            cbs.add(cb);
        }
        frequencyLimitCache.put(account, cbs);

        List<String> accounts = new ArrayList<String>(1);
        accounts.add(account);
        NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(sessionInfo.getRoomId(),
                accounts).setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {

            @Override
            public void onResult(int code, List<ChatRoomMember> members, Throwable exception) {

                // The list is read at reply time, so callbacks added while the request was pending
                // are included.
                boolean hasCallback = frequencyLimitCache.get(account) != null
                        && !frequencyLimitCache.get(account).isEmpty();
                // Success needs a non-empty list, and the first element is returned even if
                // saveMember declined to cache it.
                boolean success = code == 200 && members != null && !members.isEmpty() ? true : false;
                ChatRoomMember member = null;
                if (success) {
                    saveMembers(members);
                    member = members.get(0);
                } else {
                    LogUtil.e(TAG, "fetch chat room member failed, code=" + code);
                }
                if (hasCallback) {
                    List<SimpleCallback<ChatRoomMember>> cbs = frequencyLimitCache.get(account);
                    for (SimpleCallback<ChatRoomMember> cb: cbs) {
                        cb.onResult(success, member);
                    }
                }
                frequencyLimitCache.remove(account);
            }
        });
    }

    public void savePermissionMemberById(String account, int permission) {
        if (TextUtils.isEmpty(account)) {
            return;
        }

        permissionCache.put(account, permission);
        // When the local account is updated, myPermission tracks it so getMyPermission needs no
        // map lookup.
        if (NimUIKit.getAccount().equals(account)) {
            myPermission = permission;
        }
    }

    public void removePermissionMember(String account) {
        // myPermission is reset even when the local account has no cache entry.
        if (NimUIKit.getAccount().equals(account)) {
            myPermission = -1;
        }
        if (hasPermission(account)) {
            permissionCache.remove(account);
        }
    }

    public int getMyPermission() {
        return myPermission;
    }

    public boolean hasPermission(String account) {
        if (TextUtils.isEmpty(account) || permissionCache.isEmpty() ||
                !permissionCache.containsKey(account)) {
            return false;
        }

        return true;
    }

    /**
     * -1 marks an account with no entry, and the bit checks below read -1 as all bits off.
     */
    public int getPermission(String account) {
        if (!hasPermission(account)) {
            return -1;
        }
        return permissionCache.get(account);
    }

    public String getPenUser() {
        return penUser;
    }

    public boolean isPenOn(String account) {
        // When no pen holder is set, a non-student local account counts as holding the pen.
        // Otherwise only penUser holds it, and account must be non-null.
        return ((!AppType.isStudent && TextUtils.isEmpty(penUser) && account.equals(NimUIKit.getAccount())) ||
                account.equals(penUser));
    }

    public boolean isVideoOn(String account) {
        // value | 2
        return getPermission(account) % 4 > 1;
    }

    public boolean isAudioOn(String account) {
        // value | 1
        return getPermission(account) % 2 == 1;
    }

    public boolean isStageFull() {
        return permissionCache.size() >= StageSize;
    }

    public boolean isAllAudioOff() {
        // The session target is skipped, and an empty cache returns true.
        Set<String> accounts = permissionCache.keySet();
        for (String account: accounts) {
            if (account.equals(sessionInfo.getTarget())){
                continue;
            }
            if (isAudioOn(account)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins every permission account except the target with commas in HashMap iteration order. The
     * leading comma is cut, so keys a, b and the target give "a,b", and no accounts gives an empty
     * string.
     */
    public String getAllStudents() {
        String accountStr = "";
        Set<String> accounts = permissionCache.keySet();
        for (String account: accounts) {
            if (account.equals(sessionInfo.getTarget())){
                continue;
            }
            accountStr += ("," + account);
        }

        if (accountStr.length() > 0) {
            accountStr = accountStr.substring(1);
        }

        return accountStr;
    }

    /**
     * Synchronized so that two pen changes cannot interleave the strip-then-grant steps below.
     */
    public synchronized void changePenUser(String account) {
        if (isPenOn(account)) {
            return;
        }

        // A previous holder whose entry is gone keeps no entry.
        if (hasPermission(penUser)) {
            savePermissionMemberById(penUser, getPermission(penUser) % 4);
        }
        // % 4 keeps the audio and video bits and drops any pen bit, then + 4 sets the pen bit,
        // e.g. 3 becomes 7, and an account with no entry gets 4. The previous holder is stripped
        // first, so only one account carries the pen bit.
        savePermissionMemberById(account, (hasPermission(account) ? getPermission(account) % 4 : 0) + 4);
        penUser = account;
    }

    public void changeVideoPerm(String account, boolean video) {
        // The bit is added or removed only when its state differs, so 5 with video on becomes 7,
        // and repeating the call changes nothing.
        if (!hasPermission(account) || isVideoOn(account) == video) {
            return;
        }
        savePermissionMemberById(account, getPermission(account) + (video ? 2 : -2));
    }

    public void changeAudioPerm(String account, boolean audio) {
        if (TextUtils.isEmpty(account)) {
            // An empty account applies the change to every permission account except the target.
            // Each put replaces the value of an existing key, so iterating keySet while updating
            // does not change the map's structure.
            Set<String> accounts = permissionCache.keySet();
            for (String temp: accounts) {
                if (temp.equals(sessionInfo.getTarget())) {
                    continue;
                }
                if (isAudioOn(temp) != audio) {
                    savePermissionMemberById(temp, getPermission(temp) + (audio ? 1 : -1));
                }
            }
        } else {
            // As with video, the guard keeps the ±1 from being applied twice: 3 with audio off
            // becomes 2, and a second call leaves it at 2.
            if (!hasPermission(account) || isAudioOn(account) == audio) {
                return;
            }
            savePermissionMemberById(account, getPermission(account) + (audio ? 1 : -1));
        }

    }

}
