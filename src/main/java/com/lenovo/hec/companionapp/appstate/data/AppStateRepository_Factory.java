/*
 * Supplies AppStateRepository instances to Dagger through one shared factory that holds no state;
 * each get() builds a new repository with its no-argument constructor.
 */
package com.lenovo.hec.companionapp.appstate.data;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppStateRepository_Factory implements Factory<AppStateRepository> {
  @Override
  public AppStateRepository get() {
    return newInstance();
  }

  public static AppStateRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppStateRepository newInstance() {
    return new AppStateRepository();
  }

  // The holder class defers creating the single factory until create() first reads INSTANCE, and
  // JVM class initialization runs that creation only once.
  private static final class InstanceHolder {
    private static final AppStateRepository_Factory INSTANCE = new AppStateRepository_Factory();
  }
}
