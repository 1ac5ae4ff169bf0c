/*
 * Holds one order-status entry: a status name, its percentage and a second percentage for others,
 * as floats defaulting to 0 until set.
 */
package com.norsatix.data;

public class DashboardData {

    /**
     * Package-private, so classes in com.norsatix.data can also set these directly.
     */
    float OthersPercentage;
    float StatusPercentage;
    String OrderStatusName;

    public float getStatusPercentage() {
        return StatusPercentage;
    }

    public void setStatusPercentage(float statusPercentage) {
        this.StatusPercentage = statusPercentage;
    }

    public float getOthersPercentage() {
        return OthersPercentage;
    }

    public void setOthersPercentage(float othersPercentage) {
        this.OthersPercentage = othersPercentage;
    }

    public String getOrderStatusName() {
        return OrderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.OrderStatusName = orderStatusName;
    }
}
