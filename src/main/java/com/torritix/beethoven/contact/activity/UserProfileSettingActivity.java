/*
 * Shows and edits the signed-in account's profile: name, gender, birthday, city, grade, and for
 * non-student builds also phone, subjects, teaching age and description. onCreate binds each row's
 * label and value views, loads the account's user info from the cache or the server, and registers
 * an observer that reloads it when that account changes; updateUI then fills the rows from that
 * info. Row clicks open reusable dialogs or other activities, and their results reach submit
 * directly, through onActivityResult, or through onNewIntent. Every edit ends in submit(Object),
 * which either uploads an avatar path or sends a JSON object of changed fields via
 * UserUpdateHelper. Within this class the rows are redrawn only when getUserInfo runs, which
 * happens in onCreate and when the observer reports a change.
 */
package com.torritix.beethoven.contact.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.contact.helper.UserUpdateHelper;
import com.torritix.beethoven.location.activity.CityActivity;
import com.torritix.beethoven.model.profile.GradeModel;
import com.torritix.beethoven.model.profile.SubjectModel;
import com.torritix.beethoven.model.profile.city.CityModel;
import com.torritix.beethoven.model.user.UserExtInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.model.BDFUserInfo;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyDatePickerDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyEditDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyPickerDialog;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置用户信息
 */

public class UserProfileSettingActivity extends UI implements View.OnClickListener {
    /**
     * Each row is a RelativeLayout holding a label child (attribute) and a value child (value);
     * findViews pulls both out of every row using those shared child ids.
     */
    private TextView nickText;
    private RelativeLayout nickLayout;
    private TextView genderText;
    private RelativeLayout genderLayout;
    private TextView birthText;
    private RelativeLayout birthLayout;
    private TextView cityText;
    private RelativeLayout cityLayout;
    private TextView gradeText;
    private RelativeLayout gradeLayout;
    private RelativeLayout subjectLayout;
    private RelativeLayout teachAgeLayout;
    private TextView teachAgeText;
    private TextView subjectText;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private RelativeLayout descriptionLayout;
    private TextView descriptionText;

    private CustomAlertDialog genderDialog;
    private DatePickerDialog datePickerDialog;
    private HeadImageView userHead;

    /**
     * userInfo is replaced on every getUserInfo call. extInfo is assigned only when userInfo's
     * class is exactly BDFUserInfo, so otherwise it keeps the value from an earlier load, or null
     * if none. showNumDialog reads it.
     */
    private NimUserInfo userInfo;
    private UserExtInfo extInfo;

    /**
     * These request codes tell the two onActivityResult sources apart; they only need to differ
     * from each other.
     */
    private final static int PICK_AVATAR_REQUEST = 14;
    private final static int PICK_GRADE_REQUEST = 1;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileSettingActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing instance is brought back and receives
        // onNewIntent instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_set_activity);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.base_info;
        setToolBar(R.id.toolbar,options);
        findViews();
        getUserInfo();
        // Paired with registerObserver(false) in onDestroy, so the observable stops calling back
        // into this activity once it is destroyed.
        registerObserver(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObserver(false);
    }

    private void findViews(){
        userHead = findView(R.id.user_head);
        nickLayout = findView(R.id.nick_layout);
        genderLayout = findView(R.id.gender_layout);
        birthLayout = findView(R.id.birth_layout);
        cityLayout = findView(R.id.city_layout);
        subjectLayout = findView(R.id.teach_subject_layout);
        teachAgeLayout = findView(R.id.teach_age_layout);
        gradeLayout = findView(R.id.grade_layout);
        phoneLayout = findView(R.id.phone_layout);
        descriptionLayout = findView(R.id.description_layout);

        ((TextView)nickLayout.findViewById(R.id.attribute)).setText(AppType.isStudent ? R.string.name:R.string.name_teacher);
        ((TextView)genderLayout.findViewById(R.id.attribute)).setText(R.string.gender);
        ((TextView)birthLayout.findViewById(R.id.attribute)).setText(R.string.birthday);
        ((TextView)cityLayout.findViewById(R.id.attribute)).setText(R.string.city);
        ((TextView)phoneLayout.findViewById(R.id.attribute)).setText(R.string.phone);
        ((TextView)subjectLayout.findViewById(R.id.attribute)).setText(R.string.teach_subject);
        ((TextView)teachAgeLayout.findViewById(R.id.attribute)).setText(R.string.teach_age);
        ((TextView)gradeLayout.findViewById(R.id.attribute)).setText(R.string.grade);
        ((TextView)descriptionLayout.findViewById(R.id.attribute)).setText(R.string.description);

        nickText = nickLayout.findViewById(R.id.value);
        genderText = genderLayout.findViewById(R.id.value);
        birthText = birthLayout.findViewById(R.id.value);
        cityText = cityLayout.findViewById(R.id.value);
        gradeText = gradeLayout.findViewById(R.id.value);
        phoneText = phoneLayout.findViewById(R.id.value);
        subjectText = subjectLayout.findViewById(R.id.value);
        teachAgeText = teachAgeLayout.findViewById(R.id.value);
        descriptionText = descriptionLayout.findViewById(R.id.value);

        // Neither row has a branch in onClick (phone has no listener at all), so their arrows are
        // hidden to show that they cannot be edited here.
        phoneLayout.findViewById(R.id.arrow_right).setVisibility(View.GONE);
        subjectLayout.findViewById(R.id.arrow_right).setVisibility(View.GONE);

        findViewById(R.id.head_layout).setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        teachAgeLayout.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
    }

    private void registerObserver(boolean register) {
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);
    }

    private UserInfoObserver userInfoObserver = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            // Notifications carry a batch of accounts. A null or empty batch, or one without the
            // signed-in account, is ignored; otherwise the info is reloaded and the rows are
            // redrawn.
            if (accounts != null && !accounts.isEmpty() && accounts.contains(NimUIKit.getAccount())) {
                getUserInfo();
            }
        }
    };

    /**
     * The cache is tried first. On a miss the info is fetched remotely and rendered in onSuccess.
     * Failure and exception only show a toast, so the rows keep whatever they showed before.
     */
    private void getUserInfo() {
        userInfo = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount());
        if (userInfo == null) {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(NimUIKit.getAccount(), new RequestCallback<NimUserInfo>() {
                @Override
                public void onSuccess(NimUserInfo param) {
                    userInfo = param;
                    updateUI();
                }

                @Override
                public void onFailed(int code) {
                    CommonToast.show("getUserInfoFromRemote failed:" + code);
                }

                @Override
                public void onException(Throwable exception) {
                    CommonToast.show("getUserInfoFromRemote exception:" + exception);
                }
            });
        } else {
            updateUI();
        }
    }

    private void updateUI() {
        userHead.loadBuddyAvatar(NimUIKit.getAccount());
        nickText.setText(userInfo.getName());

        // The gender string array is indexed by the GenderEnum ordinal, and a null enum falls back
        // to index 0. For example, values()[2] shows the array's third entry.
        genderText.setText(getResources().getStringArray(R.array.gender)[userInfo.getGenderEnum() != null ? userInfo.getGenderEnum().ordinal() : 0]);
        birthText.setText(userInfo.getBirthday() != null ? userInfo.getBirthday() : "");
        phoneText.setText(userInfo.getMobile() != null ? userInfo.getMobile() : "");

        // This is an exact class comparison, not instanceof, so a subclass of BDFUserInfo skips
        // all the extension fields below.
        if(BDFUserInfo.class == userInfo.getClass()){
            extInfo = ((BDFUserInfo)userInfo).getExtInfo();

            // An empty city name shows the placeholder string. Otherwise province and city are
            // joined with a dash, for example province P and city C give "P-C".
            cityText.setText(TextUtils.isEmpty(extInfo.getCityName()) ? getString(R.string.empty) : extInfo.getProvinceName() + "-" + extInfo.getCityName());

            gradeText.setText(extInfo.getGradeName());

            // In the teacher build, grade is hidden and phone, subject and teaching-age rows are
            // shown. For students these rows keep whatever visibility the layout gives them.
            if(!AppType.isStudent) {
                gradeLayout.setVisibility(View.GONE);

                phoneLayout.setVisibility(View.VISIBLE);
                subjectLayout.setVisibility(View.VISIBLE);
                teachAgeLayout.setVisibility(View.VISIBLE);

                List<SubjectModel> list = extInfo.getSubjects();
                if(extInfo.getSubjects() != null){
                    List<String> subjectLists = new ArrayList<>();
                    for (SubjectModel model : list){
                        subjectLists.add(model.getSubjectName());
                    }
                    // Arrays.toString gives "[Math, Physics]". Stripping the brackets and
                    // replacing each comma with 、 yields "Math、 Physics", and the space after each
                    // separator stays.
                    subjectText.setText(Arrays.toString(subjectLists.toArray()).replace("[", "").replace("]", "").replaceAll(",", "、"));
                }
                teachAgeText.setText(getString(R.string.label_year, extInfo.getTeachAge()));
                descriptionText.setText(extInfo.getDescription());
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatch is by clicked view id. The subject row has a listener but no branch, so
        // clicking it does nothing.
        int i = v.getId();
        if (i == R.id.head_layout) {
            PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();

            option.titleResId = R.string.set_head_image;
            option.crop = true;
            option.multiSelect = false;
            // The crop is a fixed 720x720 square. The chosen file path comes back in
            // onActivityResult under PICK_AVATAR_REQUEST.
            option.cropOutputImageWidth = 720;
            option.cropOutputImageHeight = 720;
            PickImageHelper.pickImage(UserProfileSettingActivity.this, PICK_AVATAR_REQUEST, option);

        } else if (i == R.id.nick_layout) {
            showTextDialog("name");

        } else if (i == R.id.gender_layout) {
            showGenderDialog();

        } else if (i == R.id.birth_layout) {
            showTimeDialog();

        } else if (i == R.id.city_layout) {
            CityActivity.start(this);

        } else if (i == R.id.grade_layout) {
            GradeActivity.startActivityForResult(this, PICK_GRADE_REQUEST);

        } else if (i == R.id.teach_age_layout) {
            showNumDialog();

        } else if (i == R.id.description_layout) {
            showTextDialog("description");

        }
    }

    /**
     * Both dialogs are created lazily and then reused. textType records which field the one shared
     * edit dialog is editing, name or description, and is read again when OK is pressed.
     */
    private EasyPickerDialog pickerDialog;
    private EasyEditDialog textDialog;
    private String textType;

    private void showNumDialog(){
        if(pickerDialog == null) {
            pickerDialog = new EasyPickerDialog(this);
            pickerDialog.setTitle(getString(R.string.teach_age));
            pickerDialog.setLabel(getString(R.string.year));
            // The range is 0 to 99 years. Confirming submits "teachAge" as a decimal string, so
            // picking 5 sends {"teachAge":"5"}.
            pickerDialog.setMinValue(0);
            pickerDialog.setMaxValue(99);
            pickerDialog.addPositiveButtonListener(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit("teachAge", String.valueOf(pickerDialog.getValue()));
                }
            });
        }
        // The value is set on every open rather than at creation, so the picker starts from the
        // current teaching age even when the dialog is reused.
        pickerDialog.setValue(extInfo.getTeachAge());
        pickerDialog.show();
    }

    private void showTextDialog(String key) {
        textType = key;
        if (textDialog == null) {
            textDialog = new EasyEditDialog(this);
            textDialog.setEditTextMaxLength(200);
            textDialog.setCanceledOnTouchOutside(false);
        }
        // The title and prefilled text are chosen from the key on every call because one dialog
        // instance serves both fields. The name title follows the same student or teacher wording
        // as the row label.
        textDialog.setTitle(getString("name".equals(textType) ? (AppType.isStudent ? R.string.name : R.string.name_teacher) : R.string.description));
        textDialog.setEditText("name".equals(textType) ? nickText.getText().toString().trim() : descriptionText.getText().toString().trim());
        textDialog.addPositiveButtonListener(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textDialog.getEditMessage();
                // Blank input is dropped, so name or description cannot be cleared to empty
                // through this dialog. The key sent is the textType itself, "name" or
                // "description".
                if (!TextUtils.isEmpty(text)) {
                    submit(textType, text);
                }
            }
        });
        textDialog.show();
        showKeyboard(true);
    }

    private void showGenderDialog() {
        if (genderDialog == null) {
            final String[] genders = getResources().getStringArray(R.array.gender);
            genderDialog = new CustomAlertDialog(this);
            genderDialog.setTitle(R.string.gender);
            // indices 1 and 2 match both the gender string array and GenderEnum
            genderDialog.addItem(genders[1], new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    // The enum constant's name() is sent as the "sex" value, not its ordinal or
                    // the displayed string.
                    submit("sex", GenderEnum.values()[1].name());
                }
            });
            genderDialog.addItem(genders[2], new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    submit("sex", GenderEnum.values()[2].name());
                }
            });
        }

        genderDialog.show();
    }

    private void showTimeDialog() {
        Calendar cal = Calendar.getInstance();
        // The picker opens at the birthday shown, parsed back by TimeUtil, or at today when that
        // text is empty. Calendar.MONTH is zero-based, like DatePicker's monthOfYear.
        cal.setTime(TextUtils.isEmpty(birthText.getText().toString()) ? new Date() : TimeUtil.getDateFromFormatString(birthText.getText().toString()));
        // The dialog is built once, so its starting date comes from the first time it opens.
        if (datePickerDialog == null) {
            datePickerDialog = new EasyDatePickerDialog(this, cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The date arrives with a zero-based month. TimeUtil turns year, month and day
                    // into the string sent under "birthDay".
                    submit("birthDay", TimeUtil.getFormatDatetime(year, monthOfYear, dayOfMonth));
                }
            });
            datePickerDialog.setTitle(R.string.birthday);
        }

        datePickerDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Under SINGLE_TOP, a relaunch of this activity lands here. Its "data" extra is handed to
        // submit(Object) unchanged, which routes it by runtime type.
        Object serializableExtra = intent.getSerializableExtra("data");
        submit(serializableExtra);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The avatar pick yields a path String, which takes the
        // setAvatar branch. The grade pick yields a serializable model, which takes the JSON
        // branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_AVATAR_REQUEST:
                    submit(data.getStringExtra("file_path"));
                    break;
                case PICK_GRADE_REQUEST:
                    Object serializableExtra = data.getSerializableExtra("data");
                    submit(serializableExtra);
            }
        }
    }

    /**
     * Wrapping one pair in a HashMap sends it down submit(Object)'s HashMap branch. For example,
     * ("sex", name) becomes a JSON object with a single "sex" field.
     */
    private void submit(String key, String value){
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        submit(map);
    }

    /**
     * Routes an edit by runtime type. A String is taken as an avatar file path and uploaded
     * through setAvatar. Every other value goes through updateProfile, carrying whichever fields
     * its type adds to the JSON object. Several instanceof checks are not exclusive, so the fields
     * of every matching type are merged.
     */
    private void submit(Object obj){
        try {
            JSONObject jsonObject = new JSONObject();
            if(obj instanceof String){
                UserUpdateHelper.setAvatar(this, (String) obj);
            }else {
                if(obj instanceof CityModel){
                    CityModel model = (CityModel) obj;
                    // A city model sets four fields at once: its code as "city", plus the display
                    // name, province and country.
                    jsonObject.put("city", model.getCode());
                    jsonObject.put("cityName", model.getName());
                    jsonObject.put("province", model.getProvince());
                    jsonObject.put("country", model.getCountry());
                }
                if(obj instanceof GradeModel){
                    GradeModel model = (GradeModel) obj;
                    // A grade model sends qualification, code as "grade", and the display name
                    // together in one update.
                    jsonObject.put("qualification", model.getQualification());
                    jsonObject.put("grade", model.getCode());
                    jsonObject.put("gradeName", model.getName());
                }
                if(obj instanceof HashMap){
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    for (String key : map.keySet()){
                        jsonObject.put(key, map.get(key));
                    }
                }
                // All fields collected above go out in one updateProfile call after every put has
                // succeeded.
                UserUpdateHelper.updateProfile(this, jsonObject, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
