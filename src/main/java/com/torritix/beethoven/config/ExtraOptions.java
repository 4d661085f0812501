/*
 * Holds only an empty hook, provide(), which does nothing when called.
 */
package com.torritix.beethoven.config;

/**
 * 该类没有实际功能。
 */
public class ExtraOptions {

    public static void provide() {
    }
}
