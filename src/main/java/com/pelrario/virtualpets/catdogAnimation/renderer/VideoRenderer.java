package com.pelrario.virtualpets.catdogAnimation.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * Stand-in for the overlay's video renderer: no GL pass of its own. Its video texture is the
 * overlay's own SurfaceTexture, so the player draws straight into the view.
 */
public class VideoRenderer {

    private SurfaceTexture videoTexture;

    public VideoRenderer(Context context, SurfaceTexture texture, int width, int height) {
        videoTexture = texture;
    }

    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }

    public void setVideoSize(int width, int height) {
        videoTexture.setDefaultBufferSize(width, height);
    }

    public void release() {
        videoTexture = null;
    }
}
