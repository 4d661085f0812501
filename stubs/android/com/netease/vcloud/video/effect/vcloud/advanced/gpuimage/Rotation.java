/* Stand-in for the NetEase vcloud video-effect Rotation: a video rotation and its angle in degrees. */
package com.netease.vcloud.video.effect.vcloud.advanced.gpuimage;

public enum Rotation {
    NORMAL(0);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int asInt() {
        return degrees;
    }
}
