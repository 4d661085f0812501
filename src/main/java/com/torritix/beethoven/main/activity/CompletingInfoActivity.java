/*
 * Collects the profile details a new user must supply, then follows one of two paths chosen by
 * AppType.isStudent. Students pick a city, read in onNewIntent, and a grade, read in
 * onActivityResult, and submit a profile update before going to MainActivity. Other users enter a
 * phone number, request an SMS code whose order string is shown on screen, and submit an
 * activation. After activation the activity logs in over HTTP with the intent's account and
 * password, then logs into IM with the returned credentials and hands the server JSON to
 * LoginLogoutHelper.login. The text watcher and both selection callbacks recompute the submit
 * button's state from the shared name, city and grade.
 */
package com.torritix.beethoven.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.DemoCache;
import com.torritix.beethoven.R;
import com.torritix.beethoven.config.preference.UserInfoPreferences;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.constant.url.External;
import com.torritix.beethoven.contact.activity.GradeActivity;
import com.torritix.beethoven.contact.helper.UserUpdateHelper;
import com.torritix.beethoven.location.activity.CityActivity;
import com.torritix.beethoven.login.LoginLogoutHelper;
import com.torritix.beethoven.model.profile.GradeModel;
import com.torritix.beethoven.model.profile.city.CityModel;
import com.torritix.beethoven.model.user.UserModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.torritix.beethoven.service.UserService;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.widget.ClearableEditTextWithIcon;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.impl.cache.CityCache;
import com.netease.nim.uikit.impl.cache.GradeCache;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletingInfoActivity extends UI implements View.OnClickListener {
    /**
     * Tag for the SMS-code request; the HTTP login uses the separate tag "login", and onDestroy
     * cancels both.
     */
    private final String HTTP_TAG = "completingInfoTag";
    /**
     * Matched in onActivityResult to recognise the grade picker's result.
     */
    private static final int REQ_CODE_GRADE = 2;

    // data
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_PASSWORD = "password";
    /**
     * account and password come from the launching intent and are reused for activation and the
     * follow-up login. validCode holds the latest SMS order string and is cleared when the
     * countdown ends.
     */
    private String account, password, validCode;

    // view
    private ClearableEditTextWithIcon nameText, phoneEdit, validCodeEdit;
    private TextView cityText, getValidBtn, gradeText, validOrderText;
    private TextWatcher watcher;
    private RadioGroup sexRadio;
    private Button submitBtn;

    /**
     * The pending IM login, kept so that cancelling the progress dialog can abort it; onLoginDone
     * resets it to null.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    public static void start(Context context, String account, String password) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, CompletingInfoActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completing_info);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.completing_info;
        setToolBar(R.id.toolbar, options);

        this.account = this.getIntent().getStringExtra(EXTRA_ACCOUNT);
        this.password = this.getIntent().getStringExtra(EXTRA_PASSWORD);

        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because && binds tighter than ||, the button is enabled when the name is
                // non-blank and either grade and city are both chosen, or AppType.isStudent is
                // false and there is an 11-character phone and a 6-character code. Example: a
                // non-student with name "Li", 11 phone digits and code "12345" stays disabled
                // until the sixth code character is typed. This fires only on edits to the name,
                // phone and code fields.
                submitBtn.setEnabled(nameText.getText().toString().trim().length() > 0 && (grade != null && city != null || !AppType.isStudent && phoneEdit.getText().toString().trim().length() == 11 && validCodeEdit.getText().toString().trim().length() == 6));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Must run after watcher is assigned, because findViews registers it on the edit fields;
        // in the reverse order null would be registered.
        findViews();

        // 建立基础数据缓存
        CityCache.getInstance().buildCache();
        // Both caches are built as the screen opens, before either picker can be reached.
        GradeCache.getInstance().buildCache();
    }

    private void findViews() {
        nameText = findView(R.id.text_name);
        sexRadio = findView(R.id.sex_radio);
        cityText = findView(R.id.city);
        gradeText = findView(R.id.grade);

        // phone
        phoneEdit = findViewById(R.id.edit_phone);
        validCodeEdit = findViewById(R.id.edit_valid_code);
        getValidBtn = findViewById(R.id.btn_get_valid_code);
        validOrderText = findViewById(R.id.edit_valid_order);

        submitBtn = findView(R.id.btn_submit);

        // Non-student builds show the phone and SMS-code inputs and hide the grade and city rows;
        // student builds keep the layout's defaults.
        if (!AppType.isStudent) {
            phoneEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_valid).setVisibility(View.VISIBLE);
            findView(R.id.grade_layout).setVisibility(View.GONE);
            findView(R.id.city_layout).setVisibility(View.GONE);
        }

        // The caps match the exact lengths the watcher and getValidCode test for, so only
        // full-length input passes those checks.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        validCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        nameText.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(watcher);
        validCodeEdit.addTextChangedListener(watcher);


        getValidBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        findView(R.id.city_layout).setOnClickListener(this);
        findView(R.id.grade_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_get_valid_code) {
            getValidCode();
        } else if (id == R.id.city_layout) {
            CityActivity.start(this);
        } else if (id == R.id.grade_layout) {
            // The grade comes back through onActivityResult with REQ_CODE_GRADE, while the chosen
            // city is read in onNewIntent.
            GradeActivity.startActivityForResult(this, REQ_CODE_GRADE);
        } else if (id == R.id.btn_submit) {
            // Students submit a profile update; everyone else submits an account activation.
            if (AppType.isStudent) completing();
            else active();
        }
    }

    private void getValidCode() {
        String phone = phoneEdit.getText().toString();
        // The phone must be exactly 11 characters after trimming, otherwise a toast is shown and
        // no request is sent.
        if (phone == null || phone.trim().length() != 11) {
            CommonToast.show(R.string.register_phone_tip);
            return;
        }
        // The trimmed phone is appended as a path segment, so " 12345678901 " is sent as
        // .../12345678901.
        HttpRequestUtil.getInstance().doGet(com.torritix.beethoven.constant.url.System.SMS.getUrl() + "/" + phone.trim(), null, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // The response's "order" value is both displayed and stored; active() later
                    // sends the displayed text as validOrder.
                    validOrderText.setText(((JSONObject) obj).getString("order"));
                    validCode = ((JSONObject) obj).getString("order");
                    ((View) validOrderText.getParent()).setVisibility(View.VISIBLE);
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        private int time = 60;

                        @Override
                        public void run() {
                            // Post-decrement means the first run sees 60, leaves time at 59 and
                            // shows 60, and the 60th run shows 1. The 61st run, about 60 seconds
                            // after the first, restores the label, re-enables the button and
                            // clears validCode.
                            if (time-- > 0) {
                                getValidBtn.setText(String.format(getString(R.string.second), time + 1));
                                getValidBtn.setEnabled(false);
                                handler.postDelayed(this, 1000);
                            } else {
                                getValidBtn.setText(getString(R.string.btn_get_valid_code));
                                getValidBtn.setEnabled(true);
                                validCode = "";
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(VolleyError volleyError) {
                // Logs the HTTP status when a response exists, otherwise the error itself; the
                // user sees no message.
                Log.i(CompletingInfoActivity.class.getSimpleName(), "onFail: " + (volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : volleyError));
            }
        }, HTTP_TAG);
    }

    private void completing() {
        try {
            String nameStr = nameText.getText().toString().trim();
            // With nothing checked, the id is -1, findViewById returns null and sex falls back to
            // GenderEnum.UNKNOWN's name; otherwise the checked button's tag is sent.
            RadioButton sexBtn = findViewById(sexRadio.getCheckedRadioButtonId());

            JSONObject params = new JSONObject();
            params.put("name", nameStr);
            params.put("sex", sexBtn == null ? GenderEnum.UNKNOWN.name() : sexBtn.getTag());
            // city and grade are used without null checks. For students, each enabling path shown
            // (the watcher, onNewIntent, onActivityResult) requires both to be chosen.
            params.put("city", city.getCode());
            params.put("province", city.getProvince());
            params.put("country", city.getCountry());
            params.put("qualification", grade.getQualification());
            params.put("grade", grade.getCode());

            setProfile(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setProfile(JSONObject params) {
        // On success, the cached user takes the name re-read from the field and is saved as JSON
        // in preferences, then MainActivity replaces this screen; on failure the user stays here.
        UserUpdateHelper.updateProfile(this, params, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                UserModel um = DemoCache.getUserInfo();
                um.setUserName(nameText.getText().toString().trim());
                DemoCache.setUserInfo(um);
                UserInfoPreferences.saveUserInfo(new Gson().toJson(um));

                MainActivity.start(CompletingInfoActivity.this);
                CompletingInfoActivity.this.finish();
            }

            @Override
            public void onFail(VolleyError volleyError) {
            }
        });
    }

    public void active() {
        String nameStr = nameText.getText().toString().trim();
        RadioButton sexBtn = findViewById(sexRadio.getCheckedRadioButtonId());

        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("name", nameStr);
        // The tag is cast to String here because the parameter map holds only strings.
        params.put("sex", sexBtn == null ? GenderEnum.UNKNOWN.name() : (String) sexBtn.getTag());
        params.put("phone", phoneEdit.getText().toString().trim());
        params.put("validCode", validCodeEdit.getText().toString().trim());
        // Read from the displayed text, so it still carries the order after the countdown clears
        // validCode.
        params.put("validOrder", validOrderText.getText().toString());

        DialogMaker.showProgressDialog(this, getString(R.string.activing), false).setCanceledOnTouchOutside(false);

        UserService.active(params, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                CommonToast.show(R.string.active_success);

                DialogMaker.dismissProgressDialog();

                // A successful activation leads straight into login with the same credentials.
                doLogin(account, password);
            }

            @Override
            public void onFail(VolleyError volleyError) {
                CommonToast.show(R.string.active_failed);

                DialogMaker.dismissProgressDialog();
            }
        });
    }

    private void doLogin(final String account, final String password) {
        // Cancelling the dialog cancels the HTTP login by its "login" tag, aborts an IM login
        // already started, and dismisses through onLoginDone.
        DialogMaker.showProgressDialog(CompletingInfoActivity.this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HttpRequestUtil.getInstance().cancel("login");
                if (loginRequest != null) {
                    loginRequest.abort();
                }
                onLoginDone();
            }
        }).setCanceledOnTouchOutside(false);

        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        HttpRequestUtil.getInstance().doPost(External.Login.getUrl(), params, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The success object must be a String; loginIM parses it as JSON.
                loginIM((String) obj);
            }

            @Override
            public void onFail(VolleyError volleyError) {
                if (volleyError.networkResponse != null) {
                    // The status code selects the toast. Status 526 shows none: it skips the IM
                    // login and opens MainActivity directly.
                    switch (volleyError.networkResponse.statusCode) {
                        case 520:
                            CommonToast.showLong(R.string.login_fail_not_exist);
                            break;
                        case 524:
                            CommonToast.showLong(R.string.login_failed);
                            break;
                        case 526:
                            onLoginDone();
                            MainActivity.start(CompletingInfoActivity.this);
                            CompletingInfoActivity.this.finish();
                            break;
                        default:
                            CommonToast.showLong(R.string.login_server_exception);
                            break;
                    }
                } else {
                    CommonToast.showLong(R.string.login_server_exception);
                }
                // Runs after every failure branch, including 526, so the dialog is dismissed on
                // each path.
                onLoginDone();
            }
        }, "login");
    }

    private void loginIM(String serverInfo) {
        try {
            final JSONObject json = new JSONObject(serverInfo);
            // The server JSON must contain imAccount and imPassword; otherwise the JSONException
            // is caught and only printed.
            String account = json.getString("imAccount");
            String token = json.getString("imPassword");

            loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
            loginRequest.setCallback(new RequestCallback<LoginInfo>() {

                @Override
                public void onSuccess(LoginInfo param) {
                    LogUtil.i(CompletingInfoActivity.class.getSimpleName(), "login success");

                    onLoginDone();
                    // The whole server JSON is passed on; LoginLogoutHelper builds and persists
                    // the UserModel from it, opens MainActivity and finishes this activity.
                    LoginLogoutHelper.login(CompletingInfoActivity.this, json);
                }

                @Override
                public void onFailed(int code) {
                    onLoginDone();

                    // Codes 302 and 404 show the generic failure text; any other code is included
                    // in the toast.
                    if (code == 302 || code == 404) {
                        CommonToast.show(R.string.login_failed);
                    } else {
                        CommonToast.show("登录失败: " + code);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    CommonToast.showLong(R.string.login_exception);
                    onLoginDone();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onLoginDone() {
        // Clearing the reference means a later dialog cancel has nothing to abort.
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tags used by this activity are cancelled, covering the SMS request and the HTTP
        // login.
        HttpRequestUtil.getInstance().cancel(HTTP_TAG);
        HttpRequestUtil.getInstance().cancel("login");
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        // Hides the toolbar's up navigation on this screen.
        return false;
    }

    /**
     * city is set in onNewIntent and grade in onActivityResult; the watcher, both callbacks and
     * completing() read them.
     */
    private CityModel city;
    private GradeModel grade;

    @Override
    protected void onNewIntent(Intent data) {
        // city is replaced by whatever the new intent carries under "data".
        city = (CityModel) data.getSerializableExtra("data");
        if (city != null) {
            cityText.setTextColor(getResources().getColor(R.color.grey));
            cityText.setText(city.getName());
            // For students this reduces to a non-blank name plus a chosen grade, since city was
            // just set.
            submitBtn.setEnabled(nameText.getText().toString().trim().length() > 0 && (!AppType.isStudent || grade != null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the grade request is used; any other result leaves grade
        // unchanged.
        if (Activity.RESULT_OK == resultCode && REQ_CODE_GRADE == requestCode) {
            grade = (GradeModel) data.getSerializableExtra("data");
            if (grade != null) {
                gradeText.setTextColor(getResources().getColor(R.color.grey));
                gradeText.setText(grade.getName());
                // Mirrors onNewIntent: the grade was just set, so the button needs only a
                // non-blank name and a chosen city.
                submitBtn.setEnabled(nameText.getText().toString().trim().length() > 0 && city != null);
            }
        }
    }
}
