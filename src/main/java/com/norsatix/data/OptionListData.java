package com.norsatix.data;

/**
 * Describes one option group for an item and how many of its values may or must be chosen. The
 * count fields default to 0.
 */
public class OptionListData {
    public String optionName; /** Item Option Name */
    public boolean allowMultiple; /** true :: user can choose multiple options
     false :: user can choose a single option */
    public int itemOptionsMasterId; /** option Id */
    public int itemId; /** Id of the item which has this option */
    /**
     * Kept separate from isRequired and minSelected. The setters never make these fields agree
     * with one another.
     */
    public int minAllowed = 0; /** 0 : optional else minimum options require to be selected */
    public boolean isRequired; /** option should be selected or not */
    public int minSelected = 0; /** Minimum options require to be selected */
    /**
     * The default of 0 carries no limit in this class. Whatever code applies the limit decides
     * what 0 means.
     */
    public int maxAllowed = 0; /** Maximum options to be selected */
    public String validationMessage; /** Message to be displayed if validation failed */



    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public int getItemOptionsMasterId() {
        return itemOptionsMasterId;
    }

    public void setItemOptionsMasterId(int itemOptionsMasterId) {
        this.itemOptionsMasterId = itemOptionsMasterId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getMinAllowed() {
        return minAllowed;
    }

    public void setMinAllowed(int minAllowed) {
        this.minAllowed = minAllowed;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public int getMinSelected() {
        return minSelected;
    }

    public void setMinSelected(int minSelected) {
        this.minSelected = minSelected;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    public int getMaxAllowed() {
        return maxAllowed;
    }

    public void setMaxAllowed(int maxAllowed) {
        this.maxAllowed = maxAllowed;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }
}
