/*
 * Holds the server's answer to registerUser: an insert status and message, then the new account's
 * id and hash, plus profile fields. There are no setters and every field starts null, so only the
 * response converter fills them. A field missing from the response stays null.
 */
package com.nortazo.model;

/**
 * The registered user's account and profile as the server answers a registration.
 */
public class RegisterRepo {

    /**
     * insertStatus and message arrive as plain Strings that this class does not interpret; callers
     * read the outcome from them.
     */
    private String insertStatus;
    private String message;
    private String userId;
    /**
     * userHash goes with userId as the pair that most RestApi calls send as their first two form
     * fields.
     */
    private String userHash;
    private String fname;
    private String lname;
    private String email;
    private String contactNo;
    private String userAddress;
    private String zipcode;
    private String userQualification;
    private String cityName;
    private String stateName;
    private String countryName;
    private String role;
    private String stream;
    private String prevExamPercentage;
    private String userLocation;
    private String orgName;
    private String jobTitle;
    private String userImageUrl;
    /**
     * This is the only boxed number here. getPercentage returns null when the response omits the
     * field, so unboxing it to int needs a null check first.
     */
    private Integer percentage;

    public String getInsertStatus() {
        return insertStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserHash() {
        return userHash;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getEmail() {
        return email;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getUserQualification() {
        return userQualification;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getRole() {
        return role;
    }

    public String getStream() {
        return stream;
    }

    public String getPrevExamPercentage() {
        return prevExamPercentage;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public Integer getPercentage() {
        return percentage;
    }
}
