/*
 * Holds one search result row as a mutable bean for the search list. It mixes primitive ids and
 * flags, which default to 0 or false, with boxed prices that can be null. Nothing here checks the
 * tag, chooses a price to show or validates values; each setter stores what it gets.
 */
package com.norsatix.data;

/**
 * One search result row. The tag says the row kind (0 item, 1 category, 2 master category).
 * Prices are boxed: the revised selling price stays null when the item has none.
 */
public class SearchData {

    private int itemId;
    /**
     * A plain int stored without any range check.
     */
    private int spicyness;
    /**
     * No check limits the tag to the listed kinds; any int is stored as given.
     */
    private int tag;
    /**
     * 0 until set, which is also what a row without a master category carries.
     */
    private int masterCategoryId;
    /**
     * All four prices are boxed and start null; check for null before unboxing, and compare them
     * with equals, not ==, because == on Double compares object identity.
     */
    private Double revisedSellingPrice;
    private Double itemPrice;
    private Double minPrice;
    private Double maxPrice;
    /**
     * Text fields start null until set.
     */
    private String name;
    private String desc;
    private String imgPath;
    private String masterCategoryName;
    private String promotionDescription;
    /**
     * Every flag is a primitive boolean, so an unset flag reads false.
     */
    private boolean veg;
    private boolean outOfStock;
    private boolean vegNonVegSpecific;
    private boolean recommended;
    private boolean isNew;
    /**
     * Only a stored flag; this class does not itself choose between minPrice and maxPrice.
     */
    private boolean visibleOnlyMinPrice;

    /**
     * Leaves ids 0, flags false, and every price and text field null.
     */
    public SearchData() {
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSpicyness() {
        return spicyness;
    }

    public void setSpicyness(int spicyness) {
        this.spicyness = spicyness;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getMasterCategoryId() {
        return masterCategoryId;
    }

    public void setMasterCategoryId(int masterCategoryId) {
        this.masterCategoryId = masterCategoryId;
    }

    public Double getRevisedSellingPrice() {
        return revisedSellingPrice;
    }

    public void setRevisedSellingPrice(Double revisedSellingPrice) {
        this.revisedSellingPrice = revisedSellingPrice;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(Double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Double minPrice) {
        this.minPrice = minPrice;
    }

    public Double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(Double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getMasterCategoryName() {
        return masterCategoryName;
    }

    public void setMasterCategoryName(String masterCategoryName) {
        this.masterCategoryName = masterCategoryName;
    }

    public String getPromotionDescription() {
        return promotionDescription;
    }

    public void setPromotionDescription(String promotionDescription) {
        this.promotionDescription = promotionDescription;
    }

    public boolean getVeg() {
        return veg;
    }

    public void setVeg(boolean veg) {
        this.veg = veg;
    }

    public boolean getOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(boolean outOfStock) {
        this.outOfStock = outOfStock;
    }

    public boolean getVegNonVegSpecific() {
        return vegNonVegSpecific;
    }

    public void setVegNonVegSpecific(boolean vegNonVegSpecific) {
        this.vegNonVegSpecific = vegNonVegSpecific;
    }

    /**
     * Returns a Boolean built by autoboxing a primitive field, so the result is never null.
     */
    public Boolean getRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    /**
     * Like getRecommended, this autoboxes the primitive isNew, so it never returns null.
     */
    public Boolean getNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Returns the stored flag only; acting on it is up to the caller.
     */
    public boolean getVisibleOnlyMinPrice() {
        return visibleOnlyMinPrice;
    }

    public void setVisibleOnlyMinPrice(boolean visibleOnlyMinPrice) {
        this.visibleOnlyMinPrice = visibleOnlyMinPrice;
    }
}
