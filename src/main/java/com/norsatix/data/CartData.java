/*
 * Describes one cart line: veg flags, food name, quantity, unit price, option name, line subtotal
 * and the order-detail id, all set at construction and changeable through setters.
 */
package com.norsatix.data;

public class CartData {
    /**
     * Boxed Booleans, so they are null unless the constructor received values, and unboxing a null
     * one in a condition throws NullPointerException.
     */
    private Boolean isVegSpecific;
    private Boolean isVegItem;
    private String foodName;
    private String quantity;
    private String OptionName;
    private String Price;
    /**
     * Only the subtotal is numeric; price and quantity stay as the strings they were given.
     */
    private Double subTotal;
    private int OrderDetailsId;

    /**
     * Arguments come in the order price, subTotal, optionName, orderDetailsId, which differs from
     * the field order; price and optionName are both String, so swapping them compiles without
     * error.
     */
    public CartData(Boolean isVegSpecific, Boolean isVegItem, String foodName, String quantity,String price, Double subTotal, String optionName,int orderDetailsId)
    {
        this.isVegSpecific = isVegSpecific;
        this.isVegItem = isVegItem;
        this.foodName = foodName;
        this.subTotal = subTotal;
        this.quantity=quantity;
        OptionName = optionName;
        Price =price;
        OrderDetailsId = orderDetailsId;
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

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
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

    public int getOrderDetailsId() {
        return OrderDetailsId;
    }

    public void setOrderDetailsId(int orderDetailsId) {
        OrderDetailsId = orderDetailsId;
    }
}
