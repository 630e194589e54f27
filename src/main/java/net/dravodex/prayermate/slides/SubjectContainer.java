/*
 * Contract for a host of subject slides: starting and ending a session, giving the current subject
 * and slide view, receiving deletion notices and supplying font sizes.
 */
package net.dravodex.prayermate.slides;

import android.view.View;

import net.dravodex.prayermate.orm.Subject;

public interface SubjectContainer {
    void initializeSession();
    void invalidateSession();
    Subject getCurrentSubject();
    View getCurrentSlideView();

    void notifySubjectDeleted(long subjectId);
    float getFontSize();

    float getTitleFontSize();
}
