package net.dravodex.prayermate.auth.usecases

import de.greenrobot.dao.query.QueryBuilder

import io.reactivex.rxjava3.core.Single

import javax.inject.Inject

import net.dravodex.prayermate.orm.Category
import net.dravodex.prayermate.orm.CategoryDao
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

/**
 * Resolves a {@link Category} (a "group") from its shared-list id.
 *
 *   - {@code request.groupId} must be non-empty, otherwise {@code null} is returned.
 *   - {@code request.pendingOnly} adds an extra {@code AND pending_approval = true} clause.
 *   - The first matching row, if any, is returned; {@code null} when none.
 * The query is held on a field and reassigned on each lookup.
 */
class GetGroupByIdUseCase @Inject constructor() :
    SingleUseCase<Category?, GetGroupByIdUseCase.Request>() {

    data class Request(
        val groupId: String,
        val pendingOnly: Boolean
    )

    private var queryBuilder: QueryBuilder<Category> = Category.getQueryBuilder()

    override fun buildUseCaseObservable(request: Request): Single<Category?> {
        return SubscribedSingle.fromCallable {
            // An empty group id short-circuits to null and never queries the database.
            if (request.groupId.isNotEmpty()) {
                queryBuilder = Category.getQueryBuilder()
                // With pendingOnly the row must match both the shared-list id and PendingApproval
                // = true; otherwise only the id is matched.
                queryBuilder = if (request.pendingOnly) {
                    queryBuilder.where(
                        queryBuilder.and(
                            CategoryDao.Properties.SharedListId.eq(request.groupId),
                            CategoryDao.Properties.PendingApproval.eq(true)
                        )
                    )
                } else {
                    queryBuilder.where(CategoryDao.Properties.SharedListId.eq(request.groupId))
                }
                // limit(1) fetches at most one row, so when several rows share the id only the
                // first one returned is used.
                val categories = queryBuilder.limit(1).list()
                if (categories.isNotEmpty()) categories[0] else null
            } else {
                null
            }
        }
    }
}
