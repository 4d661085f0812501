/* Stand-in for the (app-added) NIM UIKit QRCodeDecoderManager: routes a scanned QR text to the
 * decoder registered for its two keys, with the text's query parameters. */
package com.netease.nim.uikit.support.qrcode;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QRCodeDecoderManager {

    public interface QRCodeDecoder {
        void decode(Activity activity, Map<String, String> params);
    }

    private static final Map<String, QRCodeDecoder> decoders = new LinkedHashMap<>();

    /**
     * A code belongs to (type, action) when its path names them one after the other, e.g.
     * "bdf://institution/atten?id=42", "https://host/x/institution/atten?id=42" or
     * "institution/atten?id=42".
     */
    public static synchronized void register(String type, String action, QRCodeDecoder decoder) {
        decoders.put(key(type, action), decoder);
    }

    /**
     * Hands the code's query parameters to the matching decoder; false when no decoder takes the
     * text.
     */
    public static boolean decode(Activity activity, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Uri uri = Uri.parse(text.trim());
        if (!uri.isHierarchical()) {
            return false;
        }
        List<String> segments = new ArrayList<>();
        if (!TextUtils.isEmpty(uri.getHost())) {
            segments.add(uri.getHost());
        }
        segments.addAll(uri.getPathSegments());

        QRCodeDecoder decoder = null;
        synchronized (QRCodeDecoderManager.class) {
            for (int i = 0; i + 1 < segments.size() && decoder == null; i++) {
                decoder = decoders.get(key(segments.get(i), segments.get(i + 1)));
            }
        }
        if (decoder == null) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        decoder.decode(activity, params);
        return true;
    }

    private static String key(String type, String action) {
        return type + "/" + action;
    }
}
