/*
 * A plain, non-persisted player row built fully by its constructor. Every field except fav is
 * fixed afterwards, and club has no getter here.
 */
package com.solrenor.Models;

/**
 * One row of a player list: a search result or a favourite of the user's group.
 */
public class JugadorItem {

    private String id;
    private String nombre;
    private String index;
    private String club;
    private String status;
    private String penalty;
    private boolean fav;

    public JugadorItem(String id, String nombre, String index, String club, String status, String penalty, boolean fav) {
        this.id = id;
        this.nombre = nombre;
        this.index = index;
        this.club = club;
        this.status = status;
        this.penalty = penalty;
        this.fav = fav;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getIndex() {
        return index;
    }

    public String getStatus() {
        return status;
    }

    public String getPenalty() {
        return penalty;
    }

    public boolean isFav() {
        return fav;
    }

    /**
     * The only setter, so toggling a favourite changes the row in place while id, name, index,
     * status and penalty stay as constructed.
     */
    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
