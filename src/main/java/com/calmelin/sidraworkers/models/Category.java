/*
 * One service category as CategoriesDialog builds it from the server's list; enabled marks it as
 * selected, and saving in that dialog collects only the enabled ones.
 */
package com.calmelin.sidraworkers.models;

public class Category {
    private String id;
    private String title;
    private boolean enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
