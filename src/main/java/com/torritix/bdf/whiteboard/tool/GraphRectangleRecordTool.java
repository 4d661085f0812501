/*
 * Binds RecordTool to GraphRectangleRecord; all behaviour comes from RecordTool.
 */
package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.record.GraphRectangleRecord;
import com.torritix.bdf.whiteboard.view.PageView;

public class GraphRectangleRecordTool extends RecordTool<GraphRectangleRecord> {

    public GraphRectangleRecordTool(PageView view) {
        super(view);
    }

}
