/*
 * Holds one institute profile as twenty-one String fields, each with its own getter and setter. No
 * field is validated or derived from another, so a profile can hold any mix of set and null
 * values.
 */
package com.nortazo.model;

/**
 * An institute profile: name, titles, counts, place, logo and up to five text tabs.
 */
public class CareerInstitute {

    private String instHash;
    private String instName;
    private String title1;
    private String title2;
    /**
     * The three counts are Strings, not numbers, so a count such as "12" stays the text "12". Any
     * caller doing arithmetic must parse it and deal with null or non-numeric text, because
     * nothing here does.
     */
    private String count1;
    private String count2;
    private String count3;
    /**
     * City, state and country are independent strings; nothing checks that the city lies in the
     * given state or country.
     */
    private String city;
    private String state;
    private String country;
    /**
     * Tabs are five separate name and text pairs rather than a list. Adding a sixth tab means a
     * new field pair plus four accessors. Nothing forces a tab that has a name to also have text,
     * so tab1Name can be set while tab1Text is null.
     */
    private String tab1Name;
    private String tab1Text;
    private String tab2Name;
    private String tab2Text;
    private String tab3Name;
    private String tab3Text;
    private String tab4Name;
    private String tab4Text;
    private String tab5Name;
    private String tab5Text;
    /**
     * The logo is kept as the string it was given; this class neither loads it nor checks its
     * form.
     */
    private String logo;

    public String getInstHash() {
        return instHash;
    }

    public void setInstHash(String instHash) {
        this.instHash = instHash;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getCount1() {
        return count1;
    }

    public void setCount1(String count1) {
        this.count1 = count1;
    }

    public String getCount2() {
        return count2;
    }

    public void setCount2(String count2) {
        this.count2 = count2;
    }

    public String getCount3() {
        return count3;
    }

    public void setCount3(String count3) {
        this.count3 = count3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Like every getter here, this returns null when the matching setter was never called.
     */
    public String getTab1Name() {
        return tab1Name;
    }

    public void setTab1Name(String tab1Name) {
        this.tab1Name = tab1Name;
    }

    public String getTab1Text() {
        return tab1Text;
    }

    public void setTab1Text(String tab1Text) {
        this.tab1Text = tab1Text;
    }

    public String getTab2Name() {
        return tab2Name;
    }

    public void setTab2Name(String tab2Name) {
        this.tab2Name = tab2Name;
    }

    public String getTab2Text() {
        return tab2Text;
    }

    public void setTab2Text(String tab2Text) {
        this.tab2Text = tab2Text;
    }

    public String getTab3Name() {
        return tab3Name;
    }

    public void setTab3Name(String tab3Name) {
        this.tab3Name = tab3Name;
    }

    public String getTab3Text() {
        return tab3Text;
    }

    public void setTab3Text(String tab3Text) {
        this.tab3Text = tab3Text;
    }

    public String getTab4Name() {
        return tab4Name;
    }

    public void setTab4Name(String tab4Name) {
        this.tab4Name = tab4Name;
    }

    public String getTab4Text() {
        return tab4Text;
    }

    public void setTab4Text(String tab4Text) {
        this.tab4Text = tab4Text;
    }

    public String getTab5Name() {
        return tab5Name;
    }

    public void setTab5Name(String tab5Name) {
        this.tab5Name = tab5Name;
    }

    public String getTab5Text() {
        return tab5Text;
    }

    public void setTab5Text(String tab5Text) {
        this.tab5Text = tab5Text;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * The setters only overwrite the field; passing null clears the value and raises no error.
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }
}
