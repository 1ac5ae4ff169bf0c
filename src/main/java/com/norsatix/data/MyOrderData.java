/*
 * Holds one order as a mutable bean with no logic beyond reading and storing fields. The same
 * class serves several roles: order ids, codes and totals for the lists and the header, and name,
 * unit, quantiy, price and option for single item lines, so any one instance usually fills only
 * part of its fields. Nothing here validates or derives values; each setter stores its argument as
 * given.
 */
package com.norsatix.data;

/**
 * One order: a row of the order lists, the order detail header, or one ordered item line
 * (name, unit, quantity, price, options). An empty instance is the lists' loading footer.
 */
public class MyOrderData {
    /**
     * An int; it stays 0 until setOrderId runs.
     */
    private int orderId;
    private boolean orderingForNow;
    /**
     * Type, status and payment codes are plain ints that are stored without any range check.
     */
    private int orderType;
    private int orderStatus;
    private int payStatus;
    private int payBy;
    /**
     * A minute count as a long. It is separate from the timeRemaining text, and nothing here keeps
     * the two in step.
     */
    private long remainingMinutes;
    /**
     * Money values are doubles, so sums can carry binary rounding: 0.1 + 0.2 gives
     * 0.30000000000000004, not 0.3.
     */
    private double totalAmount;
    private double subTotal;
    private double totalBill;
    private double tax;
    private double deliverCharges;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean read;
    /**
     * Dates are kept as the strings they were set with; nothing here parses them or checks their
     * format.
     */
    private String orderDate;
    private String timeRemaining;
    private String refundReason;
    private String dueDate;
    private String orderNumber;
    private String customerEmail;
    private String customerName;
    private String phone;
    private String address;
    private String name;
    private String itemUnitName;
    /**
     * Quantity and item price are strings, unlike the double totals, so they must be parsed before
     * any arithmetic and may be null.
     */
    private String quantiy;
    private String price;
    private String option;
    private String acceptedDate;
    private String locationName;

    /**
     * Leaves every field at its Java default: 0, 0L, 0.0, false or null.
     */
    public MyOrderData() {
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * The boolean getters here use the get prefix, not is.
     */
    public boolean getOrderingForNow() {
        return orderingForNow;
    }

    public void setOrderingForNow(boolean orderingForNow) {
        this.orderingForNow = orderingForNow;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getPayBy() {
        return payBy;
    }

    public void setPayBy(int payBy) {
        this.payBy = payBy;
    }

    public long getRemainingMinutes() {
        return remainingMinutes;
    }

    public void setRemainingMinutes(long remainingMinutes) {
        this.remainingMinutes = remainingMinutes;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * Stored on its own, apart from totalAmount and subTotal; no sum is checked or derived.
     */
    public void setTotalBill(double totalBill) {
        this.totalBill = totalBill;
    }

    /**
     * Stored as given; nothing here relates tax to subTotal or any total.
     */
    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getDeliverCharges() {
        return deliverCharges;
    }

    /**
     * The delivery charge is stored apart from the totals and is not added into them here.
     */
    public void setDeliverCharges(double deliverCharges) {
        this.deliverCharges = deliverCharges;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(String timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemUnitName() {
        return itemUnitName;
    }

    public void setItemUnitName(String itemUnitName) {
        this.itemUnitName = itemUnitName;
    }

    public String getQuantiy() {
        return quantiy;
    }

    /**
     * Takes the quantity as text, so a value such as "2" is kept as is, with no check that it is
     * numeric.
     */
    public void setQuantiy(String quantiy) {
        this.quantiy = quantiy;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getAcceptedDate() {
        return acceptedDate;
    }

    public void setAcceptedDate(String acceptedDate) {
        this.acceptedDate = acceptedDate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
