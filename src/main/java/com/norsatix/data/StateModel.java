package com.norsatix.data;

/**
 * One state of the state picker: id, name and value (the value may be null, as for the
 * "Select State..." row with id 0).
 */
public class StateModel {

    private int id;
    private String name;
    private String value;

    public StateModel(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }
}
