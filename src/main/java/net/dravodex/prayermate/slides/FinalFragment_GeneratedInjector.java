/*
 * Declares the method through which Hilt injects members into FinalFragment.
 */
package net.dravodex.prayermate.slides;

public interface FinalFragment_GeneratedInjector {
  void injectFinalFragment(FinalFragment finalFragment);
}
