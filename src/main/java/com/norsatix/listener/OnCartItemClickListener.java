/*
 * Callbacks for deleting at a position, or incrementing or decrementing there by a Boolean flag.
 */
package com.norsatix.listener;

public interface OnCartItemClickListener {
    void onDelete(int position);

    void onPlusMinus(Boolean isIncrement, int pos);
}
