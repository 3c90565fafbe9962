package com.solrenor.Interfaces;

/** Told the user's answer to the exit dialog: true to leave the app. */
public interface Salir {
    void onFinishSalir(boolean exit);
}
