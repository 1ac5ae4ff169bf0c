/*
 * Mutable holder for one unit record with prices, descriptions, quantities and audit values. State
 * lives only in private fields, so every read and write goes through the accessor pairs, which
 * store and return values unchanged and without validation. Boxed Double fields start as null, int
 * fields as 0, the boolean as false and the Object fields as null until a setter runs.
 */
package com.norsatix.data;

public class UnitData {

    /**
     * The three prices are boxed Doubles, so an unset price reads as null rather than 0.0, and
     * unboxing a getter result into a primitive double then throws NullPointerException.
     */
    private Double RevisedSellingPrice;
    private Double SellingPrice;
    private String ItemDescription;
    private String UnitDescription;
    private int UnitId;
    /**
     * Fields typed Object accept a value of any type, so callers must cast what the getter
     * returns, and they get a ClassCastException if the stored type differs from the one they
     * expect.
     */
    private Object UnitCode;
    private Double UnitPrice;
    /**
     * Primitive int quantities cannot express absence, so an unset value and a real zero both read
     * as 0.
     */
    private int ConversationToMainUnit;
    private int AlternateUnitQuantity;
    private int MainUnitQuantity;
    private Object UnitShortName;
    private String UnitName;
    private boolean IsDecimalRequired;
    /**
     * NoOfDecimal and NameOfDecimal sit beside IsDecimalRequired but are untyped Objects, and
     * nothing in this class ties them to the flag, so a caller can set the flag without setting
     * either value.
     */
    private Object NoOfDecimal;
    private Object NameOfDecimal;
    /**
     * CreatedBy, CreatedDate, UpdatedBy, UpdatedDate, IsDelete, IsActive and UserIDRef are also
     * plain Objects, so even IsDelete and IsActive are not booleans here and need a null check and
     * a cast before use.
     */
    private Object CreatedBy;
    private Object CreatedDate;
    private Object UpdatedBy;
    private Object UpdatedDate;
    private Object IsDelete;
    private Object IsActive;
    private Object UserIDRef;

    public Double getRevisedSellingPrice() {
        return RevisedSellingPrice;
    }

    public void setRevisedSellingPrice(Double revisedSellingPrice) {
        RevisedSellingPrice = revisedSellingPrice;
    }

    public Double getSellingPrice() {
        return SellingPrice;
    }

    public void setSellingPrice(Double sellingPrice) {
        SellingPrice = sellingPrice;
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

    public int getUnitId() {
        return UnitId;
    }

    public void setUnitId(int unitId) {
        UnitId = unitId;
    }

    public Object getUnitCode() {
        return UnitCode;
    }

    public void setUnitCode(Object unitCode) {
        UnitCode = unitCode;
    }

    public Double getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        UnitPrice = unitPrice;
    }

    public int getConversationToMainUnit() {
        return ConversationToMainUnit;
    }

    public void setConversationToMainUnit(int conversationToMainUnit) {
        ConversationToMainUnit = conversationToMainUnit;
    }

    public int getAlternateUnitQuantity() {
        return AlternateUnitQuantity;
    }

    public void setAlternateUnitQuantity(int alternateUnitQuantity) {
        AlternateUnitQuantity = alternateUnitQuantity;
    }

    public int getMainUnitQuantity() {
        return MainUnitQuantity;
    }

    public void setMainUnitQuantity(int mainUnitQuantity) {
        MainUnitQuantity = mainUnitQuantity;
    }

    public Object getUnitShortName() {
        return UnitShortName;
    }

    public void setUnitShortName(Object unitShortName) {
        UnitShortName = unitShortName;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    /**
     * The getter keeps the field name whole and so has the doubled prefix isIsDecimalRequired; it
     * returns false until setIsDecimalRequired is called.
     */
    public boolean isIsDecimalRequired() {
        return IsDecimalRequired;
    }

    public void setIsDecimalRequired(boolean isDecimalRequired) {
        IsDecimalRequired = isDecimalRequired;
    }

    public Object getNoOfDecimal() {
        return NoOfDecimal;
    }

    public void setNoOfDecimal(Object noOfDecimal) {
        NoOfDecimal = noOfDecimal;
    }

    public Object getNameOfDecimal() {
        return NameOfDecimal;
    }

    public void setNameOfDecimal(Object nameOfDecimal) {
        NameOfDecimal = nameOfDecimal;
    }

    public Object getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(Object createdBy) {
        CreatedBy = createdBy;
    }

    public Object getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(Object createdDate) {
        CreatedDate = createdDate;
    }

    public Object getUpdatedBy() {
        return UpdatedBy;
    }

    public void setUpdatedBy(Object updatedBy) {
        UpdatedBy = updatedBy;
    }

    public Object getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(Object updatedDate) {
        UpdatedDate = updatedDate;
    }

    public Object getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(Object isDelete) {
        IsDelete = isDelete;
    }

    public Object getIsActive() {
        return IsActive;
    }

    public void setIsActive(Object isActive) {
        IsActive = isActive;
    }

    public Object getUserIDRef() {
        return UserIDRef;
    }

    public void setUserIDRef(Object userIDRef) {
        UserIDRef = userIDRef;
    }
}
