/*
 * Drives the whiteboard's tool bar: it tracks the selected tool button, the visible extension
 * button and sub-menu, and the chosen pen width and color, and forwards each choice to a
 * ToolListener, which init sets to the WebkitManager singleton. init must run before the other
 * methods, because it binds the activity, the session info and every layout that the update
 * methods search for views. Enabling or disabling drawing comes in through toggleTool, which posts
 * to a main-looper handler so that enableBtns resets the bar on the UI thread. Images are uploaded
 * first and then passed to the listener by URL.
 */
package com.torritix.beethoven.whiteboard.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torritix.beethoven.R;
import com.torritix.beethoven.avchat.widgets.ToggleState;
import com.torritix.beethoven.avchat.widgets.ToggleView;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.storage.sdk.UploadCallback;
import com.torritix.beethoven.whiteboard.WhiteBoardProfile;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.core.common.BaseTool;
import com.torritix.beethoven.whiteboard.core.common.ToolBtns;
import com.torritix.beethoven.whiteboard.core.listener.ToolListener;
import com.torritix.beethoven.whiteboard.core.support.ImageUploader;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.torritix.beethoven.whiteboard.shell.ui.WindowManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;

import java.io.File;

public class ToolManager extends WindowManager {

    private static final String TAG = ImageUploader.class.getSimpleName();

    /**
     * Message code for the handler; msg.obj carries the boolean enable flag that enableBtns
     * receives.
     */
    public final static int OpenTool = 0x01;

    /**
     * Holder idiom: the single instance is built when getInstance first touches this class, and
     * class loading ensures it is built only once.
     */
    private static class InstanceHolder {
        public final static ToolManager instance = new ToolManager();
    }

    // 是否多次选笔
    private boolean isPenMultiClick = false;
    private WhiteBoardActivity activity;

    /**
     * Entry i here pairs with colorCodes[i]; a color button's tag holds that index as a string, so
     * both arrays must keep the same order and length.
     */
    private int[] colorIcons = new int[]{
            R.drawable.icon_wb_color_selector_black, R.drawable.icon_wb_color_selector_gray,
            R.drawable.icon_wb_color_selector_white, R.drawable.icon_wb_color_selector_red,
            R.drawable.icon_wb_color_selector_yellow, R.drawable.icon_wb_color_selector_blue
    };

    private String[] colorCodes = new String[]{
            "37，38，42", "177，178，182", "255，255，255", "241，85，86",
            "255，215，54", "37，138，230"
    };

    public static ToolManager getInstance() {
        return InstanceHolder.instance;
    }

    private ToolListener listener;

    /**
     * Posts a message instead of calling enableBtns directly, so the view changes run on the main
     * thread even when WebkitManager.changePenUser calls this from elsewhere.
     */
    public void toggleTool(boolean enable) {
        handler.sendMessage(handler.obtainMessage(OpenTool, enable));
    }

    /**
     * Order matters: initView fills the layout fields that later calls search, and
     * WebkitManager.init runs last because it may call changePenUser, which reaches back into this
     * class through toggleTool.
     */
    public void init(WhiteBoardActivity activity) {
        this.activity = activity;
        this.listener = WebkitManager.getInstance();
        sessionInfo = activity.getSessionInfo();

        initView();
        BaseTool.init(this);
        WebkitManager.getInstance().init(activity);
    }

    private void initView() {
        leftLayout = activity.findViewById(R.id.layout_left);
        pointLayout = activity.findViewById(R.id.layout_point_item);
        colorLayout = activity.findViewById(R.id.layout_color_item);
        additionsLayout = activity.findViewById(R.id.layout_addition_item);
        extBtnsLayout = activity.findViewById(R.id.layout_ext_btn);
        // The extension row starts disabled; updateExtBtn enables it only while one extension
        // button is shown.
        extBtnsLayout.setEnabled(false);

        captureBtn = activity.findViewById(R.id.capture);
        disableBtn = new ToggleView(activity.findViewById(R.id.disable_switch), ToggleState.OFF, this);
        // The pen-permission switch appears only on the non-student side of a session that is not
        // a group lesson.
        if (!AppType.isStudent && !sessionInfo.isGroupLesson()) {
            disableBtn.setVisibility(View.VISIBLE);
        } else {
            disableBtn.setVisibility(View.GONE);
        }

        captureBtn.setOnClickListener(this);
    }

    public void destroy() {
        WebkitManager.getInstance().destroy();
    }

    public int getSelectedBtnId() {
        return selectedBtn == null ? -1 : selectedBtn.getId();
    }

    /**
     * The varargs act as an optional flag: with no argument the enable state stored in
     * WhiteBoardProfile is kept. Every selection, extension button and sub-menu is cleared first,
     * so the bar always starts from a known state.
     */
    private void enableBtns(boolean... enables) {
        // 参数为空时，继承之前是否可画状态
        boolean enable;
        if (enables.length > 0) {
            enable = enables[0];
        } else {
            enable = WhiteBoardProfile.getInstance().isEnable();
        }
        WhiteBoardProfile.getInstance().setEnable(enable);

        // 主界面工具栏
        ToolBtns.setEnable(enable);
        if (selectedBtn != null) {
            selectedBtn.setActivated(false);
            selectedBtn = null;
        }
        if (visibleExtBtn != null) {
            extBtnsLayout.setEnabled(false);
            visibleExtBtn.setVisibility(View.GONE);
            visibleExtBtn = null;
        }
        if (visibleSubMenu != null) {
            visibleSubMenu.setVisibility(View.GONE);
            visibleSubMenu = null;
        }

        if (enable) {
            // After enabling, the pen is chosen again through its tool, and PenWeight2 and
            // ColorBlack are reapplied so the listener receives both a width and a color.
            ToolBtns.Pen.getTool().doAction(ToolBtns.Pen);
            updateSelectedPoint(ToolBtns.PenWeight2);
            updateSelectedColor(ToolBtns.ColorBlack);
        }
    }

    /*
     * 主界面工具栏
     */

    private LinearLayout leftLayout;
    private View selectedBtn;
    private LinearLayout additionsLayout;

    private LinearLayout extBtnsLayout;
    private View captureBtn;
    private ToggleView disableBtn;
    private View visibleExtBtn;
    private LinearLayout colorLayout;
    private LinearLayout pointLayout;
    private View visibleSubMenu;

    private View selectedPoint;
    private View selectedColor;
    private WBSessionInfo sessionInfo;

    /**
     * Looks the button up in leftLayout by the enum's id and hands the enum name to the listener,
     * e.g. "Pen", which WebkitManager maps to STROKE_DRAW.
     */
    public void updateSelectedBtn(ToolBtns toolBtn) {
        View btn = leftLayout.findViewById(toolBtn.getId());
        if (selectedBtn != null) {
            selectedBtn.setActivated(false);
        }
        // True only when the pen is picked again while it is already selected and either no
        // sub-menu or the width menu is open; updateSubMenu uses this to open the width menu on a
        // second pen click.
        isPenMultiClick = selectedBtn == btn && ToolBtns.Pen == toolBtn && (visibleSubMenu == null || pointLayout == visibleSubMenu);
        selectedBtn = btn;
        selectedBtn.setActivated(true);
        listener.useTool(toolBtn.name());
    }

    public void updateExtBtn(ToolBtns btn) {
        if (visibleExtBtn != null) {
            visibleExtBtn.setVisibility(View.GONE);
        }
        visibleExtBtn = null;
        extBtnsLayout.setEnabled(false);
        // Pen, Flu and any Color or PenWeight button show the color selector; Eraser shows Clear;
        // Page and all other buttons show no extension button.
        if(btn==ToolBtns.Pen || btn==ToolBtns.Flu || btn.name().startsWith("Color") || btn.name().startsWith("PenWeight")){
            visibleExtBtn = leftLayout.findViewById(ToolBtns.ColorSelector.getId());
        }else if (btn == ToolBtns.Eraser) {
            visibleExtBtn = leftLayout.findViewById(ToolBtns.Clear.getId());
        }else if(btn == ToolBtns.Page){

        }

        if(visibleExtBtn!=null){
            extBtnsLayout.setEnabled(true);
            visibleExtBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hideSubBtn() {
        if (this.visibleSubMenu != null) {
            this.visibleSubMenu.setVisibility(View.GONE);
            this.visibleSubMenu = null;
        }
    }
    /**
     * Each menu toggles: if colorLayout is open and ColorSelector is clicked again,
     * visibleSubMenuId matches its id and the menu stays closed. The pen opens the width menu only
     * when isPenMultiClick is set.
     */
    public void updateSubMenu(ToolBtns btn) {
        int visibleSubMenuId = -1;
        if (visibleSubMenu != null) {
            visibleSubMenuId = visibleSubMenu.getId();
            visibleSubMenu.setVisibility(View.GONE);
        }
        visibleSubMenu = null;
        if (btn == ToolBtns.Pen) {
            if(isPenMultiClick){
                visibleSubMenu = visibleSubMenuId == pointLayout.getId() ? null : pointLayout;
            }
        } else if (btn == ToolBtns.Addition) {
            visibleSubMenu = visibleSubMenuId == additionsLayout.getId() ? null : additionsLayout;
        } else if (btn == ToolBtns.ColorSelector) {
            visibleSubMenu = visibleSubMenuId == colorLayout.getId() ? null : colorLayout;
        }

        // Needs a selected button; selectedBtn must be set before this runs or the getId call
        // fails.
        isPenMultiClick = ToolBtns.Pen.getId() == selectedBtn.getId();
        if (visibleSubMenu != null) {
            visibleSubMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no argument the current width button is re-activated and its tag resent as the width;
     * WebkitManager parses that tag as a float.
     */
    public void updateSelectedPoint(ToolBtns... btn) {
        View v = selectedPoint;
        if (btn.length > 0) {
            v = pointLayout.findViewById(btn[0].getId());
        }
        if (selectedPoint != null) {
            selectedPoint.setActivated(false);
        }
        selectedPoint = v;
        if (selectedPoint != null) {
            selectedPoint.setActivated(true);
            listener.changeAttr("Width", (String) selectedPoint.getTag());
        }
    }

    public void updateSelectedColor(ToolBtns... btn) {
        View v = selectedColor;
        if (btn.length > 0) {
            v = colorLayout.findViewById(btn[0].getId());
        }
        if (selectedColor != null) {
            selectedColor.setActivated(false);
        }
        selectedColor = v;
        if (selectedColor != null) {
            selectedColor.setActivated(true);
            // The tag is the index into both arrays; e.g. tag "3" picks colorIcons[3] for the
            // selector button and sends "#rgb(" + colorCodes[3] + ")" as the color.
            int index = Integer.parseInt((String) selectedColor.getTag());
            ImageButton b = leftLayout.findViewById(ToolBtns.ColorSelector.getId());
            b.setImageResource(colorIcons[index]);
            listener.changeAttr("Color", "#rgb(" + colorCodes[index] + ")");
        }
    }

    public Activity getContext() {
        return activity;
    }

    public void start() {
        // 开始交互式白板
        WebkitManager.getInstance().load();
    }

    public void changePenUser(String target) {
        WebkitManager.getInstance().changePenUser(target);
    }

    /*
     * 主要功能函数
     */
    public void followMove() {
        listener.followMove();
    }

    public void clear() {
        listener.clear();
    }

    public void addImage(File file) {
        // The file's MD5 serves as the upload key, and the same key later builds the image URL, so
        // both calls must agree on it.
        final String key = ImageUploader.getFileMD5(file);
        ImageUploader.uploadImage(file, key, new UploadCallback() {

            @Override
            public void success() {
                listener.addImage(ImageUploader.getImageUrl(key));
            }

            @Override
            public void fail(String errorMsg) {
                // On failure only a log line and a toast appear; nothing is added to the board.
                Log.e(TAG, "upload image fail:" + errorMsg);
                CommonToast.show(R.string.msg_img_upload_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disable_switch:
                // When the switch is selected the pen goes to the session target, otherwise to the
                // local account; the message is also delivered to this client.
                MessageManager.getInstance().sendMessageContainSelf(SessionCommand.ENABLE, sessionInfo.getTarget(),
                        v.isSelected() ? sessionInfo.getTarget() : NimUIKit.getAccount());
                break;
            case R.id.capture:
                break;
        }
        super.onClick(v);
    }

    /**
     * Bound to the main looper so enableBtns always touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == OpenTool) {
                enableBtns((boolean) msg.obj);
            }
        }
    };

}
