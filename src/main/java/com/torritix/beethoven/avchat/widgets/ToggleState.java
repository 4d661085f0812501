/*
 * Two states kept by ToggleView; OFF leaves the view unselected.
 */
package com.torritix.beethoven.avchat.widgets;

/**
 * 开关状态：ON 时按钮为选中状态
 */
public enum ToggleState {
    ON,
    OFF
}
