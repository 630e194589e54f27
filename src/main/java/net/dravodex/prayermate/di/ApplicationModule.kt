/*
 * Provides application-wide singletons built from the application Context: the Context cast to
 * PrayerMateApplication, its ContentResolver, and a PlayBillingManagerImpl exposed as
 * PlayBillingManager. Each provider is @Singleton, so one instance is shared by every injection
 * point.
 */
package net.dravodex.prayermate.di

import android.content.ContentResolver
import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

import net.dravodex.prayermate.PrayerMateApplication
import net.dravodex.prayermate.billing.PlayBillingManager
import net.dravodex.prayermate.billing.PlayBillingManagerImpl

@Module
object ApplicationModule {
    @Provides
    @Singleton
    fun provideApplication(@ApplicationContext appContext: Context) =
        appContext as PrayerMateApplication

    @Provides
    @Singleton
    fun provideContentResolver(@ApplicationContext appContext: Context): ContentResolver =
        appContext.contentResolver

    @Provides
    @Singleton
    fun providePlayBillingManager(@ApplicationContext appContext: Context): PlayBillingManager =
        PlayBillingManagerImpl(appContext)
}
