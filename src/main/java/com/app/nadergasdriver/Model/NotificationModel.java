/*
 * Holds an order number and its address as strings, set in the constructor and read through two
 * getters.
 */
package com.app.nadergasdriver.Model;

public class NotificationModel {

    String order_number, address;

    public NotificationModel(String order_number, String address) {
        this.order_number = order_number;
        this.address = address;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getAddress() {
        return address;
    }
}
