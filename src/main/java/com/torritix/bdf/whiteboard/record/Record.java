/*
 * Base of every whiteboard record: it holds a fixed id and creator id plus a changeable operator
 * id, and leaves type, disposability and drawing to subclasses.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;

public abstract class Record {

    private final String id;

    private final String creatorId;

    private String operatorId;

    public Record(String id, String creatorId) {
        this.id = id;
        this.creatorId = creatorId;
    }

    public abstract RecordType recordType();

    public abstract boolean disposable();

    public abstract void draw(Canvas canvas, Coordinate coordinate);

    public String getId() {
        return id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * The default draws nothing; PhotoRecord and StrokeEraserRecord override it to draw extra
     * marks, a border or an outline.
     */
    public void drawCurrent(Canvas canvas, Coordinate coordinate) {
    }

}
