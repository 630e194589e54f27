package net.dravodex.prayermate.lists.usecases

import android.net.Uri
import javax.inject.Inject
import net.dravodex.prayermate.feeds.usecases.DownloadFeedLogoUseCase
import net.dravodex.prayermate.orm.Category

class DownloadImageForCategoryUseCase @Inject constructor(
        private val downloadFeedLogoUseCase: DownloadFeedLogoUseCase
) {
   /**
    * Adapts to the feed logo use case, so dispose below also disposes that use case's work. The
    * downloaded image replaces the category's photo attachments.
    */
   fun executeDelegated(category: Category, imageUrl: Uri) {
      /**
       * imageUrl goes positionally; category is passed by name.
       */
      val request = DownloadFeedLogoUseCase.Request(imageUrl, category = category)
      downloadFeedLogoUseCase.executeDelegated(request)
   }

   fun dispose() {
      downloadFeedLogoUseCase.dispose()
   }
}
