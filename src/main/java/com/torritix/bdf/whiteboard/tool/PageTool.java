/*
 * Turns touch gestures and API calls on one whiteboard page into page events, passes them to
 * EventTool.addPageEvent, and applies received events in doAction. doAction reads the event code
 * and either routes stroke, shape and photo actions to a RecordTool chosen by the event data's
 * record type, or runs clear, undo, redo, add-photo, delete-photo and get-DB handling. Changes to
 * the page's record and redo lists happen under PageData's write lock, and CommonData's needDraw
 * and needClear flags mark the page for redrawing. Subclasses provide the drawing, background and
 * erase hooks.
 */
package com.torritix.bdf.whiteboard.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.BDFWhiteboardImageDownloadListener;
import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.event.AddPhotoEvent;
import com.torritix.bdf.whiteboard.event.ClearEvent;
import com.torritix.bdf.whiteboard.event.EnableEvent;
import com.torritix.bdf.whiteboard.event.EventHelper;
import com.torritix.bdf.whiteboard.event.PageEvent;
import com.torritix.bdf.whiteboard.event.PhotoScaleEndEvent;
import com.torritix.bdf.whiteboard.event.PhotoScaleEvent;
import com.torritix.bdf.whiteboard.event.PhotoScaleStartEvent;
import com.torritix.bdf.whiteboard.event.PhotoStartEvent;
import com.torritix.bdf.whiteboard.event.RedoEvent;
import com.torritix.bdf.whiteboard.event.SetDBEvent;
import com.torritix.bdf.whiteboard.event.StartEvent;
import com.torritix.bdf.whiteboard.event.UndoEvent;
import com.torritix.bdf.whiteboard.record.PhotoRecord;
import com.torritix.bdf.whiteboard.record.Record;
import com.torritix.bdf.whiteboard.utils.UUIDUtils;
import com.torritix.bdf.whiteboard.view.PageView;
import com.torritix.bdf.whiteboard.view.TouchPoint;

import java.util.HashMap;
import java.util.Map;

public abstract class PageTool {
	/**
	 * Static, so it is shared by every PageTool instance. The first constructor call fills it with
	 * tools built on that instance's view, and later instances reuse those same tools.
	 */
	protected static Map<RecordType, RecordTool> TOOLS;
	protected PageView view;
	protected CommonData commonData;
	protected EventData eventData;
	protected Map<String,EventData> remoteUserEvents;
	/**
	 * Pointer id of the finger that drives the current non-photo record, or -1 when no finger is
	 * tracked.
	 */
	private int downId = -1;
	/**
	 * Last factor stored by onScale. It is sent with each photo move event and starts at 1.0,
	 * meaning no scaling.
	 */
	private float scale = 1.0f;
	public PageTool(PageView view, CommonData commonData, EventData eventData,Map<String,EventData> remoteUserEvents) {
		this.view = view;
		this.commonData = commonData;
		this.eventData  = eventData;
		this.remoteUserEvents = remoteUserEvents;
		// Only the first construction builds the tool map, with one tool for each listed
		// RecordType. A type missing from the map makes TOOLS.get return null in the
		// onStart/onMove family.
		if (PageTool.TOOLS == null) {
			PageTool.TOOLS = new HashMap<RecordType, RecordTool>();
			PageTool.TOOLS.put(RecordType.STROKE_ERASER, new StrokeEraserRecordTool(view));
			PageTool.TOOLS.put(RecordType.STROKE_DRAW, new StrokeDrawRecordTool(view));
			PageTool.TOOLS.put(RecordType.GRAPH_LINE, new GraphLineRecordTool(view));
			PageTool.TOOLS.put(RecordType.GRAPH_CIRCLE, new GraphCircleRecordTool(view));
			PageTool.TOOLS.put(RecordType.GRAPH_RECTANGLE, new GraphRectangleRecordTool(view));
			PageTool.TOOLS.put(RecordType.LASER, new LaserRecordTool(view));
			PageTool.TOOLS.put(RecordType.TEXT, new TextRecordTool(view));
			PageTool.TOOLS.put(RecordType.PHOTO, new PhotoRecordTool(view));
			PageTool.TOOLS.put(RecordType.PAGE_MOVE, new PageMoveTool(view));
		}
	}

	public abstract void drawBackground(Coordinate coordinate, PageData data, Canvas canvas);
	public abstract void drawPhoto(Coordinate coordinate, PageData data, Canvas canvas);
	public abstract void drawStrokeCache(Coordinate coordinate, PageData data, Canvas canvas);
	public abstract void drawStrokeNew(Coordinate coordinate, PageData data, Canvas canvas);
	public abstract void drawOthers(Coordinate coordinate, PageData data, Canvas canvas) ;
	public abstract void setBackgroundByBitmap(PageData data,Bitmap backgroundBM);
	protected abstract void onErase(PageData data);

	public abstract void onShowWatcher(boolean show);
	/**
	 * Uses this instance's own event data, so the switch applies to the local user.
	 */
	public void setRecordType(PageData pageData,RecordType recordType) {
		this.setRecordType(pageData, eventData, recordType);
	}

	private void setRecordType(PageData pageData,EventData eventData,RecordType recordType) {
		// Choosing the type already active emits nothing. Otherwise the old type, if any, gets an
		// INACTIVE event before the new type gets an ACTIVE one. Both events use coordinates 0,0.
		if(recordType != eventData.getRecordType()) {
			if(eventData.getRecordType() != null) {
				PageEvent event = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_INACTIVE, 0, 0);
				EventTool.addPageEvent(event, this, commonData, pageData,eventData);
			}
			PageEvent event = EventHelper.createTouchEvent(eventData.getUserId(), recordType, BDFWhiteboardEvent.ACTION_ACTIVE, 0, 0);
			EventTool.addPageEvent(event, this, commonData, pageData,eventData);
		}
	}

	@SuppressWarnings("unused")
	public void onDisable(PageData pageData,EventData eventData) {
		if(eventData.getRecordType() != null) {
			PageEvent event = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_INACTIVE, 0, 0);
			EventTool.addPageEvent(event, this, commonData, pageData,eventData);
		}
	}

	/**
	 * Only queues an AddPhotoEvent with a fresh record id. The download starts when doAction
	 * handles EVENT_ADD_PHOTO and calls the private overload below.
	 */
	public void addPhotoByUrl(PageData pageData,String url,BDFWhiteboardImageDownloadListener listener) {
		AddPhotoEvent event = new AddPhotoEvent(eventData.getUserId(), createRecordId(), url);
		event.setListener(listener);
		EventTool.addPageEvent(event, this, commonData, pageData,eventData);
	}

	/**
	 * Runs the Glide load on the main thread. The listener hears of success or failure; a failed
	 * load adds no photo.
	 */
	private void addPhotoByUrl(final PageData pageData,final EventData eventData,final AddPhotoEvent event) {
		view.runInMain(new Runnable() {
			@Override
			public void run() {
				Glide.with(view.getContext())
						.asBitmap()
						.load(event.getUrl())
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								if(event.getListener()!=null){
									event.getListener().success();
								}
								// The listener's success is reported before the bitmap is turned
								// into a record and added to the page.
								PageTool.this.addPhotoByBitmap(pageData,eventData,event.getUrl(),resource,event);
							}

							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								if(event.getListener()!=null){
									event.getListener().fail(new Exception("image load failed: " + event.getUrl()));
								}
							}
						});
			}
		});

	}

	/**
	 * A null bitmap adds nothing. The PHOTO tool builds the record outside the lock, only the
	 * append to the record list is locked, and needDraw is set after the lock is released because
	 * doAction skipped redrawing for this event.
	 */
	private void addPhotoByBitmap(PageData pageData,EventData eventData,String url,Bitmap sampleBM, AddPhotoEvent event) {
		if(sampleBM != null) {
			Record newRecord = ((PhotoRecordTool) PageTool.TOOLS.get(RecordType.PHOTO)).createPhotoRecord(pageData,eventData,url, sampleBM, event);
			pageData.writeLock().lock();
			try {
				pageData.getRecordList().add(newRecord);
			}finally {
				pageData.writeLock().unlock();
			}
			commonData.getNeedDraw().set(true);
		}		
	}

	/**
	 * These setters only change the local event data. Later start events read from it: stroke
	 * color and size for STROKE_DRAW, eraser size for STROKE_ERASER. Alpha is not read in this
	 * class.
	 */
	public void setDrawSize(float value) {
		eventData.setStrokeSize(value);
	}
	
	public void setDrawAlpha(int value) {
		eventData.setStrokeAlpha(value);
	}
	
	public void setDrawColor(int value) {
		eventData.setStrokeColor(value);
	}
	
	public void setEraserSize(float value) {
		eventData.setEraserSize(value);
	}

	/**
	 * Only queues the event; undoAction does the list changes when doAction handles it.
	 */
	public void undo(PageData pageData) {
		UndoEvent event = new UndoEvent(eventData.getUserId());
		EventTool.addPageEvent(event, this, commonData, pageData,eventData);
	}

	@SuppressWarnings("WeakerAccess")
	private void undoAction(PageData pageData,EventData eventData) {
		pageData.writeLock().lock();
		try {
			// The current record is dropped first so later move or scale events cannot keep
			// editing a record that was just moved off the page.
			eventData.setCurRecord(null);
			if (pageData.getRecordList().isEmpty() == false) {
				Record record = pageData.getRecordList().remove(pageData.getRecordList().size() - 1);
				pageData.getRedoList().add(record);
				commonData.getNeedClear().set(true);
			}
		}finally {
			pageData.writeLock().unlock();
		}
	}

	public void redo(PageData pageData) {
		RedoEvent event = new RedoEvent(eventData.getUserId());
		EventTool.addPageEvent(event, this, commonData, pageData,eventData);
	}

	@SuppressWarnings("WeakerAccess")
	public void redoAction(PageData pageData,EventData eventData) {
		pageData.writeLock().lock();
		try {
			eventData.setCurRecord(null);
			if (pageData.getRedoList().isEmpty() == false) {
				Record record = pageData.getRedoList().remove(pageData.getRedoList().size() - 1);
				pageData.getRecordList().add(record);
				commonData.getNeedClear().set(true);
			}
		}finally {
			pageData.writeLock().unlock();
		}
	}

	public void clear(PageData pageData) {
		ClearEvent event = new ClearEvent(eventData.getUserId());
		EventTool.addPageEvent(event, this, commonData, pageData,eventData);
	}

	/**
	 * Empties the page under the write lock. It clears the view cache, destroys photo records,
	 * recycles the background bitmap, empties both lists, drops the current record of the local
	 * user and of every remote user, resets the page position to 0,0 and calls the subclass's
	 * onErase.
	 */
	private void clearAction(PageData pageData) {
		pageData.writeLock().lock();
		try {
		    view.clearCache();
			for (Record record : pageData.getRecordList()) {
				if (record != null) {
					if(record instanceof PhotoRecord) {
						((PhotoRecord)record).destroy();
					}
				}
			}
			// The isRecycled check stops a background that was already recycled from being
			// recycled again, and the field is nulled so drawing code no longer sees it.
			if(pageData.getBackgroundBM() != null && pageData.getBackgroundBM().isRecycled() == false) {
				pageData.getBackgroundBM().recycle();
				pageData.setBackgroundBM(null);
			}
			pageData.getRecordList().clear();
			pageData.getRedoList().clear();
			eventData.setCurRecord(null);
			for(Map.Entry<String,EventData> entry : remoteUserEvents.entrySet()) {
				entry.getValue().setCurRecord(null);
			}
			pageData.getCoordinate().setStandardPosition(0f, 0f);
			onErase(pageData);
		}finally {
			pageData.writeLock().unlock();
		}
		// Runs after the lock is released, so the garbage collection request does not hold up
		// other threads waiting for the page.
		System.gc();
	}

	/**
	 * The factor is kept only while a record is selected. Returning true tells
	 * ScaleGestureDetector the step was handled, so each factor is relative to the previous
	 * handled step rather than accumulated.
	 */
	public boolean onScale(PageData pageData,ScaleGestureDetector s) {
		if(eventData.getCurRecord()!=null){
			scale = s.getScaleFactor();
		}
		return true;
	}

    public boolean onTouch(PageData pageData,MotionEvent event) {
        // With no tool selected the gesture is still consumed, but no events are produced.
        if(eventData.getRecordType()==null){
            return true;
        }

		PageEvent pageEvent = null;
		if(eventData.getRecordType() == RecordType.PHOTO) {// 照片的touch处理和其他的有点差别
			// ACTION_MASK strips the pointer-index bits so multi-touch actions match their base
			// constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					float px = pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex()));
					float py = pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex()));
					// A photo start carries the pointer id but no record id, unlike the drawing
					// starts below.
					pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_START, px, py, event.getPointerId(event.getActionIndex()));
					// Every photo action except OUTSIDE is also forwarded to the view's scale
					// detector, which feeds onScale.
					view.callScaleEvent(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					int pointerDownId = event.getPointerId(event.getActionIndex());
					float px0 = pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex()));
					float py0 = pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex()));
					pageEvent = new PhotoScaleStartEvent(eventData.getUserId(), px0, py0, pointerDownId);
					view.callScaleEvent(event);
					break;
				case MotionEvent.ACTION_UP:
					pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_END, 0, 0);
					view.callScaleEvent(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// 后放开的手指
					int pointerUpId = event.getPointerId(event.getActionIndex());
					// Holds every pointer except the one being lifted. For example, with three
					// fingers down and index 1 lifting, it holds indices 0 and 2, so n ends at 2.
					TouchPoint[] others = new TouchPoint[event.getPointerCount() - 1];
					int n = 0;
					for (int i = 0; i < event.getPointerCount(); i++) {
						if (i != event.getActionIndex()) {
							others[n++] = new TouchPoint(event.getPointerId(i), pageData.getCoordinate().canvasX2StandardX(event.getX(i)),pageData.getCoordinate().canvasY2StandardY(event.getY(i)));
						}
					}
					view.callScaleEvent(event);
					pageEvent = new PhotoScaleEndEvent(eventData.getUserId()
							, pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex()))
							, pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex()))
							, pointerUpId, others);
					break;
				case MotionEvent.ACTION_MOVE:
					view.callScaleEvent(event);
					TouchPoint[] points = new TouchPoint[event.getPointerCount()];
					for (int i = 0; i < event.getPointerCount(); i++) {
						points[i] = new TouchPoint(event.getPointerId(i), pageData.getCoordinate().canvasX2StandardX(event.getX(i)), pageData.getCoordinate().canvasY2StandardY(event.getY(i)));
					}
					// Carries every current pointer plus the last factor from onScale.
					pageEvent = new PhotoScaleEvent(eventData.getUserId(),scale, points);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
			}
		}else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// The first finger becomes the tracked pointer, and only its positions feed
					// the record.
					downId = event.getPointerId(event.getActionIndex());
					if(eventData.getRecordType() == RecordType.STROKE_DRAW) {
						// Each start gets a new UUID record id. Draw starts also carry color and
						// size, eraser starts carry eraser size, and other types carry only the
						// id.
						pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_START, pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex())), pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex())),createRecordId(),eventData.getStrokeColor(),eventData.getStrokeSize());
					}else if(eventData.getRecordType() == RecordType.STROKE_ERASER) {
						pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_START, pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex())), pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex())),createRecordId(),eventData.getEraserSize());
					}else {
						pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_START, pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex())), pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex())),createRecordId());
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger starts a record only when none is tracked. Example: A goes
					// down (downId=A), B goes down and is ignored, A lifts so END is sent and
					// downId becomes -1, then a new finger C starts a fresh record.
					if(downId == -1) {// 如果downId不为-1,就不会在重复记录点
						downId = event.getPointerId(event.getActionIndex());
						if(eventData.getRecordType() == RecordType.STROKE_DRAW) {
							pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_START, pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex())), pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex())),createRecordId(),eventData.getStrokeColor(),eventData.getStrokeSize());
						}else if(eventData.getRecordType() == RecordType.STROKE_ERASER) {
							pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_START, pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex())), pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex())),createRecordId(),eventData.getEraserSize());
						}else {
							pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_START, pageData.getCoordinate().canvasX2StandardX(event.getX(event.getActionIndex())), pageData.getCoordinate().canvasY2StandardY(event.getY(event.getActionIndex())),createRecordId());
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// A MOVE batch holds all pointers; only the tracked one is read, and if it is
					// gone findPointerIndex returns -1 and no event is sent.
					int moveIndex = event.findPointerIndex(downId);
					if(moveIndex != -1) {
						pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_MOVE, pageData.getCoordinate().canvasX2StandardX(event.getX(moveIndex)), pageData.getCoordinate().canvasY2StandardY(event.getY(moveIndex)));
					}
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				case MotionEvent.ACTION_UP:
					int upIndex = event.findPointerIndex(downId);
					if(upIndex != -1) {
						pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_END, pageData.getCoordinate().canvasX2StandardX(event.getX(upIndex)), pageData.getCoordinate().canvasY2StandardY(event.getY(upIndex)));
					}
					// Reset even when the tracked pointer was not found, so the next gesture
					// starts clean.
					downId = -1;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if(downId != -1) {
						int pointerUpIndex = event.findPointerIndex(downId);
						if(pointerUpIndex != -1) {
							// Only the tracked finger's lift ends the record. Lifting any other
							// finger is ignored.
							if(pointerUpIndex == event.getActionIndex()) {
								pageEvent = EventHelper.createTouchEvent(eventData.getUserId(), eventData.getRecordType(), BDFWhiteboardEvent.ACTION_END, pageData.getCoordinate().canvasX2StandardX(event.getX(pointerUpIndex)), pageData.getCoordinate().canvasY2StandardY(event.getY(pointerUpIndex)));
								downId = -1;
							}
						}
					}
					break;
				// Cancel emits nothing and leaves downId unchanged.
				case MotionEvent.ACTION_CANCEL:
					break;
			}
		}

		// Actions that built no event, such as ignored pointers or OUTSIDE, send nothing. The
		// method returns true in every case so the view keeps receiving the gesture stream.
		if(pageEvent != null) {
			EventTool.addPageEvent(pageEvent, this, commonData, pageData,eventData);
		}

		return true;
	}

	protected void onMultiStart (PageData pageData,EventData eventData) {
		// These dispatchers look up the tool by the event data's current record type. When called
		// from doAction, any exception is caught and logged there.
		TOOLS.get(eventData.getRecordType()).multiStart(pageData,eventData);
	}
	
	protected void onMultiMove(PageData pageData,EventData eventData) {
		TOOLS.get(eventData.getRecordType()).multiMove(pageData,eventData);
	}
	
	protected void onMultiEnd(PageData pageData,EventData eventData) {
		TOOLS.get(eventData.getRecordType()).multiEnd(pageData,eventData);
	}

	protected void onStart(PageData pageData,EventData eventData,String rid) {
		TOOLS.get(eventData.getRecordType()).start(pageData,eventData,rid);
	}

	protected void onMove(PageData pageData,EventData eventData) {
		TOOLS.get(eventData.getRecordType()).move(pageData,eventData);
	}

	protected void onEnd(PageData pageData,EventData eventData) {
		TOOLS.get(eventData.getRecordType()).end(pageData,eventData);
	}

	public void setBackground(PageData pageData,Bitmap sampleBM) {
		this.setBackgroundByBitmap(pageData,sampleBM);
	}

	/**
	 * Removes the current record under the write lock, but leaves it set in eventData and does not
	 * put it on the redo list.
	 */
	public void deleteCurRecord(PageData pageData,EventData eventData) {
		if(eventData.getCurRecord()!=null){
			pageData.writeLock().lock();
			try {
				pageData.getRecordList().remove(eventData.getCurRecord());
			}finally {
				pageData.writeLock().unlock();
			}
		}

	}

	public void doAction(BDFWhiteboardEvent event,PageData pageData,EventData eventData) {
		try{
			boolean isDraw = true;
			// Codes below 100 pack the record type in the tens and the action in the units, e.g.
			// code 47 gives RecordType.valueOf(4) and action 7.
			if (event.getCode() < 100) {//event是与线绘制相关的id小于100
				switch(event.getCode() % 10) {
					case BDFWhiteboardEvent.ACTION_START:
						// Photo starts arrive as PhotoStartEvent and the others as StartEvent.
						// Both supply the record id the tool starts with.
						if (RecordType.valueOf(event.getCode() / 10) == RecordType.PHOTO){
							PhotoStartEvent photoStartEvent = (PhotoStartEvent) event;
							onStart(pageData,eventData,photoStartEvent.getRecordId());
						}else {
							StartEvent startEvent = (StartEvent) event;
							onStart(pageData,eventData,startEvent.getRecordId());
						}
						break;
					case BDFWhiteboardEvent.ACTION_SCALE_START:
						onMultiStart(pageData,eventData);
						break;
					case BDFWhiteboardEvent.ACTION_MOVE:
						// A move without a current record is skipped, e.g. when the start did not
						// create one.
						if(eventData.getCurRecord() != null) {
							onMove(pageData,eventData);
						}
						break;
					case BDFWhiteboardEvent.ACTION_SCALE:
						if(eventData.getCurRecord() != null) {
							onMultiMove(pageData,eventData);
						}
						break;
					case BDFWhiteboardEvent.ACTION_SCALE_END:
						onMultiEnd(pageData,eventData);
						break;
					case BDFWhiteboardEvent.ACTION_END:
						onEnd(pageData,eventData);
						break;
				}
			} else if (event.getCode() == BDFWhiteboardEvent.EVENT_CLEAR) {
				clearAction(pageData);
			} else if (event.getCode() == BDFWhiteboardEvent.EVENT_ENABLE) {
				EnableEvent e = (EnableEvent) event;
				commonData.setEnable(e.isEnable());
			} else if (event.getCode() == BDFWhiteboardEvent.EVENT_UNDO) {
				undoAction(pageData,eventData);
			} else if (event.getCode() == BDFWhiteboardEvent.EVENT_REDO) {
				redoAction(pageData,eventData);
			} else if (event.getCode() == BDFWhiteboardEvent.EVENT_ADD_PHOTO) {
				AddPhotoEvent addPhotoEvent = (AddPhotoEvent) event;
				// The photo is loaded asynchronously, so the redraw flag is left to
				// addPhotoByBitmap once the bitmap arrives.
				addPhotoByUrl(pageData,eventData,addPhotoEvent);
				isDraw = false;
			} else if (event.getCode() == BDFWhiteboardEvent.EVENT_DELETE_PHOTO) {
				deleteCurRecord(pageData,eventData);
			} else if (event.getCode() == BDFWhiteboardEvent.EVENT_GET_DB) {
				// Addressed from the local common user to the requesting event's user, but given
				// this instance's own event data rather than the parameter.
				SetDBEvent setDBEvent = new SetDBEvent(commonData.getUserId(), eventData.getUserId());
				setDBEvent.setPageTool(this);
				setDBEvent.setPageData(pageData);
				setDBEvent.setEventData(this.eventData);
				setDBEvent.doEvent();
			}
			if(isDraw){
				commonData.getNeedDraw().set(true);// 通知whiteboardview 重绘
			}
		}catch(Exception e) {
			Log.e("PageTool","doAction error:" + e.getMessage(), e);
		}
	}

	public void fillPageEvent(PageEvent pageEvent) {
		// Binds an outgoing event to this tool and to the local user's event data.
		pageEvent.setPageTool(this);
		pageEvent.setEventData(eventData);
	}

	public void sendEvent(BDFWhiteboardEvent pageEvent) {
		try {
			// Exceptions from sending are printed and not passed to the caller.
			view.sendEvent(pageEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PageView getView() {
		return view;
	}

	private String createRecordId(){
		// A new UUID for each record, so records started by different users or strokes do not
		// collide.
		return UUIDUtils.uuid();
	}
}
