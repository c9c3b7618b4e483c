/*
 * Holds an institute's id, hash, name and address as four read-only Strings. It implements
 * Serializable so it can be written whole as an object.
 */
package com.nortazo.model;

import java.io.Serializable;

/**
 * An institute found for a city and course.
 */
public class InstituteDetails implements Serializable {

    /**
     * All four fields are Strings, which are themselves Serializable. There are no setters, so no
     * method here changes these values.
     */
    private String instituteId;
    private String instHash;
    private String instituteName;
    private String instituteAddress;

    public String getInstituteId() {
        return instituteId;
    }

    public String getInstHash() {
        return instHash;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public String getInstituteAddress() {
        return instituteAddress;
    }
}
