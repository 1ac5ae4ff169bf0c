/*
 * Holds one category's id, name, description and image path, exposed both as public fields and
 * through getters and setters that read and write the same fields.
 */
package com.norsatix.data;

public class MainCategoryData
{


    /**
     * Public, so a direct assignment and the setter have the same effect; CategoryID is 0 and the
     * strings null until set.
     */
    public int CategoryID;
    public String Categoryname;
    public String imgPathCategory;
    public String CategoryDescription;

    public String getCategoryDescription() {
        return CategoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        CategoryDescription = categoryDescription;
    }

    public int getCategoryID()

    {
        return CategoryID;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public String getCategoryname() {
        return Categoryname;
    }

    public void setCategoryname(String categoryname) {
        Categoryname = categoryname;
    }

    public String getImgPathCategory() {
        return imgPathCategory;
    }

    public void setImgPathCategory(String imgPathCategory) {
        this.imgPathCategory = imgPathCategory;
    }

}
