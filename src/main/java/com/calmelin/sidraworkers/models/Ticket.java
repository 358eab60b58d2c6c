/*
 * Pairs a sender with a description as two plain strings, stored and returned exactly as set.
 */
package com.calmelin.sidraworkers.models;

public class Ticket {
    private String sender;
    private String description;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
