/*
 * Uploads a course log entry. sendLog builds a JSON body with the course-times id, the current IM
 * account, the channel id and a caller flag, then posts it through CourseService. Success is
 * ignored, and failure shows a toast with the HTTP status.
 */
package com.torritix.beethoven.whiteboard.business;

import com.android.volley.VolleyError;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.CourseService;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessService {
    //上传日志
    public static void sendLog(String channelId, String courseTimesId){
        JSONObject params = new JSONObject();
        try {
            params.put("courseTimesId",courseTimesId);
            params.put("accid", NimUIKit.getAccount());
            params.put("channelId",channelId);
            // caller is the inverse of AppType.isStudent.
            params.put("caller",!AppType.isStudent);
            CourseService.sendLog(params, new HttpRequestCallback() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onFail(VolleyError volleyError) {
                    // The code shown is -1 when Volley got no HTTP response at all.
                    CommonToast.showLong("记录课程信息失败，错误代码："+(volleyError.networkResponse == null?-1:volleyError.networkResponse.statusCode));
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the error is only printed and no request is sent.
            e.printStackTrace();
        }
    }
}
