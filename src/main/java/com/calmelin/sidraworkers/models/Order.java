/*
 * Holds one order as plain text fields, from price and status to the customer's name, phone and
 * map coordinates, plus a list of OrderDetail entries. Every value, numbers included, is a String,
 * so any parsing falls to the code that reads it, and setters store what they get without checks.
 */
package com.calmelin.sidraworkers.models;

import java.util.List;

public class Order {
    private String id;
    /**
     * Text rather than a number, so a price such as "180000" is stored as given and any arithmetic
     * needs parsing first.
     */
    private String price;
    private String status;
    private String address;
    private String date_time;
    private String time_item;
    private String category_title;
    private String full_name;
    private String pay_status;
    private String pay_type;
    /**
     * Kept as text as well; nothing here limits its range.
     */
    private String score;
    private String phone;
    /**
     * When handed to MapDialog, lat and lng go through Double.parseDouble, so they must be decimal
     * text such as "35.7", or the map callback throws NumberFormatException.
     */
    private String lat;
    private String lng;
    /**
     * Each entry pairs one title with its list of item strings.
     */
    private List<OrderDetail> details;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getTime_item() {
        return time_item;
    }

    public void setTime_item(String time_item) {
        this.time_item = time_item;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setDetails(List<OrderDetail> details) {
        this.details = details;
    }
}
