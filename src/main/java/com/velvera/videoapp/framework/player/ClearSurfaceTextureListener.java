package com.velvera.videoapp.framework.player;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A SurfaceTextureListener that does nothing; subclasses override what they need. Returning
 * false from onSurfaceTextureDestroyed keeps the SurfaceTexture alive for the player.
 */
public class ClearSurfaceTextureListener implements TextureView.SurfaceTextureListener {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
