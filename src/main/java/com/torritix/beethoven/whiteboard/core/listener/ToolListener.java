package com.torritix.beethoven.whiteboard.core.listener;

/**
 * Callbacks for whiteboard tool events. Tool names and attribute values are passed as strings.
 */
public interface ToolListener {
    /**
     * 工具发生变化
     * @param value 变化后value
     */
    void useTool(String value);

    /**
     * 工具属性发生变化
     * @param name 属性名称
     * @param value 属性值
     */
    void changeAttr(String name,String value);

    /**
     * 清屏
     */
    void clear();

    /**
     * 添加图片
     * @param path 图片路径
     */
    void addImage(String path);

    /**
     * 视距跟随
     */
    void followMove();
}
