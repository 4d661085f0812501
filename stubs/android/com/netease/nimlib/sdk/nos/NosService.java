/* Stand-in for the NetEase IM SDK's NosService: file upload to the IM cloud storage (POST /im/nos
 * on the stub server); the result is the file's download URL. */
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;

import java.io.File;

public interface NosService {
    AbortableFuture<String> upload(File file, String mimeType);
}
