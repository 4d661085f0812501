/* Internal part of the NetEase IM SDK stand-in: LuceneService over the stand-in's cache folder. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.lucene.LuceneService;

public class LuceneServiceImpl implements LuceneService {

    @Override
    public long getCacheSize() {
        synchronized (MsgServiceImpl.class) {
            return Im.sizeOf(Im.cacheDir());
        }
    }

    @Override
    public void clearCache() {
        synchronized (MsgServiceImpl.class) {
            Im.deleteTree(Im.cacheDir());
        }
    }
}
