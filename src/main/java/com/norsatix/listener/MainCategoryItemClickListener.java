/*
 * Callbacks passing an id, position and name, one also a category id.
 */
package com.norsatix.listener;

public interface MainCategoryItemClickListener {
    void getItem(int id, int position, String name);

    void sendCategoryID(int id, int categoryId, int position, String name);
}
