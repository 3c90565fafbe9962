/*
 * A plain, non-persisted row for the "ar" player list, filled in one go by the constructor. Only
 * fav can change afterwards. hcp_par3, subidas_anio, club and vigencia are kept but have no
 * getters here.
 */
package com.solrenor.Models;

import java.util.Date;

/**
 * One row of a player list under the "ar" handicap mode.
 */
public class JugadorArItem {

    private String id;
    private String nombre;
    private String hcp_std;
    private String hcp_par3;
    private String status;
    private String subidas_anio;
    private String club;
    private Date vigencia;
    /**
     * fav is the only mutable field, so a list can toggle the favourite mark in place without
     * rebuilding the row.
     */
    private boolean fav;

    public JugadorArItem(String id, String nombre, String hcp_std, String hcp_par3, String status, String subidas_anio, String club, Date vigencia, boolean fav) {
        this.id = id;
        this.nombre = nombre;
        this.hcp_std = hcp_std;
        this.hcp_par3 = hcp_par3;
        this.status = status;
        this.subidas_anio = subidas_anio;
        this.club = club;
        this.vigencia = vigencia;
        this.fav = fav;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getHcp_std() {
        return hcp_std;
    }

    public String getStatus() {
        return status;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
