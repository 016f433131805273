/*
 * Supplies a new InAppUpdateView on each get(), from one shared stateless factory.
 */
package com.lenovo.hec.companionapp.inappupdate.view;

import dagger.internal.Factory;

public final class InAppUpdateView_Factory implements Factory<InAppUpdateView> {
  @Override
  public InAppUpdateView get() {
    return newInstance();
  }

  public static InAppUpdateView_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InAppUpdateView newInstance() {
    return new InAppUpdateView();
  }

  /**
   * The holder creates that factory once, on the first create() call, through class
   * initialization.
   */
  private static final class InstanceHolder {
    private static final InAppUpdateView_Factory INSTANCE = new InAppUpdateView_Factory();
  }
}
