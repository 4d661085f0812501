/*
 * Message bean tagged with data code 2 and the Data type, carrying an account and the JSON text
 * the codec builds and parses.
 */
package com.torritix.bdf.whiteboard.codec;

import com.torritix.beethoven.whiteboard.framework.message.data.DataBean;
import com.torritix.beethoven.whiteboard.framework.message.data.DataType;

@DataBean(code = 2,type = DataType.Data)
public class JsonBean extends BaseBean {

    public JsonBean() {
        super();
    }

    public JsonBean(String account, String data) {
        super(account, data);
    }
}
