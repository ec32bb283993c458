package com.jalsabex.shops;

/**
 * One town of a franchise: its centre and its radius in kilometres, as strings. The "Choose town"
 * placeholder has id "0" and empty coordinates.
 */
public class TownModel {
    String id, name, latitude, longitude, radius;

    public TownModel(String id, String name, String latitude, String longitude, String radius) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRadius() {
        return radius;
    }
}
