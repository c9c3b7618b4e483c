package com.nortazo.model;

/**
 * The payment checksum the server computes for an order.
 */
public class Checksum {

    private String checksumHash;

    public String getChecksumHash() {
        return checksumHash;
    }
}
