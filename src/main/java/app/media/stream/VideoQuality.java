/*
 * Mutable video settings. clone gives an independent copy, so the shared DEFAULT of 620x480 at 20
 * fps and 1,000,000 bits per second is not changed through a caller's reference.
 */
package app.media.stream;

public class VideoQuality {

    public static final VideoQuality DEFAULT = new VideoQuality(620, 480, 20, 1000000);

    public int width;
    public int height;
    public int framerate;
    public int bitrate;

    /**
     * Arguments come in the order width, height, fps, bitrate.
     */
    public VideoQuality(int width, int height, int fps, int bitrate) {
        this.framerate = fps;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    @Override
    public VideoQuality clone() {
        return new VideoQuality(width, height, framerate, bitrate);
    }

}
