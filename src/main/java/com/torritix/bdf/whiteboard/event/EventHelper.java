/*
 * Maps numeric event codes to event classes and builds tool events from a record type and an
 * action. Tool codes have two digits, the tens digit picking the tool and the units digit the
 * action, while board-wide commands use multiples of ten from 100. getClassByCode is a plain
 * lookup in a static table; createTouchEvent picks the concrete class by type and then by action,
 * and takes any extra constructor arguments from the varargs array by position.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.RecordType;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件帮助类
 */
public class EventHelper {
	/**
	 * Filled once in the static block and only read afterward, through getClassByCode.
	 */
	private static final Map<Integer, Class<? extends BDFWhiteboardEvent>> eventClasses = new HashMap<Integer, Class<? extends BDFWhiteboardEvent>>();

	static {
		// Tens digit 1 groups the eraser events, so 11 is its activation and 18 its deactivation.
		eventClasses.put(11, EraserActiveEvent.class);
		eventClasses.put(12, EraserStartEvent.class);
		eventClasses.put(14, EraserMoveEvent.class);
		eventClasses.put(17, EraserEndEvent.class);
		eventClasses.put(18, EraserInactiveEvent.class);

		eventClasses.put(21, DrawActiveEvent.class);
		eventClasses.put(22, DrawStartEvent.class);
		eventClasses.put(24, DrawMoveEvent.class);
		eventClasses.put(27, DrawEndEvent.class);
		eventClasses.put(28, DrawInactiveEvent.class);

		eventClasses.put(81, LaserActiveEvent.class);
		eventClasses.put(82, LaserStartEvent.class);
		eventClasses.put(84, LaserMoveEvent.class);
		eventClasses.put(87, LaserEndEvent.class);
		eventClasses.put(88, LaserInactiveEvent.class);

		eventClasses.put(71, PhotoActiveEvent.class);
		eventClasses.put(72, PhotoStartEvent.class);
		eventClasses.put(74, PhotoMoveEvent.class);
		eventClasses.put(77, PhotoEndEvent.class);
		// Photo alone also uses units 3, 5 and 6, for its three scale event classes.
		eventClasses.put(73, PhotoScaleStartEvent.class);
		eventClasses.put(75, PhotoScaleEvent.class);
		eventClasses.put(76, PhotoScaleEndEvent.class);
		eventClasses.put(78, PhotoInactiveEvent.class);

		eventClasses.put(91, PageMoveActiveEvent.class);
		eventClasses.put(92, PageMoveStartEvent.class);
		eventClasses.put(94, PageMoveMoveEvent.class);
		eventClasses.put(97, PageMoveEndEvent.class);
		eventClasses.put(98, PageMoveInactiveEvent.class);

		// Board-wide commands start at 100, so they cannot collide with the two-digit tool codes.
		eventClasses.put(100, ClearEvent.class);
		eventClasses.put(110, EnableEvent.class);
		eventClasses.put(120, UndoEvent.class);
		eventClasses.put(130, RedoEvent.class);
		eventClasses.put(140, AddPhotoEvent.class);
		eventClasses.put(160, GetSizeEvent.class);
		eventClasses.put(170, CoordinationEvent.class);
		eventClasses.put(180, GetDBEvent.class);
		eventClasses.put(190, SetDBEvent.class);
	}

	/**
	 * Returns null for any unregistered code, such as 13 or 150, so callers must check before
	 * using the class.
	 */
	public static Class<? extends BDFWhiteboardEvent> getClassByCode(int code) {
		return eventClasses.get(code);
	}

	// action: 1 激活, 2 开始, 4 移动, 7 结束, 8 取消激活
	public static PageEvent createTouchEvent(String id, RecordType type,
			short action, float x, float y, Object... args) {
		// Stays null for a record type without a case or an action outside the five handled ones,
		// and that null is returned.
		PageEvent event = null;
		// Switching on a null type throws NullPointerException.
		switch (type) {
		case STROKE_ERASER:
			switch (action) {
			case BDFWhiteboardEvent.ACTION_ACTIVE:
				event = new EraserActiveEvent(id);
				break;
			case BDFWhiteboardEvent.ACTION_START:
				// Eraser start needs args[0] as the record id String and args[1] as a Float; a
				// wrong type throws ClassCastException and a shorter array throws
				// ArrayIndexOutOfBoundsException.
				event = new EraserStartEvent(id, (String) args[0], x, y,
						(Float) args[1]);
				break;
			case BDFWhiteboardEvent.ACTION_MOVE:
				event = new EraserMoveEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_END:
				event = new EraserEndEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_INACTIVE:
				event = new EraserInactiveEvent(id);
				break;
			}
			break;
		case STROKE_DRAW:
			switch (action) {
			case BDFWhiteboardEvent.ACTION_ACTIVE:
				event = new DrawActiveEvent(id);
				break;
			case BDFWhiteboardEvent.ACTION_START:
				// Draw start needs a String record id, an Integer color and a Float size, in
				// DrawStartEvent's constructor order.
				event = new DrawStartEvent(id, (String) args[0], x, y,
						(Integer) args[1], (Float) args[2]);
				break;
			case BDFWhiteboardEvent.ACTION_MOVE:
				event = new DrawMoveEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_END:
				event = new DrawEndEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_INACTIVE:
				event = new DrawInactiveEvent(id);
				break;
			}
			break;
		// Photo scale events, codes 73, 75 and 76, are not built here; only the five common
		// actions are.
		case PHOTO:
			switch (action) {
			case BDFWhiteboardEvent.ACTION_ACTIVE:
				event = new PhotoActiveEvent(id);
				break;
			case BDFWhiteboardEvent.ACTION_START:
				// Photo start takes no record id; its only extra argument is an Integer passed
				// after x and y.
				event = new PhotoStartEvent(id, x, y, (Integer) args[0]);
				break;
			case BDFWhiteboardEvent.ACTION_MOVE:
				event = new PhotoMoveEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_END:
				event = new PhotoEndEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_INACTIVE:
				event = new PhotoInactiveEvent(id);
				break;
			}
			break;
		case LASER:
			switch (action) {
			case BDFWhiteboardEvent.ACTION_ACTIVE:
				event = new LaserActiveEvent(id);
				break;
			case BDFWhiteboardEvent.ACTION_START:
				// Laser and page-move starts need only args[0], the record id String.
				event = new LaserStartEvent(id, (String) args[0], x, y);
				break;
			case BDFWhiteboardEvent.ACTION_MOVE:
				event = new LaserMoveEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_END:
				event = new LaserEndEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_INACTIVE:
				event = new LaserInactiveEvent(id);
				break;
			}
			break;
		case PAGE_MOVE:
			switch (action) {
			case BDFWhiteboardEvent.ACTION_ACTIVE:
				event = new PageMoveActiveEvent(id);
				break;
			case BDFWhiteboardEvent.ACTION_START:
				event = new PageMoveStartEvent(id, (String) args[0], x, y);
				break;
			case BDFWhiteboardEvent.ACTION_MOVE:
				event = new PageMoveMoveEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_END:
				event = new PageMoveEndEvent(id, x, y);
				break;
			case BDFWhiteboardEvent.ACTION_INACTIVE:
				event = new PageMoveInactiveEvent(id);
				break;
			}
			break;
		}

		return event;
	}
}
