/*
 * Builds a new GetContactsUseCase on every injection from the singleton ContentResolver; this
 * provider is unscoped, unlike the ApplicationModule ones.
 */
package net.dravodex.prayermate.di

import android.content.ContentResolver

import dagger.Module
import dagger.Provides

import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase

@Module
object ViewModelModule {
    @Provides
    fun provideGetContactsUseCase(contentResolver: ContentResolver): GetContactsUseCase =
        GetContactsUseCase(contentResolver)
}
