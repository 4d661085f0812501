/*
 * Binds RecordTool to GraphCircleRecord; all behaviour comes from RecordTool.
 */
package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.record.GraphCircleRecord;
import com.torritix.bdf.whiteboard.view.PageView;

public class GraphCircleRecordTool extends RecordTool<GraphCircleRecord> {

    public GraphCircleRecordTool(PageView view) {
        super(view);
    }

}
