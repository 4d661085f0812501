package com.torritix.bdf.whiteboard.tool;

import com.torritix.bdf.whiteboard.record.TextRecord;
import com.torritix.bdf.whiteboard.view.PageView;

/**
 * Overrides nothing, so every gesture hook is a no-op and scalable() returns false.
 */
public class TextRecordTool extends RecordTool<TextRecord> {
    public TextRecordTool(final PageView view) {
        super(view);
    }
}
