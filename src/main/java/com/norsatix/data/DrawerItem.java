package com.norsatix.data;

/**
 * One navigation drawer row: an icon resource and a label. The fields are read directly by
 * DrawerItemCustomAdapter.
 */
public class DrawerItem {

    public int icon;
    public String name;

    public DrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
