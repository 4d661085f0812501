/*
 * Base for a Netty endpoint that builds each channel's pipeline, keeps one Remote per active
 * channel, and routes decoded messages to callbacks and handlers. Inbound bytes pass through
 * optional TLS, idle detection, logging, length-prefixed framing and the message decoder.
 * ByteBeethovenMessageHandler then hands each event to BeethovenMessageHandler, which matches
 * responses to pending callbacks by id and gives requests and other messages to the
 * MessageHandler. Outbound messages are written on the send worker. startResponseCheck must run
 * before anything is sent, because it creates the callback map, the timeout queue and the worker,
 * and close sets them to null again.
 */
package com.torritix.beethoven.whiteboard.core;

import com.torritix.beethoven.whiteboard.core.handler.BeethovenMessageToByteEncoder;
import com.torritix.beethoven.whiteboard.core.handler.ByteToBeethovenMessageDecoder;
import com.torritix.beethoven.whiteboard.core.massage.Message;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.massage.Version;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.util.SelfSignedCertificate;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public abstract class AbstractBeethovenBootup {

	private final static InternalLogger logger = InternalLoggerFactory.getInstance(AbstractBeethovenBootup.class);
	
	/**
	 * Pending response callbacks keyed by request id. An entry leaves the map either when its
	 * response arrives or when the checker thread finds its deadline has passed.
	 */
	protected Map<Long, ResponseCallback> responseCallbacks;
	/**
	 * Absolute deadlines in the order they were offered. The checker only looks at the head, so an
	 * entry queued behind a later deadline waits until that one expires.
	 */
	protected Queue<ResponseTimeout> responseTimeouts;
	private Thread checkResponseThread;
	
	private MessageHandler messageHandler;
	private ExceptionHandler exceptionHandler;
	private RemoteHandler remoteHandler;
	
	private ExecutorService sendWorker;
	
	protected abstract Channel getChannel();
	
	protected abstract Version getVersion();
	
	protected abstract boolean checkHeartbeat();
	protected abstract boolean sendHeartbeat();
	
	protected abstract ExecutorService getSendWorker();
	
	protected abstract boolean isHeartbeat(Message<?, ?> message);
	protected abstract Message<?, ?> newHeartbeat(Version version);
	protected abstract boolean isSSL();
	
	/**
	 * Seconds, because the int IdleStateHandler constructor takes seconds: 5 gives a 5 s writer
	 * idle and a 10 s reader idle.
	 */
	private final int DEFAULT_HEARTBEAT_TIME = 5;
	private int heartbeatTime = DEFAULT_HEARTBEAT_TIME;
	private final Map<String, Remote> remotes = new ConcurrentHashMap<>();
	
	/**
	 * The local version wins; otherwise the version learned from the remote's first message is
	 * used, which is null until one arrives.
	 */
	public Version getVersion(Remote remote) {
		Version v = getVersion();
		if (v == null) {
			v = remote.getVersion();
		}
		return v;
	}
	
	/**
	 * Returns null when there is no channel or it is not bound yet.
	 */
	public InetSocketAddress localAddress() {
		return getChannel() != null && getChannel().localAddress() != null ? (InetSocketAddress)getChannel().localAddress() : null;
	}
	
	/**
	 * timeout is an absolute epoch-millisecond deadline compared with System.currentTimeMillis by
	 * the checker thread; both collections are null until startResponseCheck runs.
	 */
	protected void setResponseTimeout(long id, long timeout, ResponseCallback callback) {
		responseTimeouts.offer(new ResponseTimeout(id, timeout));
		responseCallbacks.put(id, callback);
	}
	
	public int getHeartbeatTime() {
		return heartbeatTime;
	}
	
	/**
	 * Read in initChannel, so a change only affects channels initialized afterwards.
	 */
	public void setHeartbeatTime(int heartbeatTime) {
		this.heartbeatTime = heartbeatTime;
	}
	
	protected MessageHandler getMessageHandler() {
		return messageHandler;
	}

	protected void setMessageHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	protected ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
	
	protected void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	protected RemoteHandler getRemoteHandler() {
		return remoteHandler;
	}
	
	protected void setRemoteHandler(RemoteHandler remoteHandler) {
		this.remoteHandler = remoteHandler;
	}

	protected void startResponseCheck() {
		
		responseCallbacks = new ConcurrentHashMap<>();
		responseTimeouts = new ConcurrentLinkedQueue<>();
		
		// sendMessage runs its writes on this worker, so nothing can be sent before this line has
		// run.
		sendWorker = getSendWorker();
		
		checkResponseThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The thread exits at once if there is no open channel yet; otherwise it runs
					// until interrupted or until the channel closes.
					while (
							!Thread.currentThread().isInterrupted()
							&&
							getChannel() != null
							&&
							getChannel().isOpen()
							) {
						// When nothing is pending it sleeps 50 ms per pass instead of spinning.
						if (responseTimeouts != null && responseTimeouts.isEmpty()) {
							try {
								Thread.sleep(50);
							}
							catch(InterruptedException ex) {
								continue;
							}
						}
						// Drains every expired entry at the head; for example, with a deadline of
						// t=10000, the entry is removed once the clock reaches 10000, and a
						// response arriving later finds no callback.
						while (responseTimeouts != null) {
							ResponseTimeout responseTimeout = responseTimeouts.peek();
							if (responseTimeout == null || System.currentTimeMillis() < responseTimeout.getTimeout()) {
								break;
							}
							// The repeated null checks cover close() setting these fields to null
							// while the loop runs.
							if (responseTimeouts != null) {
								responseTimeouts.poll();
							}
							if (responseCallbacks != null) {
								responseCallbacks.remove(responseTimeout.getId());
							}
						}
					}
				}
				catch(RuntimeException ex) {
					// A runtime exception is logged and ends the checker; nothing restarts it.
					logger.warn(ex.getMessage(), ex);
				}
			}
			
		});
		checkResponseThread.setName("response-checker");
		// Daemon, so this thread does not keep the JVM running.
		checkResponseThread.setDaemon(true);
		checkResponseThread.start();
	}
	
	/**
	 * The write runs on the worker rather than on the caller's thread; the write's future is not
	 * observed, so a failed write is not reported to the caller.
	 */
	protected void sendMessage(final Message<?, ?> message, final Channel channel) {
		sendWorker.execute(new Runnable() {
			
			@Override
			public void run() {
				channel.writeAndFlush(message);
			}
			
		});
	}
	
	/**
	 * Pairs a request id with its absolute deadline in milliseconds.
	 */
	protected static class ResponseTimeout {
		private final long id; 
		private final long timeout;
		
		public ResponseTimeout(long id, long timeout) {
			this.id = id;
			this.timeout = timeout;
		}
		
		public long getId() {
			return id;
		}

		public long getTimeout() {
			return timeout;
		}
	}
	
	/**
	 * Handler order matters: TLS comes first so that later handlers see plain bytes, and framing
	 * must come before the message decoder so that it gets one whole frame.
	 */
	protected ChannelInitializer<Channel> getChannelInitializer() {
		return new ChannelInitializer<Channel>() {

			@Override
			public void initChannel(Channel ch) throws Exception {
				
				ChannelPipeline pipeline = ch.pipeline();
				
				if (isSSL()) {
					// A new self-signed certificate and server context are created for every
					// channel.
					SelfSignedCertificate ssc = new SelfSignedCertificate();
					SslContext sslCtx = SslContext.newServerContext(ssc.certificate(), ssc.privateKey());
					pipeline.addLast(sslCtx.newHandler(ch.alloc()));
				}
				
				// 0 disables a timeout; with heartbeatTime 5 a sender goes writer-idle after 5 s
				// and a checker drops a peer after 10 s, which allows one missed heartbeat.
				int readTimeout = 0;
				int writeTimeout = 0;
				if (sendHeartbeat()) {
					writeTimeout = heartbeatTime;
				}
				if (checkHeartbeat()) {
					readTimeout = heartbeatTime * 2;
				}
				if (sendHeartbeat() || checkHeartbeat()) {
					pipeline.addLast(new IdleStateHandler(readTimeout, writeTimeout, 0));
				}
				
				pipeline.addLast(new LoggingHandler(LogLevel.DEBUG));

				// A frame holds one message, at most a whole board (SetDB): 16 MB is far above that,
				// and a bogus length prefix fails at once instead of buffering up to 2 GB.
				pipeline.addLast(new LengthFieldBasedFrameDecoder(ByteOrder.BIG_ENDIAN, 16 * 1024 * 1024, 0, 4, 0, 4, true));
				// The frame decoder has already stripped the 4-byte big-endian length, which
				// counts only the body, so this decoder sees exactly one message body.
				pipeline.addLast(new ByteToBeethovenMessageDecoder());

				// Outbound writes from the last handler go back through this encoder, then the
				// logging and TLS handlers.
				pipeline.addLast(new BeethovenMessageToByteEncoder());
				
				pipeline.addLast(new ByteBeethovenMessageHandler(new BeethovenMessageHandler()));
			}
			
		};
	}

	/**
	 * Closing the channel also ends the checker's loop condition; the interrupt covers a checker
	 * that is still sleeping. After this, startResponseCheck must run again before anything can be
	 * sent.
	 */
	public void close() {
		if (getChannel() != null && getChannel().isOpen()) {
			getChannel().close();
		}
		
		if (checkResponseThread != null) {
			checkResponseThread.interrupt();
			checkResponseThread = null;
		}
		if (sendWorker != null) {
			sendWorker.shutdown();
			sendWorker = null;
		}
		
		responseCallbacks = null;
		responseTimeouts = null;
		remotes.clear();
	}
	
	/**
	 * Adapts Netty's inbound events to BeethovenMessageHandler; it passes a null address, so the
	 * Remote keeps the address taken from the channel.
	 */
	class ByteBeethovenMessageHandler extends SimpleChannelInboundHandler<Message<?, ?>> {

		private final BeethovenMessageHandler handler;
		
		ByteBeethovenMessageHandler(BeethovenMessageHandler _handler) {
			this.handler = _handler;
		}
		
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Message<?, ?> message) throws Exception {
			handler.messageReceived(ctx, message, null);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			handler.exceptionCaught(ctx, cause);
		}
		
		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			handler.userEventTriggered(ctx, evt);
			super.userEventTriggered(ctx, evt);
		}
		
		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			handler.channelActive(ctx);
		}
		
		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			handler.channelInactive(ctx);
		}
	}
	
	class BeethovenMessageHandler {

		public void messageReceived(ChannelHandlerContext ctx, Message<?, ?> message, SocketAddress address) throws Exception {
			
			// The Remote was registered under this channel's id in channelActive.
			Remote remote = remotes.get(ctx.channel().id().asLongText());
			
			// The first message, heartbeats included, sets the remote's version; later messages do
			// not change it.
			if (remote.getVersion() == null) {
				remote.setVersion(message.getVersion());
			}
			
			if (isHeartbeat(message)) {
				return;
			}
			
			if (address != null) {
				remote.setAddress((InetSocketAddress)address);
			}
			
			// A response reaches its callback only if its id equals the pending request id; remove
			// makes each callback run at most once, and unmatched responses are dropped.
			if (message.getHeader().getMessageType() == MessageType.Response) {
				
		    	ResponseCallback callback = responseCallbacks.remove(message.getId());
		    	if (callback != null) {
		    		callback.callback(message, remote);
		    	}
			}
			else {
				if (messageHandler != null) {
					if (message.getHeader().getMessageType() == MessageType.Request) {
						// Remote.sendMessage keeps an id that is already set, so a reply must
						// carry the request's id to reach the requester's callback; a null
						// response sends nothing.
						messageHandler.request(message, remote, new RequestCallback() {
							
							@Override
							public void callback(Message<?, ?> response) throws Exception {
								if (response != null) {
									remote.sendMessage(response);
								}
							}
						});
					}
					else {
						messageHandler.receive(message, remote);
					}
				}
			}
		}
		
		/**
		 * The channel closes only when the handler returns true; with no handler set, the
		 * exception is ignored here.
		 */
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			if (exceptionHandler != null) {
				Remote remote = remotes.get(ctx.channel().id().asLongText());
		    	if (exceptionHandler.handle(cause, remote)) {
		    		ctx.channel().close();
		    	}
			}
		}
		
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			if (evt instanceof IdleStateEvent) {
				IdleStateEvent event = (IdleStateEvent) evt;
				Remote remote = remotes.get(ctx.channel().id().asLongText());
				// Writer idle sends a heartbeat to keep the peer's reader busy; reader idle means
				// no traffic for twice heartbeatTime, so the connection is closed.
				if (sendHeartbeat() && event.state().equals(IdleState.WRITER_IDLE)) {
					remote.sendMessage(newHeartbeat(getVersion(remote)));
				}
				if (checkHeartbeat() && event.state().equals(IdleState.READER_IDLE)) {
					logger.info("Heartbeat timeout: "+ctx.channel().remoteAddress());
					remote.close();
				}
			}
		}
		
		/**
		 * The Remote is registered before remoteHandler.active runs, so that handler can already
		 * send through it.
		 */
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			Remote remote = new Remote(ctx.channel(), AbstractBeethovenBootup.this);
			remotes.put(ctx.channel().id().asLongText(), remote);
			
			logger.debug("Active "+ctx.channel().remoteAddress());
			
			if (remoteHandler != null) {
				remoteHandler.active(remote);
			}
			
			// The first heartbeat goes out at once, and only when the channel has a remote
			// address.
			if (sendHeartbeat() && ctx.channel().remoteAddress() != null) {
				remote.sendMessage(newHeartbeat(getVersion(remote)));
			}
		}
		
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			// The removed Remote is what inactive receives.
			Remote remote = remotes.remove(ctx.channel().id().asLongText());
			
			logger.debug("Inactive "+ctx.channel().remoteAddress());
			
			if (remoteHandler != null) {
				remoteHandler.inactive(remote);
			}
		}
	}
}
