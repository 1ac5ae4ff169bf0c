/*
 * Holds one promo coupon's id, image path, code and detail text as public fields with matching
 * accessors.
 */
package com.norsatix.data;

public class PromoCodeData {
    public int couponId;
    public String imgCouponPath;
    public String promoCode;
    public String codeDetail;


    /**
     * Leaves all fields unset: couponId 0 and every string null.
     */
    public PromoCodeData(){

    }

    /**
     * Sets only the code and its detail; couponId stays 0 and imgCouponPath null, so set them
     * afterwards when needed.
     */
    public PromoCodeData(String promoCode, String codeDetail) {
        this.promoCode = promoCode;
        this.codeDetail = codeDetail;
    }

    public String getImgCouponPath() {
        return imgCouponPath;
    }

    public void setImgCouponPath(String imgCouponPath) {
        this.imgCouponPath = imgCouponPath;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getCodeDetail() {
        return codeDetail;
    }

    public void setCodeDetail(String codeDetail) {
        this.codeDetail = codeDetail;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponid) {
        this.couponId = couponid;
    }

}
