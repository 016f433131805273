/*
 * Holds a media frame's type, size, frame rate and key-frame flag, exposed only through getters.
 */
package app.media.model;

public class MediaInfo {
    private String type;
    private int width;
    private int fps;
    private int height;
    private boolean keyFrame;

    /**
     * Arguments come in the order width, fps, height, which differs from the field order, so
     * callers must not swap fps and height.
     */
    public MediaInfo(String mediaType, int screenWidth, int fps, int screenHeight, boolean isKeyFrame) {
        this.type = mediaType;
        this.width = screenWidth;
        this.height = screenHeight;
        this.fps = fps;
        this.keyFrame = isKeyFrame;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getType() {
        return type;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }
}
