/*
 * A page made of a page kind and an id string. The kind is stored as the enum but read and written
 * as its byte code through getPageType and setPageType. encode writes a BeanProperty with tag 0x01
 * for the code and tag 0x02 for the id; decode reads both through the setters, which clear the
 * inherited cache. toId joins the id and the numeric code, and equals and hashCode compare both
 * fields.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.ByteProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.core.property.StringProperty;
import com.torritix.beethoven.whiteboard.framework.message.data.DataPage;

import java.util.HashMap;
import java.util.Map;

/**
 * @see {@link DataPage}
 */
public class DataPage_V1_0_0 extends DataPage {
	private DataPageType_V1_0_0 pageType;
	private String pageId;

	public DataPage_V1_0_0(){}

	public DataPage_V1_0_0(DataPageType_V1_0_0 pageType, String pageId) {
		this.pageType = pageType;
		this.pageId = pageId;
	}

	@Override
	public byte getPageType() {
		// A page built with the no-arg constructor has no kind yet, so this throws
		// NullPointerException until setPageType is called.
		return pageType.getCode();
	}

	@Override
	public synchronized void setPageType(byte pageType) {
		// The byte is normalised through the enum, so setting 0x05 and reading it back gives 0x00.
		this.pageType = DataPageType_V1_0_0.valueOf(pageType);
		emptyCache();
	}

	@Override
	public String getPageId() {
		return pageId;
	}

	@Override
	public synchronized void setPageId(String pageId) {
		this.pageId = pageId;
		emptyCache();
	}

	@Override
	public Property<?> encode() throws MessageException {
		Map<Byte, Property<?>> map = new HashMap<Byte, Property<?>>();
		map.put((byte) 0x01, new ByteProperty(getPageType()));
		map.put((byte) 0x02, new StringProperty(getPageId()));
		return new BeanProperty(map);
	}

	@Override
	public void decode(Property<?> property) throws MessageException {
		// The casts are unchecked; the payload must be a BeanProperty whose 0x01 and 0x02 tags
		// hold ByteProperty and StringProperty values.
		BeanProperty beanProperty = (BeanProperty) property;
		Property<?> p1 = beanProperty.getValue().get((byte) 0x01);
		Property<?> p2 = beanProperty.getValue().get((byte) 0x02);
		setPageType(((ByteProperty) p1).getValue());
		setPageId(((StringProperty) p2).getValue());
	}

	@Override
	public String toId() {
		// The kind is appended as its decimal code, not its name: id "p1" with Scratch_Paper gives
		// "p1_1".
		return getPageId() + "_" + getPageType();
	}

	@Override
	public boolean equalsWithId(String id) {
		return toId().equals(id);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pageId == null) ? 0 : pageId.hashCode());
		result = prime * result
				+ ((pageType == null) ? 0 : pageType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataPage_V1_0_0 other = (DataPage_V1_0_0) obj;

		if (pageId == null) {
			if (other.pageId != null)
				return false;
		} else if (!pageId.equals(other.pageId))
			return false;

		// Comparing the enum by identity is enough because each constant exists once.
		if (pageType != other.pageType){
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return "DataPage [pageType=" + pageType + ", pageId=" + pageId + "]";
	}
}
