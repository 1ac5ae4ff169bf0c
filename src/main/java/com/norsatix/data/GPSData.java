package com.norsatix.data;

import java.util.List;

/**
 * One address component of a geocode answer: its long name and its types.
 */
public class GPSData {

    private String long_name;
    private List<String> types;

    public GPSData() {
    }

    public String getLong_name() {
        return long_name;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
