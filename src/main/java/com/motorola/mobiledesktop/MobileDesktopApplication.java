/*
 * Sets up the app process, tracks its activities and moves work between foreground and background.
 * onCreate fills the static context, builds the single-thread executor and dialog manager, and
 * creates many singletons. Some start-up work goes to the executor: resolution setup, loading
 * remote and paired devices, and clipboard and input setup. The lifecycle callbacks then keep the
 * shared activity list, the current activity and a started-activity count. The first start and the
 * last stop of an activity send tasks to the same executor, which runs them in the order they were
 * sent. These tasks start or stop BLE broadcasts, mDNS and the Wi-Fi listener.
 */
package com.motorola.mobiledesktop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import api.Api;

import app.ble.BleDeviceUtils;
import app.core.FeatureGate;
import app.device.entity.PairedDevice;
import app.rdp.MultiUserManager;
import app.rdp.QuickDeviceScanner;
import app.rdp.TileManager;
import resolution.SupportedResolution;
import app.util.AppLog;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;
import com.motorola.mobiledesktop.chooser.ConfigurationNotifier;
import com.motorola.mobiledesktop.db.AppDatabase;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.files.phone2pc.PhotosContentJob;
import com.motorola.mobiledesktop.input.R4InputManager;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.ConnectNotificationManager;
import com.motorola.mobiledesktop.manager.InstantSharingManager;
import com.motorola.mobiledesktop.manager.LocaleManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.manager.TetheringManager;
import com.motorola.mobiledesktop.mdns.MdnsManager;
import com.motorola.mobiledesktop.service.FileExServiceHelper;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.R4Clipboard;
import com.motorola.mobiledesktop.service.ServiceHelperFactory;
import wfd.WfdSessionMonitor;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MobileDesktopApplication extends Application implements ViewModelStoreOwner {
	private static final String TAG = "MobileDesktopApplication";

	private static Context appContext;

	/**
	 * Every live activity, added on create and removed on destroy under a lock on the list itself;
	 * finishAllActivities finishes each one.
	 */
	public static final List<Activity> activities = new LinkedList<Activity>();

	private ViewModelStore viewModelStore;
	private RdpNetworkManager rdpNetworkManager;
	private QuickDeviceScanner backgroundController;

	private ExecutorService executor;
	private Activity currentActivity;
	private PcImeManager pcImeManager;
	private SwitchDialogManager switchDialogManager;
	private MotoDiscoveryManager discoveryManager;

	/**
	 * True only after onCreate has run; initContext sets it back to false.
	 */
	private static boolean initialized = false;

	/**
	 * Count of activities started but not yet stopped, for example A starts (1, foreground), B
	 * starts (2), A stops (1), B stops (0, background).
	 */
	private int startedCount = 0;

	private class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			AppLog.debug(TAG, "onActivityCreated activity=" + activity);
			synchronized (activities) {
				activities.add(activity);

				// On a device that is not supported, every new activity shows the preload dialog,
				// and confirming it finishes all tracked activities.
				if (!DesktopUtils.isReadyForSupported(MobileDesktopApplication.this)) {
					switchDialogManager.showPreloadFeatureDialog(activity, new SwitchDialogManager.DialogCallback() {
						@Override
						public void onConfirmed() {
							finishAllActivities();
						}

						@Override
						public void onCancelled() {
						}
					});

				}
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			AppLog.debug(TAG, "onActivityDestroyed activity=" + activity);
			synchronized (activities) {
				activities.remove(activity);
				// Once no activity is left, the current activity is dropped so the field no longer
				// refers to a destroyed activity.
				if (activities.size() == 0) {
					currentActivity = null;
				}
			}

		}

		@Override
		public void onActivityPaused(Activity activity) {
			AppLog.debug(TAG, "onActivityPaused activity=" + activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			AppLog.debug(TAG, "onActivityResumed activity=" + activity);
			// The activity resumed most recently is the current one; pausing does not clear it.
			currentActivity = activity;
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			AppLog.debug(TAG, "onActivitySaveInstanceState activity=" + activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			AppLog.debug(TAG, "onActivityStarted count=" + startedCount + ",  activity=" + activity);
			startedCount++;
			// Only the change from 0 to 1 starts foreground work, so starting a second activity
			// does nothing here.
			if (startedCount == 1) {
				AppLog.debug(TAG, "foreground");
				// app on the foreground
				executor.submit(() -> {
					discoveryManager.startBleBroadcasts();
					MdnsManager.getInstance(appContext).start();
					backgroundController.setAppVisible(true);
					rdpNetworkManager.addWifiStateListener(wifiStateListener);
					InstantSharingManager.getInstance(appContext).resetWebSocketCount();
				});

			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			AppLog.debug(TAG, "onActivityStopped count=" + startedCount + ", activity=" + activity);
			startedCount--;
			if (startedCount == 0) {
				AppLog.debug(TAG, "background");
				// app on the background
				executor.submit(() -> {
					discoveryManager.stopScanDevice();
					MdnsManager.getInstance(appContext).stop();
					backgroundController.setAppVisible(false);
					List<PairedDevice> devices = DeviceHelper.getInstance().getPairedDevices();
					// Advertising is restarted only when there are no paired devices, the policy
					// is 2 or 3 and the file transfer switch is off.
					if (devices == null || devices.size() == 0) {
						int bleServiceStartPolicy = discoveryManager.getBleServiceStartPolicy();
						boolean fileTransferSwitch = discoveryManager.isFileTransferSwitchOn();
						AppLog.info(TAG, "onActivityStopped mActivities  bleServiceStartPolicy=" + bleServiceStartPolicy +
								", fileTransferSwitch=" + fileTransferSwitch);
						if ((bleServiceStartPolicy == 3 || bleServiceStartPolicy == 2) && !fileTransferSwitch) {
							AppLog.debug(TAG, "onActivityStopped stopReadyForAdvertise");
							BleDeviceUtils.restartAdvertise(getApplicationContext());
						}
					}
					rdpNetworkManager.removeWifiStateListener(wifiStateListener);
				});
			}
		}
	}

	/**
	 * While registered (foreground only), this starts mDNS again whenever Wi-Fi is connected and
	 * isWifiOpen reports false.
	 */
	private final RdpNetworkManager.WifiStateListener wifiStateListener = () -> {
		if (rdpNetworkManager.isWifiConnected()&&!rdpNetworkManager.isWifiOpen()){
			MdnsManager.getInstance(appContext).start();
		}
	};

	@Override
	public ViewModelStore getViewModelStore() {
		// Returns null until onCreate has created the store.
		return viewModelStore;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationNotifier.getInstance().notifyConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.debug(TAG, "onCreate");
		// Set first because the code below reads appContext.
		appContext = getApplicationContext();
		initialized = true;
		FeatureGate.init(this);
		new MultiUserManager(appContext);
		if (AppLog.isLoggingEnabled()) {
			Api.fileTransfer_OpenLog(0L);
		}

		viewModelStore = new ViewModelStore();
		// With a single thread, submitted tasks never overlap and run in the order they were sent:
		// resolution init, then device loading, then clipboard and input setup.
		executor = Executors.newSingleThreadExecutor();
		switchDialogManager = new SwitchDialogManager();

		MotoDesktopCoreManager.init(appContext);
		RdpServerManager.initJniEnv(getFilesDir().getAbsolutePath());

		executor.submit(() -> {
			SupportedResolution.init(MobileDesktopApplication.this);
		});

		MotoDesktopCoreFeature.init(appContext);

		WfdSessionMonitor.getInstance(this);
		FileExplorerServiceHelper.getInstance(this);
		discoveryManager = MotoDiscoveryManager.getInstance(this);

		AppDatabase.getInstance(getApplicationContext());

		// Paired devices must be loaded before the list is checked; broadcasts start if there is
		// at least one paired device or the file transfer switch is on.
		executor.submit(() -> {
			DeviceHelper.getInstance().loadRemoteDevices(getApplicationContext());
			DeviceHelper.getInstance().loadPairedDevices(getApplicationContext());
			List<PairedDevice> pairedDeviceList = DeviceHelper.getInstance().getPairedDevices();
			if (pairedDeviceList != null && pairedDeviceList.size() > 0){
				discoveryManager.startBleBroadcasts();
			} else {
				if (discoveryManager.isFileTransferSwitchOn()){
					discoveryManager.startBleBroadcasts();
				} else {
					AppLog.warn(TAG, "onCreate there is not paired devices, don`t need start ble service");
				}
			}
		});
		// The callbacks use executor, switchDialogManager, discoveryManager, backgroundController
		// and rdpNetworkManager, all of which onCreate assigns.
		registerActivityLifecycleCallbacks(new ActivityCallbacks());
		InstantSharingManager.getInstance(this);
		R4Clipboard.cleanUpClipboard(this);

		executor.submit(() -> {
			R4Clipboard.clearClipDir(this);
			R4InputManager.getInstance(this).start();
		});

		PhotosContentJob.schedule(this);

		TileManager.getInstance(getApplicationContext());
		ConnectNotificationManager.getInstance(getApplicationContext());
		CheckinManager.getInstance(getApplicationContext());
		LocaleManager.getInstance().register(getApplicationContext());
		DesktopUtils.setComponentEnabled(getBaseContext(), "com.motorola.mobiledesktop.files.phone2pc.Phone2PcFilesTransferActivity", true);
		TetheringManager.getInstance(this).restoreConfigurations();
		BleBroadcastHelper.startChangeDeviceIdAlarm(appContext);
		ServiceHelperFactory.createAll(this);
		backgroundController = QuickDeviceScanner.getInstance(this);
		rdpNetworkManager = RdpNetworkManager.getInstance(this);
		pcImeManager = PcImeManager.getInstance(this);

		// Runs once, when the main looper first goes idle, because returning false removes the
		// handler; any exception is logged so it cannot crash that idle pass.
		Looper.myQueue().addIdleHandler(() -> {
			try {
				FileExServiceHelper.getInstance(appContext).cancelAllTransfers();
			} catch (Exception e) {
				AppLog.error(TAG, "removePhone2RemoteExpireFileCache Exception", e);
			}
			return false;
		});

	}

	public static Context getAppContext() {
		return appContext;
	}

	public static MobileDesktopApplication getInstance() {
		// The cast holds only while appContext is this Application object.
		return (MobileDesktopApplication) appContext;
	}

	public void finishAllActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public boolean isInForeground() {
		// True while at least one activity is started.
		return startedCount > 0;
	}

	public static void initContext(Context context) {
		// Sets the context without running onCreate, so isInitialized then reports false.
		appContext = context.getApplicationContext();
		initialized = false;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
