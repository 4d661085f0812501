/*
 * Carries one whiteboard data item with its metadata (timestamp, data type, class code, send type
 * and target page) and maps it to and from a BeanProperty keyed by small byte tags. A body is
 * built either from a Java object, which DataHelper turns into a property at once, or from a
 * ByteBuf, whose payload stays a raw property until getData converts it. Setters and encode/decode
 * are synchronized on the instance and each setter clears the inherited cache; the getters are not
 * synchronized.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.ByteProperty;
import com.torritix.beethoven.whiteboard.core.property.LongProperty;
import com.torritix.beethoven.whiteboard.core.property.NullProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.core.property.ShortProperty;
import com.torritix.beethoven.whiteboard.framework.message.DataBody;
import com.torritix.beethoven.whiteboard.framework.message.data.DataHelper;
import com.torritix.beethoven.whiteboard.framework.message.data.DataPage;
import com.torritix.beethoven.whiteboard.framework.message.data.DataType;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data.DataPage_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data.DataSendType_V1_0_0;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief data body V1_0_0.
 * 
 */
public class DataBody_V1_0_0 extends DataBody {
	
	/** timestamp */
	private long timestamp;
	/** data sending type */
	private DataSendType_V1_0_0 sendType = DataSendType_V1_0_0.Normal;
	/**page indicate where to draw, used for data message metadata*/
	private DataPage page;
	/** data! */
	private Object data;
	/**type indicate the data type*/
	private DataType type;
	/**code indicate the data class decoding*/
	private Short code;
	/** data property! */
	private transient Property<?> dataProperty;
	
	public DataBody_V1_0_0() {
	}
	
	/**
	 * The payload must be non-null: its runtime class selects the data type and code, and it is
	 * converted to a property up front so encode can write it.
	 */
	public DataBody_V1_0_0(long timeStamp, DataPage page, Object obj) throws MessageException {
		this.timestamp = timeStamp;
		this.data = obj;
		this.page = page;
		this.type = DataHelper.getDataType(obj.getClass());
		this.code = DataHelper.getDataCode(obj.getClass());
		this.dataProperty = DataHelper.obj2Property(obj);
	}
	
	/**
	 * Reads one property from the buffer's current read position and hands it to fromProperty,
	 * which ends in decode.
	 */
	public DataBody_V1_0_0(ByteBuf byteBuf) throws MessageException {
		fromProperty(Property.read(byteBuf));
	}
	
	/**
	 * The timestamp passed in replaces the timestamp that was decoded from the buffer.
	 */
	public DataBody_V1_0_0(long timeStamp, ByteBuf byteBuf) throws MessageException {		
		this(byteBuf);
		setTimestamp(timeStamp);
	}
	
	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	synchronized
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		emptyCache();
	}
	
	@Override
	public DataType getType() {
		return type;
	}
	
	synchronized
	public void setType(DataType type) {
		this.type = type;
		emptyCache();
	}

	@Override
	public Short getCode() {
		return code;
	}

	synchronized
	public void setCode(Short code) {
		this.code = code;
		emptyCache();
	}

	@Override
	public byte getSendType() {
		return sendType.getCode();
	}

	@Override
	synchronized
	public void setSendType(byte sendType) {
		this.sendType = DataSendType_V1_0_0.valueOf(sendType);
		emptyCache();
	}

	@Override
	public DataPage getPage() {
		return page;
	}

	@Override
	synchronized
	public void setPage(DataPage page) {
		this.page = page;
		emptyCache();
	}

	@Override
	public Object getData(Class<?> clazz) throws MessageException {
		// The payload is converted once and kept in the data field; later calls return that same
		// object whatever class is passed.
		if(data == null)
			data = DataHelper.property2obj(dataProperty, clazz);
		return data;
	}	
	
	@Override
	public byte[] toBytes() throws MessageException {
		// Sizes a heap buffer to the encoded length, writes the encoded property into it and
		// returns the buffer's backing array.
		ByteBuf buffer = UnpooledByteBufAllocator.DEFAULT.heapBuffer(toProperty().length());
		toProperty().writeTo(buffer);
		return buffer.array();
	}
	
	@Override
	synchronized
	public Property<?> encode() throws MessageException {
		Map<Byte, Property<?>> map = new HashMap<Byte, Property<?>>();
		
		// Tags 1 to 5 hold the metadata; decode reads back the same tags.
		map.put((byte) 0b1, new LongProperty(getTimestamp()));
		map.put((byte) 0b10, new ByteProperty(getType().getCode()));
		map.put((byte) 0b11, new ShortProperty(getCode()));
		map.put((byte) 0b100, new ByteProperty(getSendType()));
		// A missing page is written as a NullProperty, so tag 5 is always present in the map.
		if (getPage() == null)
			map.put((byte) 0b101, new NullProperty());
		else
			map.put((byte) 0b101, getPage().toProperty());
		// 0b10000000 cast to byte is -128, so the payload sits under key -128, apart from the
		// metadata tags.
		map.put((byte) 0b10000000, dataProperty);
		
		return new BeanProperty(map);
	}

	@SuppressWarnings("unchecked")
	@Override
	synchronized
	public void decode(Property<?> property) throws MessageException {
		// The property must be a BeanProperty that uses the tags written by encode.
		BeanProperty subProperty = (BeanProperty) property;
		Property<?> timestampProperty = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b1);
		Property<?> typeProperty = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b10);
		Property<?> codeProperty = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b11);
		Property<?> sendTypeProperty = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b100);
		Property<?> pageProperty = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b101);
		setTimestamp(((LongProperty)timestampProperty).getValue());
		setType(DataType.valueOf(((ByteProperty)typeProperty).getValue()));
		setCode(((ShortProperty)codeProperty).getValue());
		setSendType(((ByteProperty)sendTypeProperty).getValue());
		// A NullProperty page leaves the current page as it is rather than setting it to null.
		if(!(pageProperty instanceof NullProperty)){
			DataPage _page = new DataPage_V1_0_0();
			_page.fromProperty(pageProperty);
			setPage(_page);
		}
		// The payload is kept as a property; getData turns it into an object when it is first
		// asked for.
		dataProperty = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b10000000);
	}
	
	@Override
	public Version version() {
		// Reports version 1.0.0 from the shared constant.
		return Constants_V1_0_0.VERSION;
	}

	@Override
	public String toString() {
		return "DataBody [timestamp=" + timestamp + ", type=" + type + ", code=" + code + ", data=" + data + ", sendType=" + sendType + ", page=" + page + "]";
	}
	
}
