/*
 * Message bean tagged with data code 99 and the Action type; the codec sends an empty one to clear
 * the board.
 */
package com.torritix.bdf.whiteboard.codec;

import com.torritix.beethoven.whiteboard.framework.message.data.DataBean;
import com.torritix.beethoven.whiteboard.framework.message.data.DataType;

@DataBean(code = 99,type = DataType.Action)
public class ActionBean extends BaseBean {
    public ActionBean() {
        super();
    }

    public ActionBean(String account, String data) {
        super(account, data);
    }
}
