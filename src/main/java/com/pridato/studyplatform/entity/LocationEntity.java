package com.pridato.studyplatform.entity;

/**
 * A location fix as the page receives it (JSON).
 */
public class LocationEntity {
    private double lat;
    private double lng;
    private String addr;
    private String describe;

    public LocationEntity(double lat, double lng, String addr, String describe) {
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
        this.describe = describe;
    }
}
