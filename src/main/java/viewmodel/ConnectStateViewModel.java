/*
 * Keeps a Boolean connection state in LiveData that either setState or getState creates lazily.
 * clear drops the current LiveData, so the next call makes a new one, and observers of the old one
 * receive no further values.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ConnectStateViewModel extends AndroidViewModel {

    private MutableLiveData<Boolean> state;

    public ConnectStateViewModel(@NonNull Application application)
    {
        super(application);
    }

    public void setState(Boolean state)
    {
        if (this.state == null)
        {
            this.state = new MutableLiveData<>();
        }

        // LiveData.setValue must be called on the main thread.
        this.state.setValue(state);
    }

    public MutableLiveData<Boolean> getState()
    {
        if (this.state == null)
        {
            this.state = new MutableLiveData<>();
        }
        return this.state;
    }

    public void clear()
    {
        this.state = null;
    }
}
