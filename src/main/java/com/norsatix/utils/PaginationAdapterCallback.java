package com.norsatix.utils;

/**
 * Lets a paged adapter ask its host to load the failed page again.
 */
public interface PaginationAdapterCallback {

    void retryPageLoad();
}
