/*
 * Keeps one-shot gates keyed by string tag: start creates a gate once per tag, done opens it, and
 * wait blocks until it opens. Nothing here removes or resets a gate, so after done a later wait
 * returns at once. A done or wait on a tag never started does nothing.
 */
package com.torritix.bdf.whiteboard.utils;

import android.util.Log;

import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class CountDownUtil {
    public static void start(String tag){
        LogUtil.i("WhiteBoard", "CountDownUtil start:"+tag);
        if(!Holder.MAP.containsKey(tag)){
            Holder.MAP.put(tag,new CountDownLatch(1));
        }
    }
    public static void done(String tag){
        LogUtil.i("WhiteBoard", "CountDownUtil done:"+tag);
        if(Holder.MAP.containsKey(tag)){
            Holder.MAP.get(tag).countDown();
        }
    }
    public static void wait(String tag){
        LogUtil.i("WhiteBoard", "CountDownUtil wait:"+tag);
        if(Holder.MAP.containsKey(tag)){
            try{
                // An interrupt is logged and wait returns with the gate still closed.
                Holder.MAP.get(tag).await();
            }catch(InterruptedException e){
                Log.e("WhiteBoard",e.getMessage(),e);
            }
        }
    }
    static class Holder{
        static Map<String,CountDownLatch> MAP=new ConcurrentHashMap<>();
    }
}
