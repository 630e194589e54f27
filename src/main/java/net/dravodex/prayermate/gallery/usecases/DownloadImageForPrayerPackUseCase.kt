/*
 * Reuses DownloadFeedLogoUseCase to fetch a prayer pack's image. The pack and URL are packed into
 * that use case's request, and dispose forwards to the same inner instance.
 */
package net.dravodex.prayermate.gallery.usecases

import android.net.Uri
import javax.inject.Inject
import net.dravodex.prayermate.feeds.usecases.DownloadFeedLogoUseCase
import net.dravodex.prayermate.orm.PrayerPack

class DownloadImageForPrayerPackUseCase @Inject constructor(
        private val downloadFeedLogoUseCase: DownloadFeedLogoUseCase
) {
   data class Request(val imageUrl: Uri, val prayerPack: PrayerPack)

   fun executeDelegated(prayerPack: PrayerPack, imageUrl: Uri) {
      /**
       * The pack is passed by name, and the other request parameters keep their defaults.
       */
      val request = DownloadFeedLogoUseCase.Request(imageUrl, prayerPack = prayerPack)
      downloadFeedLogoUseCase.executeDelegated(request)
   }

   fun dispose() {
      downloadFeedLogoUseCase.dispose()
   }
}
