/*
 * A title paired with a list of item strings; getItems returns the stored list itself, not a copy.
 */
package com.calmelin.sidraworkers.models;

import java.util.List;

public class OrderDetail {
    private String title;
    private List<String> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
