package com.torritix.bdf.whiteboard.utils;

import java.util.UUID;

/**
 * Record ids. They travel inside comma-separated payloads, so they hold only hex digits and
 * dashes, never a comma.
 */
public class UUIDUtils {

    public static String uuid() {
        return UUID.randomUUID().toString();
    }
}
