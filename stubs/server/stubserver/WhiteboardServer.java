/* Stand-in for the whiteboard sync server (TCP, the project's own protocol classes in
   whiteboard/core and whiteboard/framework): answers auth, acknowledges data with the server
   timestamp, forwards data to the other connections of the same session, reconnect info and replay. */
package stubserver;

import com.torritix.beethoven.whiteboard.core.AbstractBeethovenBootup;
import com.torritix.beethoven.whiteboard.core.ExceptionHandler;
import com.torritix.beethoven.whiteboard.core.MessageHandler;
import com.torritix.beethoven.whiteboard.core.Remote;
import com.torritix.beethoven.whiteboard.core.RemoteHandler;
import com.torritix.beethoven.whiteboard.core.RequestCallback;
import com.torritix.beethoven.whiteboard.core.massage.Message;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.framework.message.DataBody;
import com.torritix.beethoven.whiteboard.framework.message.MessageCreator;
import com.torritix.beethoven.whiteboard.framework.message.MessageHeader;
import com.torritix.beethoven.whiteboard.framework.message.MessageNamespace;
import com.torritix.beethoven.whiteboard.framework.message.SystemMessage;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Constants_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.DataBody_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.DataMessage_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.SystemBody_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.SystemMessage_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.UserType_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.AuthRequest_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.AuthResponse_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.ForwardingRuleRequest_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.ForwardingRuleResponse_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.MessageTimestamp_V1_0_0;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import stubserver.Store.User;

final class WhiteboardServer extends AbstractBeethovenBootup {

    /** What the server knows of one connection (Remote content). */
    private static final class Conn {
        Room room;
        String userKey;
    }

    /** One data message as the room received it. */
    private static final class Stamped {
        final long ts;
        final String userKey;
        final DataBody body;

        Stamped(long ts, String userKey, DataBody body) {
            this.ts = ts;
            this.userKey = userKey;
            this.body = body;
        }
    }

    /** A whiteboard session: key (sessionId, sessionType). */
    private static final class Room {
        final Set<Remote> members = Collections.newSetFromMap(new IdentityHashMap<Remote, Boolean>());
        final Map<String, Long> lastDataId = new HashMap<>();
        final List<Stamped> history = new ArrayList<>();
        long lastTs;
    }

    private final Store store;
    private final Map<String, Room> rooms = new HashMap<>();
    /** Connections whose link is broken: what they send is lost on the way (breakLink). */
    private final Set<Remote> broken = Collections.newSetFromMap(new IdentityHashMap<Remote, Boolean>());
    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel serverChannel;

    WhiteboardServer(Store store) {
        this.store = store;
        setHeartbeatTime(5); // a connection silent for 2 x 5 s is closed
        setMessageHandler(new MessageHandler() {
            @Override
            public void receive(Message<?, ?> message, Remote remote) throws Exception {
                if (((MessageHeader) message.getHeader()).getNamespace() == MessageNamespace.Data) {
                    data(message, remote);
                }
            }

            @Override
            public void request(Message<?, ?> request, Remote remote, RequestCallback callback) throws Exception {
                if (!(request instanceof SystemMessage)) {
                    return;
                }
                SystemMessage message = (SystemMessage) request;
                Object data = message.getBody().getData();
                if (data instanceof AuthRequest_V1_0_0) {
                    auth((AuthRequest_V1_0_0) data, message, remote, callback);
                } else if (data instanceof ForwardingRuleRequest_V1_0_0) {
                    callback.callback(message.toResponse(new ForwardingRuleResponse_V1_0_0(true, "ok")));
                }
            }
        });
        setRemoteHandler(new RemoteHandler() {
            @Override
            public void active(Remote remote) throws Exception {
                remote.setContent(new Conn());
            }

            @Override
            public void inactive(Remote remote) throws Exception {
                synchronized (WhiteboardServer.this) {
                    Conn c = (Conn) remote.getContent();
                    if (c != null && c.room != null) {
                        c.room.members.remove(remote);
                    }
                }
            }
        });
        setExceptionHandler(new ExceptionHandler() {
            @Override
            public boolean handle(Throwable cause, Remote remote) throws Exception {
                return true;
            }
        });
    }

    /** Listens on port (0 = any free port) and returns the port. */
    int start(int port) throws InterruptedException {
        if (Constants_V1_0_0.VERSION == null) { // loading the class registers the v1.0.0 parser and creator
            throw new IllegalStateException("whiteboard protocol v1.0.0 not loaded");
        }
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        ServerBootstrap b = new ServerBootstrap();
        b.group(boss, workers).channel(NioServerSocketChannel.class)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childOption(ChannelOption.SO_KEEPALIVE, true)
                .childHandler(getChannelInitializer());
        serverChannel = b.bind(port).sync().channel();
        startResponseCheck();
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    void stop() {
        close();
        boss.shutdownGracefully();
        workers.shutdownGracefully();
    }

    synchronized void reset() {
        rooms.clear();
        broken.clear();
    }

    /**
     * The links of that user's connections break: from now on what they send is lost on the way
     * (neither kept, acknowledged nor forwarded), until dropBrokenLinks tears them down.
     */
    synchronized void breakLink(String userId) {
        for (Room room : rooms.values()) {
            for (Remote r : room.members) {
                if (((Conn) r.getContent()).userKey.startsWith(userId + "_")) {
                    broken.add(r);
                }
            }
        }
    }

    /** Closes the broken connections, so that their clients notice and reconnect. */
    synchronized void dropBrokenLinks() {
        for (Remote r : broken) {
            r.close();
        }
        broken.clear();
    }

    private void auth(AuthRequest_V1_0_0 req, SystemMessage message, Remote remote, RequestCallback callback) throws Exception {
        String userId = req.getUser().getUserId();
        User u;
        synchronized (store) {
            u = store.userByImAccount(userId);
        }
        if (u == null || req.getSign() == null || !u.accessKey.equals(req.getSign().getAccessKey())
                || u.teacher != (req.getUser().getUserType() == UserType_V1_0_0.Teacher)) {
            callback.callback(message.toResponse(new AuthResponse_V1_0_0(false, "unknown user or access key", null)));
            return;
        }
        List<Stamped> missed = new ArrayList<>();
        AuthResponse_V1_0_0.ReconnectInfo_V1_0_0 info = null;
        synchronized (this) {
            Conn c = (Conn) remote.getContent();
            String key = req.getSession().toId();
            Room room = rooms.get(key);
            if (room == null) {
                room = new Room();
                rooms.put(key, room);
            }
            if (c.room != null) {
                c.room.members.remove(remote);
            }
            c.room = room;
            c.userKey = req.getUser().toId();
            room.members.add(remote);
            // Ids restart with each connection: the reconnect info tells the last one received on
            // the user's previous connection.
            Long last = room.lastDataId.remove(c.userKey);
            if (req.getAuthType() == AuthRequest_V1_0_0.AuthType.Reconnect_Custom) {
                info = new AuthResponse_V1_0_0.ReconnectInfo_V1_0_0(last == null ? 0 : last);
                long since = req.getTimestamp() == null ? 0 : req.getTimestamp();
                for (Stamped s : room.history) {
                    if (s.ts > since && !s.userKey.equals(c.userKey)) {
                        missed.add(s);
                    }
                }
            }
        }
        callback.callback(message.toResponse(new AuthResponse_V1_0_0(true, "ok", info)));
        for (Stamped s : missed) {
            DataBody_V1_0_0 copy = new DataBody_V1_0_0();
            copy.fromProperty(s.body.toProperty());
            copy.setSendType((byte) 1); // Supplement_Reconnect
            remote.sendMessage(new DataMessage_V1_0_0(MessageType.Message, copy));
        }
    }

    private synchronized void data(Message<?, ?> message, Remote remote) throws Exception {
        Conn c = (Conn) remote.getContent();
        if (c == null || c.room == null || broken.contains(remote)) {
            return; // not authenticated, or lost on a broken link
        }
        Room room = c.room;
        long ts = Math.max(System.currentTimeMillis(), room.lastTs + 1);
        room.lastTs = ts;
        DataBody body = (DataBody) message.getBody();
        body.setTimestamp(ts);
        if (body.getPage() == null) {
            body.setPage(Constants_V1_0_0.DEFAULT_PAGE);
        }
        room.lastDataId.put(c.userKey, message.getId());
        room.history.add(new Stamped(ts, c.userKey, body));
        remote.sendMessage(new SystemMessage_V1_0_0(MessageType.Message,
                new SystemBody_V1_0_0(new MessageTimestamp_V1_0_0(message.getId(), ts))));
        for (Remote other : room.members) {
            if (other != remote) {
                other.sendMessage(new DataMessage_V1_0_0(MessageType.Message, body));
            }
        }
    }

    @Override
    protected Channel getChannel() {
        return serverChannel;
    }

    @Override
    protected Version getVersion() {
        return Constants_V1_0_0.VERSION;
    }

    @Override
    protected boolean checkHeartbeat() {
        return true;
    }

    @Override
    protected boolean sendHeartbeat() {
        return false;
    }

    @Override
    protected ExecutorService getSendWorker() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "wb-server-sender");
                t.setDaemon(true);
                return t;
            }
        });
    }

    @Override
    protected boolean isHeartbeat(Message<?, ?> message) {
        return ((MessageHeader) message.getHeader()).getNamespace() == MessageNamespace.Heartbeat;
    }

    @Override
    protected Message<?, ?> newHeartbeat(Version version) {
        return MessageCreator.createHeartbeatMessage(version);
    }

    @Override
    protected boolean isSSL() {
        return false;
    }
}
