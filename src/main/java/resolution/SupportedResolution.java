package resolution;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;

/**
 * A screen size the phone's H.264 encoder can stream, with the highest frame rate (60 or 30) it
 * reaches at that size. init() fills the list from the encoder's capabilities, largest first.
 */
public class SupportedResolution {
    private static final String TAG = "SupportedResolution";
    private static final int[][] SIZES = {
            {3840, 2160}, {2560, 1600}, {2560, 1440}, {1920, 1200}, {1920, 1080}, {1680, 1050},
            {1600, 900}, {1440, 900}, {1366, 768}, {1280, 800}, {1280, 720}};
    private static final List<SupportedResolution> supported = new ArrayList<>();

    /**
     * Whether the video encoder runs with the raised minimum QP (vendor qp-range 15). No device
     * profile turns it on, so encoders keep their own range.
     */
    public static boolean lessQp = false;

    public int width;
    public int height;
    public double frameRate = 30;

    public SupportedResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static synchronized void init(Context context) {
        supported.clear();
        MediaCodecInfo.VideoCapabilities caps = null;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    break;
                }
            }
            if (caps != null) {
                break;
            }
        }
        for (int[] size : SIZES) {
            SupportedResolution config = new SupportedResolution(size[0], size[1]);
            if (caps == null) {
                supported.add(config);
            } else if (caps.areSizeAndRateSupported(size[0], size[1], 60)) {
                config.frameRate = 60;
                supported.add(config);
            } else if (caps.areSizeAndRateSupported(size[0], size[1], 30)) {
                supported.add(config);
            }
        }
        AppLog.debug(TAG, "init supported:" + supported);
    }

    /** Supported sizes that fit in width x height, largest first. */
    public static synchronized List<SupportedResolution> getSupportedList(int width, int height) {
        List<SupportedResolution> list = new ArrayList<>();
        for (SupportedResolution config : supported) {
            if (config.width <= width && config.height <= height) {
                list.add(config);
            }
        }
        return list;
    }

    /** The largest supported size that fits in width x height, or null. */
    public static SupportedResolution findBestMatch(int width, int height) {
        List<SupportedResolution> list = getSupportedList(width, height);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The supported config of exactly this size, also turned a quarter when handleRotate is set. */
    public static SupportedResolution findConfig(int width, int height, boolean handleRotate) {
        return findConfigWithRate(width, height, 0, handleRotate);
    }

    public static synchronized SupportedResolution findConfigWithRate(int width, int height, double frameRate,
            boolean handleRotate) {
        for (SupportedResolution config : supported) {
            if (config.frameRate < frameRate) {
                continue;
            }
            if (config.width == width && config.height == height) {
                return config;
            }
            if (handleRotate && config.width == height && config.height == width) {
                SupportedResolution rotated = new SupportedResolution(width, height);
                rotated.frameRate = config.frameRate;
                return rotated;
            }
        }
        return null;
    }

    /**
     * Bit rate for a stream: 0.1 bit per pixel and frame over Wi-Fi, twice that over USB, at most
     * 40 Mbit/s. For example 1920x1080 at 30 fps gives 6,220,800 over Wi-Fi.
     */
    public static int calcBitRate(int width, int height, int frameRate, boolean isUsb) {
        long bitRate = (long) width * height * frameRate / 10;
        if (isUsb) {
            bitRate *= 2;
        }
        return (int) Math.min(bitRate, 40_000_000L);
    }

    public static int getBitRate(int width, int height, int frameRate, boolean isUsb) {
        return calcBitRate(width, height, frameRate, isUsb);
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + frameRate;
    }
}
