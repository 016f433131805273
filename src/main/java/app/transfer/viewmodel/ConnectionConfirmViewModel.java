/*
 * Backs a prompt asking whether an incoming client may connect. init parses the client from JSON,
 * observes its service record in RemoteClientRepository, picks a display name for the service id
 * and starts a 20-second timeout. acceptOrDeny runs either from a caller or from that timeout. It
 * connects through the service helper only when both the accepted flag and the posted accepted
 * value are true, otherwise it denies, and in every case it posts finished. cancel stops the
 * timeout and posts finished, which makes a later acceptOrDeny skip both connect and deny.
 */
package app.transfer.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.ServiceHelperFactory;
import com.motorola.mobiledesktop.utils.TimeoutCalculator;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.remote.RemoteClientRepository;
import app.util.AppLog;

public class ConnectionConfirmViewModel extends ViewModel {

    private String clientJson;
    private boolean initialized;
    /**
     * Set true by accept and false by the timeout; it is separate from acceptedLiveData, which
     * carries the boolean passed to accept.
     */
    private boolean accepted;
    private String deviceName;
    private MutableLiveData<Boolean> serviceReadyLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> acceptedLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> finishedLiveData = new MutableLiveData<>();
    private TimeoutCalculator timeoutCalculator;
    private RemoteClientRepository repository;
    private LiveData<RemoteClient> serviceLiveData;
    private RemoteClient remoteClient;
    private String serviceName;

    public ConnectionConfirmViewModel() {
        AppLog.debug("ConnectionConfirmViewModel", "ConnectionConfirmViewModel() init");
        repository = RemoteClientRepository.getInstance();
    }

    private void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void accept(boolean isFileTransferSelected) {
        setAccepted(true);
        // postValue is asynchronous, so isAccepted can still read the old value until the main
        // thread delivers this one.
        acceptedLiveData.postValue(isFileTransferSelected);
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

    public LiveData<RemoteClient> getServiceLiveData() {
        return serviceLiveData;
    }

    public String getServiceName() {
        return TextUtils.isEmpty(serviceName) ? "" : serviceName;
    }

    public MutableLiveData<Boolean> getServiceReadyLiveData() {
        return serviceReadyLiveData;
    }

    public boolean isAccepted() {
        // A null LiveData value counts as not accepted.
        return acceptedLiveData != null && acceptedLiveData.getValue() != null &&
                acceptedLiveData.getValue();
    }

    public boolean wasAccepted() {
        return accepted;
    }

    public void cancel() {
        timeoutCalculator.cancel();
        // Once this value is delivered, acceptOrDeny sees isQuit as true and sends neither connect
        // nor deny.
        finishedLiveData.postValue(true);
    }

    public void init(String clientJson) {
        // init runs its body only once per ViewModel, so repeat calls keep the first client, name
        // and timer.
        if (!initialized) {
            initialized = true;
            this.clientJson = clientJson;
            remoteClient = new Gson().fromJson(this.clientJson, RemoteClient.class);
            // Live record for the client's service id; acceptOrDeny needs its current value to
            // connect or deny.
            serviceLiveData = repository.observeClient(remoteClient.getServiceId());
            String serviceName = "";
            // Example: a service id of 15 gives the main_service_app_streaming string. Ids other
            // than 1, 3, 13, 15 and 20 leave the name empty, which getServiceName returns as "".
            if (remoteClient.getServiceId() == 1) {
                serviceName = MobileDesktopApplication.getAppContext()
                        .getString(R.string.main_service_mobile_desktop);
            } else if (remoteClient.getServiceId() == 3) {
                serviceName = MobileDesktopApplication.getAppContext()
                        .getString(R.string.main_service_webcam);
            } else if (remoteClient.getServiceId() == 15) {
                serviceName = MobileDesktopApplication.getAppContext()
                        .getString(R.string.main_service_app_streaming);
            } else if (remoteClient.getServiceId() == 13) {
                serviceName = MobileDesktopApplication.getAppContext()
                        .getString(R.string.main_service_share_mobile_data);
            } else if (remoteClient.getServiceId() == 20) {
                serviceName = MobileDesktopApplication.getAppContext()
                        .getString(R.string.main_service_file_explorer);
            }
            deviceName = remoteClient.getDeviceName();
            this.serviceName = serviceName;
            // Posted only after the device and service names are stored, so observers read
            // filled-in names.
            serviceReadyLiveData.postValue(true);
            timeoutCalculator = new TimeoutCalculator();
            // After 20000 ms the accepted flag is forced false before acceptOrDeny runs, which
            // sends the deny path.
            timeoutCalculator.start(20000, () -> {
                AppLog.info("ConnectionConfirmViewModel", "timeout client:" + remoteClient);
                setAccepted(false);
                acceptOrDeny();
            });
        }
    }

    public void acceptOrDeny() {
        // finished is true after cancel or after an earlier acceptOrDeny has been delivered, and
        // then connect and deny are both skipped.
        boolean isQuit = finishedLiveData.getValue() != null && finishedLiveData.getValue();
        AppLog.debug("ConnectionConfirmViewModel", "acceptOrDenyService isQuit:" + isQuit);
        if (!isQuit) {
            // Without a current service record, nothing is sent to the helper, but finished is
            // still posted below.
            if (serviceLiveData != null && serviceLiveData.getValue() != null) {
                timeoutCalculator.cancel();
                // Otherwise denyConnect receives wasAccepted(), which is false after the timeout.
                if (wasAccepted() && isAccepted()) {
                    ServiceHelperFactory.createHelper(
                            MobileDesktopApplication.getAppContext(), remoteClient.getServiceId()
                    ).connectDirectly(serviceLiveData.getValue());
                } else if (remoteClient != null) {
                    ServiceHelperFactory.createHelper(
                            MobileDesktopApplication.getAppContext(), remoteClient.getServiceId()
                    ).denyConnect(serviceLiveData.getValue(), wasAccepted());
                }
            }
        }
        // Posted on every path, including skipped and quit ones, so the prompt can close.
        finishedLiveData.postValue(true);
    }

    public boolean isSameSession(RemoteClient remoteClient){
        // Compares session ids of the given client and the one parsed in init, so init must run
        // first.
        return (remoteClient.getSessionId() == this.remoteClient.getSessionId());
    }
}
