/*
 * Stand-in for the overlay's video renderer (a renderer is not rebuilt here): no GL pass of its
 * own. Its video texture is the overlay's own SurfaceTexture, so the player draws straight into
 * the view.
 */
package com.pelrario.virtualpets.catdogAnimation.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;

public class VideoRenderer {

    private SurfaceTexture videoTexture;

    public VideoRenderer(Context context, SurfaceTexture texture, int width, int height) {
        videoTexture = texture;
    }

    /**
     * Hands back the overlay's own texture, so a surface built on it draws straight into the view.
     */
    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }

    /** Sizes the texture's buffer to the video. */
    public void setVideoSize(int width, int height) {
        videoTexture.setDefaultBufferSize(width, height);
    }

    /** Drops the texture; the overlay's TextureView owns and releases it. */
    public void release() {
        // After this, getVideoTexture returns null and setVideoSize must not be called.
        videoTexture = null;
    }
}
