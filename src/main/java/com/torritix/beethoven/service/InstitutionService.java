/*
 * Static wrappers for institution lookup, listing, joining and invitation replies, each sending a
 * GET or POST through HttpRequestUtil with a class.method tag.
 */
package com.torritix.beethoven.service;

import com.torritix.beethoven.constant.url.Internal;
import com.torritix.beethoven.constant.url.Other;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;

import java.util.Map;

public class InstitutionService {

    private static final String TAG = InstitutionService.class.getSimpleName();

    public static void getInstitution(String institutionId, HttpRequestCallback callback) {
        // institutionId is inserted as given; String.replace throws NullPointerException if it is
        // null.
        HttpRequestUtil.getInstance().doGet(Other.GetInstitution.getUrl().replace("{1}", institutionId), callback, TAG + ".getInstitution()");
    }

    public static void getInstitutionList(HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doGet(Internal.InstitutionList.getUrl(), callback, TAG + ".getInstitutionList()");
    }

    public static void join(Map<String, String> params, HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doPost(Internal.JoinInstitution.getUrl(), params, callback, TAG + ".join()");
    }

    public static void inviteFeedback(long invitationId, Map<String, String> params, HttpRequestCallback callback) {
        // The invitation id is appended as a path segment, so id 42 yields the Invites URL
        // followed by /42; params form the body.
        HttpRequestUtil.getInstance().doPost(Internal.Invites.getUrl() + "/" + invitationId, params, callback, TAG + ".inviteFeedback()");
    }

}
