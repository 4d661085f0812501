/*
 * Two-value flag marking something as available or not.
 */
package com.torritix.beethoven.constant.common;

public enum AvailableType {
    AVALIABLE ,
    UNAVALIABLE
}
