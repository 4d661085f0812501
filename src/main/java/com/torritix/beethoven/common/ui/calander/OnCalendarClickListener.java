package com.torritix.beethoven.common.ui.calander;

/**
 * 日历上选中某一天时的回调
 */
public interface OnCalendarClickListener {

    /**
     * @param month 从 0 开始的月份
     */
    void onClickDate(int year, int month, int day);
}
