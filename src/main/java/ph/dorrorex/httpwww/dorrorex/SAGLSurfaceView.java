/*
 * Keeps a framebuffer bitmap that decoded rectangles are painted into under one lock, and shows it
 * through an OpenGL ES 2 renderer that redraws only on request. present snapshots the framebuffer
 * into a separate bitmap and flags it changed. The GL thread's onDrawFrame uploads that snapshot
 * as a texture only when the flag is set, then draws a full-screen quad whose texture coordinates
 * follow the current orientation. The decoder-side calls and the GL thread share the one lock, so
 * drawing into the framebuffer never overlaps the snapshot or the upload. After stopRender,
 * present still updates the snapshot but no longer asks for a redraw.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the remote framebuffer. Decoders draw their rectangles into a framebuffer bitmap
 * (update); present hands a copy of it to the GL renderer, which draws it as one texture turned
 * to the client orientation (1 landscape, 2 portrait, 3 and 4 the reverse ones).
 */
public class SAGLSurfaceView extends GLSurfaceView
{
    /**
     * Corners of a quad covering the whole viewport in clip space, as x,y pairs in triangle-fan
     * order: top-left, bottom-left, bottom-right, top-right.
     */
    private static final float[] POSITIONS = new float[]{ -1.0f,1.0f, -1.0f,-1.0f, 1.0f,-1.0f, 1.0f,1.0f };

    private final Bitmap.Config m_BitmapConfig;
    /**
     * Guards m_FrameBuffer, m_FramePresented and m_FramePresentedChanged, which are shared between
     * the callers of update and present and the GL thread.
     */
    private final Object m_FrameLock = new Object();
    private Bitmap m_FrameBuffer;
    private Bitmap m_FramePresented;
    /**
     * Set by present and cleared by the GL thread after uploading, so a redraw for an orientation
     * change alone does not upload the same picture again.
     */
    private boolean m_FramePresentedChanged;
    /**
     * Read by the GL thread on each draw and written from other threads. Values other than 2, 3
     * and 4 draw as landscape.
     */
    private volatile int m_Orientation = 1;
    /**
     * Nothing in this class clears it, so once set, no further redraws are requested.
     */
    private volatile boolean m_RenderStopped;

    public SAGLSurfaceView(Context context, Bitmap.Config bitmapConfig)
    {
        super(context);
        m_BitmapConfig = bitmapConfig;
        // Must come before setRenderer; it asks for the OpenGL ES 2 context that the GLES20 calls
        // below need.
        setEGLContextClientVersion(2);
        setRenderer(new FrameRenderer());
        // Frames are drawn only after requestRender or when the surface is created or resized, not
        // continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public Bitmap.Config getBitmapConfig()
    {
        return m_BitmapConfig;
    }

    /** Resizes the framebuffer when the server's width or height changes. */
    public void setResolution(int width, int height)
    {
        if (width <= 0 || height <= 0) return;
        synchronized (m_FrameLock)
        {
            // A call with the same size keeps the existing bitmap and its contents; a size change
            // starts a new, blank bitmap, dropping what was drawn.
            if (null == m_FrameBuffer || m_FrameBuffer.getWidth() != width || m_FrameBuffer.getHeight() != height)
            {
                m_FrameBuffer = Bitmap.createBitmap(width, height, m_BitmapConfig);
            }
        }
    }

    /** Draws a decoded rectangle at (x, y); a null bitmap (failed decode) leaves the frame as it is. */
    public void update(Bitmap bitmap, int x, int y)
    {
        if (null == bitmap) return;
        synchronized (m_FrameLock)
        {
            // Without a prior setResolution, the framebuffer is sized just to hold this first
            // rectangle: a 100x50 bitmap at (20,10) gives 120x60. The nested call takes the same
            // lock again, which Java allows.
            if (null == m_FrameBuffer) setResolution(bitmap.getWidth() + x, bitmap.getHeight() + y);
            new Canvas(m_FrameBuffer).drawBitmap(bitmap, x, y, null);
        }
        // The bitmap is recycled after drawing, so callers must not use it again.
        bitmap.recycle();
    }

    /** Makes the framebuffer as drawn so far the picture on screen. */
    public void present()
    {
        synchronized (m_FrameLock)
        {
            if (null == m_FrameBuffer) return;
            // A copy, so later updates drawing into m_FrameBuffer do not change the picture the GL
            // thread uploads.
            m_FramePresented = m_FrameBuffer.copy(m_FrameBuffer.getConfig(), false);
            m_FramePresentedChanged = true;
        }
        if (!m_RenderStopped) requestRender();
    }

    /** The picture last presented (null before the first frame). */
    public Bitmap getPresentedFrame()
    {
        synchronized (m_FrameLock)
        {
            return m_FramePresented;
        }
    }

    public void onOrientationChanged(int orientation)
    {
        m_Orientation = orientation;
        if (!m_RenderStopped) requestRender();
    }

    public void stopRender()
    {
        m_RenderStopped = true;
    }

    private class FrameRenderer implements GLSurfaceView.Renderer
    {
        private final int[] m_Texture = new int[1];
        private final FloatBuffer m_Positions = _floatBuffer(POSITIONS);

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            SAUtilGLShader.MakeProgram();
            // One texture, reused for every frame; onDrawFrame replaces its image.
            GLES20.glGenTextures(1, m_Texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            // The clear comes first, so until the first present the view shows the black clear
            // color.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            synchronized (m_FrameLock)
            {
                if (null == m_FramePresented) return;
                if (m_FramePresentedChanged)
                {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture[0]);
                    // Uploading under the lock keeps the flag and the bitmap in step. A present
                    // arriving meanwhile waits, then sets the flag again, so its frame is uploaded
                    // on the next draw.
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m_FramePresented, 0);
                    m_FramePresentedChanged = false;
                }
            }
            float[] uv;
            switch (m_Orientation)
            {
                case 2: uv = SAUtilGLShader.UV_PORTRAIT; break;
                case 3: uv = SAUtilGLShader.UV_LANDSCAPE_REVERSE; break;
                case 4: uv = SAUtilGLShader.UV_PORTRAIT_REVERSE; break;
                default: uv = SAUtilGLShader.UV_LANDSCAPE; break;
            }
            GLES20.glVertexAttribPointer(SAUtilGLShader.positionHandle, 2, GLES20.GL_FLOAT, false, 0, m_Positions);
            GLES20.glEnableVertexAttribArray(SAUtilGLShader.positionHandle);
            // Only the texture coordinates turn the picture; the vertex positions stay fixed.
            GLES20.glVertexAttribPointer(SAUtilGLShader.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, _floatBuffer(uv));
            GLES20.glEnableVertexAttribArray(SAUtilGLShader.texCoordLoc);
            // Four vertices drawn as a fan make the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        }
    }

    private static FloatBuffer _floatBuffer(float[] values)
    {
        // Direct, native-order storage as GL reads it, at 4 bytes per float. The position is reset
        // to 0 after the put so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
