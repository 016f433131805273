/*
 * Decodes the compressed image in one received packet into a Bitmap in the view's preferred
 * configuration. The bitmap is passed to SAGLSurfaceView together with the left and top corner of
 * the update rect. Initialize must supply a packet with data before OnExecute runs. A failed
 * decode still calls the view, with a null bitmap. The view is held through a weak reference, so a
 * pending task does not keep it alive.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;

/**
 * Class that decompresses (decodes) picture and send it
 * to SAGLSurfaceView for further processing
 */
public class SATaskQueuedDecoder implements PSTaskAsyncBase {
    private Bitmap.Config m_BitmapConfig;
    private PROTOCOL_V3DDK_SMPL_BUFFER m_CurrentPacket = null;
    private WeakReference<SAGLSurfaceView> m_SAGLSurfaceViewWeakRef;

    /**
     * The bitmap config is copied once here, so later changes on the view do not affect this
     * decoder.
     */
    public SATaskQueuedDecoder(SAGLSurfaceView saGLSurfaceView) {
        m_BitmapConfig = saGLSurfaceView.getBitmapConfig();
        m_SAGLSurfaceViewWeakRef = new WeakReference<>(saGLSurfaceView);
    }

    public void Initialize(PROTOCOL_V3DDK_SMPL_BUFFER dorrorexPacket) {
        // A null packet leaves the current one in place.
        if(null == dorrorexPacket ) { return; }

        // Clears the header and data of the packet being replaced before dropping it.
        if(null != m_CurrentPacket) {
            m_CurrentPacket.setHeader(null);
            m_CurrentPacket.setData(null);
            m_CurrentPacket = null;
        }

        m_CurrentPacket = dorrorexPacket;
    }

    @Override
    public boolean OnExecute() {
        BitmapFactory.Options options;
        Bitmap bitmap;

        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = m_BitmapConfig;
        }
        catch (Throwable ex) {
            // If even the options cannot be created, the view still gets a null update before the
            // error is rethrown.
            SAGLSurfaceView saGLSurfaceView = m_SAGLSurfaceViewWeakRef.get();

            if(null != saGLSurfaceView) {
                saGLSurfaceView.update(null, m_CurrentPacket.getHeader().getUpdateRectLeft(), m_CurrentPacket.getHeader().getUpdateRectTop());
            }

            throw ex;
        }

        try {
            bitmap = BitmapFactory.decodeByteArray(m_CurrentPacket.getData(), 0, m_CurrentPacket.getData().length, options);
        }
        catch(Throwable ex) {
            // A decode that throws is reported to the view as a null bitmap, and the task returns
            // false. A decode that fails by returning null goes through the update below instead.
            SAGLSurfaceView saGLSurfaceView = m_SAGLSurfaceViewWeakRef.get();

            if(null != saGLSurfaceView) {
                saGLSurfaceView.update(null, m_CurrentPacket.getHeader().getUpdateRectLeft(), m_CurrentPacket.getHeader().getUpdateRectTop());
            }

            return false;
        }

        SAGLSurfaceView saGLSurfaceView = m_SAGLSurfaceViewWeakRef.get();

        // If the view has been garbage collected, the decoded bitmap is dropped.
        if(null != saGLSurfaceView) {
            saGLSurfaceView.update(bitmap, m_CurrentPacket.getHeader().getUpdateRectLeft(), m_CurrentPacket.getHeader().getUpdateRectTop());
        }

        return true;
    }
}
