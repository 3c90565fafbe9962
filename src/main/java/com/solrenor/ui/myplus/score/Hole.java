/*
 * Plain data for one hole: the hole list's adapter reads and writes it, and CardFragment sums it.
 * CardFragment serializes the holes with Gson, so the field names become the JSON keys of the
 * uploaded card, and renaming a field changes what is sent.
 */
package com.solrenor.ui.myplus.score;

/**
 * One hole of the card: its par, the score ("-", a number, NP or PB) and the stats.
 */
public class Hole {

    private int par;
    /**
     * Kept as text so that "-", NP and PB fit; only numeric values count toward CardFragment's
     * stroke total.
     */
    private String strokes;
    private int putts;
    private String drive;
    private boolean firCheck;
    private boolean girCheck;
    private boolean sandSaveCheck;

    public int getPar() {
        return par;
    }

    public void setPar(int par) {
        this.par = par;
    }

    public String getStrokes() {
        return strokes;
    }

    public void setStrokes(String strokes) {
        this.strokes = strokes;
    }

    public int getPutts() {
        return putts;
    }

    public void setPutts(int putts) {
        this.putts = putts;
    }

    public String getDrive() {
        return drive;
    }

    public void setDrive(String drive) {
        this.drive = drive;
    }

    public boolean isFirCheck() {
        return firCheck;
    }

    public void setFirCheck(boolean firCheck) {
        this.firCheck = firCheck;
    }

    public boolean isGirCheck() {
        return girCheck;
    }

    public void setGirCheck(boolean girCheck) {
        this.girCheck = girCheck;
    }

    public boolean isSandSaveCheck() {
        return sandSaveCheck;
    }

    public void setSandSaveCheck(boolean sandSaveCheck) {
        this.sandSaveCheck = sandSaveCheck;
    }
}
