/*
 * Holds a club's name, country code, country name and a list of tees. equals and hashCode use only
 * name and country code, so two instances with different tees or country names count as the same
 * key in a set or map.
 */
package com.solrenor.Models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A golf club of a country with its tees; two clubs are the same when name and country match.
 */
public class Club {

    private String name;
    private String countryCode;
    private String countryName;
    /**
     * Starts empty and grows only through addTee here, but getTees returns the live list, so
     * callers can change it directly.
     */
    private List<Tee> tees = new ArrayList<>();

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

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public List<Tee> getTees() {
        return tees;
    }

    public void addTee(Tee tee) {
        tees.add(tee);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Club)) return false;
        Club club = (Club) o;
        // Objects.equals treats two null names, or two null codes, as equal; countryName and tees
        // play no part.
        return Objects.equals(name, club.name) && Objects.equals(countryCode, club.countryCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps hashing consistent with
        // equality in hash-based collections.
        return Objects.hash(name, countryCode);
    }
}
