/*
 * Moves whiteboard events between the app and the WhiteboardSDK on two single-thread daemon
 * executors, one for outgoing and one for incoming traffic. Outgoing events are encoded into
 * BaseBean messages. While sendTag is true they go straight to the SDK; otherwise they wait in
 * sendCache until startSend drains it and sets the flag. Incoming data is decoded on the receiver
 * thread and dropped if it targets another user. Otherwise it goes to the caller's callback,
 * unless an event class is being awaited through receiveWaitingFor. In that case other events are
 * parked in receiveCache and replayed once no awaited class remains. stopSend switches sending
 * back to caching.
 */
package com.torritix.bdf.whiteboard.transfer;

import android.support.annotation.NonNull;

import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.codec.BaseBean;
import com.torritix.bdf.whiteboard.codec.JsonMessageCodec;
import com.torritix.bdf.whiteboard.codec.MessageCodec;
import com.torritix.bdf.whiteboard.event.TargetEvent;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDK;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.Deque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public class CacheableTransfer {
    /**
     * Each executor has one thread, so its tasks run in submission order. send and startSend share
     * this one, so a drain never interleaves with an encode-and-send.
     */
    private final ExecutorService sender;
    private final ExecutorService receiver;

    /**
     * Messages encoded while sendTag is false: send offers at the tail and startSend polls from
     * the head, so they go out oldest first.
     */
    private final Deque<BaseBean> sendCache;
    /**
     * Decoded events, each with the callback it arrived with, held back while some class is
     * awaited; only touched on the receiver thread.
     */
    private final Queue<ReceiveData> receiveCache;
    /**
     * Keys are the exact event classes awaited, matched with getClass(), so a subclass instance
     * does not count. The value is a placeholder; only key presence matters.
     */
    private final Map<Class<? extends BDFWhiteboardEvent>, Object> receiveWaitings;
    /**
     * True means send writes directly to the SDK, false means it caches. It starts false, so
     * anything sent before startSend is cached.
     */
    private final AtomicBoolean sendTag;
    private final MessageCodec messageCodec;
    private final WhiteboardSDK sdk;
    private final BDFWhiteBoard whiteBoard;


    public CacheableTransfer(BDFWhiteBoard whiteBoard, WhiteboardSDK sdk) {
        this.whiteBoard = whiteBoard;
        this.sdk = sdk;
        messageCodec=new JsonMessageCodec(whiteBoard);
        sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("message-sender");
                thread.setDaemon(true);
                return thread;
            }
        });
        receiver = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("message-reciever");
                thread.setDaemon(true);
                return thread;
            }
        });
        sendCache = new LinkedBlockingDeque<>();
        receiveCache = new LinkedBlockingQueue<>();
        sendTag = new AtomicBoolean(false);
        receiveWaitings = new ConcurrentHashMap<>();
        LogUtil.i("WhiteBoard", "CacheableTransfer created");
    }
    public interface ReceiveCallback{
        void callback(BDFWhiteboardEvent event);
    }
    static class ReceiveData{
        private final BDFWhiteboardEvent event;
        private final ReceiveCallback callback;
        public ReceiveData(BDFWhiteboardEvent event,ReceiveCallback callback){
            this.event=event;
            this.callback=callback;
        }
    }
    private void startReceive(){
        LogUtil.i("WhiteBoard", "CacheableTransfer startReceive");
        try{
            // Replays cached events in arrival order, but stops as soon as a replayed callback
            // registers a new wait, leaving the rest cached. If a callback throws, the replay
            // ends, and the event already polled is not re-queued.
            while(receiveWaitings.isEmpty()&&!receiveCache.isEmpty()){
                ReceiveData data=receiveCache.poll();
                data.callback.callback(data.event);
            }
        }catch(Exception e){
            LogUtil.e("WhiteBoard",e.getMessage(),e);
        }
    }
    /**
     * Runs on the caller's thread. Registering the same class twice makes one entry, so a single
     * arrival of that class clears it.
     */
    public void receiveWaitingFor(Class<? extends  BDFWhiteboardEvent> clazz){
        LogUtil.i("WhiteBoard", "CacheableTransfer receiveWaitingFor:"+clazz.getSimpleName());
        receiveWaitings.put(clazz,new Object());
    }
    /**
     * Returns at once; decoding and dispatch happen on the receiver thread, so callbacks run there
     * in arrival order. Data that fails to decode is logged and dropped.
     */
    public void receive(final Data data, final ReceiveCallback callback) throws Exception{
        receiver.execute(new Runnable() {
            @Override
            public void run() {
                BDFWhiteboardEvent event=null;
                try{
                    LogUtil.i("WhiteBoard", "CacheableTransfer decode");
                    event=messageCodec.decode(data);
                }catch(Exception e){
                    LogUtil.e("WhiteBoard",e.getMessage(),e);
                }
                try {
                    if (event != null) {
                        final BDFWhiteboardEvent finalEvent = event;
                        LogUtil.i("WhiteBoard", "CacheableTransfer receive:" + event.getClass().getSimpleName());
                        // A TargetEvent addressed to a different user id is discarded before any
                        // wait logic, so it is neither delivered nor cached.
                        if (event instanceof TargetEvent) {
                            TargetEvent t = (TargetEvent) event;
                            if (t != null) {
                                String target = t.getTarget();
                                if (!target.equals(whiteBoard.getUserId())) {
                                    LogUtil.i("WhiteBoard", "CacheableTransfer throw message:target=" + target + ", user=" + whiteBoard.getUserId());
                                    return;
                                }
                            }
                        }
                        if (receiveWaitings.isEmpty()) {
                            LogUtil.i("WhiteBoard", "CacheableTransfer callback");
                            callback.callback(finalEvent);
                        } else {
                            // Example: waiting for A, event B arrives and is cached. When A
                            // arrives it is delivered, A is removed, and startReceive then
                            // delivers B. If C was also awaited, B stays cached until C arrives.
                            if (receiveWaitings.containsKey(finalEvent.getClass())) {
                                LogUtil.i("WhiteBoard", "CacheableTransfer waiting got");
                                callback.callback(finalEvent);
                                // Removed only after the callback has run; startReceive replays
                                // the cache only if no other class is still awaited.
                                receiveWaitings.remove(finalEvent.getClass());
                                startReceive();
                            } else {
                                LogUtil.i("WhiteBoard", "CacheableTransfer cache message:" + receiveWaitings.toString());
                                receiveCache.offer(new ReceiveData(finalEvent, callback));
                            }
                        }
                    }
                }catch(Exception e){
                    LogUtil.e("WhiteBoard",e.getMessage(),e);
                }
            }
        });
    }
    /**
     * Queued on the sender, so it runs after every send already submitted, including ones that
     * cached their messages.
     */
    public void startSend(){
        LogUtil.i("WhiteBoard", "CacheableTransfer startSend");
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    while(!sendCache.isEmpty()){
                        // While the SDK reports not started but reconnecting, the loop re-checks
                        // without sending; in any other state it sends the head message.
                        if(!sdk.isStart()&&sdk.isReconnecting()){
                            continue;
                        }
                        sdk.sendDataMessage(sendCache.poll());
                    }
                    // Nothing can add to sendCache between this check and the set, because send
                    // offers only on this same sender thread.
                    if(sendCache.isEmpty()){
                        sendTag.set(true);
                    }
                }catch(Exception e){
                    LogUtil.e("WhiteBoard",e.getMessage(),e);
                }
            }
        });
    }
    /**
     * Takes effect on the caller's thread; sends already queued on the sender read false when they
     * run and cache their messages.
     */
    public void stopSend(){
        LogUtil.i("WhiteBoard", "CacheableTransfer stopSend");
        sendTag.set(false);
    }
    /**
     * Objects that are not BDFWhiteboardEvent are ignored without a log. One event may encode to
     * several BaseBeans, and each is checked against sendTag on its own. An encode failure is
     * logged and the event is dropped.
     */
    public void send(final Object data) throws Exception {
        if(data instanceof BDFWhiteboardEvent) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    BaseBean[] msgs=null;
                    try{
                        msgs=messageCodec.encode((BDFWhiteboardEvent) data);
                    }catch(Exception e){
                        LogUtil.e("WhiteBoard",e.getMessage(),e);
                    }
                    if (msgs!=null) {
                        try {
                            // If sending one message throws, the remaining messages of this event
                            // are neither sent nor cached.
                            for(BaseBean m:msgs){
                                if (sendTag.get()) {
                                    sdk.sendDataMessage(m);
                                } else {
                                    sendCache.offer(m);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("WhiteBoard",e.getMessage(),e);
                        }
                    }
                }
            });
        }
    }
}
