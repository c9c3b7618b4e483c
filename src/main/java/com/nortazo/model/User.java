/*
 * Exposes an integer flag and six strings (first and last name, city, organisation, job title and
 * image) through getters only. With no setters, a new instance returns null and 0 until its fields
 * are filled.
 */
package com.nortazo.model;

/**
 * Another user's public profile.
 */
public class User {

    private int flag;
    private String fname;
    private String lname;
    private String city;
    private String orgName;
    private String jobTitle;
    private String userImage;

    public int getFlag() {
        return flag;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getCity() {
        return city;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getUserImage() {
        return userImage;
    }
}
