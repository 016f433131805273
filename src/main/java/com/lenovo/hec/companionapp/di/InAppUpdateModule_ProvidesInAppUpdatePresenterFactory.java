/*
 * Supplies the InAppUpdateContract.InAppUpdatePresenter interface from a concrete
 * InAppUpdatePresenter class with the same simple name; only the enclosing type and package tell
 * them apart. get obtains the concrete presenter, passes it through InAppUpdateModule and returns
 * the module's non-null result typed as the interface.
 */
package com.lenovo.hec.companionapp.di;

import com.lenovo.hec.companionapp.inappupdate.InAppUpdateContract;
import com.lenovo.hec.companionapp.inappupdate.presenter.InAppUpdatePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppUpdateModule_ProvidesInAppUpdatePresenterFactory implements Factory<InAppUpdateContract.InAppUpdatePresenter> {
  /**
   * Holds a provider for the concrete class, not for the interface.
   */
  private final Provider<InAppUpdatePresenter> inAppUpdatePresenterProvider;

  public InAppUpdateModule_ProvidesInAppUpdatePresenterFactory(
      Provider<InAppUpdatePresenter> inAppUpdatePresenterProvider) {
    this.inAppUpdatePresenterProvider = inAppUpdatePresenterProvider;
  }

  @Override
  public InAppUpdateContract.InAppUpdatePresenter get() {
    return providesInAppUpdatePresenter(inAppUpdatePresenterProvider.get());
  }

  public static InAppUpdateModule_ProvidesInAppUpdatePresenterFactory create(
      Provider<InAppUpdatePresenter> inAppUpdatePresenterProvider) {
    return new InAppUpdateModule_ProvidesInAppUpdatePresenterFactory(inAppUpdatePresenterProvider);
  }

  public static InAppUpdateContract.InAppUpdatePresenter providesInAppUpdatePresenter(
      InAppUpdatePresenter inAppUpdatePresenter) {
    // Throws NullPointerException when the module returns null for this presenter.
    return Preconditions.checkNotNullFromProvides(InAppUpdateModule.INSTANCE.providesInAppUpdatePresenter(inAppUpdatePresenter));
  }
}
