/*
 * Keeps each value exactly as it was passed, with no parsing. Getters expose six of the values,
 * while product_id and subtype are stored without a getter.
 */
package com.app.nadergasdriver.Model;

/**
 * One product row of an order: name, unit, subtype, quantity, weight, price and the full image
 * address.
 */
public class ProductModel {

    /**
     * Quantity, weight and price stay as text, so any arithmetic or formatting is left to the code
     * that reads them.
     */
    String product_id, product_name, unit, subtype, quantity, weight, price, images;

    public ProductModel(String product_id, String product_name, String unit, String subtype, String quantity, String weight, String price, String images) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.unit = unit;
        this.subtype = subtype;
        this.quantity = quantity;
        this.weight = weight;
        this.price = price;
        this.images = images;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getUnit() {
        return unit;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getWeight() {
        return weight;
    }

    public String getPrice() {
        return price;
    }

    public String getImages() {
        return images;
    }
}
