/*
 * Supplies FakeBillingManager objects, which have no dependencies, to Dagger. create() returns one
 * shared factory kept in a holder class that is loaded on first use, while each get() builds a new
 * manager.
 */
package net.dravodex.prayermate.billing;

import dagger.internal.Factory;

public final class FakeBillingManager_Factory implements Factory<FakeBillingManager> {
  @Override
  public FakeBillingManager get() {
    return newInstance();
  }

  public static FakeBillingManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FakeBillingManager newInstance() {
    return new FakeBillingManager();
  }

  private static final class InstanceHolder {
    private static final FakeBillingManager_Factory INSTANCE = new FakeBillingManager_Factory();
  }
}
