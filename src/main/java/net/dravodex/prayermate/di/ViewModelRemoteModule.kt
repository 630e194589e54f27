/*
 * Makes the same OkHttpClientRemote-to-RemoteService binding as RemoteModule, for whichever
 * component includes this module.
 */
package net.dravodex.prayermate.di

import dagger.Binds
import dagger.Module

import net.dravodex.prayermate.remote.OkHttpClientRemote
import net.dravodex.prayermate.remote.RemoteService

@Module
abstract class ViewModelRemoteModule {
    @Binds
    abstract fun bindRemoteService(remote: OkHttpClientRemote): RemoteService
}
