/*
 * Supplies one DropboxManager, built from the application Context, which the Dropbox use cases
 * such as DownloadFileUseCase and GetUserAccountUseCase receive by injection.
 */
package net.dravodex.prayermate.di

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

import net.dravodex.prayermate.dropbox.DropboxManager

@Module
object SyncingModule {
    @Provides
    @Singleton
    fun provideDropboxManager(@ApplicationContext context: Context) = DropboxManager(context)
}
