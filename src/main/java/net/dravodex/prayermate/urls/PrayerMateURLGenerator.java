/*
 * Builds links to a subject, in the app's own scheme or as a web address, with the subject's sync
 * id as the "id" query parameter.
 */
package net.dravodex.prayermate.urls;

import android.net.Uri;

import java.net.URLEncoder;

import net.dravodex.prayermate.orm.Subject;

public class PrayerMateURLGenerator {

  public static Uri subjectAppSchemeUrl(Subject subject) {
    return subjectUrlWithPrefix(subject, "prayermate://subject");
  }

  public static Uri subjectUrl(Subject subject) {
    return subjectUrlWithPrefix(subject, "https://share.example/subject");
  }

  private static Uri subjectUrlWithPrefix(Subject subject, String s) {
    // Returns null when the subject or its sync id is null or empty. The id is form-encoded, so "a
    // b" yields "?id=a+b".
    if ((subject != null) && (subject.getSyncID() != null) && (subject.getSyncID().length() != 0))
      return Uri.parse(String.format("%s?%s=%s", s, "id", URLEncoder.encode(subject.getSyncID())));
    else
      return null;
  }

}
