/*
 * Holds one page's state: its type, its coordinate mapping, its drawn records, the records kept
 * for redo, and its thumbnail and background bitmaps. The getters return the live lists without
 * locking. The page's read/write lock is only handed out, so callers must hold it around any
 * access to the lists.
 */
package com.torritix.bdf.whiteboard.data;

import android.graphics.Bitmap;

import com.torritix.bdf.whiteboard.WhiteBoardType;
import com.torritix.bdf.whiteboard.record.Record;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 页面数据,由于实现了多页翻阅功能,每页需要独立存在一份数据
 * 
 *
 */
public class PageData {
	private final WhiteBoardType pageType;
	
	private Coordinate coordinate;
	
	private List<Record> recordList;
	private List<Record> redoList;
	private Bitmap thumbnailBM = null;
	private Bitmap backgroundBM = null;
	private ReadWriteLock lock;
	
	public PageData(WhiteBoardType pageType, Coordinate coordinate){
		this.pageType = pageType;
		this.coordinate = coordinate;
		// LinkedList makes adding and removing at either end cheap.
		recordList = new LinkedList<Record>();
		redoList = new LinkedList<Record>();
		lock = new ReentrantReadWriteLock();
	}
	public WhiteBoardType getPageType() {
		return pageType;
	}
	public List<Record> getRecordList(){
		return recordList;
	}
	public List<Record> getRedoList(){
		return redoList;
	}
	public Bitmap getThumbnailBM() {
		return thumbnailBM;
	}
	public void setThumbnailBM(Bitmap thumbnailBM) {
		this.thumbnailBM = thumbnailBM;
	}
	public Bitmap getBackgroundBM() {
		return backgroundBM;
	}
	public void setBackgroundBM(Bitmap backgroundBM) {
		this.backgroundBM = backgroundBM;
	}
	public Coordinate getCoordinate() {
		return coordinate;
	}
	/**
	 * Replaces the mapping outright; the old coordinate's window position is not carried over.
	 */
	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
	public Lock readLock() {
		return lock.readLock();
	}
	public Lock writeLock() {
		return lock.writeLock();
	}

	
	

}
