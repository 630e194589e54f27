/*
 * Dagger factory for ApacheClientRemote: create returns one shared factory kept in a lazily loaded
 * holder class, while get and newInstance build a new ApacheClientRemote on every call.
 */
package net.dravodex.prayermate.remote;

import dagger.internal.Factory;

public final class ApacheClientRemote_Factory implements Factory<ApacheClientRemote> {
  @Override
  public ApacheClientRemote get() {
    return newInstance();
  }

  public static ApacheClientRemote_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApacheClientRemote newInstance() {
    return new ApacheClientRemote();
  }

  private static final class InstanceHolder {
    private static final ApacheClientRemote_Factory INSTANCE = new ApacheClientRemote_Factory();
  }
}
