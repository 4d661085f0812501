/*
 * Drawing modes, each with an integer code from 1 to 9; BDFWhiteBoard.setRecordType passes the
 * chosen mode on to the page view.
 */
package com.torritix.bdf.whiteboard;

public enum RecordType {

    STROKE_ERASER(1),
    
    STROKE_DRAW(2),
    
    GRAPH_LINE(3),
    
    GRAPH_CIRCLE(4),
    
    GRAPH_RECTANGLE(5),

    TEXT(6),

    PHOTO(7),
    
    LASER(8),

    PAGE_MOVE(9);
    
    private final int code;
    
    private RecordType(int _code) {
        this.code = _code;
    }
    
    public int code() {
        return this.code;
    }
    
    /**
     * This overloads the enum's name-based valueOf with a code-based lookup. A code outside 1–9,
     * such as 0 or 10, returns null instead of throwing, so callers must handle null.
     */
    public static RecordType valueOf(int code) {
        RecordType recordType = null;
        switch (code) {
            case 1:
                recordType = RecordType.STROKE_ERASER;
                break;
            case 2:
                recordType = RecordType.STROKE_DRAW;
                break;
            case 3:
                recordType = RecordType.GRAPH_LINE;
                break;
            case 4:
                recordType = RecordType.GRAPH_CIRCLE;
                break;
            case 5:
                recordType = RecordType.GRAPH_RECTANGLE;
                break;
            case 6:
                recordType = RecordType.TEXT;
                break;
            case 7:
                recordType = RecordType.PHOTO;
                break;
            case 8:
                recordType = RecordType.LASER;
                break;
            case 9:
                recordType = RecordType.PAGE_MOVE;
                break;
            default:
                break;
        }
        
        return recordType;
    }
    
}
