/* Stand-in for the NetEase NRTC IVideoRender: a view that video frames are rendered into (given to
 * AVChatManager.setupLocalVideoRender / setupRemoteVideoRender). */
package com.netease.nrtc.video.render;

public interface IVideoRender {
}
