/*
 * Holds a player's summary as a Realm record: counts and averages, the esc_ figures, scoring
 * average and score to par, stamped with a revision date. Its counter fields share names with
 * those set on each Diferential round, and a Jugador points to one instance through its online
 * link. Every field except id has a getter and setter with no validation, and numeric fields read
 * 0 until set.
 */
package com.solrenor.Models;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A player's computed scoring summary (averages and hole results) at a revision.
 */
public class Online extends RealmObject {

    /**
     * Realm primary key with no accessor; an instance built by the constructor keeps 0.
     */
    @PrimaryKey
    private int id;
    private double ALB;
    private double AVG3;
    private double AVG4;
    private double AVG5;
    private double avgTx;
    private double BIR;
    private double BOG;
    private double DBG;
    private double EAG;
    private double esc_cant;
    private double esc_total;
    private double OTH;
    private double PAR;
    /**
     * revision is a Date that stays null until set, unlike the numeric fields, which read 0.
     * Callers formatting it must handle null.
     */
    private Date revision;
    /**
     * scoringAverage is stored, not computed from the fields above, so updating the counters does
     * not change it.
     */
    private double scoringAverage;
    private double scoreToPar;

    /**
     * On a Realm-managed instance these setters must run inside a write transaction; the getters
     * may be called outside one.
     */
    public double getALB() {
        return ALB;
    }

    public void setALB(double ALB) {
        this.ALB = ALB;
    }

    public double getAVG3() {
        return AVG3;
    }

    public void setAVG3(double AVG3) {
        this.AVG3 = AVG3;
    }

    public double getAVG4() {
        return AVG4;
    }

    public void setAVG4(double AVG4) {
        this.AVG4 = AVG4;
    }

    public double getAVG5() {
        return AVG5;
    }

    public void setAVG5(double AVG5) {
        this.AVG5 = AVG5;
    }

    public double getAvgTx() {
        return avgTx;
    }

    public void setAvgTx(double avgTx) {
        this.avgTx = avgTx;
    }

    public double getBIR() {
        return BIR;
    }

    public void setBIR(double BIR) {
        this.BIR = BIR;
    }

    public double getBOG() {
        return BOG;
    }

    public void setBOG(double BOG) {
        this.BOG = BOG;
    }

    public double getDBG() {
        return DBG;
    }

    public void setDBG(double DBG) {
        this.DBG = DBG;
    }

    public double getEAG() {
        return EAG;
    }

    public void setEAG(double EAG) {
        this.EAG = EAG;
    }

    public double getEsc_cant() {
        return esc_cant;
    }

    public void setEsc_cant(double esc_cant) {
        this.esc_cant = esc_cant;
    }

    public double getEsc_total() {
        return esc_total;
    }

    public void setEsc_total(double esc_total) {
        this.esc_total = esc_total;
    }

    public double getOTH() {
        return OTH;
    }

    public void setOTH(double OTH) {
        this.OTH = OTH;
    }

    public double getPAR() {
        return PAR;
    }

    public void setPAR(double PAR) {
        this.PAR = PAR;
    }

    public Date getRevision() {
        return revision;
    }

    public void setRevision(Date revision) {
        this.revision = revision;
    }

    public double getScoringAverage() {
        return scoringAverage;
    }

    public void setScoringAverage(double scoringAverage) {
        this.scoringAverage = scoringAverage;
    }

    public double getScoreToPar() {
        return scoreToPar;
    }

    public void setScoreToPar(double scoreToPar) {
        this.scoreToPar = scoreToPar;
    }
}
