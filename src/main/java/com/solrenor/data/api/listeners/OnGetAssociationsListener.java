package com.solrenor.data.api.listeners;

import com.solrenor.Models.Association;

import java.util.List;

/** Receives the associations that courses can be added to. */
public interface OnGetAssociationsListener {
    void onGetAssociationsSuccess(List<Association> associations);
}
