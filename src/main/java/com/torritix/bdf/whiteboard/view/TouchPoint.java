/*
 * Point tagged with a pointer id. Equality and hash use only that id, so two TouchPoints with the
 * same id are equal whatever their coordinates, and the getClass check makes one never equal a
 * subclass instance.
 */
package com.torritix.bdf.whiteboard.view;

import com.torritix.bdf.whiteboard.graphics.Point;

public class TouchPoint extends Point {
    private final int id;
    public TouchPoint(int id,float x,float y){
        super(x,y);
        this.id=id;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }
        TouchPoint touchPoint = (TouchPoint) o;
        return id == touchPoint.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }
}
