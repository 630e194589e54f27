/*
 * Declares what a prayer-session host must provide: queries on session state (whether it is
 * initialised, first session, subjects, item count, start time), ways to set up, request, restore
 * and initialise a session, marking and checking prayed subjects, the selected subject, analytics,
 * attachments and PDFs, sync access, and the host's Window, Context and Activity. Several members
 * share signatures with Activity methods (getWindow, getBaseContext, startActivity,
 * startActivityForResult, onBackPressed), so an Activity subclass that implements this interface
 * meets them through the methods it inherits.
 */
package net.dravodex.prayermate.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.auth.usecases.CloseSharedListUseCase;
import net.dravodex.prayermate.auth.usecases.LeaveSharedListUseCase;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Subject;

public interface PrayerSessionProvider {

    boolean getSessionInitialised();
    boolean getIsFirstPrayerSession();
    List<Subject> getSessionSubjects();
    int getSessionItemCount();
    LeaveSharedListUseCase getLeaveSharedListUseCase();
    CloseSharedListUseCase getCloseSharedListUseCase();
    Date getSessionStartedAt();
    Window getWindow();
    Context getBaseContext();

    void setupCustomSession(ArrayList<Long> preselectedList,
                            boolean followListSettings);
    void requestNewSession(View v);

    /**
     * selectedSubjectId is a boxed Long, so a caller can pass null for it, unlike the primitive
     * arguments.
     */
    void restoreRemoteSession(long sessionItemCount, long[] prayedSubjectIds, Long selectedSubjectId);


    void savePrayedState();

    void markSubjectAsPrayed(Subject subject, List<Card> cardsToRemove);
    Subject getSelectedSubject();

    void setSelectedSubject(Subject subject);

    void analyticsEvent(String s);
    void analyticsEvent(String s, String title);

    void viewPDF(String s);
    void setIsFirstPrayerSession(boolean b);

    void setSessionItemCount(int count);
    void addAttachment(Long subjectId, Long cardId);

    void startActivity(Intent i);
    void startActivityForResult(Intent i, int requestCode);

    void initializeSession(boolean showError);

    void onboardingSetup();

    void onBackPressed();

    boolean isSubjectPrayed(long id);

    List<Long> getRestrictedLists();

    SyncManager getSyncManager();

    PrayerMateApplication getPrayerMateApplicationForFlutter();

    Activity getActivityForFlutter();
}
