package com.torritix.beethoven.storage.sdk;

/**
 * Used from the refresh thread and from getDownloadUrl; getSign gets null content for token
 * requests.
 */
public interface StorageSDKSignCallback {
    /**
     * 用户身份唯一标识
     */
    String getUserId();

    /**
     *  客户端接入系统标识
     */
    String getAccessKey();

    /**
     *  该次请求的时间戳
     */
    String getAccessTimestamp();
    /**
     *  该次请求使用的加密算法
     */
    String getSignAlgorithm();

    /**
     *  客户端请求加密算法 , 具体加密方式由接口定制
     *  {@link StorageSDK#init(StorageSDKConfig, StorageSDKSignCallback, InitCallback)}
	 *
     * @param timestamp 该次请求的时间戳
     * @param signContent 加密时需要用到的字符串, 具体内容由接口定制
     * @return 加密后的字符串
     */
    String getSign(String timestamp, String signContent);
}
