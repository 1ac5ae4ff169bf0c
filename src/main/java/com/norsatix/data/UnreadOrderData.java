/*
 * Mutable holder of nine int counts named for order states, plus a pre-order total. Each count
 * sits in a public field with a getter and setter that read and write it directly, so direct field
 * access and the accessors always see the same value.
 */
package com.norsatix.data;

public class UnreadOrderData {

    /**
     * All nine counters are primitive ints declared in one statement, so each starts at 0 and none
     * can be null. Nothing here keeps them non-negative or makes TotalPreOrderUnRead agree with
     * the other counts.
     */
    public int TotalPreOrderUnRead,newOrderUnread, acceptedUnread, readyForDeliveryUnread, deliveryPickedUnread, deliveredUnread,
            rejectedUnread, cancelledUnread, RefundedUnread;

    public int getTotalPreOrderUnRead() {
        return TotalPreOrderUnRead;
    }

    public void setTotalPreOrderUnRead(int totalPreOrderUnRead) {
        TotalPreOrderUnRead = totalPreOrderUnRead;
    }

    public int getNewOrderUnread() {
        return newOrderUnread;
    }

    public void setNewOrderUnread(int newOrderUnread) {
        this.newOrderUnread = newOrderUnread;
    }

    public int getAcceptedUnread() {
        return acceptedUnread;
    }

    public void setAcceptedUnread(int acceptedUnread) {
        this.acceptedUnread = acceptedUnread;
    }

    public int getReadyForDeliveryUnread() {
        return readyForDeliveryUnread;
    }

    public void setReadyForDeliveryUnread(int readyForDeliveryUnread) {
        this.readyForDeliveryUnread = readyForDeliveryUnread;
    }

    public int getDeliveryPickedUnread() {
        return deliveryPickedUnread;
    }

    public void setDeliveryPickedUnread(int deliveryPickedUnread) {
        this.deliveryPickedUnread = deliveryPickedUnread;
    }

    public int getDeliveredUnread() {
        return deliveredUnread;
    }

    public void setDeliveredUnread(int deliveredUnread) {
        this.deliveredUnread = deliveredUnread;
    }

    public int getRejectedUnread() {
        return rejectedUnread;
    }

    public void setRejectedUnread(int rejectedUnread) {
        this.rejectedUnread = rejectedUnread;
    }

    public int getCancelledUnread() {
        return cancelledUnread;
    }

    public void setCancelledUnread(int cancelledUnread) {
        this.cancelledUnread = cancelledUnread;
    }

    public int getRefundedUnread() {
        return RefundedUnread;
    }

    public void setRefundedUnread(int refundedUnread) {
        RefundedUnread = refundedUnread;
    }
}
