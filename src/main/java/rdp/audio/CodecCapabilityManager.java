/*
 * Tracks how much of the device's video codec throughput is committed, as a fraction of the best
 * codec's width × height × frame rate, and admits or refuses new streams against a cap.
 * computeCapability must run first: until it sets a nonzero total, every check returns true and
 * add and remove do nothing. Streams are charged by service type. Type 1 is charged at least a
 * fixed floor, and type 3 is limited to one open at a time. The usage totals are static and shared
 * by all callers, and the add and remove paths change currentUsage under usageLock.
 */
package rdp.audio;

import android.media.MediaCodecInfo;

import app.util.AppLog;

import java.util.List;

public class CodecCapabilityManager {
    private static boolean webcamOpened;
    private static float currentUsage;
    /**
     * Cap on currentUsage as a fraction of totalCapability, set by computeCapability.
     */
    private static float maxUsage;
    /**
     * Largest w*h*fps product seen across all computeCapability calls. Zero means no codec data,
     * which turns all accounting off.
     */
    private static float totalCapability;
    private static Object usageLock = new Object();

    public static float computeCapability(List<MediaCodecInfo.VideoCapabilities> videoCapabilities, boolean isMtk) {
        // MTK hardware may commit the whole throughput; other hardware is capped at 35 percent.
        maxUsage = isMtk ? 1.0f : 0.35f;
        float capability = 0.0f;
        for (MediaCodecInfo.VideoCapabilities cap : videoCapabilities) {
            int w = cap.getSupportedWidths().getUpper().intValue();
            int h = cap.getSupportedHeights().getUpper().intValue();
            // Anchor on the longer side at its maximum, then take the largest other side the codec
            // reports for that value, so the frame-rate query below uses a matching pair.
            if (w > h) {
                h = cap.getSupportedHeightsFor(w).getUpper().intValue();
            } else {
                w = cap.getSupportedWidthsFor(h).getUpper().intValue();
            }
            // Example: 3840 wide, 2160 high at 60 fps gives 8,294,400 × 60 = 497,664,000.
            int rate = cap.getSupportedFrameRatesFor(w, h).getUpper().intValue();
            capability = w * h * rate;
            // The total is never reset here, so it keeps the largest product, including products
            // from earlier calls.
            if (totalCapability == 0.0f) {
                totalCapability = capability;
            } else {
                totalCapability = Math.max(capability, totalCapability);
            }
        }
        AppLog.debug("CodecCapabilityManager", "All mHadCodecCapability: " + totalCapability + " ,MTK: " + isMtk);
        // Recomputing the capacity drops all committed usage and frees the webcam slot.
        currentUsage = 0.0f;
        webcamOpened = false;
        return totalCapability;
    }

    /**
     * Returns a stream's share to the pool, computed the same way as in addVideoCapabilityUsage,
     * so the type, size and fps passed here must match those used when it was added.
     */
    public static void removeVideoCapabilityUsage(int serviceType, int w, int h, int fps) {
        if (totalCapability == 0.0f) {
            return;
        }
        AppLog.debug("CodecCapabilityManager", "remove ,serviceId: " + serviceType + " ,width: " + w + " ,height: " + h + " fps:" + fps + " , isWebcamAlreadyOpen: " + webcamOpened);
        float usage = 0.0f;
        // Type 1 is charged at least 4800 × 5760 = 27,648,000, mirroring the add path. Unknown
        // types release nothing.
        if (serviceType == 1) {
            float resolution = 4800 * 5760;
            float current = w * h * fps;
            if (current < resolution) {
                current = resolution;
            }
            usage = current;
        } else if (serviceType == 3) {
            usage = w * h * fps;
            // Closing a type 3 stream frees the single webcam slot.
            webcamOpened = false;
        } else if (serviceType == 15) {
            usage = w * h * fps;
        }
        float u = usage / totalCapability;
        synchronized (usageLock) {
            // Clamped at zero, so removing more than is recorded cannot leave negative usage.
            if (currentUsage <= u) {
                currentUsage = 0.0f;
            } else {
                currentUsage -= u;
            }
            AppLog.debug("CodecCapabilityManager", "remain usage: " + currentUsage);
        }
    }

    /**
     * Predicts usage if a stream moves from prevW×prevH to curW×curH at the same fps, without
     * recording anything. A zero previous width or height means a new stream.
     */
    public static boolean checkVideoCapability(int prevW, int prevH, int curW, int curH, int fps) {
        if (totalCapability == 0.0f) {
            return true;
        }
        AppLog.debug("CodecCapabilityManager", "checkVideoCapability ,previousWidth: " + prevW + " ,previousHeight: " + prevH + " ,width: " + curW + " ,height: " + curH + " fps:" + fps + " ,mUsage: " + currentUsage);
        float usage = curW * curH * fps;
        synchronized (usageLock) {
            float result;
            if (prevW != 0 && prevH != 0) {
                float previousUsage = prevW * prevH * fps;
                // Shrinking is always allowed, even when usage is already over the cap.
                if (usage < previousUsage) {
                    AppLog.debug("CodecCapabilityManager", "Switching to a smaller resolution should be allowed");
                    return true;
                }
                // Example with a total of 497,664,000: moving 1280×720 to 1920×1080 at 30 fps adds
                // 0.125 − 0.0556 ≈ 0.069 to currentUsage.
                result = usage / totalCapability + currentUsage - previousUsage / totalCapability;
            } else {
                result = usage / totalCapability + currentUsage;
            }
            // Only a strictly greater result fails, so reaching exactly the cap is still allowed.
            if (result > maxUsage) {
                AppLog.warn("CodecCapabilityManager", "Over max checkedUsage: " + result + " ,check addUsage: " + (usage / totalCapability));
                return false;
            }
            AppLog.debug("CodecCapabilityManager", "Would add checkedUsage to  : " + result);
            return true;
        }
    }

    /**
     * Records a stream's share without comparing it to maxUsage. Returns false only when a second
     * type 3 stream is refused while one is already open.
     */
    public static boolean addVideoCapabilityUsage(int serviceType, int w, int h, int fps) {
        if (totalCapability == 0.0f) {
            return true;
        }
        AppLog.debug("CodecCapabilityManager", "add serviceId: " + serviceType + " ,width: " + w + " ,height: " + h + " fps:" + fps + " isWebcamAlreadyOpen: " + webcamOpened);
        float usage = 0.0f;
        if (serviceType == 1) {
            float floor = 4800 * 5760;
            float current = w * h * fps;
            if (current < floor) {
                current = floor;
            }
            usage = current;
        } else if (serviceType == 3) {
            AppLog.debug("CodecCapabilityManager", "whether a webcam is already opened: " + webcamOpened);
            // The webcam flag is tested and set under the lock, so two concurrent type 3 adds
            // cannot both succeed.
            synchronized (usageLock) {
                if (webcamOpened) {
                    return false;
                }
                webcamOpened = true;
            }
            usage = w * h * fps;
        } else if (serviceType == 15) {
            usage = w * h * fps;
        }
        float u = usage / totalCapability;
        synchronized (usageLock) {
            currentUsage += u;
            AppLog.debug("CodecCapabilityManager", "addVideoCapabilityUsage usage: " + currentUsage);
        }
        return true;
    }

    /**
     * Checks whether one more floor-sized type 1 stream fits in the remaining headroom. Example: a
     * total of 497,664,000 gives about 0.0556, so with a cap of 0.35 it fits while currentUsage is
     * at most about 0.294.
     */
    public static boolean assessRdpCapability() {
        if (totalCapability == 0.0f) {
            return true;
        }
        float u = (4800 * 5760) / totalCapability;
        synchronized (usageLock) {
            if (u <= maxUsage - currentUsage) {
                AppLog.warn("CodecCapabilityManager", "assessRdpCapability , current usage: " + currentUsage + " ,would usage: " + u);
                return true;
            }
            AppLog.debug("CodecCapabilityManager", "RDP codec lack: " + currentUsage);
            return false;
        }
    }
}
