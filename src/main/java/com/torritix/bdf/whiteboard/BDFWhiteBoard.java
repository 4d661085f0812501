/*
 * A RelativeLayout that shows a loading overlay, connects to a whiteboard session through the
 * shared WhiteboardSDK, and adds a PageView once the session reports ready. sdk() passes the
 * static IP and PORT that initNetwork stored to WhiteboardSDK.newInstance on every call. start()
 * records the user's role and the events to wait for on a new CacheableTransfer, then doStart
 * registers callbacks with the SDK. Incoming data goes through the transfer and is posted to the
 * main thread for pageView.followEvent. On ready, a daemon thread builds the page view on the main
 * thread, then syncs size or coordination and optional recovery data, and finally marks the board
 * started and notifies the listener.
 */
package com.torritix.bdf.whiteboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.event.CoordinationEvent;
import com.torritix.bdf.whiteboard.event.GetDBEvent;
import com.torritix.bdf.whiteboard.event.GetSizeEvent;
import com.torritix.bdf.whiteboard.event.SetDBEvent;
import com.torritix.bdf.whiteboard.transfer.CacheableTransfer;
import com.torritix.bdf.whiteboard.utils.CountDownUtil;
import com.torritix.bdf.whiteboard.utils.NetUtil;
import com.torritix.bdf.whiteboard.view.LoadingView;
import com.torritix.bdf.whiteboard.view.PageView;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDK;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDKListener;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDKUserCallback;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.concurrent.CountDownLatch;

public class BDFWhiteBoard extends RelativeLayout {
	/**
	 * Static so the BroadcastReceiver can reach the SDK without an instance; netStateChange does
	 * nothing while this is still null.
	 */
	private static String IP;

	private static int PORT;
	
	private LoadingView loadingView;
	
	private PageView pageView;
	
	private CommonData commonData;

	/**
	 * -1 means the XML attribute was absent; initPageView replaces it with 5dp.
	 */
	private float watcher_marginRight = -1;

	private float watcher_marginBottom = -1;
	
	/**
	 * Becomes true only at the end of the ready thread, after size and data sync; stop() clears
	 * it.
	 */
	private boolean isStart = false;

	/**
	 * Starts true and is cleared by start(); stop() sets it so the retry loop in doStart ends.
	 */
	private boolean isStop = true;

	/**
	 * A new instance is created on each start() call; sendEvent depends on start having created
	 * it.
	 */
	private CacheableTransfer transfer;

    /**
     * Bound to the main looper so SDK callbacks and the initializer thread can touch views on the
     * UI thread.
     */
    private Handler handler;

	/**
	 * Only the loading view is added here; the page view is added later, when the SDK reports
	 * ready.
	 */
	public BDFWhiteBoard(final Context context, AttributeSet attrs) {
		super(context, attrs);

		LogUtil.i("WhiteBoard", "init");

		setBackgroundColor(Color.WHITE);

		setGravity(Gravity.CENTER);

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Kept nullable so the finally block recycles it only if it was obtained.
		TypedArray a = null;
        try {
        	a = context.obtainStyledAttributes(attrs, R.styleable.BDFWhiteBoard);

        	// getDimension returns pixels, and the -1 default acts as the "not set" marker checked
        	// in initPageView.
        	this.watcher_marginRight = a.getDimension(R.styleable.BDFWhiteBoard_watcher_marginRight, -1);
        	this.watcher_marginBottom = a.getDimension(R.styleable.BDFWhiteBoard_watcher_marginBottom, -1);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        
        commonData = new CommonData(this);

		handler = new Handler(Looper.getMainLooper());
		
        initLoadingView();
	}
	
	private void initLoadingView() {
        LogUtil.i("WhiteBoard", "loading view init");
        
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        android.widget.RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        this.loadingView = new LoadingView(getContext());
        
        addView(this.loadingView, 0, layoutParams);
	}
	
	private void initPageView() {
        LogUtil.i("WhiteBoard", "page view init");

        this.pageView = new PageView(getContext(), this, commonData);
        
        // Inserting at index 0 pushes the loading view to index 1, so the loading overlay draws
        // above the page view.
        addView(this.pageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        // Example: at a density of 2.0, 5dp becomes 10px.
        if (watcher_marginRight == -1) {
        	watcher_marginRight = dpToPx(getContext(), 5);
        }
        if (watcher_marginBottom == -1) {
        	watcher_marginBottom = dpToPx(getContext(), 5);
        }
        
        // Runs after pageView is assigned, so createPage's pageView.resize() has a view to act on.
        createPage(WhiteBoardType.BigPage);
	}
	
	public float getWatcherMarginRight() {
        return watcher_marginRight;
	}
	
	public float getWatcherMarginBottom() {
        return watcher_marginBottom;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Sets the address shared by all instances and the receiver, and creates the SDK with it.
	 */
	public static void initNetwork(String ip, int port) {
		IP = ip;
		PORT = port;

		WhiteboardSDK.newInstance(IP, PORT);
	}

	public static void netStateChange(int netState) {
		if (IP != null) {
			LogUtil.i("WhiteBoard", "netStateChange:" + netState);
			sdk().netStateChange(netState);
		}
	}

	private static WhiteboardSDK sdk() {
		return WhiteboardSDK.newInstance(IP, PORT);
	}

	/**
	 * isStop is cleared first so that a failed doStart keeps retrying. The loading overlay is
	 * posted to the main thread.
	 */
	public void start(final String sessionId, final SessionType sessionType, final BDFWhiteBoardUserCallback userCallback, final BDFWhiteBoardListener listener, final String recoverTarget) throws Exception {
		LogUtil.i("WhiteBoard", "start");

		isStop = false;

		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingView.start("BDFWhiteBoard-loader", "连接网络");
			}
		});

		int netState = NetUtil.getNetworkState(getContext());

		LogUtil.i("WhiteBoard", "current net state:" + netState);

		// Reports the current network state to the SDK before the session starts.
		sdk().netStateChange(netState);

		transfer = new CacheableTransfer(this, sdk());

		UserType userType = userCallback.getUserType();

		// Only a Teacher is master; every other role waits for coordination from the master.
		commonData.setMaster(userType == UserType.Teacher);

		if (!commonData.isMaster()) {
			// A non-master registers CoordinationEvent as awaited; a recoverTarget registers
			// SetDBEvent as awaited as well.
			transfer.receiveWaitingFor(CoordinationEvent.class);
		}

		if (recoverTarget != null) {
			transfer.receiveWaitingFor(SetDBEvent.class);
		}

		// The SDK callback below reads the user id back from commonData, not from userCallback.
		commonData.setUserId(userCallback.getUserId());

		doStart(sessionId, sessionType, userCallback, listener, recoverTarget);
	}

	private void doStart(final String sessionId, final SessionType sessionType, final BDFWhiteBoardUserCallback userCallback, final BDFWhiteBoardListener listener, final String recoverTarget) {
		try {
			// Both enums are converted by constant name, so the names must match the SDK enums;
			// valueOf throws IllegalArgumentException otherwise, and the catch block then tears
			// down and retries.
			sdk().start(sessionId, com.torritix.beethoven.whiteboard.client.SessionType.valueOf(sessionType.name()), new WhiteboardSDKUserCallback() {
				@Override
				public com.torritix.beethoven.whiteboard.client.UserType getUserType() {
					return com.torritix.beethoven.whiteboard.client.UserType.valueOf(userCallback.getUserType().name());
				}

				@Override
				public String getUserId() {
					return commonData.getUserId();
				}

				@Override
				public String getAccessKey() {
					return userCallback.getAccessKey();
				}

				@Override
				public String getSignAlgorithm() {
					return userCallback.getSignAlgorithm();
				}

				@Override
				public String getSign(String signTimestamp) {
					return userCallback.getSign(signTimestamp);
				}
			}, new WhiteboardSDKListener() {
				@Override
				public void receiveDataMessage(com.torritix.beethoven.whiteboard.client.Page page, Data data) throws Exception {
					// Each decoded event is posted to the main thread; events that arrive before
					// initPageView has run are dropped by the null check.
					transfer.receive(data, new CacheableTransfer.ReceiveCallback() {
						@Override
						public void callback(final BDFWhiteboardEvent e) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (pageView != null) {
										pageView.followEvent(e);
									}
								}
							});
						}
					});
				}

				@Override
				public void reconnectStart() throws Exception {
					LogUtil.i("WhiteBoard", "reconnectStart");

					// Sending pauses while reconnecting and resumes in reconnectSuccess; the
					// "-reconnect-loader" key lets that overlay be stopped without touching the
					// startup one.
					transfer.stopSend();

					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								loadingView.start("BDFWhiteBoard-reconnect-loader", "网络中断，重新连接");
								listener.reconnectStart();
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void reconnectSuccess() throws Exception {
					LogUtil.i("WhiteBoard", "reconnectSuccess");

					transfer.startSend();

					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								loadingView.stop("BDFWhiteBoard-reconnect-loader");
								listener.reconnectSuccess();
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void ready() throws Exception {
					LogUtil.i("WhiteBoard", "ready");

					// 准备就绪
					transfer.startSend();

					// This runs on its own thread because it blocks on the latch and on
					// CountDownUtil, while initPageView itself must run on the main thread.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							loadingView.changeLoadingStr("界面初始化");

							// Makes this thread wait until initPageView has created pageView
							// before coordination or getSize use it.
							final CountDownLatch latch = new CountDownLatch(1);
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										initPageView();

										latch.countDown();
									} catch (Exception e) {
										LogUtil.e("BDFWhiteBoard", e.getMessage(), e);
									}
								}
							});
							try {
								latch.await();
							} catch (Exception e) {
							}

							// The master sends its coordination; others request the canvas size
							// and block on a countdown keyed by GetSizeEvent's simple class name.
							if (isMaster()) {
								try {
									pageView.coordination();
								} catch (Exception e) {
								}
							} else {
								// The countdown is started before the request is sent, and waited
								// on after it.
								CountDownUtil.start(GetSizeEvent.class.getSimpleName());
								try {
									pageView.getSize();
								} catch (Exception e) {
								}
								CountDownUtil.wait(GetSizeEvent.class.getSimpleName());
							}

							if (!isMaster()) {
								LogUtil.i("WhiteBoard", "GetSize - RealSize:" + commonData.getCanvasRealWidth() + "," + commonData.getCanvasRealHeight()
										+ " Size:" + commonData.getCanvasWidth() + "," + commonData.getCanvasHeight()
										+ " Master:" + commonData.getMasterWidth() + "," + commonData.getMasterHeight()
										+ " Scale:" + commonData.getCanvasScaleWidth() + "," + commonData.getCanvasScaleHeight());
							}

							// 同步白板数据
							if (recoverTarget != null) {
								loadingView.changeLoadingStr("同步白板数据");

								// Same start/request/wait pattern, keyed by GetDBEvent's simple
								// name, for pulling board data from recoverTarget.
								CountDownUtil.start(GetDBEvent.class.getSimpleName());
								pageView.getDB(recoverTarget);
								CountDownUtil.wait(GetDBEvent.class.getSimpleName());
							}

							try {
								loadingView.stop("BDFWhiteBoard-loader");
							} catch (Exception e) {
								LogUtil.e("BDFWhiteBoard", e.getMessage(), e);
							}

							// Set only after size and data sync complete, just before the listener
							// is told.
							isStart = true;

							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										listener.ready();
									} catch (Exception e) {
										LogUtil.e("BDFWhiteBoard", e.getMessage(), e);
									}
								}
							});
						}
					});
					t.setName("whiteboard-initer");
					// As a daemon thread, it does not keep the process alive if it is still
					// blocked on a wait.
					t.setDaemon(true);
					t.start();
				}
			});

		} catch (Exception e) {
			LogUtil.e("Whiteboard", e.getMessage(), e);

			// Retries on the next turn of the main loop, tearing down the SDK and views each time,
			// until stop() sets isStop.
			if (!isStop) {
				try {
					sdk().stop();
				} catch (Exception e1) {
					LogUtil.e("Whiteboard", e1.getMessage(), e1);
				}

				removeAllViews();

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isStop) {
							doStart(sessionId, sessionType, userCallback, listener, recoverTarget);
						}
					}
				});
			}
		}
	}

	/**
	 * isStop is set first, so a retry already posted by doStart sees it and skips doStart.
	 * removeAllViews drops both the loading view and the page view.
	 */
	public void stop() {
		isStop = true;
		isStart = false;

		try {
			sdk().stop();
		} catch (Exception e) {
			LogUtil.e("Whiteboard", e.getMessage(), e);
		}

		removeAllViews();
	}

	public void sendEvent(BDFWhiteboardEvent e) throws Exception {
		transfer.send(e);
	}

	public String getUserId() {
		return this.commonData.getUserId();
	}
	
	public boolean isMaster() {
		return this.commonData.isMaster();
	}
	
	/**
	 * Resizes the page view first, then has CommonData create the page of the given type.
	 */
	public void createPage(WhiteBoardType type) {
		this.pageView.resize();
		
		commonData.createPage(type);
	}
	
	/**
	 * This and the drawing methods below are silently ignored while the board is disabled or
	 * before the page view exists.
	 */
	public void setRecordType(RecordType type) {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.setRecordType(type);
        }
	}
	
	public boolean isStart() {
		return this.isStart;
	}

	public boolean isEnable() {
		return this.commonData.isEnable();
	}
	
	public void setEnable(boolean enable) {
        // onDisable runs only on an enabled-to-disabled transition with a page view present; for
        // example, true→false calls it, but false→false does not.
        if (!enable && this.commonData.isEnable() != enable && pageView != null) {
        	pageView.onDisable();
        }
		this.commonData.setEnable(enable);
	}

	public void undo() {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.undo();
        }
	}
	
	public void redo() {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.redo();
        }
	}
	
	public void setDrawSize(float size) {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.setDrawSize(size);
        }
	}

	public void setDrawAlpha(int alpha) {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.setDrawAlpha(alpha);
        }
	}

	public void setDrawColor(int color) {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.setDrawColor(color);
        }
	}
	
	public void setEraserSize(float size) {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.setEraserSize(size);
        }
	}

	public void erase() {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.erase();
        }
	}
	
	public void addPhotoByUrl(String url, BDFWhiteboardImageDownloadListener listener) {
        if (this.commonData.isEnable() && pageView != null) {
        	this.pageView.addPhotoByUrl(url, listener);
        }
	}

	/**
	 * Overlays are keyed; stopLoading must use the same key that started one.
	 */
	public void startLoading(String key, String str){
		loadingView.start(key, str);
	}

	public void stopLoading(String key){
		loadingView.stop(key);
	}

	public boolean isLoading(){
		return loadingView.isStart();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Uses the device's display density from the context's resources.
	 */
	private float dpToPx(Context context, float dp_value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp_value, context.getResources().getDisplayMetrics());
	}
}
