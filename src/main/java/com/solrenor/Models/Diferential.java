/*
 * Stores one scored round as a Realm record: the player, date, card id, club, the round's
 * differential, score, slope and rating, then per-round counts and averages, and three groups of
 * eighteen numbered values. Most summary fields and all numbered fields have only setters, so this
 * class writes them into stored columns. Getters exist only for the identifying and differential
 * data. Number fields are primitives, so anything not set reads as 0.
 */
package com.solrenor.Models;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One scored round of a player's revision, with its differential and hole results.
 */
public class Diferential extends RealmObject {

    /**
     * Realm primary key, and each stored round needs its own value. Nothing in this class assigns
     * it, so an instance built with the constructor keeps 0.
     */
    @PrimaryKey
    private int id;
    /**
     * player has a setter but no getter, so it is write-only in this class.
     */
    private String player;
    private Date date;
    /**
     * idCard is a boxed Long, unlike the other numbers, so it can be null. Callers unboxing it
     * must check for null first.
     */
    private Long idCard;
    private String club;
    private String tiposcore;
    /**
     * is_used is a String rather than a boolean, so what marks a round as used depends on the text
     * callers store and compare.
     */
    private String is_used;
    private double dif;
    private double score;
    /**
     * slope is an int while rating and score are doubles, so mixed arithmetic with them promotes
     * slope to double.
     */
    private int slope;
    private double rating;
    private double par;
    /**
     * scoreToPar and the uppercase counters below share their names with fields in Online, and
     * here each is set per round.
     */
    private double scoreToPar;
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
     * Three groups of eighteen values follow: c01 to c18, h101 to h118 and CE101 to CE118,
     * numbered 1 to 18 in each group, each with only a setter. Adding or renaming any of them
     * changes the Realm schema, which needs a migration for data already stored.
     */
    private double c01;
    private double c02;
    private double c03;
    private double c04;
    private double c05;
    private double c06;
    private double c07;
    private double c08;
    private double c09;
    private double c10;
    private double c11;
    private double c12;
    private double c13;
    private double c14;
    private double c15;
    private double c16;
    private double c17;
    private double c18;
    private double h101;
    private double h102;
    private double h103;
    private double h104;
    private double h105;
    private double h106;
    private double h107;
    private double h108;
    private double h109;
    private double h110;
    private double h111;
    private double h112;
    private double h113;
    private double h114;
    private double h115;
    private double h116;
    private double h117;
    private double h118;
    private double CE101;
    private double CE102;
    private double CE103;
    private double CE104;
    private double CE105;
    private double CE106;
    private double CE107;
    private double CE108;
    private double CE109;
    private double CE110;
    private double CE111;
    private double CE112;
    private double CE113;
    private double CE114;
    private double CE115;
    private double CE116;
    private double CE117;
    private double CE118;

    /**
     * Only id, date, idCard, club, tiposcore, is_used, dif, score, slope and rating can be read
     * back through this class; everything else is set-only.
     */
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

    public Long getIdCard() {
        return idCard;
    }

    public void setIdCard(Long idCard) {
        this.idCard = idCard;
    }

    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public String getTiposcore() {
        return tiposcore;
    }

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

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getSlope() {
        return slope;
    }

    public void setSlope(int slope) {
        this.slope = slope;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * From here on every accessor is a setter only. On a managed instance each call must happen
     * inside a Realm write transaction.
     */
    public void setPar(double par) {
        this.par = par;
    }

    public void setScoreToPar(double scoreToPar) {
        this.scoreToPar = scoreToPar;
    }

    public void setALB(double ALB) {
        this.ALB = ALB;
    }

    public void setAVG3(double AVG3) {
        this.AVG3 = AVG3;
    }

    public void setAVG4(double AVG4) {
        this.AVG4 = AVG4;
    }

    public void setAVG5(double AVG5) {
        this.AVG5 = AVG5;
    }

    public void setAvgTx(double avgTx) {
        this.avgTx = avgTx;
    }

    public void setBIR(double BIR) {
        this.BIR = BIR;
    }

    public void setBOG(double BOG) {
        this.BOG = BOG;
    }

    public void setDBG(double DBG) {
        this.DBG = DBG;
    }

    public void setEAG(double EAG) {
        this.EAG = EAG;
    }

    public void setEsc_cant(double esc_cant) {
        this.esc_cant = esc_cant;
    }

    public void setEsc_total(double esc_total) {
        this.esc_total = esc_total;
    }

    public void setOTH(double OTH) {
        this.OTH = OTH;
    }

    public void setPAR(double PAR) {
        this.PAR = PAR;
    }

    /**
     * The c01 to c18 setters follow one pattern, and the number in each name is the only thing
     * tying a value to its position. A mistyped name stores into the wrong slot without any error.
     */
    public void setC01(double c01) {
        this.c01 = c01;
    }

    public void setC02(double c02) {
        this.c02 = c02;
    }

    public void setC03(double c03) {
        this.c03 = c03;
    }

    public void setC04(double c04) {
        this.c04 = c04;
    }

    public void setC05(double c05) {
        this.c05 = c05;
    }

    public void setC06(double c06) {
        this.c06 = c06;
    }

    public void setC07(double c07) {
        this.c07 = c07;
    }

    public void setC08(double c08) {
        this.c08 = c08;
    }

    public void setC09(double c09) {
        this.c09 = c09;
    }

    public void setC10(double c10) {
        this.c10 = c10;
    }

    public void setC11(double c11) {
        this.c11 = c11;
    }

    public void setC12(double c12) {
        this.c12 = c12;
    }

    public void setC13(double c13) {
        this.c13 = c13;
    }

    public void setC14(double c14) {
        this.c14 = c14;
    }

    public void setC15(double c15) {
        this.c15 = c15;
    }

    public void setC16(double c16) {
        this.c16 = c16;
    }

    public void setC17(double c17) {
        this.c17 = c17;
    }

    public void setC18(double c18) {
        this.c18 = c18;
    }

    /**
     * The h101 to h118 setters follow the same per-slot pattern and rules as the c setters.
     */
    public void setH101(double h101) {
        this.h101 = h101;
    }

    public void setH102(double h102) {
        this.h102 = h102;
    }

    public void setH103(double h103) {
        this.h103 = h103;
    }

    public void setH104(double h104) {
        this.h104 = h104;
    }

    public void setH105(double h105) {
        this.h105 = h105;
    }

    public void setH106(double h106) {
        this.h106 = h106;
    }

    public void setH107(double h107) {
        this.h107 = h107;
    }

    public void setH108(double h108) {
        this.h108 = h108;
    }

    public void setH109(double h109) {
        this.h109 = h109;
    }

    public void setH110(double h110) {
        this.h110 = h110;
    }

    public void setH111(double h111) {
        this.h111 = h111;
    }

    public void setH112(double h112) {
        this.h112 = h112;
    }

    public void setH113(double h113) {
        this.h113 = h113;
    }

    public void setH114(double h114) {
        this.h114 = h114;
    }

    public void setH115(double h115) {
        this.h115 = h115;
    }

    public void setH116(double h116) {
        this.h116 = h116;
    }

    public void setH117(double h117) {
        this.h117 = h117;
    }

    public void setH118(double h118) {
        this.h118 = h118;
    }

    /**
     * The CE101 to CE118 setters follow the same per-slot pattern and rules as the c setters.
     */
    public void setCE101(double CE101) {
        this.CE101 = CE101;
    }

    public void setCE102(double CE102) {
        this.CE102 = CE102;
    }

    public void setCE103(double CE103) {
        this.CE103 = CE103;
    }

    public void setCE104(double CE104) {
        this.CE104 = CE104;
    }

    public void setCE105(double CE105) {
        this.CE105 = CE105;
    }

    public void setCE106(double CE106) {
        this.CE106 = CE106;
    }

    public void setCE107(double CE107) {
        this.CE107 = CE107;
    }

    public void setCE108(double CE108) {
        this.CE108 = CE108;
    }

    public void setCE109(double CE109) {
        this.CE109 = CE109;
    }

    public void setCE110(double CE110) {
        this.CE110 = CE110;
    }

    public void setCE111(double CE111) {
        this.CE111 = CE111;
    }

    public void setCE112(double CE112) {
        this.CE112 = CE112;
    }

    public void setCE113(double CE113) {
        this.CE113 = CE113;
    }

    public void setCE114(double CE114) {
        this.CE114 = CE114;
    }

    public void setCE115(double CE115) {
        this.CE115 = CE115;
    }

    public void setCE116(double CE116) {
        this.CE116 = CE116;
    }

    public void setCE117(double CE117) {
        this.CE117 = CE117;
    }

    public void setCE118(double CE118) {
        this.CE118 = CE118;
    }
}
