/*
 * Contract for turning a whiteboard event into outgoing beans and incoming data back into an
 * event; both methods may throw.
 */
package com.torritix.bdf.whiteboard.codec;

import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;

public interface MessageCodec {
    BaseBean[] encode(BDFWhiteboardEvent event) throws Exception;

    BDFWhiteboardEvent decode(Data data) throws Exception;
}
