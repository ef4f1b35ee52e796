/*
 * Interface that injects dependencies into a SectionFeedFragment.
 */
package com.callavia.android.fragments;

public interface SectionFeedFragment_GeneratedInjector {
  void injectSectionFeedFragment(SectionFeedFragment sectionFeedFragment);
}
