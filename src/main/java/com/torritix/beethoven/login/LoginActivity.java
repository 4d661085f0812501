/*
 * Runs the app's sign-in screen, which swaps between a login panel and one back panel used for
 * both registration and password reset. Login first posts the credentials to the app server; the
 * JSON reply supplies IM credentials for a second login through NIMClient's AuthService, and on
 * success LoginLogoutHelper takes over. The back panel is built on first use. It requests an SMS
 * code, with a 60-second resend countdown, then posts either a register or a reset request, and a
 * successful reset logs in at once. panelMode, the enable flag set by the storage-permission
 * result, and the httpTags used to cancel requests are shared by all these paths.
 */
package com.torritix.beethoven.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.config.preference.UserInfoPreferences;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.constant.url.External;
import com.torritix.beethoven.main.activity.CompletingInfoActivity;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.torritix.beethoven.service.SystemService;
import com.torritix.beethoven.upgrade.UpgradeHelper;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.widget.ClearableEditTextWithIcon;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionDenied;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionGranted;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionNeverAskAgain;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button and link it wires, and onClick dispatches on the
 * view id.
 */
public class LoginActivity extends UI implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    // 请求权限
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;

    // 注销标记
    public static final String KICK_OUT = "KICK_OUT";

    private RelativeLayout loginLayout;
    private ClearableEditTextWithIcon loginAccountEdit;
    private ClearableEditTextWithIcon loginPasswordEdit;

    /**
     * All back-panel views stay null until initBackPanel runs on the first switch to Register or
     * ForgetPass.
     */
    private LinearLayout backLayout;
    private ClearableEditTextWithIcon phoneEdit;
    private ClearableEditTextWithIcon accountEdit;
    private ClearableEditTextWithIcon newPasswordEdit;
    private ClearableEditTextWithIcon newPasswordRepeatEdit;
    private ClearableEditTextWithIcon validCodeEdit;
    private TextView getValidBtn;
    private TextView validOrderText;
    private CheckBox agreeServiceCheckbox;
    private Button submitBtn;

    // 登录
    private AbortableFuture<LoginInfo> loginRequest;

    /**
     * Becomes false when the storage permissions are refused, and onClick then ignores every view.
     * It starts true, so clicks work before the permission result arrives.
     */
    private boolean enable = true;

    /**
     * Holds the order string from the last SMS request, not the typed code.
     * checkRegisterContentValid treats an empty value as no code requested.
     */
    private String validCode;

    /**
     * Volley tags by index: 0 for the SMS request, 1 shared by register and reset, and 2 for
     * login. onStop cancels all three, and the login dialog's cancel uses index 2.
     */
    private String[] httpTags = new String[]{"getValidCode", "register", "login"};

    private boolean backPanelInitialized = false;

    /**
     * Stored as a PanelMode ordinal and compared by ordinal everywhere. Login is the starting
     * panel.
     */
    private int panelMode = PanelMode.Login.ordinal();

    private enum PanelMode {
        Login, Register, ForgetPass;
    }

    // 基本权限管理
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Opens the screen without the kick-out notice.
     */
    public static void start(Context context) {
        start(context, false);
    }

    /**
     * 清除栈中位于其上的Activity，并复用栈顶已有的实例
     */
    public static void start(Context context, boolean kickOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // onParseIntent reads this flag to decide whether to show the kick-out dialog.
        intent.putExtra(KICK_OUT, kickOut);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The permission result enables or disables three login-panel controls, which exist once
        // setContentView has run.
        requestBasicPermission();
        onParseIntent();
        // The version check runs alongside the screen, and onDestroy cancels it through
        // SystemService.
        new UpgradeHelper(this).checkVersion();
        initLoginPanel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemService.cancelCheckVersion();
    }

    /**
     * 基本权限管理
     */
    private void requestBasicPermission() {
        MPermission.with(this)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(BASIC_PERMISSIONS)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to MPermission, which calls back the methods below that are annotated
        // with BASIC_PERMISSION_REQUEST_CODE.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        // A grant restores clicks and re-enables the login button and both links.
        enable = true;
        findViewById(R.id.btn_login).setEnabled(true);
        findViewById(R.id.link_register).setEnabled(true);
        findViewById(R.id.link_forget_password).setEnabled(true);
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        // Denial and never-ask-again both end here: clicks are blocked through enable, and the
        // same three controls are disabled.
        CommonToast.showLong("授权失败");
        enable = false;
        findViewById(R.id.btn_login).setEnabled(false);
        findViewById(R.id.link_register).setEnabled(false);
        findViewById(R.id.link_forget_password).setEnabled(false);
    }

    /**
     * ************************************** 初始化 **************************************
     */

    private void onParseIntent() {
        // The notice appears only when the screen was started with KICK_OUT true. The switch turns
        // the SDK's kicked client type into a label for the message, and any type not listed gets
        // the default label.
        if (getIntent().getBooleanExtra(KICK_OUT, false)) {
            int type = NIMClient.getService(AuthService.class).getKickedClientType();
            String client;
            switch (type) {
                case 16:
                    client = "网页端";
                    break;
                case 4:
                    client = "电脑端";
                    break;
                case 32:
                    client = "服务端";
                    break;
                default:
                    client = "移动端";
                    break;
            }
            EasyAlertDialogHelper.showOneButtonDiolag(LoginActivity.this, getString(R.string.kickout_notify),
                    String.format(getString(R.string.kickout_content), client), getString(R.string.ok), true, null);
        }
    }

    private void initLoginPanel() {
        loginLayout = findViewById(R.id.login_layout);
        loginAccountEdit = findViewById(R.id.edit_login_account);
        loginPasswordEdit = findViewById(R.id.edit_login_password);
        ((ImageView) findViewById(R.id.terminal_name)).setImageResource(AppType.isStudent ? R.drawable.ic_bandage_student : R.drawable.ic_bandage_teacher);
        // 限制长度
        loginAccountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        loginPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Prefills the account from the stored user model when one exists.
        if (UserInfoPreferences.getUserModel() != null) {
            loginAccountEdit.setText(UserInfoPreferences.getUserModel().getAccount());
        }

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.link_register).setOnClickListener(this);
        findViewById(R.id.link_forget_password).setOnClickListener(this);
        // For students the account is a phone number. setFilters replaces the 20-character filter
        // with an 11-character one, so the 11-character minimum in checkLoginContentValid means
        // exactly 11.
        if (AppType.isStudent) {
            loginAccountEdit.setHint(getString(R.string.input_phone));
            loginAccountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
    }

    @Override
    public void onClick(View v) {
        // All clicks are dropped while enable is false. The get-code button, link_login, the
        // checkbox label, the agreement link and btn_submit get this listener only in
        // initBackPanel.
        if (enable) {
            switch (v.getId()) {
                case R.id.btn_get_valid_code:
                    getValidCode();
                    break;
                case R.id.link_register:
                case R.id.link_login:
                case R.id.link_forget_password:
                    // The clicked link sets the new mode before switchMode redraws the panels.
                    updatePanelMode(v.getId());
                    switchMode();
                    break;
                case R.id.checkbox_label:
                    // Tapping the label toggles the box, which fires its change listener and so
                    // updates whether submit is enabled.
                    agreeServiceCheckbox.performClick();
                    break;
                case R.id.link_service_agreement:
                    ServiceProtocolActivity.start(this);
                    break;
                case R.id.btn_login:
                    login();
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
            }
        }
    }

    private void updatePanelMode(int id) {
        if (id == R.id.link_login) {
            panelMode = PanelMode.Login.ordinal();
        } else if (id == R.id.link_register) {
            panelMode = PanelMode.Register.ordinal();
        } else if (id == R.id.link_forget_password) {
            panelMode = PanelMode.ForgetPass.ordinal();
        }
    }

    private void switchMode() {
        // Any non-login mode builds the back panel once, then restyles it before it is shown. The
        // Login branch is reached only after a back panel has been shown, so backLayout is already
        // set.
        if (PanelMode.Login.ordinal() == panelMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (!backPanelInitialized) {
                initBackPanel();
            }
            switchBackPanel();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Exactly one of the two layouts is visible at a time.
        loginLayout.setVisibility(panelMode == PanelMode.Login.ordinal() ? View.VISIBLE : View.GONE);
        backLayout.setVisibility(panelMode != PanelMode.Login.ordinal() ? View.VISIBLE : View.GONE);
        // Hides the keyboard left over from the panel being left, but only when some view has
        // focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void switchBackPanel() {
        boolean isRegister = PanelMode.Register.ordinal() == panelMode;
        // The hint is formatted with an empty word for Register and with the new string for
        // ForgetPass.
        newPasswordEdit.setHint(String.format(getString(R.string.input_password), isRegister ? "" : getString(R.string.str_new)));
        ((View) agreeServiceCheckbox.getParent()).setVisibility(isRegister ? View.VISIBLE : View.GONE);
        ((View) findViewById(R.id.link_login).getParent()).setVisibility(isRegister ? View.VISIBLE : View.GONE);
        submitBtn.setText(isRegister ? R.string.btn_register_finish : R.string.btn_submit_and_login);
        // Register waits for the agreement box to be checked, while ForgetPass is always enabled.
        submitBtn.setEnabled(!isRegister || agreeServiceCheckbox.isChecked());
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = isRegister ? R.string.register : R.string.title_forget_password;
        setToolBar(R.id.toolbar, options);
        // Fields shown by mode: student registration shows the phone and code rows; teacher
        // registration hides both and relies on the account field; ForgetPass shows both for
        // everyone. checkRegisterContentValid reads these visibilities to choose its checks.
        phoneEdit.setVisibility(!AppType.isStudent && isRegister ? View.GONE : View.VISIBLE);
        findView(R.id.layout_valid).setVisibility(AppType.isStudent || !isRegister ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化后页面
     */
    private void initBackPanel() {
        backLayout = findViewById(R.id.back_layout);
        phoneEdit = findViewById(R.id.edit_phone);
        accountEdit = findViewById(R.id.edit_register_account);
        newPasswordEdit = findViewById(R.id.edit_new_password);
        newPasswordRepeatEdit = findViewById(R.id.edit_new_password_repeat);
        validCodeEdit = findViewById(R.id.edit_valid_code);
        getValidBtn = findViewById(R.id.btn_get_valid_code);
        validOrderText = findViewById(R.id.edit_valid_order);
        agreeServiceCheckbox = findViewById(R.id.checkbox);
        submitBtn = findViewById(R.id.btn_submit);

        // 限制长度
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        accountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        newPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        newPasswordRepeatEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        validCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        getValidBtn.setOnClickListener(this);
        findViewById(R.id.link_login).setOnClickListener(this);
        findViewById(R.id.checkbox_label).setOnClickListener(this);
        findViewById(R.id.link_service_agreement).setOnClickListener(this);

        // Students register and reset with the phone alone. Because this field is not shown,
        // submit uses the phone as the account.
        if (AppType.isStudent) {
            accountEdit.setVisibility(View.GONE);
        }

        submitBtn.setOnClickListener(this);
        // Keeps submit enabled only while the agreement box is checked.
        agreeServiceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submitBtn.setEnabled(isChecked);
            }
        });
        // Set last, so that switchMode and checkRegisterContentValid only treat the views above as
        // ready once they are all assigned.
        backPanelInitialized = true;
    }

    /**
     * ************************************** 登陆 **************************************
     */
    private void login() {
        if (checkLoginContentValid()) {
            // Both values are trimmed, matching the trimmed checks in checkLoginContentValid.
            doLogin(loginAccountEdit.getText().toString().trim(), loginPasswordEdit.getText().toString().trim());
        }
    }

    /**
     * 检查登录内容有效
     */
    private boolean checkLoginContentValid() {
        // Checks run in order and only the first failure is shown. Students need 11 characters,
        // others need a non-empty account, and a password of only spaces counts as empty.
        boolean isValid = false;
        if (!NetworkUtil.isNetAvailable(LoginActivity.this)) {
            CommonToast.show(R.string.network_is_not_available);
        } else if (AppType.isStudent && loginAccountEdit.getText().toString().trim().length() < 11) {
            CommonToast.show(R.string.register_phone_tip);
        } else if (!AppType.isStudent && loginAccountEdit.getText().toString().trim().length() == 0) {
            CommonToast.show(R.string.account_empty_tip);
        } else if (loginPasswordEdit.getText().toString().trim().length() == 0) {
            CommonToast.show(R.string.password_empty_tip);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 登录
     */
    private void doLogin(final String account, final String password) {
        // The progress dialog can be cancelled with back but not by touching outside it.
        // Cancelling drops the HTTP request by its tag and aborts any IM login already under way.
        DialogMaker.showProgressDialog(this, null, getString(R.string.logining), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HttpRequestUtil.getInstance().cancel(httpTags[2]);
                if (loginRequest != null) {
                    loginRequest.abort();
                }
                onLoginDone();
            }
        }).setCanceledOnTouchOutside(false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        // On success the server's reply string goes to loginIM, so the same dialog stays up
        // through both login steps.
        HttpRequestUtil.getInstance().doPost(External.Login.getUrl(), params, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                loginIM((String) obj);
            }

            @Override
            public void onFail(VolleyError volleyError) {
                // Only responses that carry a status get a specific message; a null
                // networkResponse gets the generic exception toast. Status 526 instead passes the
                // account and password to CompletingInfoActivity and closes this screen.
                if (volleyError.networkResponse != null) {
                    switch (volleyError.networkResponse.statusCode) {
                        case 520:
                            CommonToast.showLong(R.string.login_fail_not_exist);
                            break;
                        case 524:
                            CommonToast.showLong(R.string.login_failed);
                            break;
                        case 526:
                            onLoginDone();
                            CompletingInfoActivity.start(LoginActivity.this, account, password);
                            finish();
                            break;
                        default:
                            CommonToast.showLong(getString(R.string.login_server_exception) + "错误编码" + volleyError.networkResponse.statusCode);
                            break;
                    }
                } else {
                    CommonToast.showLong(R.string.login_server_exception);
                }
                // Runs after every failure branch, including 526, so the dialog always closes.
                onLoginDone();
            }
        }, httpTags[2]);

    }

    /**
     * 登录IM
     */
    private void loginIM(String serverInfo) {
        // The reply must be JSON with imAccount and imPassword fields. Bad JSON or a missing field
        // throws JSONException and ends in the catch below.
        try {
            final JSONObject json = new JSONObject(serverInfo);
            final String account = json.getString("imAccount");
            String token = json.getString("imPassword");
            // The future is kept so that the dialog's cancel can abort it.
            loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
            loginRequest.setCallback(new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    LogUtil.i(TAG, "login success");
                    onLoginDone();
                    // The whole server JSON goes to LoginLogoutHelper, not just the IM fields.
                    LoginLogoutHelper.login(LoginActivity.this, json);
                }

                @Override
                public void onFailed(int code) {
                    onLoginDone();
                    // Codes 302 and 404 get the generic failure text, and any other code is shown
                    // by its number.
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
            onLoginDone();
            CommonToast.show("登录失败,请联系管理员");
        }


    }


    /**
     * Ends any login attempt. It drops the IM future, so a later cancel cannot abort a finished
     * login, and it dismisses the shared progress dialog.
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * ************************************** 注册 **************************************
     */
    /**
     * 获取验证码
     */
    private void getValidCode() {
        // The phone is sent only if it trims to exactly 11 characters, and it goes out as a path
        // segment of the SMS URL.
        final String phone = phoneEdit.getText().toString();
        if (phone != null && phone.trim().length() == 11) {
            HttpRequestUtil.getInstance().doGet(com.torritix.beethoven.constant.url.System.SMS.getUrl() + "/" + phone.trim(), null, new HttpRequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    try {
                        // The order returned by the server is shown here, and submit later sends
                        // it back as validOrder.
                        validOrderText.setText(((JSONObject) obj).getString("order"));
                        // The code itself goes to the phone and is checked by the server; this marks
                        // a code as sent until the countdown ends.
                        validCode = ((JSONObject) obj).getString("order");
                        ((View) validOrderText.getParent()).setVisibility(View.VISIBLE);
                        // The runnable reposts itself every second. With time at 60 the button
                        // reads 60, then 59, down to 1. When time reaches 0 the button is
                        // re-enabled and validCode is cleared, so a new request is needed before
                        // submit passes.
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            int time = 60;

                            @Override
                            public void run() {
                                if (time > 0) {
                                    getValidBtn.setText(String.format(getString(R.string.second), time--));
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
                    // Failures are only logged: the user sees no message and the button stays
                    // enabled.
                    Log.i(TAG, "onFail: " + (volleyError.networkResponse != null
                            ? volleyError.networkResponse.statusCode : volleyError));
                }
            }, httpTags[0]);
        } else {
            CommonToast.show(R.string.register_phone_tip);
        }
    }

    private void submit() {
        if (checkRegisterContentValid()) {
            // The mode is captured when the request is sent, so the callback acts on that mode.
            final boolean isRegister = PanelMode.Register.ordinal() == panelMode;
            DialogMaker.showProgressDialog(this, getString(isRegister ? R.string.registering : R.string.password_reseting), false);
            // When the account field is hidden, as for students, the trimmed phone also serves as
            // the account.
            final String account = accountEdit.isShown() ? accountEdit.getText().toString().trim()
                    : phoneEdit.getText().toString().trim();
            Map<String, String> params = new HashMap<String, String>();
            // The phone text is sent even when its field is hidden for teacher registration.
            params.put("phone", phoneEdit.getText().toString().trim());
            params.put("account", account);
            params.put("password", newPasswordEdit.getText().toString().trim());
            params.put("validCode", validCodeEdit.getText().toString().trim());
            // The order is sent untrimmed, exactly as the server returned it.
            params.put("validOrder", validOrderText.getText().toString());
            HttpRequestUtil.getInstance().doPost(isRegister ? External.Register.getUrl() : External.ResetPassword.getUrl(), params, new HttpRequestCallback() {

                @Override
                public void onSuccess(Object obj) {
                    if (isRegister) {
                        CommonToast.show(R.string.register_success);
                        // After registration the login panel is shown and prefilled. The password
                        // is copied into the login field before the back-panel fields are cleared,
                        // because it is read from newPasswordEdit.
                        panelMode = PanelMode.Login.ordinal();
                        switchMode();
                        loginAccountEdit.setText(account);
                        loginPasswordEdit.setText(newPasswordEdit.getText().toString().trim());
                        phoneEdit.setText("");
                        accountEdit.setText("");
                        newPasswordEdit.setText("");
                        newPasswordRepeatEdit.setText("");
                        validCodeEdit.setText("");
                        validOrderText.setText("");
                        ((View) validOrderText.getParent()).setVisibility(View.INVISIBLE);
                        agreeServiceCheckbox.setChecked(false);
                        DialogMaker.dismissProgressDialog();
                    } else {
                        CommonToast.show(R.string.reset_success);
                        DialogMaker.dismissProgressDialog();
                        // A reset logs in at once with the new password, read from the field when
                        // the callback runs. doLogin opens its own dialog after this one closes.
                        doLogin(account, newPasswordEdit.getText().toString().trim());
                    }
                }

                @Override
                public void onFail(VolleyError volleyError) {
                    // The failure string takes the HTTP status as its argument, or an empty string
                    // when no status came back.
                    CommonToast.show(getString(isRegister ? R.string.register_failed : R.string.reset_failed,
                            volleyError.networkResponse != null ? "" + volleyError.networkResponse.statusCode : ""));
                    DialogMaker.dismissProgressDialog();
                }
            }, httpTags[1]);
        }
    }

    private boolean checkRegisterContentValid() {
        // Validation happens only when a back panel is active and built; otherwise this returns
        // false without a message. Checks stop at the first failure. The account regex needs a
        // letter or underscore first, then 5 to 17 letters, digits or underscores, 6 to 18
        // characters in all: a12345 passes and 1abcde fails.
        boolean isValid = false;
        if (panelMode != PanelMode.Login.ordinal() && backPanelInitialized) {
            if (!NetworkUtil.isNetAvailable(LoginActivity.this)) {
                CommonToast.show(R.string.network_is_not_available);
            } else if (phoneEdit.getVisibility() == View.VISIBLE && phoneEdit.getText().toString().trim().length() < 11) {
                CommonToast.show(R.string.register_phone_tip);
            } else if (accountEdit.getVisibility() == View.VISIBLE
                    && accountEdit.getText().toString().trim().length() == 0) {
                CommonToast.show(R.string.account_empty_tip);
            } else if (accountEdit.getVisibility() == View.VISIBLE
                    && !accountEdit.getText().toString().trim().matches("^[a-zA-Z_][a-zA-Z0-9_]{5,17}$")) {
                CommonToast.show(R.string.account_invalid_tip);
            } else if (newPasswordEdit.getText().toString().trim().length() < 6) {
                CommonToast.show(R.string.register_password_tip);
            } else if (!newPasswordRepeatEdit.getText().toString().trim()
                    .equals(newPasswordEdit.getText().toString().trim())) {
                CommonToast.show(R.string.register_password_repeat_tip);
            } else if ((AppType.isStudent || phoneEdit.getVisibility() == View.VISIBLE) && TextUtils.isEmpty(validCode)) {
                CommonToast.show(R.string.register_get_valid_code_tip);
            } else if ((AppType.isStudent || phoneEdit.getVisibility() == View.VISIBLE) && validCodeEdit.getText().toString().trim().length() != 6) {
                CommonToast.show(R.string.register_valid_code_format_tip);
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every tag on the shared queue each time the screen stops.
        for (int i = 0; i < httpTags.length; i++) {
            HttpRequestUtil.getHttpQueue().cancelAll(httpTags[i]);
        }
        // A cancelled request never answers, so its progress dialog goes with it (a finishing
        // screen leaves the dialog to the screen it started).
        if (!isFinishing()) {
            DialogMaker.dismissProgressDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a register or reset panel returns to login instead of leaving. On the login
        // panel it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (panelMode != PanelMode.Login.ordinal()) {
                panelMode = PanelMode.Login.ordinal();
                switchMode();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The same return-to-login rule applies to back presses that reach here. Only from the
        // login panel, or before the back panel exists, does the activity handle back normally.
        if (backPanelInitialized && panelMode != PanelMode.Login.ordinal()) {
            panelMode = PanelMode.Login.ordinal();
            switchMode();
        } else {
            super.onBackPressed();
        }
    }
}
