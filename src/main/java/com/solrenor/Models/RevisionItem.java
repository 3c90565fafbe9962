/*
 * In-memory, unpersisted row of a revision list. It cannot be changed after construction except
 * for idCard, which the constructor leaves at 0 and setIdCard fills in later.
 */
package com.solrenor.Models;

/**
 * One row of a revision list: a scored round as shown, with the card it links to.
 */
public class RevisionItem {

    private int id;
    private String fecha;
    private String score;
    private String dif;
    private String tiposcore;
    private String slope;
    private String is_used;
    private String club;
    /**
     * Not a constructor parameter, so it reads 0 until setIdCard is called.
     */
    private long idCard;

    /**
     * Every shown value arrives already as text, so the list can display them with no conversion.
     */
    public RevisionItem(int id, String fecha, String score, String dif, String tiposcore, String slope, String is_used, String club) {
        this.id = id;
        this.fecha = fecha;
        this.score = score;
        this.dif = dif;
        this.tiposcore = tiposcore;
        this.slope = slope;
        this.is_used = is_used;
        this.club = club;
    }

    public int getId() {
        return id;
    }

    public String getFecha() {
        return fecha;
    }

    public String getScore() {
        return score;
    }

    public String getDif() {
        return dif;
    }

    public String getTiposcore() {
        return tiposcore;
    }

    public String getSlope() {
        return slope;
    }

    public String getIs_used() {
        return is_used;
    }

    public String getClub() {
        return club;
    }

    public long getIdCard() {
        return idCard;
    }

    public void setIdCard(long idCard) {
        this.idCard = idCard;
    }
}
