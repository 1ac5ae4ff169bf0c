/*
 * Mutable holder for one unit entry, an int id, a name and a double price, which callers can reach
 * through its public fields or through the matching getters and setters.
 */
package com.norsatix.data;

public class SizeData {
    public int ItemUnitId;
    public String ItemUnitName;
    public double itemPrice;


    public int getItemUnitId() {
        return ItemUnitId;
    }

    public void setItemUnitId(int itemUnitId) {
        ItemUnitId = itemUnitId;
    }

    public String getItemUnitName() {
        return ItemUnitName;
    }

    public void setItemUnitName(String itemUnitName) {
        ItemUnitName = itemUnitName;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }
}
