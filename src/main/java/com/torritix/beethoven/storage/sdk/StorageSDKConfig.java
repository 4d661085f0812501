/*
 * Holds the host, identity strings and optional temp directory that StorageSDK checks and reads.
 * build() returns an empty instance, and each setter stores one value and returns the same object,
 * so calls can be chained.
 */
package com.torritix.beethoven.storage.sdk;

/**
 * StorageSDK初始化配置
 */
public class StorageSDKConfig {
	private String host;
	private String system;
	private String platform;
	private String terminal;
	private String terminalVersion;
	private String tempDir;
	
	/**
	 * The private constructor makes build() the only way to get an instance.
	 */
	private StorageSDKConfig(){
		
	}

	public static StorageSDKConfig build(){
		return new StorageSDKConfig();
	}
	
	/**
	 * 
	 * @param host 域名
	 */
	public StorageSDKConfig host(String host){
		this.host = host;
		return this;
	}

	/**
	 * 
	 * @param system 系统，微信小程序
	 */
	public StorageSDKConfig system(String system){
		this.system = system;
		return this;
	}
	
	/**
	 * 
	 * @param platform 系统下某个平台：Android、IOS、PC、H5
	 */
	public StorageSDKConfig platform(String platform){
		this.platform = platform;
		return this;
	}
	
	/**
	 * 
	 * @param terminal 平台下的某种设备，Android下的Phone、PAD，微信小程序下的WECHAT
	 */
	public StorageSDKConfig terminal(String terminal){
		this.terminal = terminal;
		return this;
	}
	
	/**
	 * 
	 * @param terminalVersion 设备的版本号
	 */
	public StorageSDKConfig terminalVersion(String terminalVersion){
		this.terminalVersion = terminalVersion;
		return this;
	}
	
	/**
	 * 分片文件保存目录,绝对路径
	 * @param tempDir
	 */
	public StorageSDKConfig tempDir(String tempDir){
		this.tempDir = tempDir;
		return this;
	}

	public String getHost() {
		return host;
	}

	public String getSystem() {
		return system;
	}

	public String getPlatform() {
		return platform;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getTerminalVersion() {
		return terminalVersion;
	}

	public String getTempDir() {
		return tempDir;
	}

	@Override
	public String toString() {
		// The text omits the system field.
		return "StorageSDKConfig [host=" + host + ", platform=" + platform + ", terminal=" + terminal
				+ ", terminalVersion=" + terminalVersion + ", tempDir=" + tempDir + "]";
	}
}
