/*
 * Groups a list of categories under one master category id and name; the nested Category type
 * holds each entry's id and name.
 */
package com.norsatix.data;

import java.util.ArrayList;
import java.util.List;

public class MasterCategoryData {
    int MasterCategoryId;
    String MasterCategoryName;
    /**
     * Starts as an empty list, so getData returns a list rather than null until setData replaces
     * it.
     */
    List<Category> data = new ArrayList<>();

    public int getMasterCategoryId() {
        return MasterCategoryId;
    }

    public void setMasterCategoryId(int masterCategoryId) {
        MasterCategoryId = masterCategoryId;
    }

    public String getMasterCategoryName() {
        return MasterCategoryName;
    }

    public void setMasterCategoryName(String masterCategoryName) {
        MasterCategoryName = masterCategoryName;
    }

    public List<Category> getData() {
        return data;
    }

    public void setData(List<Category> data) {
        this.data = data;
    }

    /**
     * An inner, non-static class, so creating one in Java code needs an enclosing
     * MasterCategoryData instance, as in master.new Category().
     */
    public class Category{
       int CategoryId;
       String CategoryName;

        public String getCategoryName() {
            return CategoryName;
        }

        public void setCategoryName(String categoryName) {
            CategoryName = categoryName;
        }

        public int getCategoryId() {
            return CategoryId;
        }

        public void setCategoryId(int categoryId) {
            CategoryId = categoryId;
        }
    }

}
