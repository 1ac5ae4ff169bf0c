/*
 * Single-method callback that hands an integer position to its implementer.
 */
package com.norsatix.listener;

public interface ItemUnitIdListener {
    void getItemUnitId(int pos);
}
