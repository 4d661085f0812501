/*
 * Finish and cache flags shared by the freehand and eraser stroke records.
 */
package com.torritix.bdf.whiteboard.record;

public interface StrokeRecord {
    
    boolean isFinish();
    
    boolean isCache();
    
    void finish();
    
    void setCache(boolean flag);
    
}
