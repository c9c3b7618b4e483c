/*
 * Carries one configuration response: three lists, account and access values, an admin flag,
 * update state and expiry text. The class has no setters, so once built its values can only be
 * read.
 */
package com.nortazo.model;

import java.util.List;

/**
 * The app configuration from the server: exams, home and menu elements, account and update state.
 */
public class CheckVersion {

    /**
     * Each list getter returns the field itself, not a copy, so a caller who edits the list edits
     * this object's list. A list that was never filled comes back as null.
     */
    private List<Exam> exams;
    private List<HomeElement> homeElements;
    private List<MenuElement> menuElements;
    private String accountStatus;
    private String userInstName;
    private String allowAccess;
    /**
     * Primitive booleans default to false and forceUpdate to 0. A missing value therefore reads
     * the same as an explicit false or 0.
     */
    private boolean admin;
    private boolean appUpdate;
    /**
     * forceUpdate is an int kept separately from the appUpdate boolean; nothing here ties the two
     * together.
     */
    private int forceUpdate;
    /**
     * The expiry date is plain text and is not parsed or compared against the current date here.
     */
    private String appExpiryDate;
    private String appExpiryTitle;
    private String appExpiryDescription;

    public List<Exam> getExams() {
        return exams;
    }

    public List<HomeElement> getHomeElements() {
        return homeElements;
    }

    public List<MenuElement> getMenuElements() {
        return menuElements;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getUserInstName() {
        return userInstName;
    }

    public String getAllowAccess() {
        return allowAccess;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isAppUpdate() {
        return appUpdate;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getAppExpiryDate() {
        return appExpiryDate;
    }

    public String getAppExpiryTitle() {
        return appExpiryTitle;
    }

    public String getAppExpiryDescription() {
        return appExpiryDescription;
    }
}
