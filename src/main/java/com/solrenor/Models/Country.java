/*
 * A plain, non-persisted holder for a country's code, name and association. Each is a String that
 * stays null until its setter is called, and no validation is done.
 */
package com.solrenor.Models;

/**
 * A country whose courses can be chosen, with its golf association.
 */
public class Country {

    private String code;
    private String name;
    private String association;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }
}
