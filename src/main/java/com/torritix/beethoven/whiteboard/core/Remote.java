/*
 * Represents one peer channel: it holds the version learned from the peer, its address, user
 * content and a per-Remote id counter. sendMessage sets an id if missing, converts the message to
 * the peer's version when that differs, and hands it to the bootup's send worker. The async
 * sendRequest registers a callback with a 10 s deadline, and the blocking variant polls a
 * SyncResponseCallback until a response arrives or its own timeout ends.
 */
package com.torritix.beethoven.whiteboard.core;

import com.torritix.beethoven.whiteboard.core.massage.Message;
import com.torritix.beethoven.whiteboard.core.massage.MessageHelper;
import com.torritix.beethoven.whiteboard.core.massage.Version;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class Remote {

	private Object content;
	private Version version;
	/**
	 * Starts at 1 for each Remote; sendMessage and sendRequest both draw ids from it.
	 */
	private final AtomicLong ID_COUNTER = new AtomicLong(1);
	protected final long DEFAULT_TIMEOUT = 10000;//默认请求超时时间 单位毫秒
	private final Channel channel;
	private final AbstractBeethovenBootup bootup;
	private InetSocketAddress address;
	
	public Remote(Channel channel, AbstractBeethovenBootup bootup) {
		// The address comes from the channel and stays null if the channel has no remote address.
		this(channel, bootup, (InetSocketAddress)channel.remoteAddress());
	}
	
	public Remote(Channel channel, AbstractBeethovenBootup bootup, InetSocketAddress address) {
		this.channel = channel;
		this.bootup = bootup;
		this.address = address;
	}
	
	public Version getVersion() {
		return version;
	}
	
	public void setVersion(Version version) {
		this.version = version;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public Channel getChannel() {
		return channel;
	}

	public AbstractBeethovenBootup getBootup() {
		return bootup;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void setAddress(InetSocketAddress address) {
		this.address = address;
	}

	/**
	 * 发送消息到远端
	 * 
	 * @param message
	 * @throws Exception
	 * @return 消息标识
	 */
	public long sendMessage(Message<?, ?> message) throws Exception {
		
		//如果是服务端没有指定版本的话采用远端版本号,并自动转换版本.
		if (message.getId() == null) {
			message.setId(ID_COUNTER.getAndIncrement());
		}
		// No conversion happens while the peer's version is still unknown.
		if (version != null && !version.equals(message.getVersion())) {
			message = MessageHelper.changeVersion(message, version);
		}
		
		bootup.sendMessage(message, getChannel());
		
		return message.getId();
	}

	/**
	 * 发送请求,并且异步接收响应
	 * @param request
	 * @param callback
	 * @throws Exception
	 */
	public void sendRequest(Message<?, ?> request, ResponseCallback callback) throws Exception {

		// Unlike sendMessage, this always replaces any existing id.
		request.setId(ID_COUNTER.getAndIncrement());
		if (callback != null) {
			bootup.setResponseTimeout(request.getId(), System.currentTimeMillis() + DEFAULT_TIMEOUT, callback);
		}
		
		sendMessage(request);
	}
	
	/**
	 * 发送请求,并且等待接收响应，默认超时时间为DEFAULT_TIMEOUT毫秒
	 * 
	 * @param message
	 * @return
	 * @throws Exception 
	 */
	public Message<?, ?> sendRequest(Message<?, ?> message) throws Exception {
		return sendRequest(message, DEFAULT_TIMEOUT);
	}
	
	/**
	 * 发送请求,并且等待接收响应，超时时间为timeout毫秒
	 * 
	 * @param message
	 * @param timeout
	 * @return
	 * @throws Exception 
	 */
	public Message<?, ?> sendRequest(Message<?, ?> message, long timeout) throws Exception {
		
		// Polls every 50 ms and returns null at stop; interrupts are swallowed. The callback's own
		// deadline stays DEFAULT_TIMEOUT, so with timeout 20000 a response after 10 s is no longer
		// recorded.
		final long stop = System.currentTimeMillis() + timeout;
		
		SyncResponseCallback callback = new SyncResponseCallback();
		sendRequest(message, callback);
		
		while (true) {
			if (System.currentTimeMillis() < stop) {
				if (callback.getResponse() == null) {
					try {
						Thread.sleep(50);
					}
					catch (InterruptedException e) {}
				}
				else {
					return callback.getResponse();
				}
			}
			else {
				return null;
			}
		}
	}
	
	public void close() {
		if (channel != null && channel.isOpen()) {
			channel.close();
		}
	}

	@Override
	public int hashCode() {
		// Hash and equality use only the address, so two Remotes with the same address are equal.
		return Objects.hashCode(address) + 497;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result=false;
	    if(obj!=null && getClass()==obj.getClass()) {
	        final Remote other = (Remote) obj;
	        result =  Objects.equals(address, other.address);
	    }
	    return result;
	}

	@Override
	public String toString() {
		return "Remote[address=" + address + ", version=" + version + ", content=" + content + "]";
	}
}
