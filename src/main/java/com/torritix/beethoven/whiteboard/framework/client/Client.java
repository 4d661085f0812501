/*
 * Netty TCP client built on the shared bootup base. It opens a channel, starts a receive thread
 * and the base's response check, and relays base callbacks to three optional application handlers.
 * All instances share one event-loop group and one Bootstrap, built once under a static lock.
 * Incoming messages go to a single receiver thread, which splits them by header namespace into
 * data and system messages. The send methods use the Remote that is captured only when a remote
 * handler is set and the channel turns active, so that handler must be in place before connect()
 * for sends to work.
 */
package com.torritix.beethoven.whiteboard.framework.client;

import com.torritix.beethoven.whiteboard.core.AbstractBeethovenBootup;
import com.torritix.beethoven.whiteboard.core.ExceptionHandler;
import com.torritix.beethoven.whiteboard.core.MessageHandler;
import com.torritix.beethoven.whiteboard.core.Remote;
import com.torritix.beethoven.whiteboard.core.RemoteHandler;
import com.torritix.beethoven.whiteboard.core.RequestCallback;
import com.torritix.beethoven.whiteboard.core.massage.Message;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.framework.Sender;
import com.torritix.beethoven.whiteboard.framework.message.DataBody;
import com.torritix.beethoven.whiteboard.framework.message.MessageCreator;
import com.torritix.beethoven.whiteboard.framework.message.MessageHeader;
import com.torritix.beethoven.whiteboard.framework.message.MessageNamespace;
import com.torritix.beethoven.whiteboard.framework.message.SystemBody;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class Client extends AbstractBeethovenBootup{

    /**
     * Handed to the base class through getVersion(); fixed for the life of this client.
     */
    private final Version version;
    private Channel channel;
    /**
     * Static and shared by every Client. Because connect() sets its handler, each call changes the
     * initializer used for the next channel any instance opens.
     */
    private static Bootstrap bootstrap;
    private static EventLoopGroup group;
    private ServerReceiver serverReceiver;
    private ServerRemoteHandler serverRemoteHandler;
    private ServerExceptionHandler serverExceptionHandler;
    private Remote remote; // 通道激活后异步获得
    private CountDownLatch connectLatch; // connect()时创建, 通道激活之后有一次await()
    /**
     * Single daemon thread that runs serverReceiver callbacks in arrival order. It is created in
     * startResponseCheck() and stays null until the first connect().
     */
    private ExecutorService receiveWorker;
    /**
     * Guards the one-time creation of the shared group and Bootstrap.
     */
    private static Lock lock = new ReentrantLock();

    public Client(Version version){
        this.version = version;
        // Double-checked creation. The unlocked test skips the lock once a group exists, and the
        // second test under the lock keeps two constructors that race here from building two
        // groups.
        if(group == null){
            lock.lock();
            try {
                // The group is pinned to two event-loop threads, shared by every Client in the
                // process.
                if (group == null) {
                    // netty默认使用cpu核数 * 2的线程数
                    group = new NioEventLoopGroup(2);
                    bootstrap = new Bootstrap();
                    bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR, AdaptiveRecvByteBufAllocator.DEFAULT);
                    bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
                    bootstrap.option(ChannelOption.SO_REUSEADDR, true);
                    bootstrap.option(ChannelOption.TCP_NODELAY, true);
                    bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                    // A connect that has not completed within 3000 ms fails, and the sync() in
                    // channelConnect then throws.
                    bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000);
                    bootstrap.group(group).channel(NioSocketChannel.class);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Blocks until the TCP connect completes. A positive localPort binds that local port; zero or
     * a negative value lets the system choose one.
     */
    public void channelConnect(String host, int port, int localPort) throws Exception {
        if(channel != null && channel.isOpen())     // 尝试重试去连接服务器的时候, 先关闭掉之前创建的通道, 在重新激活通道
            channel.close();

        if(localPort > 0){
            channel = bootstrap.connect(new InetSocketAddress(host, port),
                                new InetSocketAddress(localPort)).sync().channel();
        }else {
            channel = bootstrap.connect(host, port).sync().channel();
        }
    }

    /**
     * 该函数第一次调用会把ChannelInitializer()添加到当前组ChannelHandlerContext()中
     * 且调用执行doInitChannel()把必需的Handler添加到ChannelPipeline()中
     * 否则该类中的handlerContext==null即handlerAdded()会报错
     * handlerAdded()必须在channelRegistered()之前调用
     *
     * initChannel -> handlerAdded -> ... -> channelRegistered
     */
    public void connect(String host, int port, int localPort) throws Exception {
        // The latch is made before the channel connects, so the active callback, which can fire on
        // the event loop during the connect, finds it to wait on.
        connectLatch = new CountDownLatch(1);
        bootstrap.handler(getChannelInitializer());
        channelConnect(host, port, localPort);
        startResponseCheck();   // send heartbeat startup
        // Released only after startResponseCheck() has created the receive worker, so the wrapped
        // active() below cannot reach the application before that setup is done.
        connectLatch.countDown();
    }

    @Override
    protected void startResponseCheck(){
        // A fresh single-thread executor on each connect. A reconnect after close() therefore gets
        // a live worker instead of the shut-down one.
        receiveWorker = Executors.newSingleThreadExecutor(
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r);
                        t.setDaemon(true);
                        t.setName("message-receiver");
                        return t;
                    }
                }
        );
        super.startResponseCheck();
    }

    public void connect(String host, int port) throws Exception {
        connect(host, port, 0);
    }

    /**
     * True only when the channel exists and is open, registered with its event loop and active. It
     * is false before the first connect and once the connection drops.
     */
    public boolean isOpen(){
        return channel != null && channel.isOpen() && channel.isRegistered() && channel.isActive();
    }

    /**
     * Closes the channel, and the associated {@link Remote}.
     */
    @Override
    public void close(){
        // Shutting the worker down still delivers messages already queued but rejects new ones.
        // There is none before a connect has got through.
        if(receiveWorker != null)
            receiveWorker.shutdown();
        super.close();
    }

    /**
     * Affects every Client, not just this one. The static Bootstrap keeps pointing at the
     * shut-down group until the next constructor replaces both.
     */
    public void shutdown(){
        /**非优雅关闭使用shutdown()*/
        group.shutdownGracefully();
        // The next Client builds a new group and Bootstrap: a shut-down group cannot connect again.
        group = null;
    }


    @Override
    protected boolean sendHeartbeat() {
        // Always true: on the client side the base class is told to send heartbeats.
        return true;
    }

    @Override
    protected boolean checkHeartbeat() {
        /** 如果服务器空闲, 客户端的报文没有回应, 保持TCP连接 */
        return false;
    }

    @Override
    protected final Channel getChannel() {
        return channel;
    }

    @Override
    protected Version getVersion() {
        return version;
    }

    @Override
    protected boolean isHeartbeat(Message<?, ?> message) {
        // A message counts as a heartbeat when its header, cast to MessageHeader, carries the
        // Heartbeat namespace.
        return  ((MessageHeader)message.getHeader()).getNamespace() == MessageNamespace.Heartbeat;
    }

    @Override
    protected Message<?, ?> newHeartbeat(Version version) {
        return MessageCreator.createHeartbeatMessage(version);
    }

    @Override
    protected boolean isSSL() {
        return false;
    }

    public ServerReceiver getServerReceiver() {
        return serverReceiver;
    }

    /**
     * A non-null receiver installs a base MessageHandler, which reads the field each time a
     * message is processed. Passing null only clears the field and installs nothing.
     */
    public void setServerReceiver(ServerReceiver serverReceiver) {
        this.serverReceiver = serverReceiver;
        if(this.serverReceiver != null){
            super.setMessageHandler(new MessageHandler() {
                @Override
                public void request(Message<?, ?> request, Remote remote, RequestCallback responder) throws Exception { }
                @Override
                public void receive(final Message<?, ?> message, Remote remote) throws Exception {
                    // Work moves off the calling thread onto the single receiver thread, which
                    // keeps the receiver's calls in arrival order. The worker exists only after
                    // connect() has run startResponseCheck().
                    receiveWorker.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The namespace chooses the body cast. Data bodies become a Data plus
                            // their page, and System bodies yield their inner system object. Every
                            // other namespace is dropped here without a callback.
                            switch (((MessageHeader)message.getHeader()).getNamespace()){
                                case Data: {
                                    try{
                                        // Any exception from the cast, the Data construction or
                                        // the receiver is swallowed silently, unlike the System
                                        // branch, which prints its stack trace.
                                        Client.this.serverReceiver.receiveDataMessage(message.getId(), ((DataBody)message.getBody()).getPage(), new Data(((DataBody)message.getBody())));
                                    }catch (Exception e){
                                        // ignored
                                    }
                                    return;
                                }
                                case System: {
                                    try {
                                        Client.this.serverReceiver.receiveSystemMessage(((SystemBody) message.getBody()).getData());
                                    }catch (Exception e){e.printStackTrace();}
                                    return;
                                }

                                default:
                                    return;
                            }
                        }
                    });
                }
            });
        }
    }

    public ServerExceptionHandler getServerExceptionHandler() {
        return serverExceptionHandler;
    }

    public void setServerExceptionHandler(ServerExceptionHandler serverExceptionHandler) {
        this.serverExceptionHandler = serverExceptionHandler;
        if(this.serverExceptionHandler != null){
            // The wrapper ignores the Remote and returns the application handler's verdict to the
            // base unchanged.
            super.setExceptionHandler(new ExceptionHandler() {
                @Override
                public boolean handle(Throwable cause, Remote remote) throws Exception {
                    return Client.this.serverExceptionHandler.handle(cause);
                }
            });
        }
    }

    public ServerRemoteHandler getServerRemoteHandler() {
        return serverRemoteHandler;
    }

    public void setServerRemoteHandler(ServerRemoteHandler serverRemoteHandler) {
        this.serverRemoteHandler = serverRemoteHandler;
        if(this.serverRemoteHandler != null){
            super.setRemoteHandler(new RemoteHandler() {
                @Override
                public void inactive(Remote remote) throws Exception {
                    Client.this.serverRemoteHandler.inactive();
                }

                @Override
                public void active(Remote remote) throws Exception {
                    // Stored first so the send methods have a Remote. The await then holds the
                    // application's active() until connect() has built the receive worker and
                    // counted the latch down.
                    Client.this.remote = remote;
                    Client.this.connectLatch.await();
                    Client.this.serverRemoteHandler.active();
                }
            });
        }
    }

    /**
     * Uses the Remote captured in the wrapped active(). It is null before activation, or if no
     * remote handler was ever set.
     */
    public long sendDataMessage(DataBody dataBody) throws Exception {
        return Sender.sendDataMessage(dataBody, remote);
    }

    public SystemBody sendSystemRequest(SystemBody systemBody) throws Exception {
        return Sender.sendSystemRequest(systemBody, remote);
    }

    /**
     * timeout is in milliseconds; Sender passes it straight to the remote's timed request.
     */
    public SystemBody sendSystemRequest(SystemBody systemBody, long timeout) throws Exception {
        return Sender.sendSystemRequest(systemBody, remote, timeout);
    }

    @Override
    protected ExecutorService getSendWorker() {
        return Executors.newSingleThreadExecutor(
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r);
                        t.setDaemon(true);
                        t.setName("message-sender");
                        return t;
                    }
                }
        );
    }
}
