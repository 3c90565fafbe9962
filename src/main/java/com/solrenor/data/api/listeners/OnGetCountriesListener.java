package com.solrenor.data.api.listeners;

import com.solrenor.Models.Country;

import java.util.List;

/** Receives the countries that have courses. */
public interface OnGetCountriesListener {
    void onGetCountriesSuccess(List<Country> countries);
}
