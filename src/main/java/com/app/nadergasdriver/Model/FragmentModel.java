/*
 * Plain data holder for one driver order row. It carries the order and driver identifiers, a
 * status string, the customer's name in two forms, the delivery address split into area, block,
 * subarea, road, house and building, an optional booking date and time, and free-text comments.
 * One of four constructors fills it, and each sets a larger subset of fields. Any field a
 * constructor leaves out stays null until its setter is called. Getters and setters only read and
 * write the fields, with no checks or conversion.
 */
package com.app.nadergasdriver.Model;

public class FragmentModel {

    /**
     * All fields are package-private Strings, so classes in the same package can read or change
     * them without the accessors; no value is parsed or validated here.
     */
    String driver_req_id, driver_id, customer_name, road, block, subarea, area, request_id, status, house, building,customer_arname,booked_date,booked_time,comments;

    /**
     * Shortest form: booking date, booking time, the second customer name and comments all stay
     * null. Every constructor takes the address arguments in the order area, block, subarea, road,
     * house, building, which differs from the field list. Because all of them are Strings, swapped
     * arguments still compile. The customer_id argument is not kept in any field, so it cannot be
     * read back.
     */
    public FragmentModel(String driver_req_id, String driver_id, String customer_name, String customer_id, String request_id, String status, String area, String block, String subarea, String road, String house, String building) {
        this.driver_req_id = driver_req_id;
        this.driver_id = driver_id;
        this.customer_name = customer_name;
        this.road = road;
        this.block = block;
        this.subarea = subarea;
        this.area = area;
        this.request_id = request_id;
        this.status = status;
        this.house = house;
        this.building = building;

    }

    /**
     * Extends the first form with booked_date, booked_time and customer_arname, taken in that
     * order after building; comments stays null.
     */
    public FragmentModel(String driver_req_id, String driver_id, String customer_name, String customer_id, String request_id, String status, String area, String block, String subarea, String road, String house, String building,String booked_date,String booked_time,String customer_arname) {
        this.driver_req_id = driver_req_id;
        this.driver_id = driver_id;
        this.customer_name = customer_name;
        this.road = road;
        this.block = block;
        this.subarea = subarea;
        this.area = area;
        this.request_id = request_id;
        this.status = status;
        this.house = house;
        this.building = building;
        this.booked_date = booked_date;
        this.booked_time = booked_time;
        this.customer_arname = customer_arname;

    }


    /**
     * Same as the first constructor plus customer_arname as the last argument, so booked_date,
     * booked_time and comments remain null.
     */
    public FragmentModel(String driver_req_id, String driver_id, String customer_name, String customer_id, String request_id, String status, String area, String block, String subarea, String road, String house, String building,String customer_arname) {
        this.driver_req_id = driver_req_id;
        this.driver_id = driver_id;
        this.customer_name = customer_name;
        this.road = road;
        this.block = block;
        this.subarea = subarea;
        this.area = area;
        this.request_id = request_id;
        this.status = status;
        this.house = house;
        this.building = building;
        this.customer_arname = customer_arname;

    }


    /**
     * The only constructor that fills every field, including comments as its final argument.
     */
    public FragmentModel(String driver_req_id, String driver_id, String customer_name, String customer_id, String request_id, String status, String area, String block, String subarea, String road, String house, String building,String booked_date,String booked_time,String customer_arname,String comments) {
        this.driver_req_id = driver_req_id;
        this.driver_id = driver_id;
        this.customer_name = customer_name;
        this.road = road;
        this.block = block;
        this.subarea = subarea;
        this.area = area;
        this.request_id = request_id;
        this.status = status;
        this.house = house;
        this.building = building;
        this.customer_arname = customer_arname;
        this.booked_date = booked_date;
        this.booked_time = booked_time;
        this.customer_arname = customer_arname;
        this.comments=comments;

    }


    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getDriver_req_id() {
        return driver_req_id;
    }

    public void setDriver_req_id(String driver_req_id) {
        this.driver_req_id = driver_req_id;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSubarea() {
        return subarea;
    }

    public void setSubarea(String subarea) {
        this.subarea = subarea;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    /**
     * Returns null for objects built by the twelve- or thirteen-argument constructors unless
     * setBooked_time was called afterwards.
     */
    public String getBooked_time() {
        return booked_time;
    }

    public void setBooked_time(String booked_time) {
        this.booked_time = booked_time;
    }

    public String getBooked_date() {
        return booked_date;
    }

    public void setBooked_date(String booked_date) {
        this.booked_date = booked_date;
    }

    /**
     * Returns null for objects built by the twelve-argument constructor unless setCustomer_arname
     * supplied a value.
     */
    public String getCustomer_arname() {
        return customer_arname;
    }

    public void setCustomer_arname(String customer_arname) {
        this.customer_arname = customer_arname;
    }

    /**
     * Returns null unless the sixteen-argument constructor or setComments supplied a value.
     */
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
