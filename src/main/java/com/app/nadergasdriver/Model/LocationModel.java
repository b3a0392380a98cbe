/*
 * Pairs an area name with its block names. The constructor stores the caller's list reference, and
 * getBlocklist returns that same list.
 */
package com.app.nadergasdriver.Model;

import java.util.List;

/**
 * An area with the blocks in it.
 */
public class LocationModel {

    String area;
    List<String> blocklist;

    public LocationModel(String area, List<String> blocklist) {
        this.area = area;
        this.blocklist = blocklist;
    }

    public String getArea() {
        return area;
    }

    public List<String> getBlocklist() {
        return blocklist;
    }
}
