package com.jalsabex.shops;

/**
 * One day of the week a shop can open on.
 */
public class WorkingDaysModel {
    String id, name, short_name;

    public WorkingDaysModel(String id, String name, String short_name) {
        this.id = id;
        this.name = name;
        this.short_name = short_name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
