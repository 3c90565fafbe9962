/*
 * Stores one round for the "ar" mode as a Realm record: player, date, club, score type, used flag,
 * differential, score and rating. It is a smaller form of Diferential, with an int score instead
 * of a double and no slope, card id or hole data.
 */
package com.solrenor.Models;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One scored round of a player's revision under the "ar" handicap mode.
 */
public class DiferentialAr extends RealmObject {

    /**
     * Realm primary key with only a getter; nothing in this class assigns it.
     */
    @PrimaryKey
    private int id;
    private String player;
    private Date date;
    private String club;
    private String tiposcore;
    private String is_used;
    private double dif;
    private int score;
    private double rating;

    public int getId() {
        return id;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    /**
     * tiposcore and player are set-only in this class.
     */
    public void setTiposcore(String tiposcore) {
        this.tiposcore = tiposcore;
    }

    public String getIs_used() {
        return is_used;
    }

    public void setIs_used(String is_used) {
        this.is_used = is_used;
    }

    public double getDif() {
        return dif;
    }

    public void setDif(double dif) {
        this.dif = dif;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
