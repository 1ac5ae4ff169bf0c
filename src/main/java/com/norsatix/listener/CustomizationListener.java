/*
 * Callback contract for storing, reading, removing and deleting integer lists keyed by add-on
 * position.
 */
package com.norsatix.listener;

import java.util.List;

public interface CustomizationListener {
    void addToMap(List<Integer> customizationList, int posAddOn);

    List<Integer> getData(int posAddOn);

    void remove(int posAddon, int pos);

    void delete(int posAddOn);
}
