/*
 * Keeps one index value with its revision date as a Realm record. The player field is write-only
 * and the id has no accessor, so reads come only through getIndex and getIdrev.
 */
package com.solrenor.Models;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of a player's index history.
 */
public class Historic extends RealmObject {

    @PrimaryKey
    private int id;
    private String player;
    private double index;
    private Date idrev;

    public void setPlayer(String player) {
        this.player = player;
    }

    public double getIndex() {
        return index;
    }

    public void setIndex(double index) {
        this.index = index;
    }

    public Date getIdrev() {
        return idrev;
    }

    public void setIdrev(Date idrev) {
        this.idrev = idrev;
    }
}
