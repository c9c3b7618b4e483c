package com.nortazo.model;

import java.util.List;

/**
 * A page of reading items from the server and the sync id to ask from next time.
 */
public class AppReadingRepo {

    private List<AppReading> appReadingList;
    private String maxReadingSyncId;

    public List<AppReading> getAppReadingList() {
        return appReadingList;
    }

    public String getMaxReadingSyncId() {
        return maxReadingSyncId;
    }
}
