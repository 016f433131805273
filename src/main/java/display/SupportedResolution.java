package display;

/**
 * The video stream's name for {@link resolution.SupportedResolution}.
 */
public class SupportedResolution extends resolution.SupportedResolution {

    public SupportedResolution(int width, int height) {
        super(width, height);
    }
}
