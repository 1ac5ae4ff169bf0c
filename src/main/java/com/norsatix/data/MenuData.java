/*
 * Describes one menu entry for listing and ordering: name, descriptions, images, category, veg and
 * spice flags, price range, promotion text, stock state and the quantity a user has picked. Every
 * member is a plain field with a getter and setter and no validation, so callers fill it in after
 * construction; the nested ItemImageBean holds the details of a single item image.
 */
package com.norsatix.data;

import java.util.ArrayList;

public class MenuData {

    private String ItemDescription;
    /**
     * Starts as an empty string rather than null, so it can be shown or concatenated before any
     * setter runs.
     */
    private String UnitDescription ="";
    private String name;
    private String imgPath;
    private String desc;
    private Boolean isVeg;
    /**
     * Picked quantity begins at 0 and is a primitive, so it is never null.
     */
    private int quantity = 0;
    private int itemId;
    private int categoryId;
    private String categoryName;
    /**
     * Defaults to true; the other Boolean flags below start null, and unboxing a null one in an if
     * or a ! expression throws NullPointerException.
     */
    private Boolean isItem = true;
    private ArrayList<String> ItemImage;
    private int spicyness;
    private Boolean IsNew;
    private Boolean IsRecommended;
    private Boolean IsVisibleOnlyMinPrice;
    /**
     * Prices are boxed Doubles that stay null until set, so arithmetic on getMinPrice and the
     * other price getters needs a null check first.
     */
    private Double minPrice;
    private Double maxPrice;
    private String promotionDescription;
    private Boolean IsVegNonVegSpecific;
    private Double RevisedSellingPrice;
    private Double ItemPrice;
    /**
     * A primitive boolean unlike the flags above, so it defaults to false and its getter never
     * returns null.
     */
    private boolean IsOutOfStock;

    public boolean getOutOfStock() {
        return IsOutOfStock;
    }

    public void setOutOfStock(boolean outOfStock) {
        IsOutOfStock = outOfStock;
    }

    public Double getItemPrice() {
        return ItemPrice;
    }

    public void setItemPrice(Double itemPrice) {
        ItemPrice = itemPrice;
    }

    /**
     * RevisedSellingPrice and ItemPrice are independent fields; nothing here derives one from the
     * other.
     */
    public Double getRevisedSellingPrice() {
        return RevisedSellingPrice;
    }

    public void setRevisedSellingPrice(Double revisedSellingPrice) {
        this.RevisedSellingPrice = revisedSellingPrice;
    }

    public Boolean getVegNonVegSpecific() {
        return IsVegNonVegSpecific;
    }

    public void setVegNonVegSpecific(Boolean vegNonVegSpecific) {
        IsVegNonVegSpecific = vegNonVegSpecific;
    }

    public String getPromotionDescription() {
        return promotionDescription;
    }

    public void setPromotionDescription(String promotionDescription) {
        this.promotionDescription = promotionDescription;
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

    public Boolean getVisibleOnlyMinPrice() {
        return IsVisibleOnlyMinPrice;
    }

    public void setVisibleOnlyMinPrice(Boolean visibleOnlyMinPrice) {
        IsVisibleOnlyMinPrice = visibleOnlyMinPrice;
    }

    public Boolean getRecommended() {
        return IsRecommended;
    }

    public void setRecommended(Boolean recommended) {
        this.IsRecommended = recommended;
    }

    public Boolean getNew() {
        return IsNew;
    }

    public void setNew(Boolean aNew) {
        this.IsNew = aNew;
    }
    /**
     * Leaves every field at its default: empty unit description, quantity 0, isItem true,
     * everything else null, 0 or false.
     */
    public MenuData()
    {

    }

    public String getItemDescription() {
        return ItemDescription;
    }

    public void setItemDescription(String itemDescription) {
        ItemDescription = itemDescription;
    }

    public String getUnitDescription() {
        return UnitDescription;
    }

    public void setUnitDescription(String unitDescription) {
        UnitDescription = unitDescription;
    }

    public int getSpicyness() {
        return spicyness;
    }

    public void setSpicyness(int spicyness) {
        this.spicyness = spicyness;
    }
    /**
     * Sets only the name; all other fields keep the same defaults as the no-argument constructor.
     */
    public MenuData(String name){
        this.name=name;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Boolean getVeg() {
        return isVeg;
    }

    public void setVeg(Boolean veg) {
        isVeg = veg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }


    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryId() {

        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getItem() {
        return isItem;
    }

    public void setItem(Boolean item) {
        isItem = item;
    }


    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this object;
     * null until setItemImage runs.
     */
    public ArrayList<String> getItemImage() {
        return ItemImage;
    }

    public void setItemImage(ArrayList<String> ItemImage) {

        this.ItemImage = ItemImage;
    }

    /**
     * Static nested, so it can be created without a MenuData instance; each setter's parameter
     * shadows its field, which is why every assignment uses this.
     */
    public static class ItemImageBean {

        /**
         * ItemName and UserId are typed Object, so callers must cast the values they read.
         */
        private Object ItemName;
        private int ItemId;
        private int ItemImageId;
        private String ImagePath;
        private boolean IsActive;
        private boolean IsMainImage;
        private Object UserId;

        public int getItemId() {
            return ItemId;
        }

        public void setItemId(int ItemId) {
            this.ItemId = ItemId;
        }

        public int getItemImageId() {
            return ItemImageId;
        }

        public void setItemImageId(int ItemImageId) {
            this.ItemImageId = ItemImageId;
        }

        public String getImagePath() {
            return ImagePath;
        }

        public void setImagePath(String ImagePath) {
            this.ImagePath = ImagePath;
        }


        public Object getItemName() {
            return ItemName;
        }

        public void setItemName(Object ItemName) {
            this.ItemName = ItemName;
        }

        public boolean isIsActive() {
            return IsActive;
        }

        public void setIsActive(boolean IsActive) {
            this.IsActive = IsActive;
        }

        public boolean isIsMainImage() {
            return IsMainImage;
        }

        public void setIsMainImage(boolean IsMainImage) {
            this.IsMainImage = IsMainImage;
        }

        public Object getUserId() {
            return UserId;
        }

        public void setUserId(Object UserId) {
            this.UserId = UserId;
        }
    }
}
