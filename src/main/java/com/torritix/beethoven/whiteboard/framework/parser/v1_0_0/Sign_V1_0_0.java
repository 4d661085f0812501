/*
 * Holds four string fields, the access key, access timestamp, algorithm name and signature value,
 * and maps them to a BeanProperty keyed 1 to 4 and back. Every setter is synchronized and clears
 * the inherited cache, and decode goes through those setters. The class only stores and carries
 * the values; no signing or checking takes place here.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.core.property.StringProperty;
import com.torritix.beethoven.whiteboard.framework.message.CachedMessageBean;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief sign header V1.0.0
 * 
 */
public class Sign_V1_0_0 extends CachedMessageBean {
	/** accessKey! */
	private String accessKey;
	/** accessTimestamp! */
	private String accessTimestamp;
	/** signAlgorithm! */
	private String signAlgorithm;
	/** sign */
	private String sign;

	public Sign_V1_0_0() {

	}

	/**
	 * Stores the four values as given; none of them is checked.
	 */
	public Sign_V1_0_0(String accessKey, String accessTimestamp, String signAlgorithm, String sign) {
		this.accessKey = accessKey;
		this.accessTimestamp = accessTimestamp;
		this.signAlgorithm = signAlgorithm;
		this.sign = sign;
	}

	public String getAccessKey() {
		return accessKey;
	}

	synchronized
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
		emptyCache();
	}

	public String getAccessTimestamp() {
		return accessTimestamp;
	}

	synchronized
	public void setAccessTimestamp(String accessTimestamp) {
		this.accessTimestamp = accessTimestamp;
		emptyCache();
	}

	public String getSignAlgorithm() {
		return signAlgorithm;
	}

	synchronized
	public void setSignAlgorithm(String signAlgorithm) {
		this.signAlgorithm = signAlgorithm;
		emptyCache();
	}

	public String getSign() {
		return sign;
	}

	synchronized
	public void setSign(String sign) {
		this.sign = sign;
		emptyCache();
	}

	@Override
	protected Property<?> encode() throws MessageException {
		Map<Byte, Property<?>> map = new HashMap<Byte, Property<?>>();
		
		// Each field is wrapped as a StringProperty, and keys 1 to 4 are the ones decode reads
		// back.
		map.put((byte) 0b1, new StringProperty(getAccessKey()));
		map.put((byte) 0b10, new StringProperty(getAccessTimestamp()));
		map.put((byte) 0b11, new StringProperty(getSignAlgorithm()));
		map.put((byte) 0b100, new StringProperty(getSign()));

		return new BeanProperty(map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void decode(Property<?> property) throws MessageException {
		BeanProperty subProperty = (BeanProperty) property;
		Property<?> accessKey = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b1);
		Property<?> accessTimestamp = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b10);
		Property<?> signAlgorithm = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b11);
		Property<?> sign = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b100);
		// Values are read with getValue().toString() rather than a cast to StringProperty, so any
		// property type is accepted as long as its value is non-null.
		setAccessKey(accessKey.getValue().toString());
		setAccessTimestamp(accessTimestamp.getValue().toString());
		setSignAlgorithm(signAlgorithm.getValue().toString());
		setSign(sign.getValue().toString());
	}
	
	@Override
	public String toString() {
		return "Sign [accessKey=" + accessKey + ", accessTimestamp=" + accessTimestamp + ", signAlgorithm=" + signAlgorithm + ", sign=" + sign + "]";
	}


}
