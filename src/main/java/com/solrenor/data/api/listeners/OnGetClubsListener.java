package com.solrenor.data.api.listeners;

/** Told when the clubs are loaded into TeesController. */
public interface OnGetClubsListener {
    void onGetClubsSuccess();
}
