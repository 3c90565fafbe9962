/*
 * Stores a player as a Realm record keyed by a String id, with name, index values, status,
 * penalty, expiry text and club, and a link to an Online summary. index, indexLow and penalty are
 * Strings, so callers parse them before any numeric use.
 */
package com.solrenor.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A player whose revision has been loaded, with its current summary.
 */
public class Jugador extends RealmObject {

    /**
     * A String primary key with no accessor; nothing in this class assigns it.
     */
    @PrimaryKey
    private String id;
    private String nombre;
    private String apellido;
    private String index;
    private String indexLow;
    private String sexo;
    private String status;
    private String penalty;
    private String vence;
    private String club;
    /**
     * A Realm link to a single Online record. It is null when no summary has been set, so callers
     * must check it before reading its fields.
     */
    private Online online;

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getIndexLow() {
        return indexLow;
    }

    public void setIndexLow(String indexLow) {
        this.indexLow = indexLow;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getVence() {
        return vence;
    }

    public void setVence(String vence) {
        this.vence = vence;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public Online getOnline() {
        return online;
    }

    public void setOnline(Online online) {
        this.online = online;
    }
}
