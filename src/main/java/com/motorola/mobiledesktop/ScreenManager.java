/*
 * Streams the phone's screen to a remote desktop client. It sizes a virtual display from the
 * client size, the local screen and the UI mode (mirror, desktop or mobile UI), feeds that display
 * into an H.264 encoder, and passes each encoded frame to RdpServerManager. One shared instance
 * owns three handler threads: the screen thread applies mode, resolution and client-monitor
 * changes one at a time; the image-capture thread tears displays down, rebuilds them and runs the
 * encoder; the adjust-time thread restores dropped P frames. init must run before showDisplay or
 * any resize, since it creates the capture and adjust handlers and the display config they read.
 * RTT and bandwidth reports tune the encoder bit rate, and frame-gap reports decide whether
 * non-key frames are sent.
 */
package com.motorola.mobiledesktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo;
import com.motorola.mobiledesktop.input.R4InputManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.manager.WifiQualityManager;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.ServiceIdMapper;
import com.motorola.mobiledesktop.service.beans.RdpData;

import app.rdp.DisconnectAlarmManager;
import app.core.FeatureGate;
import app.core.ScreenProjectionManager;
import resolution.SupportedResolution;
import app.device.compat.MotorolaSettingsHelper;
import app.util.AppLog;
import app.util.DeviceFeatures;
import app.util.SettingsUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScreenManager {
    private static final String TAG = "ScreenManager";

    // message type
    private static final int MSG_DISPLAY_MODE_CHANGE = 1;
    private static final int MSG_RESOLUTION_CHANGE = 2;
    private static final int MSG_CLIENT_CONTEXT_CHANGE = 3;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile ScreenManager sInstance;

    /**
     * The application context is kept, so this long-lived singleton does not hold on to the
     * caller's own context.
     */
    private Context mContext;
    private DisconnectAlarmManager mScreenPowerHelper;
    private MotoDesktopCoreManager mCoreManager;
    private BroadcastReceiver mConfigReceiver;

    /**
     * Set at the end of init and cleared in unInit. The settings observer and all three
     * screen-thread handlers return at once while it is false.
     */
    private boolean mStarted = false;
    /**
     * Scale and offsets are sent to the client through resizeClientDesktop and returned from init.
     * Only the mirror branch of updateDisplayConfig gives a scale other than 1 or offsets other
     * than 0.
     */
    private float mScale = 1.0f;
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    /**
     * Client size is the size from init or from a monitor report, snapped to a supported
     * resolution. Screen size is the local default display as reported, without rotation. The
     * rotated pair swaps the two for 90 and 270 degree rotation; setupInput uses it when input
     * goes to the default display.
     */
    private int mClientWidth;
    private int mClientHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mRotatedWidth;
    private int mRotatedHeight;
    private int mDensityDpi;

    /**
     * A value of 2 makes isR4Connection true. init sets it from the client's IP address, or to 4
     * when there is no address.
     */
    private int mConnectionType = 4;
    private int mUiDisplayMode = 1;

    /**
     * Size of the virtual display, rounded up to even values by updateDisplayConfig. It is also
     * the size sent to the client and given to the input device.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    private SupportedResolution mDisplayConfig;

    // thread
    private HandlerThread mScreenThread;
    HandlerThread mImageCaptureThread;
    HandlerThread mAdjustTimeThread;
    private Handler mScreenHandler;
    private Handler mImageCaptureHandler;
    private Handler mAdjustTimeHandler;

    // media
    private H264Encoder mEncoder;
    private boolean mModePending = false;
    /**
     * Guards stopping and releasing mEncoder, because stopEncoder and releaseDisplayInternal can
     * run on different threads.
     */
    private final Object mEncoderLock = new Object();
    /**
     * True only from the end of a successful showDisplay until the next teardown or resize. While
     * it is false, frames are not sent to the client and mode, resolution and monitor changes are
     * put off.
     */
    private boolean mSurfaceReady = false;

    /**
     * Counts RTT reports under 50 ms that arrive while the measured bandwidth is above the current
     * bit rate. Other reports do not reset it; it resets to zero only when it passes 10 and the
     * rate is raised.
     */
    private int mLowRttCount = 0;
    /**
     * Tracks the virtual display's power state from its callbacks. startTransfer reads it to
     * decide whether to wake the display and whether to resume client input.
     */
    private boolean mDisplayPowerOn = false;
    /**
     * Resolutions supported for the current client, taken from
     * SupportedResolution.getSupportedList. In desktop mode showDisplay publishes them to the core
     * manager at 60 fps.
     */
    List<SupportedResolution> mSupportedModes = new ArrayList<SupportedResolution>();

    // input
    private DisplayManager mDisplayManager;
    private boolean mDisplayListenerRegistered = false;
    /**
     * Zero means no input device exists. releaseInput tests for it so that destroying twice does
     * nothing.
     */
    private int mInputDeviceId = 0;

    /**
     * Flag values looked up by name through the core manager, kept so each name is looked up only
     * once.
     */
    private HashMap<String, Integer> mVirtualFlagCache = new HashMap<>();

    /**
     * codecConfig holds the encoder's configuration buffer, so it can be placed in front of every
     * key frame. mFrameBuffer holds the last frame that was built to send.
     */
    private byte[] mFrameBuffer;
    private byte[] codecConfig;
    /**
     * mMeasuredBw is the last bandwidth report times eight, or zero. showDisplay derives the rest
     * from the base rate. For a base of 10,000,000 the threshold is 8,000,000 and the minimum is
     * 5,000,000. The current rate starts at the base, and the last rate records what was last
     * given to the encoder.
     */
    private int mMeasuredBw;
    private int mBaseBitRate;
    private int mLowBitRateThreshold;
    private int mMinBitRate;
    private int mCurrentBitRate;
    private int mLastBitRate;

    /**
     * Starts the screen thread before creating its handler, and registers the settings observer
     * last, so an early callback finds the handler ready. The capture and adjust-time threads are
     * made later, in init.
     */
    private ScreenManager(Context ctx) {
        mContext = ctx.getApplicationContext();
        mScreenPowerHelper = new DisconnectAlarmManager(mContext);
        mCoreManager = MotoDesktopCoreManager.getInstance(mContext);
        mCoreManager.registerConnectionListener(mCoreConnectionListener);
        mUiDisplayMode = getDisplayModeFromSetting();
        mScreenThread = new HandlerThread("ScreenManager");
        mScreenThread.start();
        mScreenHandler = new ScreenHandler(mScreenThread.getLooper());
        registerSettingsObserver();
    }

    private MotoDesktopCoreManager.OnCoreServiceConnectionListener mCoreConnectionListener =
            new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
                @Override
                public void onCoreServiceConnected() {

                }

                @Override
                public void onCoreServiceDisconnected() {
                    // Forgetting the id makes the next showDisplay create a new virtual display
                    // rather than resize the old one, because -1 equals Display.INVALID_DISPLAY.
                    mCurrentDisplayId = -1;
                }

                @Override
                public void onCoreBindingDied() {
                }
            };

    /**
     * Adaptive bit rate driven by RTT reports. With a base of 10,000,000, the first report over
     * 200 ms drops the rate to the 8,000,000 threshold. A later report over 200 ms with measured
     * bandwidth of 6,000,000 sets 5,400,000. With measured bandwidth at or above the threshold,
     * only an RTT over 1000 ms drops it to the 5,000,000 minimum. Reports between 50 and 200 ms
     * change nothing.
     */
    private RdpNetworkManager.RdpRttListener mRttListener = new RdpNetworkManager.RdpRttListener() {
        @Override
        public void onRttReport(long rtt) {
            // With no usable bandwidth measurement, either before any report or after a report
            // under the floor, the bit rate is left alone.
            if (mMeasuredBw == 0)
                return;
            if (rtt < 50) {
                if (mCurrentBitRate == mBaseBitRate) {
                    return;
                }
                if (mMeasuredBw > mCurrentBitRate) {
                    mLowRttCount++;
                    if (mLowRttCount > 10) {
                        mLowRttCount = 0;
                        // Raises the rate by a tenth, capped at the base. For example 5,400,000
                        // becomes 5,940,000. This happens on the eleventh counted low-RTT report.
                        mCurrentBitRate += (int) (mCurrentBitRate * 0.1);
                        if (mCurrentBitRate > mBaseBitRate) {
                            mCurrentBitRate = mBaseBitRate;
                        }
                        if (mEncoder != null) {
                            mEncoder.setBitRate(mCurrentBitRate);
                            mLastBitRate = mCurrentBitRate;
                            AppLog.debug(TAG, "Recover bitRate: " + mCurrentBitRate);
                        }
                        return;
                    }
                    AppLog.debug(TAG, "count:" + mLowRttCount);
                }
            } else if (rtt > 200) {
                AppLog.debug(TAG, "onRttReport: " + rtt + " ,mMeasureBw:" + mMeasuredBw);
                if (mCurrentBitRate == mBaseBitRate) {
                    mCurrentBitRate = mLowBitRateThreshold;
                } else if (mCurrentBitRate < mBaseBitRate) {
                    if (mMeasuredBw < mLowBitRateThreshold) {
                        mCurrentBitRate = mMeasuredBw - (int) (mMeasuredBw * 0.1);
                    } else {
                        if (rtt > 1000) {
                            mCurrentBitRate = mMinBitRate;
                            AppLog.debug(TAG, "RTT too large:" + rtt);
                        }
                    }
                }
                // Only pushes a new value to the encoder when it differs from the last one
                // applied, so repeated high-RTT reports at the same level cost nothing.
                if (mEncoder != null && mCurrentBitRate != mLastBitRate) {
                    mEncoder.setBitRate(mCurrentBitRate);
                    mLastBitRate = mCurrentBitRate;
                    AppLog.debug(TAG, "Dynamic bitRate: " + mCurrentBitRate);
                }
            }
        }
    };

    private RdpNetworkManager.RdpBwListener mBwListener = new RdpNetworkManager.RdpBwListener() {
        @Override
        public void onBwReport(int bw) {
            // Reports under 125000 clear mMeasuredBw, which turns off RTT-based tuning until a
            // larger report arrives. Otherwise the value is shifted left by 3 (times eight):
            // 1,000,000 becomes 8,000,000.
            if (bw < 125000) {
                mMeasuredBw = 0;
                return;
            }
            int bw_mul_8 = bw << 3;
            AppLog.debug(TAG, "onBwReport bytes<<3: " + bw_mul_8);
            mMeasuredBw = bw_mul_8;
        }
    };

    private H264Encoder.OnFrameAvailableListener mFrameListener = new H264Encoder.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(MediaCodec.BufferInfo info, ByteBuffer frameBuffer) {
            // Sorts encoder output by buffer flag. A config buffer is stored. A key frame is sent
            // with the stored config in front of it, so the client can start decoding from that
            // frame, and it resets the skip state. Other frames are sent only while the frame rate
            // is not low and skipping has not started. Once mSkipFrameStart is set, every later P
            // frame is dropped until the next key frame clears it. Clearing mLowFrameRate alone
            // does not restart P frames.
            if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                codecConfig = new byte[info.size];
                frameBuffer.get(codecConfig);
                AppLog.debug(TAG, "get codec config");
            } else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                mFrameBuffer = new byte[info.size + codecConfig.length];
                System.arraycopy(codecConfig, 0, mFrameBuffer, 0, codecConfig.length);
                frameBuffer.get(mFrameBuffer, codecConfig.length, info.size);
                mFrameCount = 0;
                mSkipFrameStart = 0;
                if (mSurfaceReady) {
                    RdpServerManager.updateClientByByteViaH264(mFrameBuffer);
                } else {
                    AppLog.warn(TAG, "remote display not ready");
                }
            } else {
                mFrameCount++;
                if (!mLowFrameRate && (0 == mSkipFrameStart)) {
                    mFrameBuffer = new byte[info.size];
                    frameBuffer.get(mFrameBuffer);
                    if (mSurfaceReady) {
                        RdpServerManager.updateClientByByteViaH264(mFrameBuffer);
                    } else {
                        AppLog.warn(TAG, "remote display not ready");
                    }
                } else {
                    if (0 == mSkipFrameStart) {
                        mSkipFrameStart = mFrameCount;
                    }
                }
            }
        }
    };

    /**
     * Frame count since the last key frame. mSkipFrameStart is the count at which dropping began,
     * or zero. mLastUpdateTime is when the last frame-gap report came in.
     */
    int mFrameCount = 0;
    private boolean mLowFrameRate = false;
    private int mSkipFrameStart = 0;
    private long mLastUpdateTime = 0;

    /**
     * Clears any pending check and schedules one a second later. onFrameRateReport updates
     * mLastUpdateTime before calling here, so the check clears the low frame rate only when no
     * further report has arrived in that second.
     */
    private void scheduleFrameGapCheck() {
        mAdjustTimeHandler.removeCallbacksAndMessages(null);
        mAdjustTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                AppLog.debug(TAG, "no framegap report currentTimeMillis: " + currentTimeMillis
                        + " , mLastUpdateTime:" + mLastUpdateTime);
                if ((currentTimeMillis - mLastUpdateTime) >= 1000) {
                    AppLog.debug(TAG, "no framegap report in 1s, enble send P frame");
                    setLowFrameRate(false);
                }
            }
        }, 1000);
    }

    /**
     * Locks on the listener object, the same lock as registerDisplayListenerIfNeeded, so the
     * registered flag and the DisplayManager registration stay in step.
     */
    private void unregisterDisplayListener() {
        synchronized (mDisplayListener) {
            if (mDisplayListenerRegistered) {
                mDisplayListenerRegistered = false;
                mDisplayManager.unregisterDisplayListener(mDisplayListener);
            }
        }
    }

    /**
     * Recomputes the display size, scale, offsets and encoder config from the client and screen
     * sizes for the current mode. It returns true when scale or size changed. Callers must set the
     * client size and screen size first; setClientSize and init do this.
     */
    private boolean updateDisplayConfig() {
        float lastScale = mScale;
        int lastDisplayWidth = mDisplayWidth;
        int lastDisplayHeight = mDisplayHeight;

        if (isDesktopMode()) {
            MotoDisplayMode resolution = SettingsUtils
                    .getRemoteDisplayMode(mContext.getContentResolver());
            AppLog.info(TAG, "current resolution setting: " + resolution);
            if (null == resolution) {
                mDisplayConfig = getSupportedConfig(mClientWidth, mClientHeight);

                // For example, a 2560x1440 client with connection type 3 and no resolution setting
                // gets the 1920x1080 config.
                if (isLargerThan(mDisplayConfig.width, mDisplayConfig.height, 1920, 1080)
                        && RdpNetworkManager.getInstance(mContext).getConnectionType() == 3) {
                     mDisplayConfig = getSupportedConfig(1920, 1080);
                }
            } else {
                // make sure resolution setting is not larger than desktop
                if (!isSpecialResolution(mClientWidth, mClientHeight)
                        && !isModeLargerThan(resolution, mClientWidth, mClientHeight)) {
                    // A saved resolution is used only when the client is not the special 800-wide
                    // size and the setting fits inside the client in both edges. Otherwise the
                    // client size is used.
                    mDisplayConfig = getSupportedConfig(resolution.width, resolution.height);
                } else {
                    mDisplayConfig = getSupportedConfig(mClientWidth, mClientHeight);
                }
            }
            mDisplayWidth = mDisplayConfig.width;
            mDisplayHeight = mDisplayConfig.height;
            mScale = 1.0f;

            mOffsetX = 0;
            mOffsetY = 0;
        } else if (isMobileUiMode()) {
            // Works in landscape terms, long edge first, for both client and screen. Whether the
            // client is portrait is kept separately.
            boolean isPortrait = (mClientHeight >= mClientWidth);
            int clientWidth = Math.max(mClientWidth, mClientHeight);
            int clientHeight = Math.min(mClientWidth, mClientHeight);
            int screenWidth = Math.max(mScreenWidth, mScreenHeight);
            int screenHeight = Math.min(mScreenWidth, mScreenHeight);
            int displayWidth;

            if (isR4Connection()) {
                if (isPortrait) {
                    // For R4, the display copies the phone's aspect ratio across the client's long
                    // edge in portrait, or its short edge in landscape. For example, a 1200x1920
                    // portrait client with a 1080x2400 screen gives 1920*1080/2400 = 864, so the
                    // display is 864x1920.
                    displayWidth = (int) (clientWidth * (1f * screenHeight / screenWidth));
                } else {
                    clientWidth = clientHeight;
                    displayWidth = (int) (clientWidth * (1f * screenWidth / screenHeight));
                }
            } else {
                // Otherwise the phone screen is scaled to fit within 85% of the client, never
                // above its real size. For example, a 1920x1080 client with a 1000x2000 screen
                // gives scale 0.459 and a 459x918 display, which later rounds to 460x918.
                float scale;
                if (isPortrait) {
                    scale = Math.min(1f, Math.min(clientWidth * 0.85f / screenWidth, clientHeight
                            * 0.85f / screenHeight));
                } else {
                    scale = Math.min(1f, Math.min(clientHeight * 0.85f / screenWidth, clientWidth
                            * 0.85f / screenHeight));
                }
                clientWidth = (int) (screenWidth * scale);
                displayWidth = (int) (screenHeight * scale);
            }

            // keep screen ratio
            mDisplayWidth = Math.min(displayWidth, clientWidth);
            // Whatever the branch produced, the smaller edge becomes the width and the larger the
            // height, so mobile UI always yields a portrait display.
            mDisplayHeight = Math.max(displayWidth, clientWidth);

            // The special client size overrides the computed size in this mode too.
            if (isSpecialResolution(mClientWidth, mClientHeight)) {
                mDisplayWidth = mClientWidth;
                mDisplayHeight = mClientHeight;
            }
            mScale = 1.0f;

            mOffsetX = 0;
            mOffsetY = 0;

            mDisplayConfig = getSupportedConfig(mDisplayWidth, mDisplayHeight, false);
        } else {
            // Mirror mode: the scale is how well the screen fits the client, with their
            // orientations matched. A 1080x2400 portrait screen and a 1920x1080 client give
            // min(1920/1080, 1080/2400) = 0.45. That is under 0.75, so the display becomes
            // 540x1200 at scale 0.5.
            if (mScreenWidth < mScreenHeight) {
                mScale = Math.min((float) mClientWidth / mScreenWidth,
                        (float) mClientHeight / mScreenHeight);
            } else {
                mScale = Math.min((float) mClientHeight / mScreenWidth,
                        (float) mClientWidth / mScreenHeight);
            }

            if (mScale < 0.75) {
                mDisplayWidth = (int) ((mScreenWidth * 0.5f));
                mDisplayHeight = (int) ((mScreenHeight * 0.5f));
                mScale = 0.5f;
            } else {
                mDisplayWidth = (int) ((mScreenWidth * 1.0f));
                mDisplayHeight = (int) ((mScreenHeight * 1.0f));
                mScale = 1.0f;
            }

            // For the special client size the mirrored image is centred. An 800x1200 client with a
            // 540x1200 image gets offset (130, 0), and the display takes the full client size.
            if (isSpecialResolution(mClientWidth, mClientHeight)) {
                mOffsetX = (mClientWidth - mDisplayWidth) / 2;
                mOffsetY = (mClientHeight - mDisplayHeight) / 2;
                mDisplayWidth = mClientWidth;
                mDisplayHeight = mClientHeight;
            } else {
                mOffsetX = 0;
                mOffsetY = 0;
            }

            // only support 60 fps for extra display
            mDisplayConfig = getSupportedConfigWithRate(mDisplayWidth, mDisplayHeight, 60, false);
        }

        // clip to even
        if ((mDisplayWidth & 1) != 0) {
            // The encoder and virtual display are given even sizes. 459 becomes 460. The change
            // check below compares the rounded values.
            mDisplayWidth += 1;
        }
        if ((mDisplayHeight & 1) != 0) {
            mDisplayHeight += 1;
        }
        boolean changed = (mScale != lastScale || mDisplayHeight != lastDisplayHeight
                || mDisplayWidth != lastDisplayWidth);
        AppLog.debug(TAG, "mScreenWidth:" + mScreenWidth + ", mScreenHeight:" + mScreenHeight
                + " mDensityDpi:" + mDensityDpi + " mDisplayWidth:" + mDisplayWidth
                + ", mDisplayHeight:" + mDisplayHeight);
        AppLog.debug(TAG, "mClientWidth:" + mClientWidth + ", mClientHeight:" + mClientHeight);
        return changed;
    }

    /**
     * Computes display density in dpi.
     *
     * @param width pixel width
     * @param height pixel height
     * @param widthInch physical screen width in inches
     * @param heightInch physical screen height in inches
     * @param isMobileLikeUi true if UI uses mobile layout and landscape
     * @return density dpi value
     */
    private static int computeDensity(int width, int height, float widthInch, float heightInch,
            boolean isMobileLikeUi) {
        // Raw dpi is the pixel diagonal over the inch diagonal. For example, 3840x2160 on a
        // 26.97-inch diagonal gives 4405/26.97, so 163.
        double diag = Math.sqrt(width * width + height * height);
        double diagInches = Math.sqrt(widthInch * widthInch + heightInch * heightInch);
        int density = (int) (diag / diagInches); // raw dpi value
        // A large tablet skips all rounding: raw 50 returns 172.
        if (isLargeTablet(width, height, diagInches)) {
            return (int) (density * 3.45f);
        }
        // round to nearest 40 after adding 20
        int dpi = (density + 20) / 40 * 40;
        boolean landscape = width >= height;
        float shortest = landscape ? height : width;
        // Short edges of 1440 or more get a 15% boost. The 3840x2160 example gives 184 in desktop
        // layout and 240 in mobile layout, since mobile layout is floored at 240. Very low raw
        // density gives 120 or 240.
        if (shortest >= 1440) {
            if (density <= 105) {
                return isMobileLikeUi ? 240 : 120;
            }
            return isMobileLikeUi ? Math.max((int) (dpi * 1.15f), 240) : (int) (dpi * 1.15f);
        } else if (shortest <= 1200 && diagInches >= 21) {
            return isMobileLikeUi ? 240 : 160;
        }
        if (isMobileLikeUi) {
            if (density <= 240) {
                return 240;
            }
        } else if (density <= 120) {
            return 120;
        }
        return isMobileLikeUi ? Math.max(240, dpi) : dpi;
    }

    /**
     * Determines if the screen counts as a large display.
     *
     * @param width screen width in pixels
     * @param height screen height in pixels
     * @param diagInches diagonal screen size in inches
     * @return true if the screen is considered a large tablet
     */
    private static boolean isLargeTablet(int width, int height, double diagInches) {
        // Very wide panels are never treated as large tablets. A 49-inch 5120x1440 panel has ratio
        // 3.56, so this returns false.
        if (isExtremeAspect(width, height)) {
            return false;
        }
        return diagInches >= 35;
    }

    private static boolean isExtremeAspect(int srcWidth, int srcHeight) {
        // Long edge over short edge, in float. 2400x1080 gives 2.22, which counts as extreme;
        // 1920x1080 gives 1.78, which does not.
        float major = srcWidth > srcHeight ? srcWidth : srcHeight;
        float minor = srcWidth > srcHeight ? srcHeight : srcWidth;
        return major / minor > 2.2f;
    }

    // 0: mirror, 1: desktop, 2: mobile UI
    private static boolean isValidDisplayMode(int displayMode) {
        // Mode 3, which getVirtualDisplayFlags handles, is rejected here, so it cannot be set
        // through the mode setting or a mode request.
        return displayMode == 0
                || displayMode == 1
                || displayMode == 2;
    }

    /**
     * Used only for log text. Unknown modes give an empty string.
     */
    public static String getDisplayModeName(int displayMode) {
        switch (displayMode) {
            case 0:
                return "mirror mode";
            case 1:
                return "desktop mode";
            case 2:
                return "mobile ui mode";
            default:
                return "";
        }
    }

    /**
     * Reads the local screen size, taking the core manager's mode for display 0 when that API
     * level is supported and falling back to the real size. It updates the rotated size on every
     * call, but reports a change only when the unrotated size or the density differs from the
     * stored values.
     */
    private boolean updateScreenSize() {
        Display display = ((DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplay(Display.DEFAULT_DISPLAY);

        MotoDisplayMode displayMode = null;
        int screenWidth;
        int screenHeight;
        if (MotoDesktopCoreFeature.aidlLevel27Supported) {
            displayMode = MotoDesktopCoreManager.getInstance(mContext).getDisplayMode(0);
            if (null == displayMode) {
                AppLog.debug(TAG, "motoDisplayMode null");
            }
        }
        if (null == displayMode) {
            Point point = new Point();
            display.getRealSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            screenWidth = displayMode.width;
            screenHeight = displayMode.height;
        }

        // The reported size is for the natural orientation, so a quarter turn swaps the edges used
        // for the default-display input device.
        if (display.getRotation() == Surface.ROTATION_90
                || display.getRotation() == Surface.ROTATION_270) {
            mRotatedWidth = screenHeight;
            mRotatedHeight = screenWidth;
        } else {
            mRotatedWidth = screenWidth;
            mRotatedHeight = screenHeight;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        Configuration configuration = mContext.getResources().getConfiguration();

        boolean changed = (mScreenWidth != screenWidth
                || mScreenHeight != screenHeight || mDensityDpi != metrics.densityDpi);
        if (changed) {
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
            mDensityDpi = metrics.densityDpi;
        }

        AppLog.info(TAG, "updateScreenSize screenWidth: " + screenWidth + " screenHeight: "
                + screenHeight + " orientation: " + configuration.orientation + " changed: "
                + changed);
        return changed;
    }

    // --------------------------------------------------------------------
    // Display mode management (UI / mirror / special modes)
    // --------------------------------------------------------------------

    private synchronized void handleDisplayModeChange() {
        // Runs on the screen thread, under the instance lock shared with the other handlers, init
        // and unInit.
        if (!mStarted) {
            return;
        }
        // Queues itself again straight away, so it keeps retrying until showDisplay marks the
        // surface ready.
        if (!mSurfaceReady) {
            AppLog.debug(TAG, "remote surface not ready, pending");
            mScreenHandler.removeMessages(MSG_DISPLAY_MODE_CHANGE);
            mScreenHandler.sendEmptyMessage(MSG_DISPLAY_MODE_CHANGE);
            return;
        }

        // The setting is compared with the mode in effect. Equal values mean a resolution-only
        // change handled elsewhere, or a repeat notification.
        int currentDisplayMode = getDisplayModeFromSetting();

        if (currentDisplayMode == mUiDisplayMode) {
            AppLog.debug(TAG, "no mode change");
            return;
        }

        AppLog.debug(TAG, "handleDisplayModeSettingChange");
        AppLog.debug(TAG, "lastDisplayMode: " + DesktopUtils.getLastDisplayMode(mContext)
                + " current: " + currentDisplayMode);
        mModePending = false;
        switchDisplayMode(currentDisplayMode);
    }

    /**
     * Order matters: a pending mode change is applied first, mirror mode is skipped, and in
     * desktop mode the chosen resolution is saved before it is compared with the current display.
     */
    private synchronized void handleResolutionChange() {
        if (!mStarted) {
            return;
        }
        if (!mSurfaceReady) {
            AppLog.debug(TAG, "remote surface not ready, pending");
            mScreenHandler.removeMessages(MSG_RESOLUTION_CHANGE);
            mScreenHandler.sendEmptyMessage(MSG_RESOLUTION_CHANGE);
            return;
        }

        if (mModePending) {
            AppLog.debug(TAG, "handle pending mode change");
            handleDisplayModeChange();
        }

        if (isMirrorMode()) {
            // no resolution setting for mirror
            return;
        }
        AppLog.debug(TAG, "handleResolutionSettingChange");
        MotoDisplayMode user = SettingsUtils.getRemoteDisplayMode(mContext.getContentResolver());
        // The setting is saved even when it is null or matches the current size; only the steps
        // after it depend on those.
        if (mUiDisplayMode == 1) {
            DesktopUtils.setLastDesktopResolution(mContext, user);
        }
        if (null != user) {
            if (user.width == mDisplayWidth && user.height == mDisplayHeight) {
                // no need to update
                return;
            }
            // check require mode switch
            final boolean requireMobileUi = mDisplayWidth >= mClientHeight;
            // In mobile UI mode, if the landscape test on the new setting disagrees with the test
            // of display width against client height, the whole mode is rebuilt through a forced
            // switch. Otherwise only the display is resized.
            final boolean hasMobileUi = user.width >= user.height;
            if (mUiDisplayMode == 2
                    && requireMobileUi != hasMobileUi) {
                switchDisplayToInternal(getDisplayModeFromSetting(), true);
            } else {
                resizeDisplay();
            }
        }
    }

    /**
     * Applies a new client monitor report. If the surface is not ready and no report is queued,
     * this one is queued again; if a report is already queued, this one is dropped and the queued
     * one is kept.
     */
    private synchronized void handleClientMonitorChanged(RdpData.MonitorData data) {
        if (!mStarted) {
            return;
        }
        if (!mSurfaceReady) {
            synchronized (mScreenHandler) {
                if (!mScreenHandler.hasMessages(MSG_CLIENT_CONTEXT_CHANGE)) {
                    AppLog.debug(TAG, "remote surface not ready for resize, pending");
                    mScreenHandler.sendMessage(mScreenHandler.obtainMessage(
                            MSG_CLIENT_CONTEXT_CHANGE, data));
                } else {
                    AppLog.debug(TAG, "remote surface not ready for resize, drop");
                }
            }
            return;
        }
        AppLog.debug(TAG, "handleClientMonitorContextChanged: " + data);
        // The last applied monitor values are kept in native settings. A report that matches all
        // four values in width, height and physical size does nothing.
        int physicalWidth = RdpSettingsUtils.nativeGetInt(RdpSettingsUtils.messageWhatSecond);
        int physicalHeight = RdpSettingsUtils.nativeGetInt(RdpSettingsUtils.messageWhatThird);
        int monitorWidth = RdpSettingsUtils.nativeGetInt(RdpSettingsUtils.messageWhatFourth);
        int monitorHeight = RdpSettingsUtils.nativeGetInt(RdpSettingsUtils.messageWhatFifth);
        if (monitorWidth != data.width || monitorHeight != data.height
                || physicalWidth != data.physicalWidth || physicalHeight != data.physicalHeight) {
            RdpSettingsUtils.nativeSetInt(RdpSettingsUtils.messageWhatSecond, data.physicalWidth);
            RdpSettingsUtils.nativeSetInt(RdpSettingsUtils.messageWhatThird, data.physicalHeight);
            RdpSettingsUtils.nativeSetInt(RdpSettingsUtils.messageWhatFourth, data.width);
            RdpSettingsUtils.nativeSetInt(RdpSettingsUtils.messageWhatFifth, data.height);
            int width = data.width;
            int height = data.height;
            // The client size is snapped to the best supported match, and the supported list is
            // rebuilt for the new size. The scale setting is reset to 1.0 before the size is
            // recomputed and the display resized.
            mSupportedModes.clear();
            SupportedResolution config = SupportedResolution.findBestMatch(width, height);
            if (config == null) {
                AppLog.error(TAG, "failed to get supported config");
            } else {
                mSupportedModes = SupportedResolution.getSupportedList(width, height);
                if (config.width != width || config.height != height) {
                    AppLog.debug(TAG, "fallback to width: " + width + " height: " + height);
                }
                width = config.width;
                height = config.height;
            }
            MotoDesktopCoreManager.getInstance(mContext)
                    .putSettingFloat(2, "remote_desktop_display_size_scale", 1.0f);
            setClientSize(width, height);
            resizeDisplay();
        }
    }

    private void switchDisplayMode(final int displayMode) {
        switchDisplayToInternal(displayMode, false);
    }

    /**
     * Needs a current client with a non-empty real device id whose lookup value is at least 5.
     * isClientTrusted below asks for 3, so any client passing this check passes that one too.
     */
    private boolean isClientTrustedStrict() {
        final RemoteClient client = RdpServiceHelper.getInstance(mContext).currentClient();
        return client != null && !TextUtils.isEmpty(client.getRealDeviceId())
                && ServiceIdMapper.getInstance().lookup(1, client.getRealDeviceId()) >= 5;
    }

    private boolean isClientTrusted() {
        final RemoteClient client = RdpServiceHelper.getInstance(mContext).currentClient();
        return client != null && !TextUtils.isEmpty(client.getRealDeviceId())
                && ServiceIdMapper.getInstance().lookup(1, client.getRealDeviceId()) >= 3;
    }

    /**
     * Sends the new id to both input managers and the native server. It clears the pending id, so
     * mirror mode must set its pending id after calling this.
     */
    private void setCurrentDisplayId(int displayId) {
        RdpInputManager.getInstance(mContext).setDisplayId(displayId);
        RdpServerManager.nativeSetDisplayId(displayId);
        mCurrentDisplayId = displayId;
        mPendingDisplayId = -1;
        WifiQualityManager.getInstance(mContext).refreshNotification();
    }

    private void registerSettingsObserver() {
        // Observes nothing when the settings helper is unavailable. The resolution key is watched
        // only from API level 7. The mode key is watched together with its descendants.
        if (!MotorolaSettingsHelper.available) {
            return;
        }
        if (MotoDesktopCoreFeature.aidlLevel7Supported) {
            mContext.getContentResolver().registerContentObserver(
                    MotorolaSettingsHelper.getGlobalUriFor("desktop_resolution_remote"),
                    false,
                    mSettingsObserver);
        }
        mContext.getContentResolver().registerContentObserver(
                MotorolaSettingsHelper.getGlobalUriFor("extra_display_mode"),
                true,
                mSettingsObserver);
    }

    /**
     * Registers only for clients passing isClientTrusted. Callbacks are delivered on the screen
     * handler's thread.
     */
    private void registerDisplayListenerIfNeeded() {
        synchronized (mDisplayListener) {
            if (!mDisplayListenerRegistered && isClientTrusted()) {
                mDisplayListenerRegistered = true;
                mDisplayManager.registerDisplayListener(mDisplayListener, mScreenHandler);
            }
        }
    }

    /**
     * Marks the surface not ready and stops both network measures before asking the client to
     * resize, so no frames or rate changes arrive mid-resize. The flag stays false until
     * showDisplay completes.
     */
    private void resetDesktopSize() {
        mSurfaceReady = false;
        RdpNetworkManager.getInstance(mContext).stopRttMeasure();
        RdpNetworkManager.getInstance(mContext).stopBwMeasure();
        RdpServerManager.resizeClientDesktop(mDisplayWidth,
                mDisplayHeight,
                mScale,
                mOffsetX,
                mOffsetY);
    }

    /**
     * On API level 7 Extra, the virtual display, input device and listener are kept: only the
     * encoder is released, the config recomputed and the client resized. Otherwise the same mode
     * is switched in again with force, which releases everything.
     */
    private void resizeDisplay() {
        AppLog.debug(TAG, "resizeDisplay");
        SettingsUtils.getRemoteDisplayMode(mContext.getContentResolver());
        // stopEncoder clears the capture queue before the post below, so the new teardown task
        // survives and any earlier task is dropped.
        if (MotoDesktopCoreFeature.aidlLevel7ExtraSupported) {
            stopEncoder();
            mSurfaceReady = false;
            mImageCaptureHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseDisplayInternal(true);
                    updateDisplayConfig();
                    resetDesktopSize();
                }
            });
        } else {
            switchDisplayToInternal(getUiDisplayMode(), true);
        }
    }

    public boolean isR4Connection() {
        return mConnectionType == 2;
    }

    public boolean isDesktopMode() {
        return mUiDisplayMode == 1;
    }

    public boolean isMirrorMode() {
        return mUiDisplayMode == 0;
    }

    public boolean isMobileUiMode() {
        return mUiDisplayMode == 2;
    }

    // --------------------------------------------------------------------
    // Display listener + settings observer
    // --------------------------------------------------------------------

    private ContentObserver mSettingsObserver = new ContentObserver(null) {
        // Constructed with no handler, so per the Android API callbacks run on a binder thread;
        // they only post to the screen thread. A change to the resolution key while the mode
        // setting also differs is handled as a mode change.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (!mStarted) {
                return;
            }
            if ("desktop_resolution_remote".equals(uri.getLastPathSegment())) {
                AppLog.info(TAG, "resolution setting changed");
                int currentDisplayMode = getDisplayModeFromSetting();
                if (mUiDisplayMode != currentDisplayMode) {
                    mScreenHandler.removeMessages(MSG_DISPLAY_MODE_CHANGE);
                    mScreenHandler.sendEmptyMessage(MSG_DISPLAY_MODE_CHANGE);
                } else {
                    mScreenHandler.removeMessages(MSG_RESOLUTION_CHANGE);
                    mScreenHandler.sendEmptyMessage(MSG_RESOLUTION_CHANGE);
                }
            } else if ("extra_display_mode"
                    .equals(uri.getLastPathSegment())) {
                AppLog.info(TAG, "display mode changed");
                mScreenHandler.removeMessages(MSG_DISPLAY_MODE_CHANGE);
                mScreenHandler.sendEmptyMessage(MSG_DISPLAY_MODE_CHANGE);
            }
        }
    };

    /**
     * The lock makes remove-then-send atomic against the hasMessages check in
     * handleClientMonitorChanged, so that method cannot queue a report between the remove and the
     * send.
     */
    private RdpServiceHelper.OnClientMonitorContextChangeListener mClientMonitorListener =
            new RdpServiceHelper.OnClientMonitorContextChangeListener() {
                @Override
                public void OnClientMonitorContextChanged(RdpData.MonitorData data) {
                    AppLog.debug(TAG, "client monitor context changed: " + data);
                    // if duplicated, we drop the intermediates and take the last one only
                    synchronized (mScreenHandler) {
                        mScreenHandler.removeMessages(MSG_CLIENT_CONTEXT_CHANGE);
                        mScreenHandler.sendMessage(mScreenHandler.obtainMessage(
                                MSG_CLIENT_CONTEXT_CHANGE, data));
                    }
                }
            };

    /**
     * Only rotation of the current non-default display is sent to the client. In mirror mode the
     * current id is the default display, so nothing is sent.
     */
    private DisplayManager.DisplayListener mDisplayListener =
            new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    if (displayId == mCurrentDisplayId && displayId != Display.DEFAULT_DISPLAY) {
                        Display display = mDisplayManager.getDisplay(displayId);
                        if (display != null) {
                            AppLog.info(TAG, "onDisplayChanged rotation: " + display.getRotation());
                            RdpServiceHelper.getInstance(mContext).sendRotationChange(
                                    display.getRotation());
                        }
                    }
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                }
            };

    /**
     * Pause and resume are acted on when the id matches either the current display or the pending
     * one, which in mirror mode holds the real virtual display. A pause suspends transfer and
     * starts the disconnect alarm; a resume restarts transfer without waking the display and
     * cancels the alarm.
     */
    private IVirtualDisplayCallbackV2 mVirtualDisplayCallback =
            new IVirtualDisplayCallbackV2.VirtualDisplayCallbackV2Stub() {
                @Override
                public void onPaused(int displayId) {
                    AppLog.debug(TAG, "display: " + displayId + " onPaused");
                    mDisplayPowerOn = false;
                    if (mCurrentDisplayId == displayId || mPendingDisplayId == displayId) {
                        suspendTransfer();
                        mScreenPowerHelper.startDisconnectAlarm();
                    }
                }

                @Override
                public void onResumed(int displayId) {
                    AppLog.debug(TAG, "display: " + displayId + " onResumed");
                    mDisplayPowerOn = true;
                    if (mCurrentDisplayId == displayId || mPendingDisplayId == displayId) {
                        startTransfer(false);
                        mScreenPowerHelper.cancelDisconnectAlarm();
                    }
                }

                @Override
                public void onStopped(int displayId) {
                    AppLog.debug(TAG, "display: " + displayId + " onStopped");
                    mDisplayPowerOn = false;
                }

                @Override
                public void onTaskChanged(List<MotoRunningTaskInfo> tasks) {
                }

                @Override
                public void onTaskFocusChanged(int taskId, String packageName) {
                }

                @Override
                public void onTaskRemoved(String packageName) {
                }
            };

    /**
     * mTransferring is volatile because it is set and read from the screen, capture and callback
     * threads. Both ids use -1 for none. The pending id is non-negative only in mirror mode, where
     * the current id stays at the default display.
     */
    private volatile boolean mTransferring = false;
    private int mCurrentDisplayId = -1;
    private int mPendingDisplayId = -1;

    // --------------------------------------------------------------------
    // Virtual display creation flags and helpers
    // --------------------------------------------------------------------

    public int getSupportDisplayMode(int type) {
        AppLog.debug(TAG, "getSupportDisplayMode type:" + type);
        final int result;
        switch (type) {
            case 2:
                result = 4;
                break;
            case 4:
                result = DeviceFeatures.hasLimitedDisplayModes() ? 5 : 7;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * The value is the mode plus one; onDisplayModeRequest subtracts one. A mobile UI setting of 2
     * is reported as 3, and a request of 3 sets mode 2.
     */
    public int getTargetDisplayMode(int type) {
        AppLog.debug(TAG, "getTargetDisplayMode type:" + type + ", mUiDisplayMode:" + mUiDisplayMode);
        final int result;
        switch (type) {
            case 2:
                result = 5;
                break;
            case 4:
                result = getDisplayModeFromSetting() + 1;
                break;
            default:
                result = getDisplayModeFromSetting() + 1;
                break;
        }
        return result;
    }

    public void onDisplayModeRequest(int type, int displayMode) {
        // Invalid modes are ignored. Only device type 4 changes anything, and only by writing the
        // setting. The switch itself follows through the settings observer and
        // MSG_DISPLAY_MODE_CHANGE.
        displayMode = displayMode - 1;
        AppLog.debug(TAG, "switchDisplayMode deviceType:" + type + ", displayMode:" + displayMode
                + ", mUiDisplayMode:" + mUiDisplayMode);

        if (!isValidDisplayMode(displayMode)) {
            return;
        }
        if (type == 4 && mUiDisplayMode != displayMode) {
            setExtraDisplayMode(displayMode);
        }
    }

    public void setExtraDisplayMode(int mode) {
        mCoreManager.putGlobalInt("extra_display_mode", mode);
    }

    /**
     * Also saves the mode as the last display mode, so later lookups and logs see it.
     */
    private void setUiDisplayMode(int mode) {
        AppLog.debug(TAG, "setUiDisplayModeInternal: " + mode);
        mUiDisplayMode = mode;
        DesktopUtils.setLastDisplayMode(mContext, mode);
    }

    /**
     * Defaults to desktop (1) when the setting cannot be read, and also when the stored value is
     * not 0, 1 or 2. After that, a mirror-only device or an enabled feature gate forces mirror
     * (0).
     */
    private int getDisplayModeFromSetting() {
        int displayMode = 1;
        try {
            displayMode = MotorolaSettingsHelper.getGlobalInt(
                    mContext.getContentResolver(),
                    "extra_display_mode",
                    1);
        } catch (Throwable tr) {
            AppLog.debug(TAG, "MotorolaSettingsHelper.globalGetInt: " + tr);
        }
        AppLog.debug(TAG, "getUIDisplayModeFromSetting, displayMode: " + displayMode);
        // check for invalid value
        if (!isValidDisplayMode(displayMode)) {
            return 1;
        }

        if (DeviceFeatures.isMirrorOnly()) {
            return 0;
        }

        if (FeatureGate.isEnabled()) {
            return 0;
        }
        return displayMode;
    }

    /**
     * The context matters only on the first call, which builds the instance.
     */
    public static ScreenManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ScreenManager.class) {
                if (sInstance == null) {
                    sInstance = new ScreenManager(context);
                }
            }
        }
        return sInstance;
    }

    private void setLowFrameRate(boolean lowFrameRate) {
        mLowFrameRate = lowFrameRate;
    }

    /**
     * Gaps under 5, or up to the timeout, clear the low frame rate. A gap above the timeout sets
     * it and schedules the one-second check, which clears it if no newer report arrives in time.
     */
    public void onFrameRateReport(int currentFrameGap,
            int currentTS, int streamStartFrameTS, int tsInterval) {
        mLastUpdateTime = System.currentTimeMillis();
        if (currentFrameGap < 5) {
            setLowFrameRate(false);
        } else if (currentFrameGap > DesktopUtils.timeoutSeconds) {
            setLowFrameRate(true);
            scheduleFrameGapCheck();
        } else {
            setLowFrameRate(false);
        }
    }

    public int getCurrentDisplayId() {
        return mCurrentDisplayId;
    }

    /**
     * All three handlers are synchronized on the ScreenManager instance, so mode, resolution and
     * monitor changes never overlap with each other or with init and unInit.
     */
    private class ScreenHandler extends Handler {

        public ScreenHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISPLAY_MODE_CHANGE:
                    handleDisplayModeChange();
                    break;
                case MSG_RESOLUTION_CHANGE:
                    handleResolutionChange();
                    break;
                case MSG_CLIENT_CONTEXT_CHANGE:
                    handleClientMonitorChanged((RdpData.MonitorData) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    public void releaseDisplay() {
        releaseDisplayInternal(false);
    }

    /**
     * Builds the encoder and virtual display on the capture thread from the current config, then
     * binds input and starts streaming. It needs init to have run, because the handler and
     * mDisplayConfig come from there.
     */
    public void showDisplay() {
        mImageCaptureHandler.post(new Runnable() {
            @Override
            public void run() {
                RdpInputManager.getInstance(mContext).onClientRotated(0);
                // create virtual display
                final int displayMode = mUiDisplayMode;
                final boolean isMirrorMode = (displayMode == 0);
                // The bit rate comes from the config size and frame rate. The threshold is 80% of
                // it and the minimum is half, shifted right by one; a base of 10,000,000 gives
                // 8,000,000 and 5,000,000.
                mBaseBitRate = SupportedResolution.calcBitRate(mDisplayConfig.width, mDisplayConfig.height, (int) mDisplayConfig.frameRate, (RdpNetworkManager.getInstance(mContext).getConnectionType() == 1));
                mLowBitRateThreshold = (int) (mBaseBitRate * 0.8);
                mMinBitRate = mBaseBitRate >> 1;
                mCurrentBitRate = mBaseBitRate;
                mEncoder = H264Encoder.create(mDisplayConfig, mBaseBitRate);
                mEncoder.setOnFrameAvailableListener(mFrameListener);

                Surface input = mEncoder.getInputSurface();

                if (null != input) {
                    int densityDpi;
                    if (isMirrorMode) {
                        densityDpi = mDensityDpi;
                    } else if (displayMode == 2) {
                        // Mobile UI density scales the local density by the smaller of the edge
                        // ratios. For example, 420 dpi with a 1080x2400 screen and an 864x1920
                        // display gives ratio 0.8, so 336. Portrait keeps at least short/599*160
                        // rounded (231 here), so 336 stays. Landscape is capped at short/600*160,
                        // which is 288 for a 1080 short edge.
                        int shortClientEdge = Math.min(mDisplayHeight, mDisplayWidth);
                        int longClientEdge = Math.max(mDisplayHeight, mDisplayWidth);
                        int shortScreenEdge = Math.min(mScreenHeight, mScreenWidth);
                        int longScreenEdge = Math.max(mScreenHeight, mScreenWidth);
                        int ratioDpi = (int) (mDensityDpi * Math.min(longClientEdge * 1f
                                        / longScreenEdge,
                                shortClientEdge * 1f / shortScreenEdge));
                        if (mDisplayWidth > mDisplayHeight) {
                            densityDpi = Math.min(ratioDpi, (int) (shortClientEdge / 600f * 160));
                        } else {
                            densityDpi = Math.max(ratioDpi, (int) (shortClientEdge / 599f * 160
                                    + 0.5f));
                        }
                    } else {
                        densityDpi = getInitialDensity();
                    }
                    AppLog.debug(TAG, "showDisplay with " + getDisplayModeName(displayMode) +
                            " config:" + mDisplayConfig + " density:" + densityDpi
                            + ", mCurrentDisplayId:" + mCurrentDisplayId);

                    int newDisplayId = Display.DEFAULT_DISPLAY;
                    try {
                        int flags = 0;

                        // A new display is created only when none exists. Otherwise the existing
                        // one gets the new encoder surface and is resized in place.
                        if (mCurrentDisplayId == Display.INVALID_DISPLAY) {
                            String clientType = isR4Connection() ? "R4Tablet" : "DesktopMode";
                            if (MotoDesktopCoreFeature.aidlLevel21Supported) {
                                // The low byte holds the display mode. Bit 0x100 and bit 0x200 are
                                // extra requests that getVirtualDisplayFlags turns into
                                // rotate-with-content and PC IME flags. A desktop client passing
                                // both checks over a non-R4 link sends 0x301.
                                int virtualDisplayFlags = displayMode;
                                if (MotoDesktopCoreFeature.aidlLevel53Supported
                                        && isClientTrusted()) {
                                    virtualDisplayFlags = 0x100
                                            | virtualDisplayFlags;
                                }
                                if (MotoDesktopCoreFeature.aidlLevel61ExtraSupported
                                        && isClientTrustedStrict() && !isR4Connection()) {
                                    virtualDisplayFlags = 0x200
                                            | virtualDisplayFlags;
                                }

                                newDisplayId = MotoDesktopCoreManager.getInstance(mContext)
                                        .createVirtualDisplay(clientType, mDisplayWidth, mDisplayHeight, densityDpi,
                                                input, virtualDisplayFlags,
                                                mVirtualDisplayCallback);
                            } else {
                                if (isMirrorMode) {
                                    // flags = FLAG_PUBLIC | FLAG_AUTO_MIRROR
                                    flags = 0x11;
                                } else {
                                    // flags = FLAG_PUBLIC | FLAG_PRESENTATION | FLAG_OWN_CONTENT_ONLY
                                    flags = 0xb;
                                }
                                if (FeatureGate.isEnabled()) {
                                    newDisplayId = ScreenProjectionManager.getInstance(mContext)
                                            .createVirtualDisplay(clientType, mDisplayWidth,
                                                    mDisplayHeight,
                                                    densityDpi, input, flags,
                                                    mVirtualDisplayCallback);
                                } else {
                                    newDisplayId = MotoDesktopCoreManager.getInstance(mContext)
                                            .createVirtualDisplay(clientType, mDisplayWidth, mDisplayHeight, densityDpi,
                                                    input, flags, mVirtualDisplayCallback);
                                }
                            }

                            if (isR4Connection()) {
                                R4InputManager.getInstance(mContext)
                                        .setDisplayState(1, true);
                            }
                        } else {
                            newDisplayId = mCurrentDisplayId;
                            MotoDesktopCoreManager.getInstance(mContext).setDisplaySurface(input);
                            MotoDesktopCoreManager.getInstance(mContext)
                                    .resizeVirtualDisplay(mDisplayWidth, mDisplayHeight, densityDpi);
                        }
                        // notify upper layer
                        if (displayMode == 1) {
                            // Supported modes are published at a fixed 60.0 fps. An empty list is
                            // not sent.
                            List<MotoDisplayMode> modes = new ArrayList<MotoDisplayMode>();
                            for (SupportedResolution config : mSupportedModes) {
                                modes.add(new MotoDisplayMode(config.width, config.height, 60.0f));
                            }
                            if (modes.size() > 0) {
                                MotoDesktopCoreManager.getInstance(mContext).setSupportedDisplayModes(modes);
                            }
                        }
                    } catch (Exception re) {
                        re.printStackTrace();
                        AppLog.debug(TAG, "mMotoDesktopManager" + re.toString());
                        // Without a newly created virtual display there is nothing to bind or
                        // transfer, so the surface is not marked ready.
                        if (newDisplayId == Display.DEFAULT_DISPLAY
                                || newDisplayId == mCurrentDisplayId) {
                            return;
                        }
                    }

                    // The old config is dropped so the new encoder's config buffer is the one
                    // placed in front of key frames.
                    codecConfig = null;
                    mDisplayPowerOn = true;
                    // In mirror mode input and the native server target the default display, while
                    // the real virtual display id goes into pending for callbacks and release. The
                    // pending id must be set after setCurrentDisplayId, which clears it.
                    if (isMirrorMode) {
                        setCurrentDisplayId(Display.DEFAULT_DISPLAY);
                        mPendingDisplayId = newDisplayId;
                    } else {
                        setCurrentDisplayId(newDisplayId);
                    }
                    // Reads mCurrentDisplayId, so it must follow the id update above.
                    setupInput();
                    AppLog.debug(TAG, "display id:" + newDisplayId);

                    registerDisplayListenerIfNeeded();
                    mSurfaceReady = true;

                    // Stopping before starting restarts both measures fresh for the new display.
                    RdpNetworkManager.getInstance(mContext).stopBwMeasure();
                    RdpNetworkManager.getInstance(mContext).stopRttMeasure();
                    RdpNetworkManager.getInstance(mContext).startBwMeasure();
                    RdpNetworkManager.getInstance(mContext).startRttMeasure();
                    // Passing true wakes the display when its power flag is off.
                    startTransfer(true);
                }
            }
        });
    }

    /**
     * Replaces any existing input device. The default display takes the rotated screen size; a
     * virtual display takes its own size.
     */
    private void setupInput() {
        releaseInput();
        if (mCurrentDisplayId == Display.DEFAULT_DISPLAY) {
            mInputDeviceId = R4InputManager.getInstance(mContext).createInputDevice(mCurrentDisplayId, mRotatedWidth, mRotatedHeight);
        } else {
            mInputDeviceId = R4InputManager.getInstance(mContext).createInputDevice(mCurrentDisplayId, mDisplayWidth, mDisplayHeight);
        }

        if (isR4Connection()) {
            R4InputManager.getInstance(mContext).setInputState(1, false);
        }
    }

    /**
     * With force on API level 7 Extra, only the encoder is released and the virtual display, input
     * device and listener stay for reuse by resizeDisplay. Otherwise everything is released. In
     * mirror mode the id released is the pending one.
     */
    public void releaseDisplayInternal(boolean force) {
        AppLog.debug(TAG, "releaseDisplay");
        if (!force || !MotoDesktopCoreFeature.aidlLevel7ExtraSupported) {
            unregisterDisplayListener();
            releaseInput();

            MotoDesktopCoreManager.getInstance(mContext).releaseVirtualDisplay(
                    mCurrentDisplayId == Display.DEFAULT_DISPLAY
                            ? mPendingDisplayId : mCurrentDisplayId);
            mCurrentDisplayId = Display.INVALID_DISPLAY;

            if (FeatureGate.isEnabled()) {
                ScreenProjectionManager.getInstance(mContext).releaseVirtualDisplay();
            }
            if (isR4Connection()) {
                R4InputManager.getInstance(mContext)
                        .setDisplayState(1, false);
            }
        }
        // The listener is detached before release, so a released encoder cannot deliver frames
        // into this class.
        synchronized (mEncoderLock) {
            if (mEncoder != null) {
                mEncoder.setOnFrameAvailableListener(null);
                mEncoder.release();
                mEncoder = null;
            }
        }
    }

    /**
     * Safe to call repeatedly; the field is cleared after unregistering.
     */
    public void unregisterConfigReceiver() {
        if (null != mConfigReceiver) {
            mContext.unregisterReceiver(mConfigReceiver);
            mConfigReceiver = null;
        }
    }

    private void releaseInput() {
        if (mInputDeviceId != 0) {
            if (isR4Connection()) {
                R4InputManager.getInstance(mContext).setInputState(
                        0, false);
            }

            R4InputManager.getInstance(mContext).destroyInputDevice(mInputDeviceId);
            mInputDeviceId = 0;
        }
    }

    /**
     * -1 is never active, even though both fields start at -1.
     */
    public boolean isDisplayIdActive(int displayId) {
        return displayId != -1
                && (mCurrentDisplayId == displayId || mPendingDisplayId == displayId);
    }

    /**
     * Returns without action for an invalid mode, or for the same mode unless forced. The mode is
     * set before the teardown is posted, so updateDisplayConfig on the capture thread sizes for
     * the new mode.
     */
    private void switchDisplayToInternal(final int displayMode, boolean force) {
        if (!isValidDisplayMode(displayMode)) {
            return;
        }
        if (displayMode == getUiDisplayMode() && !force) {
            return;
        }
        setUiDisplayMode(displayMode);
        AppLog.debug(TAG, "switchDisplayToInternal: " + getDisplayModeName(displayMode));
        stopEncoder();
        mSurfaceReady = false;

        mImageCaptureHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseDisplay();
                updateDisplayConfig();
                resetDesktopSize();
            }
        });
    }

    /**
     * Stops frame production but keeps the encoder object, which releaseDisplayInternal releases
     * later. It also clears all queued capture and adjust work, including a pending showDisplay.
     * It needs the handlers that init creates.
     */
    public void stopEncoder() {
        AppLog.debug(TAG, "stopEncoder");
        mTransferring = false;
        RdpNetworkManager.getInstance(mContext).removeRttListener(mRttListener);
        RdpNetworkManager.getInstance(mContext).removeBwListener(mBwListener);
        synchronized (mEncoderLock) {
            if (mEncoder != null) {
                mEncoder.stop();
            }
        }
        mImageCaptureHandler.removeCallbacksAndMessages(null);
        mAdjustTimeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Input is always told the client is suspended. The encoder stops, and the native display is
     * suspended, only while transfer is running. The 100 ms sleep blocks the calling thread.
     */
    public void suspendTransfer() {
        AppLog.debug(TAG, "suspendTransfer:" + mSurfaceReady + ", mTransferFrames:" + mTransferring);
        RdpInputManager.getInstance(mContext).onClientSuspend();

        if (mSurfaceReady && mTransferring && mEncoder != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // ignore
            }
            stopEncoder();
            RdpServerManager.nativeSuspendClientDisplay();
        }
    }

    /**
     * mStarted is cleared before the encoder stops, so observers and queued handlers stop acting.
     * The threads are quit and their fields nulled, so the next init makes new ones.
     */
    public synchronized void unInit() {
        AppLog.debug(TAG, "unInit");
        RdpServiceHelper.getInstance(mContext)
                .setMonitorContextListener((RdpServiceHelper.OnClientMonitorContextChangeListener) null);
        RdpNetworkManager.getInstance(mContext).stopRttMeasure();
        RdpNetworkManager.getInstance(mContext).stopBwMeasure();
        mStarted = false;
        stopEncoder();
        unregisterConfigReceiver();
        if (mImageCaptureThread != null) {
            mImageCaptureThread.quitSafely();
            mImageCaptureThread = null;
        }
        if (mAdjustTimeThread != null) {
            mAdjustTimeThread.quitSafely();
            mAdjustTimeThread = null;
        }
    }

    /**
     * Starts the encoder only when the surface is ready and it is not already running, so repeated
     * calls do not add the RTT and bandwidth listeners twice. Client input resumes whenever the
     * display is powered, even if nothing new started.
     */
    public void startTransfer(boolean wakeupDisplay) {
        AppLog.debug(TAG, "startTransfer:" + mSurfaceReady + ", mTransferFrames:" + mTransferring
                + " wakeUpDisplay: " + wakeupDisplay + " mDisplayPowerOn: " + mDisplayPowerOn);
        if (wakeupDisplay && (!mDisplayPowerOn)) {
            mCoreManager.wakeUpDisplay(mCurrentDisplayId);
        }
        if (mSurfaceReady && !mTransferring) {
            if (mEncoder != null) {
                RdpNetworkManager.getInstance(mContext).addRttListener(mRttListener);
                RdpNetworkManager.getInstance(mContext).addBwListener(mBwListener);
                mTransferring = true;
                mEncoder.start(mImageCaptureHandler);
            }
        }

        if (mDisplayPowerOn) {
            RdpInputManager.getInstance(mContext).onClientResume(false);
        }
    }

    /**
     * Picks the connection type, creates the worker threads once, and chooses the mode: the
     * setting for most clients, mobile UI for R4. Non-R4 client sizes are snapped to the best
     * supported match. It returns the resulting display size, scale and offsets for the client.
     */
    public synchronized RdpResolution init(int clientWidth, int clientHeight) {
        String clientIp = RdpServerManager.getClientIp();
        if (!TextUtils.isEmpty(clientIp)) {
            mConnectionType = R4ConnectivityManager.getInstance(mContext).getClientTypeByIp(clientIp);
        } else {
            mConnectionType = 4;
        }

        if (mImageCaptureThread == null) {
            mImageCaptureThread = new HandlerThread("ImageCaptureThread");
            mImageCaptureThread.start();
            mImageCaptureHandler = new Handler(mImageCaptureThread.getLooper());
        }

        if (mAdjustTimeThread == null) {
            mAdjustTimeThread = new HandlerThread("Ajust_time");
            mAdjustTimeThread.start();
            mAdjustTimeHandler = new Handler(mAdjustTimeThread.getLooper());
        }

        if (mDisplayManager == null) {
            mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        }

        if (!isR4Connection()) {
            mUiDisplayMode = getDisplayModeFromSetting();
            SupportedResolution config = SupportedResolution.findBestMatch(clientWidth, clientHeight);
            if (config == null) {
                AppLog.error(TAG, "failed to get supported config");
            } else {
                mSupportedModes = SupportedResolution.getSupportedList(clientWidth, clientHeight);
                if (config.width != clientWidth || config.height != clientHeight) {
                    AppLog.debug(TAG,
                            "fallback to width: " + clientWidth + " height: " + clientHeight);
                }
                clientWidth = config.width;
                clientHeight = config.height;
            }
        } else {
            // force to mobile UI for R4
            mUiDisplayMode = 2;
        }
        // Screen size must be read before setClientSize, since that runs updateDisplayConfig,
        // which uses both sizes.
        updateScreenSize();
        setClientSize(clientWidth, clientHeight);

        registerConfigReceiver();

        RdpServiceHelper.getInstance(mContext)
                .setMonitorContextListener(mClientMonitorListener);

        // Marks the manager as started only after listeners and sizes are in place, so the first
        // events find a complete state.
        mStarted = true;
        mModePending = false;

        return new RdpResolution(mDisplayWidth, mDisplayHeight,
                mScale, mOffsetX, mOffsetY);
    }

    /**
     * Recomputes the config but leaves the running display alone; callers resize it afterwards
     * when needed.
     */
    public void setClientSize(int width, int height) {
        mClientWidth = width;
        mClientHeight = height;
        updateDisplayConfig();
    }

    public boolean isSurfaceReady() {
        return mSurfaceReady;
    }

    /**
     * Width exactly 800 and height strictly between 1000 and 1280. 800x1200 matches; 800x1280 and
     * 1280x800 do not.
     */
    private boolean isSpecialResolution(int width, int height) {
        return width == 800 && height < 1280 && height > 1000;
    }

    public void registerConfigReceiver() {
        mConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Screen size is always refreshed, but only mirror mode resizes. It resizes when
                // the size or density changed and the screen is landscape, the device is
                // interactive, or the virtual display is powered.
                if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                    AppLog.debug(TAG, "receive ACTION_CONFIGURATION_CHANGED");
                    boolean changed = updateScreenSize();
                    changed = changed | false;
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    boolean screenOn = powerManager.isInteractive();
                    AppLog.debug(TAG, "changed: " + changed + " mDisplayPowerOn: " + mDisplayPowerOn + " isScreenOn: " + screenOn);

                    if (!isMirrorMode()) {
                        return;
                    }
                    if (changed && (mScreenHeight <= mScreenWidth || screenOn || mDisplayPowerOn)) {
                        resizeDisplay();
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    AppLog.debug(TAG, "receive ACTION_SCREEN_ON");
                    mScreenPowerHelper.cancelDisconnectAlarm();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    AppLog.debug(TAG, "receive ACTION_SCREEN_OFF");
                    mScreenPowerHelper.startDisconnectAlarm();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Only senders holding the internal permission can deliver these broadcasts to this
        // receiver.
        mContext.registerReceiver(mConfigReceiver, filter, "com.motorola.mobiledesktop.permission.INTERNAL", null);
    }

    public int getUiDisplayMode() {
        return mUiDisplayMode;
    }

    /**
     * Density for desktop mode and landscape mobile UI comes from the physical monitor size.
     * Portrait mobile UI scales the local density, and 160 is the fallback when no physical size
     * is known.
     */
    private int getInitialDensity() {
        int width = this.mClientWidth;
        int height = mClientHeight;

        // use the larger screen size to calculate the density
        int physicalWidth = RdpSettingsUtils.nativeGetInt(RdpSettingsUtils.messageWhatSecond);
        int physicalHeight = RdpSettingsUtils.nativeGetInt(RdpSettingsUtils.messageWhatThird);
        int monitorWidth = RdpSettingsUtils.nativeGetInt(RdpSettingsUtils.messageWhatFourth);
        int monitorHeight = RdpSettingsUtils.nativeGetInt(RdpSettingsUtils.messageWhatFifth);

        int monitorLonger = Math.max(monitorWidth, monitorHeight);
        int monitorShorter = Math.min(monitorWidth, monitorHeight);
        int clientWidth = Math.max(width, height);
        int clientHeight = Math.min(width, height);

        // Each edge takes the larger of the client and the monitor values, long with long and
        // short with short. A 1920x1080 client on a 3840x2160 monitor gives 3840x2160.
        width = Math.max(clientWidth, monitorLonger);
        height = Math.max(clientHeight, monitorShorter);
        AppLog.debug(TAG, "getInitialDensity physicalWidth: " + physicalWidth
                + " physical height: " + physicalHeight + " physical size: "
                + calcDiagonalInches(physicalWidth, physicalHeight) + " width: " + width
                + " height: " + height);
        boolean landscape = mDisplayWidth >= mDisplayHeight ? true : false;
        boolean mobileUi = (mUiDisplayMode == 2);

        if (mobileUi && !landscape) {
            // portrait mobile UI scales the local density by the shorter edges
            int swapModeWidth = Math.min(mScreenWidth, mScreenHeight);
            int swapClientWidth = Math.min(mDisplayWidth, mDisplayHeight);
            // For example, 420 dpi with a 1080-wide screen and an 864-wide display gives 336.
            return (int) (mDensityDpi * (1.0 * swapClientWidth / swapModeWidth));
        } else if (physicalWidth != 0 && physicalHeight != 0) {
            // millimetres to inches
            return computeDensity(width, height,
                    physicalWidth * 0.0393701f,
                    physicalHeight * 0.0393701f, mobileUi);
        }
        return 160;
    }

    private static boolean isModeLargerThan(MotoDisplayMode mode, int width, int height) {
        return isLargerThan(mode.width, mode.height, width, height);
    }

    /**
     * Compares the long edges and the short edges, whatever the orientation. 2560x1080 counts as
     * larger than 1920x1200 because 2560 exceeds 1920, even though 1080 is smaller than 1200.
     */
    private static boolean isLargerThan(int type1Width, int type1Height, int width, int height) {
        int refLarger = Math.max(width, height);
        int refSmaller = Math.min(width, height);
        int type1Larger = Math.max(type1Width, type1Height);
        int type1Smaller = Math.min(type1Width, type1Height);
        return (type1Larger > refLarger || type1Smaller > refSmaller);
    }

    private SupportedResolution getSupportedConfig(int defaultWidth, int defaultHeight) {
        return getSupportedConfig(defaultWidth, defaultHeight, true);
    }

    /**
     * Never returns null. When no supported match exists, a config of the requested size is built,
     * so encoding goes ahead with the raw size.
     */
    private SupportedResolution getSupportedConfig(int defaultWidth, int defaultHeight, boolean
            handleRotate) {
        SupportedResolution config = SupportedResolution.findConfig(defaultWidth, defaultHeight,
                handleRotate);
        if (config == null) {
            AppLog.error(TAG, "failed to get supported config");
            config = new SupportedResolution(defaultWidth, defaultHeight);
        }
        return config;
    }

    /**
     * Same fallback as getSupportedConfig, with a frame-rate constraint on the lookup.
     */
    private SupportedResolution getSupportedConfigWithRate(int defaultWidth, int defaultHeight,
            int fps, boolean handleRotate) {
        SupportedResolution config = SupportedResolution.findConfigWithRate(defaultWidth, defaultHeight,
                (double) fps, handleRotate);
        if (config == null) {
            AppLog.error(TAG, "failed to get supported config");
            config = new SupportedResolution(defaultWidth, defaultHeight);
        }
        return config;
    }

    /**
     * Inputs are in millimetres. The result appears only in the getInitialDensity log.
     */
    private static double calcDiagonalInches(int px, int py) {
        return Math.sqrt(Math.pow(px * 0.0393701f, 2)
                + Math.pow(py * 0.0393701f, 2));
    }

    /**
     * Values come from the core manager's lookup of DisplayManager's static fields by name.
     * Whatever it returns is cached, so a name is looked up only once.
     */
    private int getVirtualDisplayFlag(String flagName) {
        Integer flag = mVirtualFlagCache.get(flagName);
        if (flag == null) {
            flag = MotoDesktopCoreManager.getInstance(mContext).getStaticIntField(
                    "android.hardware.display.DisplayManager", flagName);
            mVirtualFlagCache.put(flagName, flag);
        }
        return flag;
    }

    /**
     * Splits the request from showDisplay: the low byte is the display mode and the higher bits
     * are extras. Mirror gets only the two mirror flags plus RDP and secure. The other modes add
     * decoration, touch, RDP, trusted and own-group flags; mode 3 adds app streaming, and modes
     * other than 2 and 3 add freeform. For example, 0x301 is mode 1 with freeform,
     * rotate-with-content and PC IME.
     */
    public int getVirtualDisplayFlags(int flags) {
        int extraFlags = flags & ~0xff;
        int displayMode = flags & 0xff;
        AppLog.debug(TAG, "getVirtualDisplayFlags uiDisplayMode:" + displayMode);

        if (displayMode == 0) {
            // FLAG_PUBLIC | FLAG_AUTO_MIRROR
            flags = 0x11;
        } else {
            flags = getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_SHOULD_SHOW_SYSTEM_DECORATIONS");
            // FLAG_PUBLIC | FLAG_PRESENTATION | FLAG_OWN_CONTENT_ONLY
            flags |= 0xb;
            flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_SUPPORTS_TOUCH");
            flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_RDP");

            flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_TRUSTED");
            flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_OWN_DISPLAY_GROUP");
            AppLog.debug(TAG, "getVirtualDisplayFlags UI_DISPLAY_MODE_MIRROR else flags=" + flags);

            if (displayMode == 3) {
                flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_MOT_APP_STREAM");
                AppLog.debug(TAG, "getVirtualDisplayFlags UI_DISPLAY_MODE_APP_STREAM flags=" + flags);
            } else if (displayMode != 2) {
                flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_WINDOWING_MODE_FREEFORM");
            }

            if ((extraFlags & 0x100) != 0) {
                flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_ROTATES_WITH_CONTENT");
            }

            if ((extraFlags & 0x200) != 0) {
                flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_MOT_SUPPORTS_PC_IME");
            }
        }

        // Applied to every mode, mirror included; in the other modes the RDP flag was already set,
        // so this changes nothing there.
        flags |= getVirtualDisplayFlag("VIRTUAL_DISPLAY_FLAG_RDP");
        // FLAG_SECURE
        flags |= 4;
        return flags;
    }
}
