/*
 * Holds an identifier, a Latin-script name, a subtype and a count, all as strings exposed through
 * plain getters and setters, with one constructor that sets all four.
 */
package com.app.nadergasdriver.Model;

public class StatusModel {

    String id;
    String name_latin;
    String subtype;
    /**
     * The count is kept as text, so callers must parse it before arithmetic; a non-numeric value
     * is not rejected here.
     */
    String count;

    public StatusModel(String id, String name_latin, String subtype, String count) {
        this.id = id;
        this.name_latin = name_latin;
        this.subtype = subtype;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName_latin() {
        return name_latin;
    }

    public void setName_latin(String name_latin) {
        this.name_latin = name_latin;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

}
