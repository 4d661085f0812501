/* Internal part of the NetEase IM SDK stand-in: NosService over the stub server's /im/nos. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;
import java.util.concurrent.Callable;

public class NosServiceImpl implements NosService {

    @Override
    public AbortableFuture<String> upload(final File file, final String mimeType) {
        return ImFuture.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                byte[] data = Im.readFile(file);
                String type = mimeType != null ? mimeType : "application/octet-stream";
                return Im.upload("nos?name=" + Im.enc(file.getName()), data, type).getString("url");
            }
        });
    }
}
