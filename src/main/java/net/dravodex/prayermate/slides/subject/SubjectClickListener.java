/*
 * Callbacks for taps on a subject's stack cards, add-card button, name, category, image, share,
 * settings and PDF, given adapter positions where needed.
 */
package net.dravodex.prayermate.slides.subject;

import android.view.View;

public interface SubjectClickListener {
    void stackTopCardOnClick(int adapterPos);
    void stackRotateOnClick(int adapterPos, int rotateOffset);
    void addNewCardButtonOnClick();

    void subjectNameOnClick();
    void subjectCategoryOnClick();
    void subjectImageOnClick(View view);
    void subjectImageOnLongClick(View view);

    void shareOnClick();
    void settingsOnClick();
    void pdfOnClick(int position);
}
