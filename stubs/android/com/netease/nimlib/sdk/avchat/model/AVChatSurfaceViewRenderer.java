/* Stand-in for the NetEase IM SDK's AVChatSurfaceViewRenderer: the SurfaceView a member's video is
 * rendered into (the stand-in has no video, so it stays empty). */
package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.view.SurfaceView;

import com.netease.nrtc.video.render.IVideoRender;

public class AVChatSurfaceViewRenderer extends SurfaceView implements IVideoRender {
    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
    }
}
