/*
 * Maps each whiteboard button view id to the tool that handles its clicks, and marks which buttons
 * are portals that can be switched on and off as a group. init must run before setEnable, since
 * both reach the views through the stored Activity. A click passes the pressed constant to the
 * bound tool's doAction, so one tool instance can serve many buttons and still tell them apart.
 */
package com.torritix.beethoven.whiteboard.core.common;

import android.app.Activity;
import android.view.View;

import com.torritix.beethoven.R;
import com.torritix.beethoven.whiteboard.core.tools.EraserTool;
import com.torritix.beethoven.whiteboard.core.tools.FluTool;
import com.torritix.beethoven.whiteboard.core.tools.ImageTool;
import com.torritix.beethoven.whiteboard.core.tools.LaserTool;
import com.torritix.beethoven.whiteboard.core.tools.PageTool;
import com.torritix.beethoven.whiteboard.core.tools.PenTool;

public enum ToolBtns {

    //通过button ID 触发
    Image(R.id.wb_select, ImageTool.getInstance(), true),
    //更改笔
    Pen(R.id.wb_pen, PenTool.getInstance(), true),
    //橡皮
    Eraser(R.id.wb_eraser, EraserTool.getInstance(), true),
    //荧光笔
    Flu(R.id.wb_highlighter, FluTool.getInstance(), true),
    //    虚拟激光笔
    Laser(R.id.wb_focuser, LaserTool.getInstance(), true),
    //加号
    Addition(R.id.wb_additions, ImageTool.getInstance(), true),
    //拍照
    Camera(R.id.wb_photo, ImageTool.getInstance(), false),
    //添加图片
    Photo(R.id.wb_img, ImageTool.getInstance(), false),
    //    翻页
    Page(R.id.wb_mover, PageTool.getInstance(), true),
    //删除
    Clear(R.id.wb_clear, EraserTool.getInstance(), false),
    //颜色选择
    ColorSelector(R.id.wb_color_selector, PenTool.getInstance(), false),
    //锁定page视图
    Follow(R.id.wb_recovery, PageTool.getInstance(), false),
    //更改画笔宽度
    PenWeight1(R.id.item_point_1, PenTool.getInstance(), false),
    //    更改画笔宽度
    PenWeight2(R.id.item_point_2, PenTool.getInstance(), false),
    //    更改画笔宽度
    PenWeight3(R.id.item_point_3, PenTool.getInstance(), false),
    //    更改画笔宽度
    PenWeight4(R.id.item_point_4, PenTool.getInstance(), false),
    //    更改画笔宽度
    PenWeight5(R.id.item_point_5, PenTool.getInstance(), false),
    //    更改画笔宽度
    PenWeight6(R.id.item_point_6, PenTool.getInstance(), false),
    //    更改画笔宽度
    PenWeight7(R.id.item_point_7, PenTool.getInstance(), false),


    //更改笔颜色
    ColorBlack(R.id.item_color_black, PenTool.getInstance(), false),
    //更改笔颜色
    ColorGray(R.id.item_color_gray, PenTool.getInstance(), false),
    //更改笔颜色
    ColorWhite(R.id.item_color_white, PenTool.getInstance(), false),
    //更改笔颜色
    ColorRed(R.id.item_color_red, PenTool.getInstance(), false),
    //更改笔颜色
    ColorYellow(R.id.item_color_yellow, PenTool.getInstance(), false),
    //更改笔颜色
    ColorBlue(R.id.item_color_blue, PenTool.getInstance(), false);

    private final int id;
    /**
     * Only portal buttons respond to setEnable; the rest keep whatever enabled state their layout
     * gives them.
     */
    private final boolean isPortal;
    private final BaseTool tool;
    /**
     * Null until init runs; setBtnEnable reads it on every call.
     */
    private static Activity root;

    private ToolBtns(int id, BaseTool tool, boolean isPortal) {
        this.id = id;
        this.tool = tool;
        this.isPortal = isPortal;
    }

    public int getId() {
        return id;
    }

    public BaseTool getTool() {
        return tool;
    }

    /**
     * Every constant's id must resolve to a view in root's current layout, because the view
     * returned by findViewById is used without a null check.
     */
    public static void init(Activity root) {
        ToolBtns.root = root;
        for (ToolBtns btn : ToolBtns.values()) {
            root.findViewById(btn.getId()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn.tool.doAction(btn);
                }
            });
            // Portal buttons start disabled, so they stay unusable until someone calls
            // setEnable(true).
            setBtnEnable(btn, false);
        }
    }

    public static void setEnable(boolean enable) {
        for (ToolBtns btn : ToolBtns.values()) {
            setBtnEnable(btn, enable);
        }
    }

    /**
     * Non-portal buttons, such as Camera or PenWeight1, fall through untouched.
     */
    private static void setBtnEnable(ToolBtns btn, boolean enable) {
        if (btn.isPortal) {
            root.findViewById(btn.getId()).setEnabled(enable);
        }
    }
}
