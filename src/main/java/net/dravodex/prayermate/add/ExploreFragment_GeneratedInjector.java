/*
 * Declares one method that takes an ExploreFragment instance for injection.
 */
package net.dravodex.prayermate.add;

public interface ExploreFragment_GeneratedInjector {
  void injectExploreFragment(ExploreFragment explorefragment);
}
