/*
 * Dagger factory for OkHttpClientRemote: create returns one shared factory kept in a lazily loaded
 * holder class, while get and newInstance build a new OkHttpClientRemote on every call.
 */
package net.dravodex.prayermate.remote;

import dagger.internal.Factory;

public final class OkHttpClientRemote_Factory implements Factory<OkHttpClientRemote> {
  @Override
  public OkHttpClientRemote get() {
    return newInstance();
  }

  public static OkHttpClientRemote_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClientRemote newInstance() {
    return new OkHttpClientRemote();
  }

  private static final class InstanceHolder {
    private static final OkHttpClientRemote_Factory INSTANCE = new OkHttpClientRemote_Factory();
  }
}
