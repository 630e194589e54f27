/*
 * Shows all cards belonging to one subject in a recycler list and lets the user delete a card with
 * a long press. onCreate first runs configurePage, which resolves the subject from the launching
 * intent and loads its cards, and then configureAdapter, which wraps that list. The card list is
 * shared with the adapter, so deleteCard edits the list first and then tells the adapter which row
 * went away. If the subject id does not resolve, the activity sets a cancelled result and
 * finishes.
 */
package net.dravodex.prayermate.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMRecyclerActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardBase;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.slides.subject.ArchivedCardListAdapter;

public class SubjectArchiveActivity extends PMRecyclerActivity {
    public static final String TAG = "SubjectArchiveActivity";

    private Subject mSubject;
    protected List<Card> mArchivedCards;
    protected ArchivedCardListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configurePage();
        configureAdapter();

        // A long press opens the action dialog and returns true, which marks the press as handled.
        mAdapter.setOnLongClickListener(new ArchivedCardListAdapter.OnLongClickListener() {
            @Override
            public boolean onLongClick(Card card) {
                showArchiveCardOption(card);
                return true;
            }
        });
    }

    @Override
    protected int getActivityId() {
        return R.layout.activity_edit_card;
    }

    protected void configureAdapter() {
        mAdapter = new ArchivedCardListAdapter(this, mArchivedCards);
        setRecyclerAdapter(mAdapter);
    }

    protected void configurePage() {
        Intent editIntent = getIntent();
        // -1 is the fallback when the extra is absent; that id then goes to Subject.getSubject
        // like any other.
        long subjectId = editIntent.getLongExtra(Intent.EXTRA_UID, -1);
        mSubject = Subject.getSubject(this, subjectId);
        if (mSubject == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        fetchArchivedCards();
        setTitle(mSubject.getName());
    }

    protected void deleteCard(Card card) {
        getPrayerMateApplication().analyticsEvent("Delete_archived_card");
        // The list index is looked up before removal and mapped through the adapter, because the
        // adapter's row position is asked for by card index rather than taken to be equal to it.
        int idx = mArchivedCards.indexOf(card);
        if(idx >= 0) {
            mArchivedCards.remove(idx);
            mAdapter.notifyItemRemoved(mAdapter.getAdapterPositionForCardIndex(idx));
        }
        // The database delete runs even when the card is not in the displayed list.
        card.delete();
    }

    protected void showArchiveCardOption(final Card card) {
        // The dialog offers a single item, so 'which' in the click handler is always 0 and is not
        // checked.
        final CharSequence[] items = new CharSequence[]{getString(R.string.PMode_Card_Delete_from_pack)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(SubjectArchiveActivity.this);
        AlertDialog dialog = builder.setTitle(getString(R.string.Actions))
                .setCancelable(true)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard(card);
                    }
                })
                .create();
        dialog.show();
    }

    protected void fetchArchivedCards() {
        // Cards of the subject come newest-created first; among cards with the same creation
        // value, a null archived date is read as '3999-12-31' so in DESC order it sorts ahead of
        // any real archived date.
        mArchivedCards = CardBase.getQueryBuilder(this)
                .where(CardDao.Properties.SubjectId.eq(mSubject.getId()))
                .orderRaw(CardDao.Properties.Created.columnName+" DESC, COALESCE("+CardDao.Properties.ArchivedDate.columnName+", '3999-12-31') DESC")
                .list();
    }
}
