/*
 * Reorders the chroma bytes of a YUV420 frame whose luma plane of width*height bytes is followed
 * by interleaved chroma byte pairs. In semi-planar mode each pair is swapped in place; in planar
 * mode the pairs are split into two quarter-size planes. setSize must run before convert because
 * it fixes frameSize and the source dimensions. setColorFormat or setPlanar picks the branch, and
 * setPadding inserts a gap between luma and chroma in a reused output buffer.
 */
package media.convert;

import android.media.MediaCodecInfo;

/**
 * Rearranges the chroma data of a YUV420 frame.
 */
public class FrameConverter {
    private int width;
    private int height;
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Reused output array, reallocated only when the needed length changes; its first byte also
     * serves as the swap temporary in the semi-planar loop.
     */
    private byte[] buffer;
    private boolean planar;
    /**
     * Initialized false and not assigned anywhere in this class, so convert takes its !swapUv
     * paths.
     */
    private boolean swapUv = false;
    /**
     * Luma byte count set by setSize; chroma starts at this offset and spans frameSize/2 bytes.
     */
    private int frameSize;
    private int padding;

    /**
     * Resets the target dimensions to the source ones; frameSize uses these arguments, so a later
     * setWidth or setHeight does not change it.
     */
    public void setSize(int width, int height) {
        sourceHeight = height;
        sourceWidth = width;

        this.height = sourceHeight;
        this.width = sourceWidth;
        frameSize = height * width;

    }

    /**
     * Changes only the target height; if it differs from the source height, convert returns the
     * input untouched.
     */
    public void setHeight(int height) {
        this.height = height;
    }


    public void setWidth(int width) {
        this.width = width;
    }


    public void setPadding(int padding) {
        this.padding = padding;
    }


    public void setPlanar(boolean planar) {
        this.planar = planar;
    }

    /**
     * Formats not listed leave planar as it was.
     */
    public void setColorFormat(int colorFormat) {
        switch(colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            setPlanar(true);
            break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
            setPlanar(false);
            break;
        }
    }

    /**
     * Rearranges the chroma data of a YUV420 frame for the target layout.
     *
     * @param input frame data
     * @return converted data
     */
    public byte[] convert(byte[] input) {
        // For 4x2 with padding 0 the length is 2*3*4/2 = 12: 8 luma bytes plus 4 chroma bytes.
        if(buffer == null || buffer.length != height * 3 * width / 2 + padding) {
            buffer = new byte[height * 3 * width / 2 + padding];
        }


        if(!planar) {
            if(height != sourceHeight || width != sourceWidth) {
                return input;
            }
            if(!swapUv) {
                // Swap each interleaved chroma byte pair in place.
                for(int i=frameSize; i<frameSize+frameSize/2; i+=2) {
                    buffer[0] = input[i + 1];
                    input[i + 1] = input[i];
                    input[i] = buffer[0];
                }
            }
            // Copies luma to the buffer start and chroma after the gap; with frameSize 8 and
            // padding 4, chroma lands at 12..15.
            if(padding > 0) {
                System.arraycopy(input, 0, buffer, 0, frameSize);
                System.arraycopy(input, frameSize, buffer, frameSize + padding, frameSize / 2);
                return buffer;
            } else {
                // Returns the caller's array, already modified by the swap loop.
                return input;
            }

        } else {
            if(height != sourceHeight || width != sourceWidth) {
                return input;
            }
            // Split the interleaved chroma into two separate planes.
            if(!swapUv) {
                // Tracing 4x2 (frameSize 8): i=0 gives buffer[0]=input[9] and buffer[2]=input[8];
                // i=1 gives buffer[1]=input[11] and buffer[3]=input[10]. The odd bytes form the
                // first plane.
                for(int i=0; i<frameSize/4; ++i) {
                    buffer[i] = input[frameSize + i * 2 + 1];
                    buffer[frameSize/4 + i] = input[frameSize + i * 2];
                }
            } else {
                for(int i=0; i<frameSize/4; ++i) {
                    buffer[i] = input[frameSize + i * 2];
                    buffer[frameSize/4 + i] = input[frameSize + i * 2 + 1];
                }
            }

            if(padding == 0) {
                // Writes both planes back over the input's chroma region, so the caller's array is
                // changed.
                System.arraycopy(buffer, 0, input, frameSize, frameSize / 2);
                return input;
            } else {
                // The planes must move out of the buffer start before the luma copy overwrites
                // that region; arraycopy within one array behaves as if copied through a
                // temporary.
                System.arraycopy(buffer, 0, buffer, frameSize + padding, frameSize / 2);
                System.arraycopy(input, 0, buffer, 0, frameSize);
                return buffer;
            }

        }

    }
}
