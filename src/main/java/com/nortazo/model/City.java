package com.nortazo.model;

/**
 * A state of a country, as listed for the profile form.
 */
public class City {

    private String countryName;
    private String stateName;

    public String getCountryName() {
        return countryName;
    }

    public String getStateName() {
        return stateName;
    }
}
