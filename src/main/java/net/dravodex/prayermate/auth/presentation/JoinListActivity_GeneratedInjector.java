/*
 * Declares the entry point that injects a JoinListActivity's dependencies.
 */
package net.dravodex.prayermate.auth.presentation;

public interface JoinListActivity_GeneratedInjector {
  void injectJoinListActivity(JoinListActivity JoinListActivity);
}
