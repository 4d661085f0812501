/*
 * Uploads bytes, files or file paths to Qiniu storage with tokens fetched from a backend, and
 * builds signed download URLs. init creates a single shared instance after checking the config and
 * network. It then starts a daemon thread that posts signed headers to the token endpoint and
 * refreshes the token at three quarters of its lifetime. The first successful fetch triggers
 * InitCallback on the main thread. Each upload uses whatever token is cached at the moment it is
 * called. StorageSDKSignCallback supplies the user id, access key, timestamp, algorithm and
 * signature for both token requests and download URLs.
 */
package com.torritix.beethoven.storage.sdk;

import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.AndroidNetwork;
import com.qiniu.android.utils.AsyncRun;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *  <li>使用步骤</li>
 *  <li>1 配置 {@link StorageSDKConfig}
 *  <li>2 在客户端初始化 {@link StorageSDK#init(StorageSDKConfig, StorageSDKSignCallback, InitCallback)}
 *  <li>3 获取 StorageSDK 实例 {@link StorageSDK#instance()}
 *  <li>4  调用 {@link StorageSDK#upload(byte[], String, UploadCallback)} 或者
 *  {@link StorageSDK#upload(File, String, UploadCallback)} 或者 {@link StorageSDK#upload(String, String, UploadCallback)}
 *  {@link StorageSDK#upload(byte[], String, UploadCallback, UploadCancelSignal)} 或者
 *  {@link StorageSDK#upload(File, String, UploadCallback, UploadCancelSignal)} 或者
 *  {@link StorageSDK#upload(String, String, UploadCallback, UploadCancelSignal)} 上传本地文件
 *  <li> {@link StorageSDK#getDownloadUrl(String)} 获取下载链接地址
 */
public class StorageSDK {
	/**
	 * 七牛获取 upload token
	 */
    private static final String UPLOAD_TOKEN_URL = "storage/qiniu/getUploadToken";
    // 下载地址路径
    private static final String DOWNLOAD_URL = "storage/qiniu/download/";
    // 单例模式
    private static StorageSDK sdk;
    /**
     * Guards creation of sdk in init.
     */
    private static final Lock LOCK = new ReentrantLock();
    private final InitCallback initCallback;
    // StorageSDK 初始化配置
    private final StorageSDKConfig config;
    // 与接口一致的签名回调
    private final StorageSDKSignCallback signCallback;
    // 七牛上传client
    private final UploadManager uploadManager;
    // 七牛上传token获取
    private final TokenGetter tokenGetter;

    // 请求头一级参数
    // 系统，微信小程序
    static final String SYSTEM = "x-bdf-system";
    // 系统参数可缩写字段
    static final String SYSTEM_SHORT = "b-s";
    // 系统下某个平台：Android、IOS、PC、H5
    static final String CLIENT_PLATFORM = "x-bdf-platform";
    // 系统参数可缩写字段
    static final String CLIENT_PLATFORM_SHORT = "b-p";
    // 平台下的某种设备，Android下的Phone、PAD，微信小程序下的WECHAT
    static final String CLIENT_TERMINAL = "x-bdf-terminal";
    // 系统参数可缩写字段
    static final String CLIENT_TERMINAL_SHORT = "b-t";
    // 设备的版本号
    static final String CLIENT_TERMINAL_VERSION = "x-bdf-terminal-version";
    // 系统参数可缩写字段
    static final String CLIENT_TERMINAL_VERSION_SHORT = "b-tv";

    // 用户身份唯一标识
    static final String USER_IDENTITY_ID = "x-bdf-request-user-id";
    // 用户身份唯一标识可缩写字段
    static final String USER_IDENTITY_ID_SHORT = "b-rui";
    // 客户端接入系统标识
    static final String ACCESS_KEY = "x-bdf-request-access-key";
    // 客户端接入系统标识可缩写字段
    static final String ACCESS_KEY_SHORT = "b-rak";
    // 该次请求的时间戳
    static final String ACCESS_TIMESTAMP = "x-bdf-request-access-timestamp";
    // 该次请求的时间戳可缩写字段
    static final String ACCESS_TIMESTAMP_SHORT = "b-rat";
    // 该次请求使用的加密算法
    static final String REQUEST_SIGN_ALGORITHM = "x-bdf-request-sign-algorithm";
    // 该次请求使用的加密算法可缩写字段
    static final String REQUEST_SIGN_ALGORITHM_SHORT = "b-rsa";
    // 使用 {@link StorageSDKSignCallback#getSign(String, String)} , 参数为 {@link StorageSDKSignCallback#getAccessTimestamp()} 的返回值
    static final String REQUEST_SIGN = "x-bdf-request-sign";
    // 使用 {@link StorageSDKSignCallback#getSign(String, String)} , 参数为时间戳和下载链接的查询参数
    static final String REQUEST_SIGN_SHORT = "b-rs";

    /**
     * 初始化 StorageSDK, 只创建一次实例
     *
     * @param config 初始化配置
     * @param signCallback 签名回调
     * @param initCallback 初始化回调
     */
    public static void init(StorageSDKConfig config, StorageSDKSignCallback signCallback, InitCallback initCallback) throws StorageSDKException {
        // The outer check skips locking once sdk exists, and the inner check stops two racing
        // threads from both constructing it. Calls after a successful init ignore their arguments.
        if(sdk == null){
            try{
                LOCK.lock();
                if(sdk == null){
                    sdk = new StorageSDK(config, signCallback, initCallback);
                }
            }finally{
                LOCK.unlock();
            }
        }
    }

    /**
     * Returns null until an init call has succeeded.
     */
    public static StorageSDK instance(){
        return sdk;
    }

    /**
     * 校验配置, 启动token获取, 创建七牛上传client
     */
	private StorageSDK(StorageSDKConfig config, StorageSDKSignCallback signCallback, InitCallback initCallback) throws StorageSDKException {
		// Any exception thrown here leaves sdk null, so init can be called again. Host, platform,
		// terminal and terminalVersion must all be non-empty.
		if(config == null ){
			throw new StorageSDKException("StorageSDKConfig can't be null");
		}
		if(config.getHost() == null || config.getHost().isEmpty()){
			throw new StorageSDKException("Host can't be empty");
		}
		if(config.getPlatform() == null || config.getPlatform().isEmpty()){
			throw new StorageSDKException("Platform can't be empty");
		}
		if(config.getTerminal() == null || config.getTerminal().isEmpty()){
			throw new StorageSDKException("Terminal can't be empty");
		}
		if(config.getTerminalVersion() == null || config.getTerminalVersion().isEmpty()){
			throw new StorageSDKException("TerminalVersion can't be empty");
		}

		// Network readiness is checked only here, at construction.
		if(!AndroidNetwork.isNetWorkReady()){
			throw new StorageSDKException("Network is not ready");
		}

		// These fields are assigned before token() starts the refresh thread, because changeToken
		// reads config, signCallback and initCallback from that thread.
		this.config = config;
		this.signCallback = signCallback;
		this.initCallback = initCallback;

		this.tokenGetter = new TokenGetter();
		// This call only starts the refresh thread. Its return value is discarded because the
		// token is still null at this point.
		this.tokenGetter.token();

		// If the system property bdf.qiniu.up.host is set, uploads go to that single host.
		// Otherwise FixedZone.zone1 is used.
		Configuration.Builder builder = new Configuration.Builder().chunkSize(256 * 1024) //分片上传时，每片的大小 256K
				.putThreshhold(512 * 1024) // 启用分片上传阀值 512K
				.connectTimeout(10) // 链接超时。10秒
				.responseTimeout(60) // 服务器响应超时。60秒
				.zone(System.getProperty("bdf.qiniu.up.host") != null ? new FixedZone(new String[]{System.getProperty("bdf.qiniu.up.host")}) : FixedZone.zone1);

		// Without a tempDir, both stay null and no resumable-upload records are kept.
		Recorder recorder = null;
		KeyGenerator keyGen = null;

		if(config.getTempDir() != null && !config.getTempDir().isEmpty()){
			try {
				// 断点续传，处理每次分片的步骤
				recorder = new FileRecorder(config.getTempDir());
			} catch (Exception e) {
				throw new StorageSDKException(e.getMessage(), e);
			}

			keyGen = new KeyGenerator() {
				public String gen(String key, File file) {
					// The record key combines the upload key with the reversed absolute path. For
					// example, key "k" and file "/a/b" give "k_._b/a/", so the same key from
					// different files gets separate records.
					return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
				}
			};

			builder.recorder(recorder, keyGen);
		}

		try{
			uploadManager = new UploadManager(builder.build());
		}catch(Exception e){
			// Client build failures are wrapped so that init reports only StorageSDKException.
			throw new StorageSDKException(e.getMessage(), e);
		}
		Log.i("StorageSDK", "created.");
	}

	public void upload(byte[] data, String key, UploadCallback uploadCallback){
		upload(data, key, uploadCallback, null);
	}

	/**
	 * The token is read at call time, so an upload started before the first fetch gets a null
	 * token. The cancel signal may be null.
	 */
	public void upload(byte[] data, String key, UploadCallback uploadCallback, UploadCancelSignal uploadCancelSignal){
		uploadManager.put(data, key, tokenGetter.token(), getUpCompletionHandler(uploadCallback), 
				getUploadOptions(uploadCallback, uploadCancelSignal));
	}

	public void upload(String filepath, String key, UploadCallback uploadCallback){
		upload(filepath, key, uploadCallback, null);
	}

	public void upload(String filepath, String key, UploadCallback uploadCallback, UploadCancelSignal uploadCancelSignal){
		uploadManager.put(filepath, key, tokenGetter.token(), getUpCompletionHandler(uploadCallback),
				getUploadOptions(uploadCallback, uploadCancelSignal));
	}

	public void upload(File file, String key, UploadCallback uploadCallback){
		upload(file, key, uploadCallback, null);
	}

	public void upload(File file, String key, UploadCallback uploadCallback, UploadCancelSignal uploadCancelSignal){
		uploadManager.put(file, key, tokenGetter.token(),getUpCompletionHandler(uploadCallback),
				getUploadOptions(uploadCallback, uploadCancelSignal));
	}

	/**
	 * key 需要做URLEncoder.encode 的安全处理
	 * @param key
	 */
	public String getDownloadUrl(String key){
		// Key "a.png" gives host +
		// "storage/qiniu/download/a.png?b-s=…&b-p=…&b-t=…&b-tv=…&b-rui=…&b-rak=…&b-rat=TS&b-rsa=ALG&b-rs=SIGN".
		// A key that already contains "?" is joined with "&" instead.
		StringBuilder url = new StringBuilder();
		url.append(config.getHost()).append(DOWNLOAD_URL).append(key);
		if(!key.contains("?")){
			url.append("?");
		} else {
			url.append("&");
		}
		StringBuilder params = new StringBuilder();
		params.append(SYSTEM_SHORT).append("=").append(config.getSystem()).append("&");
		params.append(CLIENT_PLATFORM_SHORT).append("=").append(config.getPlatform()).append("&");
		params.append(CLIENT_TERMINAL_SHORT).append("=").append(config.getTerminal()).append("&");
		params.append(CLIENT_TERMINAL_VERSION_SHORT).append("=").append(config.getTerminalVersion()).append("&");
		params.append(USER_IDENTITY_ID_SHORT).append("=").append(signCallback.getUserId()).append("&");
		params.append(ACCESS_KEY_SHORT).append("=").append(signCallback.getAccessKey()).append("&");
		// The timestamp is read once, so the b-rat value and the one passed to getSign are the
		// same.
		String accessTimestamp = signCallback.getAccessTimestamp();
		params.append(ACCESS_TIMESTAMP_SHORT).append("=").append(accessTimestamp).append("&");
		params.append(REQUEST_SIGN_ALGORITHM_SHORT).append("=").append(signCallback.getSignAlgorithm());
		url.append(params).append("&");
		// The signature covers only the params string built above, from b-s through b-rsa. It
		// excludes the host, path, key and the separators around it.
		String sign = signCallback.getSign(accessTimestamp, params.toString());
		url.append(REQUEST_SIGN_SHORT).append("=").append(sign);
		return url.toString();
	}

	private final UpCompletionHandler getUpCompletionHandler(final UploadCallback uploadCallback){
		UpCompletionHandler completionHandler = new UpCompletionHandler() {
			@Override
			public void complete( String key, ResponseInfo info, JSONObject response ) {
				// Success or failure is decided only by info.isOK(). The failure message passed on
				// is info.error.
				if(info.isOK()) {
					Log.i("StorageSDK", key + " update success.");
					uploadCallback.success();
				} else {
					Log.i("StorageSDK", key + " update fail.");
					uploadCallback.fail(info.error);
				}
			}
		};
		return completionHandler;
	}

	private final UploadOptions getUploadOptions(final UploadCallback uploadCallback, final UploadCancelSignal uploadCancelSignal){
		UpProgressHandler progressHandler = null;
		// Progress is reported only when the callback also implements UploadProgressCallback.
		// Qiniu's percent value is passed through unchanged.
		if(uploadCallback != null && uploadCallback instanceof UploadProgressCallback){
			final UploadProgressCallback progressCallback = (UploadProgressCallback)uploadCallback;
			progressHandler = new UpProgressHandler() {
				@Override
				public void progress(String key, double percent) {
					progressCallback.progress(percent);
				}
			};
		}

		UpCancellationSignal cancellationSignal = null;
		if(uploadCancelSignal != null){
			cancellationSignal = new UpCancellationSignal() {
				@Override
				public boolean isCancelled() {
					return uploadCancelSignal.isCancelled();
				}
			};
		}
		// No custom params, no MIME type and no CRC check are used. The handlers may be null.
		return new UploadOptions(null, null, false, progressHandler, cancellationSignal );
	}

	/**
	 * 获取token
	 */
	class TokenGetter{
		/**
		 * The current upload token. It stays null until the first successful changeToken.
		 */
		private String token;
		/**
		 * Token lifetime in milliseconds, converted from the seconds in the response.
		 */
		private long expires;
		/**
		 * The single refresh thread. Checking it for null under tLock ensures it is started at
		 * most once.
		 */
		private Thread changer;
		private OkHttpClient httpClient;
		private Lock tLock = new ReentrantLock();
		/**
		 * Loop condition of the refresh thread.
		 */
		private boolean stop = false;

		String token(){
			// Once a token exists this returns without locking. Before that, it makes sure the
			// thread is running and returns immediately without waiting for a fetch.
			if(token == null){
				try{
					tLock.lock();
					if(changer == null){
						// token刷新使用独立线程
						httpClient = new OkHttpClient();
						changer = new Thread(new Runnable(){
							@Override
							public void run() {
								// Each successful fetch sleeps for 75% of the lifetime. For
								// example, expires=3600 gives 3,600,000 ms, so the next refresh
								// comes after 2,700,000 ms.
								while(!stop){
									try{
										changeToken();
										Thread.sleep((long)(expires * 0.75));
									}catch(Exception e){
										// Any failure, such as a non-2xx response, a JSON error or
										// an IO error, is logged and retried after one second.
										Log.e("StorageSDK", e.getMessage(), e);
										try{
											Thread.sleep(1000);
										}catch(InterruptedException e1){}
									}
								}
							}
						});
						changer.setName("StorageTokenChanger");
						// As a daemon, this thread does not keep the process alive.
						changer.setDaemon(true);
						changer.start();
					}
				}finally{
					tLock.unlock();
				}
			}
			return token;
		}

		private void changeToken() throws Exception {
			// The token request is an empty form POST. All identity data goes in the headers.
			RequestBody body = new FormBody.Builder().build();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.addHeader(SYSTEM, config.getSystem());
			requestBuilder.addHeader(CLIENT_PLATFORM, config.getPlatform());
			requestBuilder.addHeader(CLIENT_TERMINAL, config.getTerminal());
			requestBuilder.addHeader(CLIENT_TERMINAL_VERSION, config.getTerminalVersion());
			requestBuilder.addHeader(USER_IDENTITY_ID, signCallback.getUserId());
			requestBuilder.addHeader(ACCESS_KEY, signCallback.getAccessKey());
			String accessTimestamp = signCallback.getAccessTimestamp();
			requestBuilder.addHeader(ACCESS_TIMESTAMP, accessTimestamp);
			requestBuilder.addHeader(REQUEST_SIGN_ALGORITHM, signCallback.getSignAlgorithm());
			// Token requests sign only the timestamp and pass null as the sign content, unlike
			// download URLs.
			String sign = signCallback.getSign(accessTimestamp, null);
			requestBuilder.addHeader(REQUEST_SIGN, sign);
			requestBuilder.url(config.getHost() + UPLOAD_TOKEN_URL).post(body);
			Request request = requestBuilder.build();
			Response response = httpClient.newCall(request).execute();
			// A non-2xx response is closed and turned into an exception, so the loop retries after
			// one second.
			if(!response.isSuccessful()){
				response.close();
				throw new StorageSDKException("change token fail:" + response.toString());
			}
			JSONObject jsonObject = new JSONObject(response.body().string());
			// For example, "expires":3600 gives expires = 3,600,000 ms.
			expires = jsonObject.getLong("expires") * 1000;
			// This is captured before token is overwritten, so only the first successful fetch
			// fires initCallback.
			boolean init = token == null;
			token = jsonObject.getString("token");
			Log.i("StorageSDK", "change token, expires=" + jsonObject.getLong("expires"));
			if(init){
				// The callback is posted to the main thread, so it runs there and not on the
				// refresh thread.
				AsyncRun.runInMain(new Runnable(){
					@Override
					public void run() {
						Log.i("StorageSDK", "inited.");
						initCallback.success();
					}
				});
			}
		}
	}
}
