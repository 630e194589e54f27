/*
 * Binds OkHttpClientRemote as the implementation injected wherever RemoteService is requested;
 * Dagger generates the method body.
 */
package net.dravodex.prayermate.di

import dagger.Binds
import dagger.Module

import net.dravodex.prayermate.remote.OkHttpClientRemote
import net.dravodex.prayermate.remote.RemoteService

@Module
@Suppress("unused")
abstract class RemoteModule {
    @Binds
    abstract fun bindRemoteService(remote: OkHttpClientRemote): RemoteService
}
