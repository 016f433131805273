/*
 * Backs a confirmation prompt for files arriving from a PC. init reads the device name, share
 * mission, task id and request id from the intent and starts a 60-second timeout. acceptOrDeny
 * then starts or stops the transfer: through ShareTransferManager when a share mission is present,
 * and through FileExServiceHelper by request id otherwise. The executed flag makes repeat calls
 * return early, whether they come from a caller, the timeout or onCleared. A static instance count
 * is raised in the constructor and lowered in acceptOrDeny. Once it reaches zero, the receive
 * progress screen opens if the device cache holds data.
 */
package app.transfer.viewmodel;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.files.pc2phone.FileReceiveProgressActivity;
import com.motorola.mobiledesktop.service.FileExServiceHelper;
import com.motorola.mobiledesktop.utils.TimeoutCalculator;

import devicecache.DeviceCacheViewModel;
import app.runtime.ShareTransferManager;
import app.util.AppLog;

public class FileConnectionConfirmViewModel extends ViewModel {
    private boolean initialized;
    private boolean accepted;
    private String deviceName;
    private boolean hasShareMission = false;
    private String shareMission;
    private String taskId;
    private String requestId;
    /**
     * Set at the start of acceptOrDeny, so the second and later calls do nothing.
     */
    private boolean executed;
    private MutableLiveData<Boolean> initLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> acceptedLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> finishedLiveData = new MutableLiveData<>();
    private TimeoutCalculator timeoutCalculator;
    /**
     * Static, so all instances share it. It counts instances constructed but not yet resolved by
     * acceptOrDeny.
     */
    private static int sDialogCount = 0;

    public FileConnectionConfirmViewModel() {
        AppLog.debug("FileConnectionConfirmViewModel", "FileConnectionConfirmViewModel() init");
        sDialogCount++;
    }

    private void showReceiveProgressIfNeeded() {
        AppLog.info("FileConnectionConfirmViewModel", "judgeShowReceiveProgressPage sFileConnectionConfirmDialogCount = " + sDialogCount);
        if (sDialogCount == 0) {
            // new Handler() uses the looper of the calling thread. The cache is checked 1000 ms
            // later, not at call time.
            new Handler().postDelayed(() -> {
                if (DeviceCacheViewModel.getInstance().hasCache()) {
                    AppLog.info("FileConnectionConfirmViewModel", "judgeShowReceiveProgressPage open FileReceiveProgressActivity");
                    Intent intent = new Intent(MobileDesktopApplication.getAppContext(), FileReceiveProgressActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.setPackage(MobileDesktopApplication.getAppContext().getPackageName());
                    MotoDesktopCoreManager.getInstance(MobileDesktopApplication.getAppContext()).startActivityOnDisplay(intent,
                            DesktopUtils.getCurrentDisplayIdOnPhone());
                }
            }, 1000);
        }
    }

    public void accept(boolean isFileTransferSelected) {
        setAccepted(true);
        acceptedLiveData.postValue(isFileTransferSelected);
    }

    public MutableLiveData<Boolean> getInitLiveData() {
        return initLiveData;
    }

    public String getDeviceName() {
        return TextUtils.isEmpty(deviceName) ? "" : deviceName;
    }

    public MutableLiveData<Boolean> getAcceptedLiveData() {
        return acceptedLiveData;
    }

    public MutableLiveData<Boolean> getFinishedLiveData() {
        return finishedLiveData;
    }

    public boolean isAcceptedValue() {
        // Reads the delivered value passed to accept; null counts as false.
        return acceptedLiveData != null && acceptedLiveData.getValue() != null &&
                acceptedLiveData.getValue();
    }

    public boolean isAccepted() {
        return accepted;
    }

    @Override
    protected void onCleared() {
        AppLog.debug("FileConnectionConfirmViewModel", "onCleared() " + isAcceptedValue());
        // When the ViewModel is cleared with no decision, this resolves the request. It accepts
        // only if accept ran and its value was delivered, and otherwise stops the transfer.
        if (!executed) {
            acceptOrDeny();
        }
    }

    private void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void init(Intent intent) {
        if (!initialized) {
            initialized = true;

            deviceName = intent.getStringExtra("extra_device_name");
            shareMission = intent.getStringExtra("extra_share_union_mission");
            taskId = intent.getStringExtra("extra_task_id");
            requestId = intent.getStringExtra("extra_request_id");

            AppLog.debug("FileConnectionConfirmViewModel", "init() mission " + shareMission +
                    " taskId " + taskId + " mRequestId " + requestId + " mDeviceName " + deviceName);

            // A missing or empty mission leaves hasShareMission false, so the request-id path is
            // used.
            if (!TextUtils.isEmpty(shareMission)) {
                hasShareMission = true;
            }

            initLiveData.postValue(true);
            timeoutCalculator = new TimeoutCalculator();
            // After 60 seconds the accepted flag is forced false before acceptOrDeny runs, so the
            // transfer is stopped.
            timeoutCalculator.start(60_000, () -> {
                setAccepted(false);
                acceptOrDeny();
            });
        }
    }

    public void acceptOrDeny() {
        if (executed) {
            AppLog.info("FileConnectionConfirmViewModel", "acceptOrDenyService isExecuted: " + executed);
            return;
        }
        executed = true;
        timeoutCalculator.cancel();
        // Both must hold. Example: accept(false) sets the flag true but posts false, so the stop
        // path runs.
        if (isAccepted() && isAcceptedValue()) {
            if (hasShareMission) {
                ShareTransferManager.getInstance(
                        MobileDesktopApplication.getAppContext()).downloadReceiveFiles(shareMission);
            } else {
                FileExServiceHelper.getInstance(
                        MobileDesktopApplication.getAppContext()).startDownload(requestId);
            }

        } else {
            if (hasShareMission) {
                ShareTransferManager.getInstance(
                        MobileDesktopApplication.getAppContext()).cancelReceiveFiles();
            } else {
                FileExServiceHelper.getInstance(
                        MobileDesktopApplication.getAppContext()).stopDownload(requestId);
            }
        }
        finishedLiveData.postValue(true);

        // Example: with two prompts open, the count is 2. The first to resolve leaves 1 and opens
        // nothing, and the second leaves 0 and schedules the progress check.
        sDialogCount--;
        showReceiveProgressIfNeeded();
    }
}
