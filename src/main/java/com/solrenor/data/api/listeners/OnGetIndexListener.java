package com.solrenor.data.api.listeners;

/** Receives the signed-in player's index. */
public interface OnGetIndexListener {
    void onGetIndexSuccess(String index);
}
