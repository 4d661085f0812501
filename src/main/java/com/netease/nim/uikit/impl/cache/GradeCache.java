/*
 * Keeps one process-wide list of qualifications and grades fetched from the server. buildCache
 * requests it only while the list is empty; on success Gson's parse replaces the list, and on
 * failure it stays empty.
 */
package com.netease.nim.uikit.impl.cache;

import android.util.Log;

import com.android.volley.VolleyError;
import com.torritix.beethoven.model.profile.QualificationAndGradeModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.CommonService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GradeCache {
    private List<QualificationAndGradeModel> qualificationList = new ArrayList<>();

    public static GradeCache getInstance() {
        return GradeCache.InstanceHolder.instance;
    }

    public void buildCache() {
        // Nothing marks a request in flight, so calling again before the reply arrives sends
        // another request.
        if (qualificationList == null || qualificationList.size() <= 0) {
            CommonService.findAllGrades(new HttpRequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    qualificationList = new Gson().fromJson(data.toString(), new TypeToken<List<QualificationAndGradeModel>>() {
                    }.getType());
                    // Logs only the number of entries parsed.
                    Log.i("---", "onSuccess: " + qualificationList.size());
                }

                @Override
                public void onFail(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.i("---", "onFail: " + error.networkResponse.statusCode);
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, which is empty until the request succeeds.
     */
    public List<QualificationAndGradeModel> getAllQualificationAndGrades() {
        return qualificationList;
    }

    static class InstanceHolder {
        final static GradeCache instance = new GradeCache();
    }
}
