/*
 * Two-value yes or no flag as an enum.
 */
package com.torritix.beethoven.constant.common;

public enum YesNoType {
    YES ,
    NO
}
