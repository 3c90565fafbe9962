/*
 * Realm row for one group player when the stored configuration's handicap mode is "ar".
 * DataManager.saveGroup creates it by server id from entries whose tipo is "ar", kept apart from
 * Player rows so each mode has its own table.
 */
package com.solrenor.Models;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favourite player of the user's group under the "ar" handicap mode, kept locally.
 */
public class PlayerAr extends RealmObject {

    /**
     * Server player id and primary key; there is no setter, so it is fixed when saveGroup creates
     * the row.
     */
    @PrimaryKey
    private String id;
    private String nombre;
    /**
     * Both handicaps are kept as the server's text, with no parsing.
     */
    private String hcp_std;
    private String hcp_par3;
    private String status;
    private String subidas_anio;
    private String club;
    /**
     * saveGroup parses the server's revision as a Joda LocalDate and stores the start of that day
     * in the device's default zone; an empty revision leaves it null.
     */
    private Date vigencia;
    private long idmg;

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getHcp_std() {
        return hcp_std;
    }

    public void setHcp_std(String hcp_std) {
        this.hcp_std = hcp_std;
    }

    public String getHcp_par3() {
        return hcp_par3;
    }

    public void setHcp_par3(String hcp_par3) {
        this.hcp_par3 = hcp_par3;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubidas_anio() {
        return subidas_anio;
    }

    public void setSubidas_anio(String subidas_anio) {
        this.subidas_anio = subidas_anio;
    }

    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public Date getVigencia() {
        return vigencia;
    }

    public void setVigencia(Date vigencia) {
        this.vigencia = vigencia;
    }
}
