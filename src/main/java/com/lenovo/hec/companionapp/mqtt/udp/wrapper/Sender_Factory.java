/*
 * Builds Sender objects with a no-argument constructor. create returns one shared factory, while
 * get() makes a new Sender on every call.
 */
package com.lenovo.hec.companionapp.mqtt.udp.wrapper;

import dagger.internal.Factory;

public final class Sender_Factory implements Factory<Sender> {
  @Override
  public Sender get() {
    return newInstance();
  }

  public static Sender_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Sender newInstance() {
    return new Sender();
  }

  private static final class InstanceHolder {
    private static final Sender_Factory INSTANCE = new Sender_Factory();
  }
}
