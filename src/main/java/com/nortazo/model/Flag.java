package com.nortazo.model;

/**
 * The server's status flag for a request.
 */
public class Flag {

    private Integer flag;

    public Integer getFlag() {
        return flag;
    }
}
