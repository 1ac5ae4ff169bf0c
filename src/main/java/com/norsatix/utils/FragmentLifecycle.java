package com.norsatix.utils;

/**
 * Called by a pager host when one of its fragments is hidden or shown.
 */
public interface FragmentLifecycle {

    void onPauseFragment();

    void onResumeFragment(String value);
}
