package com.norsatix;

/**
 * Data-binding variable ids. Only _all is used by the hand-written bindings.
 */
public class BR {
    public static final int _all = 0;
}
