package com.nortazo.model;

import java.util.List;

/**
 * A page of reading items for a category, with the server flag.
 */
public class ContentDataRepo {

    private String flag;
    private List<AppReading> appReadingList;

    public String getFlag() {
        return flag;
    }

    public List<AppReading> getAppReadingList() {
        return appReadingList;
    }
}
