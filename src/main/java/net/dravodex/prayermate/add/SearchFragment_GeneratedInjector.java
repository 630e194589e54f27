/*
 * Declares one method that takes a SearchFragment instance for injection.
 */
package net.dravodex.prayermate.add;

public interface SearchFragment_GeneratedInjector {
    void injectSearchFragment(SearchFragment searchFragment);
}
