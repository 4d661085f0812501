/*
 * Shows one institution's details (logo, name, code, region, address) and, when opened with
 * isShown false, lets the user join it. It starts either from a full InstitutionModel or from a
 * numeric id passed under the same "data" extra. With an id, loadData fetches and parses the
 * institution and then re-enters initData, which fills the views. A join request shows a blocking
 * progress dialog that finishAttention closes on both success and failure, and success opens
 * InstitutionListActivity before this screen finishes.
 */
package com.torritix.beethoven.institution.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.model.org.InstitutionModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.InstitutionService;
import com.torritix.beethoven.service.ResourceService;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.util.HashMap;
import java.util.Map;

public class InstitutionActivity extends UI {
    /**
     * Intent extra key for the boolean[] passed through the varargs of start; onCreate reads only
     * its first element.
     */
    private static final String IS_SHOWN = "isShown";

    /**
     * True gives the generic title and hides the join button; false gives the institution's name
     * as title and shows the button. It stays true when the extra is missing or empty.
     */
    private boolean isShown = true;
    private InstitutionModel institution;
    private long institutionId;

    private ImageView logoImage;
    private TextView nameText;
    private TextView codeText;
    private TextView cityText;
    private TextView addressText;

    private Button joinBtn;

    /**
     * With no isShown argument, Java passes an empty array, so onCreate keeps the default true and
     * the join button stays hidden.
     */
    public static void start(Context context, InstitutionModel institution, boolean... isShown) {
        Intent intent = new Intent();
        intent.setClass(context, InstitutionActivity.class);
        intent.putExtra("data", institution);
        intent.putExtra(IS_SHOWN, isShown);
        // With SINGLE_TOP, an instance already on top of the task is reused and gets the intent
        // through onNewIntent, so onCreate does not run again for it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Puts a long under the same "data" key as the model overload; onCreate tells the two apart by
     * the extra's runtime class.
     */
    public static void start(Context context, long id) {
        Intent intent = new Intent();
        intent.setClass(context, InstitutionActivity.class);
        intent.putExtra("data", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution);

        // Exact class comparison: a boxed Long from the id overload fails it and takes the else
        // branch.
        if(getIntent().getExtras().get("data").getClass() == InstitutionModel.class) {
            this.institution = (InstitutionModel) getIntent().getSerializableExtra("data");
        } else {
            // Defaults to -1 when no long is present; initData only fetches ids above -1.
            this.institutionId = getIntent().getLongExtra("data", -1);
        }

        boolean[] isShownArr = getIntent().getBooleanArrayExtra(IS_SHOWN);
        if(isShownArr != null && isShownArr.length > 0) {
            isShown = isShownArr[0];
        }

        ToolBarOptions options = new NimToolBarOptions();
        // For example, start(ctx, model, false) gives the institution's name as title, while
        // start(ctx, model) gives the institution_info string.
        options.titleString = isShown ? getString(R.string.institution_info) : institution.getName();
        setToolBar(R.id.toolbar, options);
        initViews();
        initData();
    }

    private void initViews() {
        logoImage = findView(R.id.image_logo);
        nameText = findView(R.id.txt_name);
        codeText = findView(R.id.txt_code);
        cityText = findView(R.id.txt_city);
        addressText = findView(R.id.txt_address);

        joinBtn = findView(R.id.btn_join);
        joinBtn.setVisibility(isShown ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        // Only an id with no model triggers a fetch. After loadData sets institution, this method
        // runs again and takes the display branch.
        if(institution == null && institutionId > -1) {
            loadData();
        } else {
            // The logo loads asynchronously; on failure the image view keeps whatever it showed
            // before.
            ResourceService.loadImage(institution.getLogoPath(), new HttpRequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    logoImage.setImageBitmap((Bitmap) data);
                }

                @Override
                public void onFail(VolleyError error) {

                }
            });
            nameText.setText(institution.getName());
            codeText.setText(String.format(getString(R.string.institution_code), institution.getCode()));
            cityText.setText(institution.getProvinceName() + " " + institution.getCityName());
            addressText.setText(institution.getLocation());
            joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-cancelable dialog, so the user cannot trigger a second join while one is
                    // in flight.
                    DialogMaker.showProgressDialog(InstitutionActivity.this, getString(R.string.joining), false);
                    Map<String, String> params = new HashMap<>();
                    params.put("institutionCode", institution.getCode());
                    InstitutionService.join(params, new HttpRequestCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            CommonToast.show(R.string.msg_join_success);
                            // Success opens the institution list first, then finishes this screen.
                            finishAttention(true);
                        }

                        @Override
                        public void onFail(VolleyError error) {
                            // status 521 means the institution has already been joined
                            CommonToast.showLong(error.networkResponse != null && 521 == error.networkResponse.statusCode ? getString(R.string.msg_joined) : getString(R.string.msg_join_fail, error.networkResponse != null ? error.networkResponse.statusCode : -1));
                            // Failure only closes the dialog and finishes, without opening the
                            // list.
                            finishAttention(false);
                        }
                    });
                }
            });
        }
    }

    private void loadData() {
        DialogMaker.showProgressDialog(InstitutionActivity.this, getString(R.string.loading), false);
        // The service takes the id as a String, hence the concatenation with "".
        InstitutionService.getInstitution(institutionId + "", new HttpRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                DialogMaker.dismissProgressDialog();
                // The response body arrives as a JSON string and is parsed into the model that
                // initData reads.
                institution = new Gson().fromJson((String) data, InstitutionModel.class);
                initData();
            }

            @Override
            public void onFail(VolleyError error) {
                DialogMaker.dismissProgressDialog();
                // The views stay unfilled; -1 stands for a failure with no HTTP response.
                CommonToast.showLong(getString(R.string.loading_fail, error.networkResponse != null ? error.networkResponse.statusCode : -1));
            }
        });
    }

    /**
     * Both join outcomes end here, so the progress dialog from the click is always dismissed
     * before the activity closes.
     */
    private void finishAttention(boolean toList) {
        DialogMaker.dismissProgressDialog();
        if(toList) InstitutionListActivity.start(this);
        finish();
    }
}
