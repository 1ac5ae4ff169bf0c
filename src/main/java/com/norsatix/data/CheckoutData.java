/*
 * Carries one checkout line, like the cart line but with every amount as text and an extra unit
 * name; values are fixed by the constructor and can be replaced through setters.
 */
package com.norsatix.data;

public class CheckoutData {
    private Boolean isVegSpecific;
    private Boolean isVegItem;
    private String foodName;
    private String quantity;
    private String OptionName;
    private String Price;
    /**
     * Subtotal is a String here, unlike the Double in the cart line, so totals over several lines
     * need the caller to parse each value.
     */
    private String subTotal;

    private String ItemUnitName;

    public String getItemUnitName()
    {
        return ItemUnitName;
    }

    public void setItemUnitName(String itemUnitName)
    {
        ItemUnitName = itemUnitName;
    }

    /**
     * The last four parameters are all Strings in the order price, subTotal, optionName, Unitname,
     * so a caller that swaps two of them gets no compile error, only wrong values in the fields.
     */
    public CheckoutData(Boolean isVegSpecific, Boolean isVegItem, String foodName, String quantity,String price,String subTotal,String optionName,String Unitname) {
        this.isVegItem = isVegItem;
        this.isVegSpecific = isVegSpecific;
        this.foodName = foodName;
        this.subTotal = subTotal;
        this.quantity = quantity;
        OptionName = optionName;
        Price = price;
        ItemUnitName = Unitname;
    }

    public Boolean getVegSpecific() {
        return isVegSpecific;
    }

    public void setVegSpecific(Boolean vegSpecific) {
        isVegSpecific = vegSpecific;
    }
    public String getOptionName() {
        return OptionName;
    }
    public void setOptionName(String optionName) {
        OptionName = optionName;
    }
    public Boolean getVegItem() {
        return isVegItem;
    }

    public void setVegItem(Boolean vegItem) {
        isVegItem = vegItem;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }
}
