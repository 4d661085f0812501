/*
 * Describes one row of the city picker. A row is a section title, a selectable area, or the
 * current-location row. The factory methods build the location row for each stage: locating,
 * located, or failed. The list reads type, title, area and enable to decide how to draw the row
 * and whether it can be tapped.
 */
package com.torritix.beethoven.location.model;

import com.torritix.beethoven.DemoCache;
import com.torritix.beethoven.R;
import com.torritix.beethoven.model.profile.city.AreaModel;
import com.torritix.beethoven.model.profile.city.CityModel;

/**
 * 城市列表的一行：标题、地区，或当前定位（定位前及定位失败时不可选）
 */
public class AreaTemplate {

    public enum TemplateType {
        City,
        Title,
        Location
    }

    private TemplateType type;
    private String title;
    private AreaModel area;
    private int icon;
    /**
     * Rows are tappable unless a factory turns this off.
     */
    private boolean enable = true;

    public AreaTemplate(String title) {
        this.type = TemplateType.Title;
        this.title = title;
    }

    public AreaTemplate(AreaModel area) {
        this.type = TemplateType.City;
        this.area = area;
    }

    /**
     * 定位中
     */
    public static AreaTemplate makeLocation() {
        // Built as a title row so the locating text fills title, then retyped as a location row
        // and disabled.
        AreaTemplate template = new AreaTemplate(DemoCache.getContext().getString(R.string.locating));
        template.type = TemplateType.Location;
        template.enable = false;
        return template;
    }

    /**
     * 定位结果，city 为空表示没有找到所在城市
     */
    public static AreaTemplate makeLocation(CityModel city) {
        if (city == null) {
            // On failure the row shows the failure text, has no area, and cannot be tapped.
            AreaTemplate template = new AreaTemplate(DemoCache.getContext().getString(R.string.location_failed));
            template.type = TemplateType.Location;
            template.enable = false;
            return template;
        }
        // On success the row carries the city as its area, has no title, and stays enabled.
        AreaTemplate template = new AreaTemplate(city);
        template.type = TemplateType.Location;
        return template;
    }

    public TemplateType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public AreaModel getArea() {
        return area;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isEnable() {
        return enable;
    }
}
