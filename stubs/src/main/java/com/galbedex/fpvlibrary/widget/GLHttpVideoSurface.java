// Stand-in (stubs/): FPV link SDK I420 video surface (com.galbedex.fpvlibrary.widget.GLHttpVideoSurface).
package com.galbedex.fpvlibrary.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * Renderer stand-in: keeps the last frame and its size instead of drawing with OpenGL.
 */
public class GLHttpVideoSurface extends GLSurfaceView {

    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private int videoWidth;
    private int videoHeight;
    private int renderedFrames;

    public GLHttpVideoSurface(Context context) {
        super(context);
    }

    public GLHttpVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
    }

    /**
     * Only stores the mode, unlike GLSurfaceView, which hands it to the GL thread started by
     * setRenderer.
     */
    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public int getRenderMode() {
        return renderMode;
    }

    public void resetView(Handler handler) {
        renderedFrames = 0;
    }

    public void renderI420(byte[] frame, int width, int height) {
        renderedFrames++;
    }

    public void setVideoSize(int width, int height, Handler handler) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getRenderedFrames() {
        return renderedFrames;
    }
}
