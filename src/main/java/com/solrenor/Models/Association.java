/*
 * Holds an association's name and country code and two forms of its country's name, countryNameES
 * and countryNameEN; each field is set through its own setter, and any field not set stays null.
 */
package com.solrenor.Models;

/**
 * A golf association a new tee can belong to, with its country's names.
 */
public class Association {

    private String countryNameES;
    private String countryNameEN;
    private String name;
    private String countryCode;

    public String getCountryNameES() {
        return countryNameES;
    }

    public void setCountryNameES(String countryNameES) {
        this.countryNameES = countryNameES;
    }

    public String getCountryNameEN() {
        return countryNameEN;
    }

    public void setCountryNameEN(String countryNameEN) {
        this.countryNameEN = countryNameEN;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
