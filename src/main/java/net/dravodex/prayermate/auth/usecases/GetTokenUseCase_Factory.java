/*
 * Supplies GetTokenUseCase objects, which need no arguments, to Dagger. create() returns one
 * shared factory from a holder class that is loaded on first use, while each get() still builds a
 * new use case.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

public final class GetTokenUseCase_Factory implements Factory<GetTokenUseCase> {
  @Override
  public GetTokenUseCase get() {
    return newInstance();
  }

  public static GetTokenUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GetTokenUseCase newInstance() {
    return new GetTokenUseCase();
  }

  private static final class InstanceHolder {
    private static final GetTokenUseCase_Factory INSTANCE = new GetTokenUseCase_Factory();
  }
}
