/* Stand-in for the NetEase IM SDK's LuceneService: the size of, and clearing, the SDK's on-disk
 * cache (the stand-in's cache folder). */
package com.netease.nimlib.sdk.lucene;

public interface LuceneService {
    /** Bytes in the cache folder. */
    long getCacheSize();

    void clearCache();
}
