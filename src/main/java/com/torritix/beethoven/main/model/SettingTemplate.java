/*
 * Holds one row of the settings list, built through the static factories. makeItem builds plain
 * rows, makeToggleItem builds switch rows and makeSeparator builds dividers. Only the detail and
 * the checked state can change afterwards, so a list can refresh a row in place.
 */
package com.torritix.beethoven.main.model;

/**
 * 设置列表的一行：普通行、开关行或分隔行
 */
public class SettingTemplate {

    public enum ItemType {
        Default,
        Toggle,
        Seperator
    }

    /**
     * Identifies the row to the list's handlers; separators keep 0.
     */
    private int id;
    private ItemType type = ItemType.Default;
    private String title;
    private String detail;
    private int icon;
    private boolean checked;
    private boolean hideArrow;
    /**
     * Rows are enabled unless a factory is given false.
     */
    private boolean enable = true;

    /**
     * Base factory that the others build on: icon 0, arrow shown, type Default.
     */
    public static SettingTemplate makeItem(int id, String title, String detail, boolean enable) {
        SettingTemplate item = new SettingTemplate();
        item.id = id;
        item.title = title;
        item.detail = detail;
        item.enable = enable;
        return item;
    }

    public static SettingTemplate makeItem(int id, String title, String detail, int icon) {
        // Enabled, with the arrow shown.
        return makeItem(id, title, detail, icon, false, true);
    }

    public static SettingTemplate makeItem(int id, String title, String detail, int icon, boolean hideArrow, boolean enable) {
        // Starts from the four-argument form, then adds the icon and arrow setting.
        SettingTemplate item = makeItem(id, title, detail, enable);
        item.icon = icon;
        item.hideArrow = hideArrow;
        return item;
    }

    public static SettingTemplate makeToggleItem(int id, String title, boolean checked) {
        // Toggle rows have no detail and are always enabled.
        SettingTemplate item = makeItem(id, title, null, true);
        item.type = ItemType.Toggle;
        item.checked = checked;
        return item;
    }

    public static SettingTemplate makeSeparator() {
        // Separators have no id or title and stay enabled.
        SettingTemplate item = new SettingTemplate();
        item.type = ItemType.Seperator;
        return item;
    }

    public int getId() {
        return id;
    }

    public ItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Lets the list update a toggle row after its switch changes.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHideArrow() {
        return hideArrow;
    }

    public boolean isEnable() {
        return enable;
    }
}
