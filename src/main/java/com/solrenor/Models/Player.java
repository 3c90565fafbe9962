/*
 * Realm row for one player of the signed-in user's group outside the "ar" handicap mode.
 * DataManager.saveGroup creates it by server id and fills the name, index, status and penalty from
 * the mygroup answer.
 */
package com.solrenor.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favourite player of the user's group, kept locally.
 */
public class Player extends RealmObject {

    /**
     * Primary key holding the server's player id; with no setter it is given when the row is
     * created, and saveGroup looks rows up by it so an answer updates a row instead of duplicating
     * it.
     */
    @PrimaryKey
    private String id;
    private String nombre;
    private String index;
    private String status;
    private String penalty;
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

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getStatus() {
        return status;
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
}
