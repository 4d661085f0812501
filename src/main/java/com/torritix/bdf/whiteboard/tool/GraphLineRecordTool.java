/*
 * Binds RecordTool to GraphLineRecord; all behaviour comes from RecordTool.
 */
package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.record.GraphLineRecord;
import com.torritix.bdf.whiteboard.view.PageView;

public class GraphLineRecordTool extends RecordTool<GraphLineRecord> {

    public GraphLineRecordTool(PageView view) {
        super(view);
    }

}
