/*
 * Holds one table booking as plain fields with a getter and setter for each, so a caller fills it
 * field by field and reads it back; no method checks or converts any value.
 */
package com.norsatix.data;

public class BookTableData {

    /**
     * Guest count and hours are kept as text, not numbers, so any arithmetic on them needs parsing
     * by the caller; all fields are package-private and can also be read directly inside
     * com.norsatix.data.
     */
    String noOfGuest;
    String noOfHours;
    int status;
    String expiredstatus;
    String BranchName;
    String bookingTime;
    String Name;
    String Phone;
    String preference;

    /**
     * Defaults to 0, as does status, until a setter runs; the string fields start as null.
     */
    int tableBookigId;



    public int getTableBookigId() {
        return tableBookigId;
    }

    public void setTableBookigId(int tableBookigId) {
        this.tableBookigId = tableBookigId;
    }

    public String getNoOfGuest() {
        return noOfGuest;
    }

    public void setNoOfGuest(String noOfGuest) {
        this.noOfGuest = noOfGuest;
    }

    public String getNoOfHours() {
        return noOfHours;
    }

    public void setNoOfHours(String noOfHours) {
        this.noOfHours = noOfHours;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExpiredstatus() {
        return expiredstatus;
    }

    public void setExpiredstatus(String expiredstatus) {
        this.expiredstatus = expiredstatus;
    }
    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }
    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }



}
