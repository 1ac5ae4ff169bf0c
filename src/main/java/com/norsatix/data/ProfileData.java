/*
 * Holds one saved address as a mutable bean: text parts, the owning customer id, a company flag
 * and optional coordinates. The full constructor fills everything except the coordinates, which
 * only their setters fill. getCompanyAddress turns a null flag into a primitive value, while the
 * coordinate getters return the boxed values unchanged.
 */
package com.norsatix.data;

/**
 * One saved address of the user. Latitude and longitude stay null when the server has none.
 */
public class ProfileData {

    private String addressLine1;
    private String addressLine2;
    private String city;
    private String zipCode;
    private String country;
    private String state;
    private String area;
    /**
     * A primitive int, so an unset id reads 0, not null.
     */
    private int frontEndCustomerId;
    /**
     * Boxed, so a flag that was never given (null) stays distinct from false in storage.
     */
    private Boolean companyAddress;
    /**
     * Boxed Doubles: callers must check for null before unboxing, because assigning a null Double
     * to a double throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;

    /**
     * Leaves all text fields, the flag and the coordinates null, and the id 0.
     */
    public ProfileData() {
    }

    /**
     * Does not touch latitude or longitude, so they remain null until setLatitude and setLongitude
     * run.
     */
    public ProfileData(String addressLine1, String addressLine2, String city, String zipCode, String country,
                       String state, String area, int frontEndCustomerId, Boolean companyAddress) {
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.zipCode = zipCode;
        this.country = country;
        this.state = state;
        this.area = area;
        this.frontEndCustomerId = frontEndCustomerId;
        this.companyAddress = companyAddress;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getFrontEndCustomerId() {
        return frontEndCustomerId;
    }

    public void setFrontEndCustomerId(int frontEndCustomerId) {
        this.frontEndCustomerId = frontEndCustomerId;
    }

    /**
     * False when the flag was never set.
     */
    public boolean getCompanyAddress() {
        // && checks for null before unboxing, so Boolean.TRUE gives true while Boolean.FALSE and
        // null both give false, without a NullPointerException.
        return companyAddress != null && companyAddress;
    }

    public void setCompanyAddress(Boolean companyAddress) {
        this.companyAddress = companyAddress;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
