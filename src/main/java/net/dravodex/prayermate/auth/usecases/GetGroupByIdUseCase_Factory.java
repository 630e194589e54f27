/*
 * Dagger factory for GetGroupByIdUseCase, which has no dependencies.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

public final class GetGroupByIdUseCase_Factory implements Factory<GetGroupByIdUseCase> {
  @Override
  public GetGroupByIdUseCase get() {
    return newInstance();
  }

  public static GetGroupByIdUseCase_Factory create() {
    // All callers share one factory; the holder class creates it the first time create is called.
    return InstanceHolder.INSTANCE;
  }

  public static GetGroupByIdUseCase newInstance() {
    return new GetGroupByIdUseCase();
  }

  private static final class InstanceHolder {
    private static final GetGroupByIdUseCase_Factory INSTANCE = new GetGroupByIdUseCase_Factory();
  }
}
