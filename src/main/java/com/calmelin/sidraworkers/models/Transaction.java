/*
 * Holds one record's date, time, description, value, type and day, all as plain strings that are
 * stored and returned without parsing or checks.
 */
package com.calmelin.sidraworkers.models;

public class Transaction {
    private String date;
    /**
     * time sits apart from date, so ordering by moment needs both.
     */
    private String time;
    private String description;
    /**
     * value is text, so sums, signs or comparisons need the caller to parse it first.
     */
    private String value;
    private String type;
    private String day;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
