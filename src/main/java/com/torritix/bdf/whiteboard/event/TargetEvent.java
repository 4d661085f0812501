/*
 * Lets an event report a target string, as SetDBEvent does with its target field.
 */
package com.torritix.bdf.whiteboard.event;

public interface TargetEvent {

    String getTarget();
}
