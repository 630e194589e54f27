/*
 * Fills in ChurchGroupCreationCodeActivity's validateCreationCode field. injectMembers asks the
 * stored Provider for an instance and passes it to the static injectValidateCreationCode, which
 * assigns the field directly. create is a static factory that does the same as the constructor.
 */
package net.dravodex.prayermate.groups;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import net.dravodex.prayermate.auth.usecases.ValidateCreationCodeUseCase;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChurchGroupCreationCodeActivity_MembersInjector implements MembersInjector<ChurchGroupCreationCodeActivity> {
  // Asked for a value once for each injectMembers call.
  private final Provider<ValidateCreationCodeUseCase> validateCreationCodeProvider;

  public ChurchGroupCreationCodeActivity_MembersInjector(
      Provider<ValidateCreationCodeUseCase> validateCreationCodeProvider) {
    this.validateCreationCodeProvider = validateCreationCodeProvider;
  }

  public static MembersInjector<ChurchGroupCreationCodeActivity> create(
      Provider<ValidateCreationCodeUseCase> validateCreationCodeProvider) {
    return new ChurchGroupCreationCodeActivity_MembersInjector(validateCreationCodeProvider);
  }

  @Override
  public void injectMembers(ChurchGroupCreationCodeActivity instance) {
    injectValidateCreationCode(instance, validateCreationCodeProvider.get());
  }

  // The annotation records the fully qualified name of the field being written. The direct
  // assignment below needs that field to stay non-private.
  @InjectedFieldSignature("net.dravodex.prayermate.groups.ChurchGroupCreationCodeActivity.validateCreationCode")
  public static void injectValidateCreationCode(ChurchGroupCreationCodeActivity instance,
      ValidateCreationCodeUseCase validateCreationCode) {
    instance.validateCreationCode = validateCreationCode;
  }
}
