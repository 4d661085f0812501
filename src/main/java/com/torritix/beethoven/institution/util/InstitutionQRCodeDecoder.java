/*
 * Handles scanned QR codes that the shared QRCodeDecoderManager routes here after register has
 * been called. decode reads the code's "id" parameter, fetches that institution, and opens
 * InstitutionActivity with isShown false so the join button is offered. A progress dialog covers
 * the request and is dismissed on both outcomes.
 */
package com.torritix.beethoven.institution.util;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.institution.activity.InstitutionActivity;
import com.torritix.beethoven.main.activity.MainActivity;
import com.torritix.beethoven.model.org.InstitutionModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.InstitutionService;
import com.google.gson.Gson;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.support.qrcode.QRCodeDecoderManager;

import java.util.Map;

public class InstitutionQRCodeDecoder implements QRCodeDecoderManager.QRCodeDecoder {
    /**
     * Lazy singleton: the holder class, and with it the instance, is only initialised on the first
     * call.
     */
    public static InstitutionQRCodeDecoder getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static final InstitutionQRCodeDecoder instance = new InstitutionQRCodeDecoder();
    }

    public void register() {
        // Registers this decoder with QRCodeDecoderManager under the two keys "institution" and
        // "atten".
        QRCodeDecoderManager.register("institution", "atten", this);
    }

    @Override
    public void decode(final Activity activity, Map<String, String> paramMap) {
        DialogMaker.showProgressDialog(activity, activity.getString(R.string.org_analyzing), false);
        // The id is taken from the decoded parameter map as a string and passed to the service
        // unchanged.
        InstitutionService.getInstitution(paramMap.get("id"), new HttpRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                DialogMaker.dismissProgressDialog();
                // Passing false shows the join button and uses the institution's name as the
                // screen title.
                InstitutionActivity.start(activity, new Gson().fromJson((String) data, InstitutionModel.class), false);

                // The launching activity, such as a scanner screen, is closed unless it is
                // MainActivity, which must stay on the back stack.
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            }

            @Override
            public void onFail(VolleyError error) {
                DialogMaker.dismissProgressDialog();
                CommonToast.showLong(activity.getString(R.string.msg_analyzing_org_fail, error.networkResponse != null ? error.networkResponse.statusCode : -1));
            }
        });
    }
}
