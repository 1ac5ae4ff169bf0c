package com.norsatix.data;

/**
 * A single choice within an option group, linked to it through itemOptionsMasterId.
 */
public class OptionValueData {

    /**
     * Together with defaultActiveForSize, ties this value to an item unit. Both default to 0 when
     * unset.
     */
    public int ItemUnitId;

    public int itemOptionsMasterId; /** option Id userChoice to which it belongs */


    public double price;  /** price---means for free, else there could be extra amount charged */


    public int itemOptionValueId;  /** unique ID identify an option value */

    public String optionName; /** Option value name, to be marked as a option choice item */

    /**
     * Boxed but starts at false. setDefault(null) would make getDefault return null.
     */
    public Boolean isDefault = false;

    public int defaultActiveForSize;

    public int getItemUnitId() {
        return ItemUnitId;
    }

    public void setItemUnitId(int itemUnitId) {
        ItemUnitId = itemUnitId;
    }

    public int getItemOptionsMasterId() {
        return itemOptionsMasterId;
    }

    public void setItemOptionsMasterId(int itemOptionsMasterId) {
        this.itemOptionsMasterId = itemOptionsMasterId;
    }

    public int getItemOptionValueId() {
        return itemOptionValueId;
    }

    public void setItemOptionValueId(int itemOptionValueId) {
        this.itemOptionValueId = itemOptionValueId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public int getDefaultActiveForSize() {
        return defaultActiveForSize;
    }

    public void setDefaultActiveForSize(int defaultActiveForSize) {
        this.defaultActiveForSize = defaultActiveForSize;
    }
}
