/*
 * Keeps one authenticated client connection to a whiteboard server open for a session, and sends
 * data messages and forwarding-rule requests over it. start builds a Client and wires its
 * callbacks. An active link starts login on a worker thread, while server errors, an inactive link
 * or network changes reported through netStateChange start a reconnect loop on a daemon thread.
 * One ReentrantLock orders start, stop, shutdown, the reconnect loop and the started check made by
 * every send. Sent data waits in sendCache until acknowledged, and after a reconnect login resends
 * what the server has not yet received.
 */
package com.torritix.beethoven.whiteboard.client;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.framework.client.Client;
import com.torritix.beethoven.whiteboard.framework.client.ServerExceptionHandler;
import com.torritix.beethoven.whiteboard.framework.client.ServerReceiver;
import com.torritix.beethoven.whiteboard.framework.client.ServerRemoteHandler;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;
import com.torritix.beethoven.whiteboard.framework.message.data.DataPage;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Constants_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.DataBody_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Session_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Sign_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.SystemBody_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.AuthRequest_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.AuthResponse_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.ForwardingRuleRequest_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.ForwardingRuleResponse_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.MessageTimestamp_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.SystemType_V1_0_0;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most state changes happen under lock; stop and shutdown also set isClose before taking it, so a
 * reconnect loop that holds the lock can see it and end.
 */
public class WhiteboardSDK {

    /**
     * Page and payload of one sent data message, kept so it can be sent again after a reconnect;
     * page may be null, which selects the default page.
     */
    static class DataCache {
        private final Page   page;
        private final Object data;

        public DataCache(Page page, Object data) {
            this.page = page;
            this.data = data;
        }
    }

    /**
     * One shared instance per "host:port" key, filled by newInstance; nothing in this class
     * removes entries.
     */
    private static final Map<String, WhiteboardSDK> sdks                 = new ConcurrentHashMap<>();
    /**
     * Only Net_State_None (-1) is compared in netStateChange; every other value counts as a usable
     * network, and only a change between two values has any effect.
     */
    private static final int                        Net_State_None       = -1;
    private static final int                        Net_State_Unknown    = 0;
    private static final int                        Net_State_Ethernet   = 1;
    private static final int                        Net_State_Wifi       = 2;
    private static final int                        Net_State_2G         = 3;
    private static final int                        Net_State_3G         = 4;
    private static final int                        Net_State_4G         = 5;
    private static final int                        Net_State_Bluetooth  = 6;

    private final String                            host;
    private final int                               port;
    private final Lock                              lock;
    /**
     * Highest server timestamp seen in received data messages or send acknowledgements. It starts
     * at 0, only moves forward, and goes out with every auth request.
     */
    private final AtomicLong                        currentTimestamp;
    /**
     * Maps a data message id to its page and payload from the send until a MESSAGE_TIMESTAMP
     * acknowledgement with that id arrives, or until resendCache resends or drops it, or stop or
     * shutdown clear it.
     */
    private final Map<Long, DataCache>              sendCache;

    private Client                                  client;
    /**
     * isFirst stays true until the first successful login and is reset by stop and shutdown.
     * isStart turns true only on a successful login and makes later logins use Reconnect_Custom.
     * isClose starts true and a successful login clears it.
     */
    private boolean                                 isFirst              = true;
    private boolean                                 isStart              = false;
    private volatile boolean                        isClose              = true;
    /**
     * True while a reconnect loop runs, so further triggers end without starting a second loop.
     */
    private boolean                                 isReconnecting       = false;
    /**
     * Last state passed to netStateChange; -1 means no network.
     */
    private int                                      currentNetState      = Net_State_None;
    /**
     * Created when the network drops. A reconnect loop waits on it, and netChangeOn releases it
     * when a network returns or when stop or shutdown need the loop to end.
     */
    private volatile CountDownLatch                 netStartLatch;
    private WhiteboardSDKUserCallback               userCallback;
    private WhiteboardSDKListener                   listener;

    public WhiteboardSDK(String host, int port){
        this.host = host;
        this.port = port;
        this.lock = new ReentrantLock();
        this.currentTimestamp = new AtomicLong(0);
        this.sendCache = new ConcurrentHashMap<>();
    }

    /**
     * Records every new state even before the session starts, so the first change after start is
     * judged against the real previous state; passing the current value again does nothing.
     */
    public void netStateChange(int state){

        if(state != this.currentNetState){

            int oldNetState = this.currentNetState;
            this.currentNetState = state;

            // Before any successful login only the value is stored and no reconnect is triggered.
            if(!this.isStart){
                return;
            }

            // Example: -1 to 2 releases a loop waiting for the network, 2 to -1 starts a loop that
            // waits for one, and 2 to 5 reconnects at once.
            if(oldNetState == Net_State_None){

                this.netChangeOn();

            }else if(this.currentNetState == Net_State_None){

                this.netChangeNone();

            }else{

                this.netChangeOther();
            }
        }
    }

    /**
     * Does nothing when no outage latch is pending.
     */
    private void netChangeOn(){
        if(this.netStartLatch != null){
            this.netStartLatch.countDown();
        }
    }

    private void netChangeNone(){
        // The latch must exist before tryReconnect's thread checks it, so the loop closes the
        // client and then waits instead of retrying while there is no network.
        this.netStartLatch = new CountDownLatch(1);
        tryReconnect();
    }

    private void netChangeOther(){
        tryReconnect();
    }

    /**
     * Holds the lock throughout, so it waits for any running reconnect loop, and stops a started
     * session first, ignoring its errors. Callbacks are installed only when a listener is given;
     * without one nothing calls login, so isStart never becomes true. It returns once the connect
     * attempt ends, and authentication finishes later on the login worker.
     */
    public void start(final String sessionId, final SessionType sessionType, WhiteboardSDKUserCallback userCallback, WhiteboardSDKListener listener) throws Exception{

        this.lock.lock();
        try{

            if(this.isStart){

                try{
                    stop();
                }catch(Throwable t){
                    //IGNORE
                }
            }

            this.userCallback = userCallback;
            this.listener = listener;
            this.client = new Client(Constants_V1_0_0.VERSION);
            this.client.setHeartbeatTime(3);
            if(listener != null){

                this.client.setServerExceptionHandler(new ServerExceptionHandler() {

                    @Override
                    public boolean handle(Throwable cause) throws Exception {

                        // Every server error schedules a reconnect; repeats are absorbed by the
                        // isReconnecting checks in tryReconnect.
                        tryReconnect();

                        return false;
                    }
                });

                this.client.setServerRemoteHandler(new ServerRemoteHandler() {

                    @Override
                    public void inactive() throws Exception {

                        tryReconnect();
                    }

                    @Override
                    public void active() throws Exception {

                        // Login blocks on the auth reply and may retry many times, so it runs on
                        // its own daemon thread and does not hold up this callback.
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {

                                login(sessionId, sessionType);
                            }
                        });

                        thread.setName("login-worker");
                        thread.setDaemon(true);
                        thread.start();
                    }
                });

                this.client.setServerReceiver(new ServerReceiver() {

                    @Override
                    public void receiveDataMessage(long id, DataPage page, Data data) throws Exception {

                        // Only a newer timestamp replaces the stored one, so an older message
                        // cannot lower the value sent at the next login.
                        if(WhiteboardSDK.this.currentTimestamp.get() < data.getDataBody().getTimestamp()){

                            WhiteboardSDK.this.currentTimestamp.set(data.getDataBody().getTimestamp());
                        }

                        WhiteboardSDK.this.listener.receiveDataMessage(new Page(PageType.valueOf(page.getPageType()), page.getPageId()), data);
                    }

                    @Override
                    public void receiveSystemMessage(com.torritix.beethoven.whiteboard.framework.message.system.System data) throws Exception {

                        // system type 3: server acknowledgement carrying the message timestamp
                        if(data.systemType() == SystemType_V1_0_0.MESSAGE_TIMESTAMP){

                            MessageTimestamp_V1_0_0 message = (MessageTimestamp_V1_0_0)data;
                            // An acknowledged message is dropped from the cache and will not be
                            // resent after a reconnect.
                            WhiteboardSDK.this.sendCache.remove(message.getMessageId());
                            if(WhiteboardSDK.this.currentTimestamp.get() < message.getTimestamp()){

                                WhiteboardSDK.this.currentTimestamp.set(message.getTimestamp());
                            }
                        }
                    }

                });
            }

            // Connects while still holding the lock; the active callback then starts login once
            // the link is up.
            this.connect();

        }finally{
            this.lock.unlock();
        }
    }

    /**
     * Each call starts a daemon thread. The flags are checked before and again after taking the
     * lock, so overlapping triggers produce one reconnect loop. The lock is held for the whole
     * loop, so start and checkStart block until it ends; stop and shutdown end it first.
     */
    private void tryReconnect(){

        Thread reconnectThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // The unlocked pre-check lets triggers that arrive during a running reconnect, or
                // after stop, end at once instead of blocking on the lock.
                if(!WhiteboardSDK.this.isClose && !WhiteboardSDK.this.isReconnecting){

                    WhiteboardSDK.this.lock.lock();
                    try{

                        if(!WhiteboardSDK.this.isClose && !WhiteboardSDK.this.isReconnecting){

                            WhiteboardSDK.this.isReconnecting = true;

                            try{

                                WhiteboardSDK.this.listener.reconnectStart();

                            }catch(Throwable t){

                                //IGNORE
                            }

                            // Closes the current link before waiting or retrying; if close throws,
                            // the outer catch ends this thread.
                            WhiteboardSDK.this.client.close();

                            boolean isOk = false;
                            while(!isOk){

                                // Waits here while still holding the lock until netChangeOn counts
                                // the latch down, then clears it so later passes do not wait
                                // again.
                                if(WhiteboardSDK.this.netStartLatch != null){

                                    WhiteboardSDK.this.netStartLatch.await();
                                    WhiteboardSDK.this.netStartLatch = null;
                                }

                                // Set by stop or shutdown before they take the lock, and checked
                                // after the wait so the loop ends instead of reconnecting.
                                if(WhiteboardSDK.this.isClose){
                                    break;
                                }

                                try{
                                    // Retried with no pause until connect reports the client open;
                                    // a thrown exception counts as a failed attempt.
                                    isOk = WhiteboardSDK.this.reconnect();
                                }catch(Throwable exp){
                                    //IGNORE
                                }

                            }

                            WhiteboardSDK.this.isReconnecting = false;
                        }

                    }catch(Throwable t){

                        // An interrupt during the wait ends this thread; finally still releases
                        // the lock.
                        return;
                    }finally{

                        WhiteboardSDK.this.lock.unlock();
                    }
                }
            }
        });

        // A daemon thread, so a loop still waiting for the network does not keep the JVM running.
        reconnectThread.setDaemon(true);
        reconnectThread.start();
    }

    /**
     * Authenticates the session: Connect on the first login, Reconnect_Custom once isStart is
     * true. On a null reply (after the request's 10 s timeout) or a rejection (after as long a
     * pause) it calls itself again.
     */
    private void login(final String sessionId, final SessionType sessionType){

        try{

            // Skipped after stop (unless first login).
            if(this.isClose && !this.isFirst){
                return;
            }

            // Milliseconds since the epoch as a string. The same value goes into the Sign and into
            // getSign, so the signature the callback computes is made from it.
            String accessTimestamp = "" + System.currentTimeMillis();
            AuthRequest_V1_0_0.AuthType authType = AuthRequest_V1_0_0.AuthType.Connect;
            if(this.isStart){
                authType = AuthRequest_V1_0_0.AuthType.Reconnect_Custom;
            }

            // Carries currentTimestamp, the newest timestamp this client has seen, along with the
            // user, session, signature and auth type.
            AuthRequest_V1_0_0 authRequest = new AuthRequest_V1_0_0(
                    new User_V1_0_0(this.userCallback.getUserType().toUserType_V1_0_0(), this.userCallback.getUserId()),
                    new Session_V1_0_0(sessionType.toSessionType_V1_0_0(), sessionId),
                    new Sign_V1_0_0(this.userCallback.getAccessKey(), accessTimestamp, this.userCallback.getSignAlgorithm(), this.userCallback.getSign(accessTimestamp)),
                    authType,
                    this.currentTimestamp.get()
            );

            // Blocks this login worker until the reply or the request's timeout.
            SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(authRequest));

            if(systemBody == null || systemBody.getData() == null){

                this.login(sessionId, sessionType);

            }else{

                AuthResponse_V1_0_0 response = (AuthResponse_V1_0_0)systemBody.getData();

                if(!response.isSuccess()){

                    // Paced like an unanswered request, so a rejected key does not flood the
                    // server and overflow the stack with instant retries.
                    Thread.sleep(10000);
                    this.login(sessionId, sessionType);

                }else{

                    // Flags are set before any listener call, because resendCache and sends made
                    // from ready or reconnectSuccess pass through checkStart, which requires
                    // isStart.
                    this.isStart = true;
                    this.isClose = false;
                    this.isFirst = false;
                    // login only runs from the active handler, which exists only when a listener
                    // was given, so listener is set here. ready fires once per start, and
                    // reconnectSuccess fires after each later login.
                    if(authType == AuthRequest_V1_0_0.AuthType.Connect){

                        try{

                            this.listener.ready();

                        }catch(Throwable t){

                            //IGNORE
                        }

                    }else{

                        try{

                            // The server's last received data id decides which cached messages are
                            // sent again; with no reconnect info the cache is left as it is.
                            AuthResponse_V1_0_0.ReconnectInfo_V1_0_0 reconnectInfo = response.getReconnectInfo();
                            if(reconnectInfo != null){
                                this.resendCache(reconnectInfo.getLastDataId());
                            }

                        }catch(Throwable t){

                            //IGNORE
                        }

                        try{

                            this.listener.reconnectSuccess();

                        }catch(Throwable t){

                            //IGNORE
                        }
                    }
                }
            }

        }catch(Throwable t){

            //IGNORE
        }
    }

    /**
     * Copies the cached ids, sorts them in ascending order and removes each one; only ids above
     * lastDataId are sent again, each cached anew under the id the client returns. Example: ids 5,
     * 7, 9 with lastDataId 7 drop 5 and 7 and resend 9. A failure ends the pass and leaves the
     * later ids cached.
     */
    private void resendCache(long lastDataId){

        try{

            List<Long> ids = new ArrayList<>(this.sendCache.keySet());
            ids.sort(new Comparator<Long>() {

                @Override
                public int compare(Long o1, Long o2) {
                    return (int)(o1 - o2);
                }
            });

            for(Long id:ids){

                DataCache cache = this.sendCache.remove(id);
                if(id > lastDataId && cache != null){

                    this.sendDataMessage(cache.page, cache.data);
                }
            }

        }catch(Throwable t){

            //IGNORE
        }
    }

    public void stop(){

        // A reconnect loop holds the lock while it waits for the network or retries: the flag
        // and the latch let it end.
        this.isClose = true;
        this.netChangeOn();
        this.lock.lock();
        try{

            // Only a started session is torn down; with isStart false the next login uses Connect
            // and calls ready again.
            if(this.isStart){

                this.isStart = false;
                this.isClose = true;
                this.isFirst = true;
                this.sendCache.clear();
                this.client.close();
            }

        }catch(Throwable t){

        }finally{
            this.lock.unlock();
        }
    }

    /**
     * Like stop but unconditional, and it calls client.shutdown instead of close; any error is
     * swallowed.
     */
    public void shutdown(){

        this.isClose = true;
        this.netChangeOn();
        this.lock.lock();
        try{

            this.isStart = false;
            this.isClose = true;
            this.isFirst = true;
            this.sendCache.clear();
            this.client.shutdown();

        }catch(Throwable t){

        }finally{
            this.lock.unlock();
        }
    }

    public boolean isStart(){
        return this.isStart;
    }

    public boolean isReconnecting(){
        return this.isReconnecting;
    }

    /**
     * A null page sends to Constants_V1_0_0.DEFAULT_PAGE.
     */
    public void sendDataMessage(Object data) throws Exception{
        sendDataMessage(null, data);
    }

    /**
     * Throws MessageException if no login has succeeded. The id the client returns keys the cache
     * entry until the server acknowledges it; the page is stored exactly as passed, possibly null,
     * so a resend goes to the same page.
     */
    public void sendDataMessage(Page page, Object data) throws Exception{

        this.checkStart();
        long id = this.client.sendDataMessage(new DataBody_V1_0_0(
            0,
            page != null ? page.toDataPage_V1_0_0() : Constants_V1_0_0.DEFAULT_PAGE,
            data
        ));

        this.sendCache.put(id, new DataCache(page, data));
    }

    /**
     * Adds a broadcast rule whose source is this user, with no page and no targets. It blocks
     * until the system reply; no reply throws MessageException, and a rejection throws one
     * carrying the server's message. The seven other rule methods follow the same steps and differ
     * only in operation, forwarding type, source and targets.
     */
    public void addRuleBroadcast(User user) throws Exception{

        this.checkStart();
        ForwardingRuleRequest_V1_0_0 forwardingRuleRequest = new ForwardingRuleRequest_V1_0_0(
                ForwardingRuleRequest_V1_0_0.OptType.Add,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Broadcast,
                ForwardingRuleRequest_V1_0_0.SourceType.User,
                user.toUser_V1_0_0(),
                null,
                null
        );
        SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(forwardingRuleRequest));

        if(systemBody == null || systemBody.getData() == null){

            throw new MessageException("No responce received");
        }

        ForwardingRuleResponse_V1_0_0 forwardingRuleResponse = (ForwardingRuleResponse_V1_0_0)systemBody.getData();
        if(!forwardingRuleResponse.isSuccess()){

            throw new MessageException(forwardingRuleResponse.getMessage());
        }
    }

    /**
     * Same request as addRuleBroadcast(User) but with Remove.
     */
    public void removeRuleBroadcast(User user) throws Exception{

        this.checkStart();
        ForwardingRuleRequest_V1_0_0 forwardingRuleRequest = new ForwardingRuleRequest_V1_0_0(
                ForwardingRuleRequest_V1_0_0.OptType.Remove,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Broadcast,
                ForwardingRuleRequest_V1_0_0.SourceType.User,
                user.toUser_V1_0_0(),
                null,
                null
        );
        SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(forwardingRuleRequest));

        if(systemBody == null || systemBody.getData() == null){

            throw new MessageException("No responce received");
        }

        ForwardingRuleResponse_V1_0_0 forwardingRuleResponse = (ForwardingRuleResponse_V1_0_0)systemBody.getData();
        if(!forwardingRuleResponse.isSuccess()){

            throw new MessageException(forwardingRuleResponse.getMessage());
        }
    }

    /**
     * Page-sourced broadcast rule: user is null and page is converted with toDataPage_V1_0_0, so
     * page must be non-null.
     */
    public void addRuleBroadcast(Page page) throws Exception{

        this.checkStart();
        ForwardingRuleRequest_V1_0_0 forwardingRuleRequest = new ForwardingRuleRequest_V1_0_0(
                ForwardingRuleRequest_V1_0_0.OptType.Add,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Broadcast,
                ForwardingRuleRequest_V1_0_0.SourceType.Page,
                null,
                page.toDataPage_V1_0_0(),
                null
        );
        SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(forwardingRuleRequest));

        if(systemBody == null || systemBody.getData() == null){

            throw new MessageException("No responce received");
        }

        ForwardingRuleResponse_V1_0_0 forwardingRuleResponse = (ForwardingRuleResponse_V1_0_0)systemBody.getData();
        if(!forwardingRuleResponse.isSuccess()){

            throw new MessageException(forwardingRuleResponse.getMessage());
        }
    }

    /**
     * Removes the page-sourced broadcast rule.
     */
    public void removeRuleBroadcast(Page page) throws Exception{

        this.checkStart();
        ForwardingRuleRequest_V1_0_0 forwardingRuleRequest = new ForwardingRuleRequest_V1_0_0(
                ForwardingRuleRequest_V1_0_0.OptType.Remove,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Broadcast,
                ForwardingRuleRequest_V1_0_0.SourceType.Page,
                null,
                page.toDataPage_V1_0_0(),
                null
        );
        SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(forwardingRuleRequest));

        if(systemBody == null || systemBody.getData() == null){

            throw new MessageException("No responce received");
        }

        ForwardingRuleResponse_V1_0_0 forwardingRuleResponse = (ForwardingRuleResponse_V1_0_0)systemBody.getData();
        if(!forwardingRuleResponse.isSuccess()){

            throw new MessageException(forwardingRuleResponse.getMessage());
        }
    }

    /**
     * Designated rule from a user to the listed targets. targets must be non-null and is converted
     * in order after the started check; an empty list is sent as an empty list.
     */
    public void addRuleDesignated(User user, List<User> targets) throws Exception{

        this.checkStart();

        List<User_V1_0_0> targetList = new ArrayList<>(targets.size());
        for(User u:targets){
            targetList.add(u.toUser_V1_0_0());
        }

        ForwardingRuleRequest_V1_0_0 forwardingRuleRequest = new ForwardingRuleRequest_V1_0_0(
                ForwardingRuleRequest_V1_0_0.OptType.Add,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Designated,
                ForwardingRuleRequest_V1_0_0.SourceType.User,
                user.toUser_V1_0_0(),
                null,
                targetList
        );
        SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(forwardingRuleRequest));

        if(systemBody == null || systemBody.getData() == null){

            throw new MessageException("No responce received");
        }

        ForwardingRuleResponse_V1_0_0 forwardingRuleResponse = (ForwardingRuleResponse_V1_0_0)systemBody.getData();
        if(!forwardingRuleResponse.isSuccess()){

            throw new MessageException(forwardingRuleResponse.getMessage());
        }
    }

    /**
     * Removes a designated rule built the same way as addRuleDesignated(User, List).
     */
    public void removeRuleDesignated(User user, List<User> targets) throws Exception{

        this.checkStart();

        List<User_V1_0_0> targetList = new ArrayList<>(targets.size());
        for(User u:targets){
            targetList.add(u.toUser_V1_0_0());
        }

        ForwardingRuleRequest_V1_0_0 forwardingRuleRequest = new ForwardingRuleRequest_V1_0_0(
                ForwardingRuleRequest_V1_0_0.OptType.Remove,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Designated,
                ForwardingRuleRequest_V1_0_0.SourceType.User,
                user.toUser_V1_0_0(),
                null,
                targetList
        );
        SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(forwardingRuleRequest));

        if(systemBody == null || systemBody.getData() == null){

            throw new MessageException("No responce received");
        }

        ForwardingRuleResponse_V1_0_0 forwardingRuleResponse = (ForwardingRuleResponse_V1_0_0)systemBody.getData();
        if(!forwardingRuleResponse.isSuccess()){

            throw new MessageException(forwardingRuleResponse.getMessage());
        }
    }

    /**
     * Page-sourced designated rule; user is null and page must be non-null.
     */
    public void addRuleDesignated(Page page, List<User> targets) throws Exception{

        this.checkStart();

        List<User_V1_0_0> targetList = new ArrayList<>(targets.size());
        for(User u:targets){
            targetList.add(u.toUser_V1_0_0());
        }

        ForwardingRuleRequest_V1_0_0 forwardingRuleRequest = new ForwardingRuleRequest_V1_0_0(
                ForwardingRuleRequest_V1_0_0.OptType.Add,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Designated,
                ForwardingRuleRequest_V1_0_0.SourceType.Page,
                null,
                page.toDataPage_V1_0_0(),
                targetList
        );
        SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(forwardingRuleRequest));

        if(systemBody == null || systemBody.getData() == null){

            throw new MessageException("No responce received");
        }

        ForwardingRuleResponse_V1_0_0 forwardingRuleResponse = (ForwardingRuleResponse_V1_0_0)systemBody.getData();
        if(!forwardingRuleResponse.isSuccess()){

            throw new MessageException(forwardingRuleResponse.getMessage());
        }
    }

    /**
     * Removes the page-sourced designated rule.
     */
    public void removeRuleDesignated(Page page, List<User> targets) throws Exception{

        this.checkStart();

        List<User_V1_0_0> targetList = new ArrayList<>(targets.size());
        for(User u:targets){
            targetList.add(u.toUser_V1_0_0());
        }

        ForwardingRuleRequest_V1_0_0 forwardingRuleRequest = new ForwardingRuleRequest_V1_0_0(
                ForwardingRuleRequest_V1_0_0.OptType.Remove,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Designated,
                ForwardingRuleRequest_V1_0_0.SourceType.Page,
                null,
                page.toDataPage_V1_0_0(),
                targetList
        );
        SystemBody_V1_0_0 systemBody = (SystemBody_V1_0_0)this.client.sendSystemRequest(new SystemBody_V1_0_0(forwardingRuleRequest));

        if(systemBody == null || systemBody.getData() == null){

            throw new MessageException("No responce received");
        }

        ForwardingRuleResponse_V1_0_0 forwardingRuleResponse = (ForwardingRuleResponse_V1_0_0)systemBody.getData();
        if(!forwardingRuleResponse.isSuccess()){

            throw new MessageException(forwardingRuleResponse.getMessage());
        }
    }

    /**
     * Taking the lock makes callers wait for start, stop or a reconnect loop to finish before
     * isStart is read.
     */
    private void checkStart() throws Exception{

        this.lock.lock();
        try{

            if(!this.isStart){
                throw new MessageException("SDK is not start");
            }

        }finally{
            this.lock.unlock();
        }
    }

    /**
     * Called from the reconnect loop, whose thread already holds the lock; ReentrantLock lets it
     * lock again here and in connect.
     */
    private boolean reconnect() throws Exception{

        this.lock.lock();
        try{

            return this.connect();

        }finally{
            this.lock.unlock();
        }
    }

    /**
     * Returns whether the client reports itself open after connecting; an exception from connect
     * reaches the caller.
     */
    private boolean connect() throws Exception{

        this.lock.lock();
        try{

            this.client.connect(this.host, this.port);
            return this.client.isOpen();

        }finally{
            this.lock.unlock();
        }
    }

    /**
     * Returns the instance registered for "host:port", or creates and registers one, so a later
     * call with the same host and port gets the same SDK and its state.
     */
    public static WhiteboardSDK newInstance(final String host, final int port){

        final String hostKey = host + ":" + port;
        WhiteboardSDK sdk = WhiteboardSDK.sdks.get(hostKey);
        if(sdk == null){

            sdk = new WhiteboardSDK(host, port);
            WhiteboardSDK.sdks.put(hostKey, sdk);
        }

        return sdk;
    }
}
