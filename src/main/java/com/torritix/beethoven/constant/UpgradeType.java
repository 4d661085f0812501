package com.torritix.beethoven.constant;

/**
 * 版本升级类型
 */
public enum UpgradeType {
    // 无
    NO ,
    // 不强制升级
    NEED ,
    // 强制升级
    MUST
}
