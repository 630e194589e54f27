/*
 * Declares the method that injects dependencies into a ListFragment.
 */
package net.dravodex.prayermate.slides;

public interface ListFragment_GeneratedInjector {
  void injectListFragment(ListFragment listFragment);
}
