package com.motorola.mobiledesktop;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class ViewModelUtils {
    /**
     * Provide ViewModel with the help of ViewModelProvider.
     */
    public static<T extends ViewModel> T getViewModel(Class<T> modelClass) {
        // The cast requires the application context to be the MobileDesktopApplication instance.
        // That instance also serves as the ViewModelStoreOwner.
        MobileDesktopApplication application = (MobileDesktopApplication) MobileDesktopApplication.getAppContext();
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        ViewModelProvider viewModelProvider = new ViewModelProvider(application, factory);
        // The model lives in the application's store, so every call returns the same instance for
        // a class.
        return viewModelProvider.get(modelClass);
    }

    /**
     * Provide a view model, bound to specific context
     * @param owner - ViewModel Owner
     * @param modelClass - ViewModelProvider.get() parameter
     * @return - requested view model
     * @param <T> - kind of the view model
     */
    public static<T extends ViewModel> T getViewModel(ViewModelStoreOwner owner, Class<T> modelClass) {
        // Scoped to the owner's store, using the owner's default factory.
        ViewModelProvider viewModelProvider = new ViewModelProvider(owner);
        return viewModelProvider.get(modelClass);
    }

}
