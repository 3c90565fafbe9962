/*
 * Holds the remote configuration as one Realm-persisted record: URLs, section switches, a colour
 * and titles for each section, mostly in paired default and English forms. Every setting except
 * the primary key and the post-score flag is kept as a String, so callers parse or compare the
 * text themselves. Each field has a plain getter and setter. The only derived value is
 * getHay_randa, which turns the randa_android string into a yes/no answer. The static RANDA_URL
 * sits beside the persisted fields but, being static, is not part of the Realm schema.
 */
package com.solrenor.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The federation's remote configuration as stored locally: sections, titles, colours and URLs.
 */
public class Configuration extends RealmObject {

    /**
     * Page shown in the Randa section.
     */
    public static String RANDA_URL = "https://service.example/web/randa.html";

    /**
     * Realm primary key, so no two stored configurations share an id. No getter or setter exists
     * for it in this class, so an instance built with the constructor carries the int default 0.
     */
    @PrimaryKey
    private int id;
    /**
     * URL-valued settings are stored exactly as received, with no format check. A null means the
     * setting was never filled on this instance.
     */
    private String snap_url;
    private String logo_url;
    /**
     * The sponsor has a URL and a single title, with no English form, unlike the section titles
     * below.
     */
    private String sponsor_url;
    private String sponsor_tit;
    /**
     * codigo and nombre are plain text kept as given; no other member of this class reads them.
     */
    private String codigo;
    private String nombre;
    /**
     * Each section is described by a group of strings: the value itself, then its titles, with the
     * unsuffixed title first and the _en one second. Keep all three in step when a section is
     * added, because this class has no fallback from one title to the other.
     */
    private String home;
    private String home_tit;
    private String home_tit_en;
    private String scoring;
    private String scoring_tit;
    private String scoring_tit_en;
    /**
     * Fields with the hay_ prefix are Strings, not booleans, so their meaning depends on the exact
     * text a caller compares against. A null here is distinct from any stored text.
     */
    private String hay_handicap;
    private String handicap_tit;
    private String handicap_tit_en;
    private String hay_myplus;
    private String myplus_tit;
    private String myplus_tit_en;
    private String myplus_url;
    /**
     * noticias, scoring_historico and ranking are single strings with no title pair, unlike the
     * sections around them.
     */
    private String noticias;
    private String scoring_historico;
    private String ranking;
    private String hay_booking;
    private String hay_ranking;
    /**
     * modo_handicap is free text as well; this class does not restrict it to a fixed set of
     * values.
     */
    private String modo_handicap;
    private String reserva;
    private String myply;
    /**
     * The colour is kept as text and is not parsed here, so a malformed value only shows up where
     * it is converted.
     */
    private String color;
    private String player_url;
    private String search_url;
    private String hcp_asoc_dir;
    /**
     * crParMode is the one camelCase name among the snake_case settings. Its accessor pair follows
     * the field name, and Realm maps stored columns by field name, so a rename changes the stored
     * column.
     */
    private String crParMode;
    /**
     * update and androidVersion are stored as text, so any version comparison must be done by the
     * caller after parsing.
     */
    private String update;
    private String androidVersion;
    /**
     * Its accessors are named getSponsorHandicapUrl and setSponsorHandicapUrl rather than
     * following the field's underscore style, so search for both spellings when renaming.
     */
    private String sponsor_handicap_url;
    private String randa_tit;
    private String randa_tit_en;
    /**
     * randa_android is the field tested by getHay_randa; storing an empty string turns that check
     * off just as null does.
     */
    private String randa_android;
    /**
     * Home entries come in threes: the plain field plus _sp and _en variants. Each is independent,
     * so setting one leaves the other two as they were.
     */
    private String home_social;
    private String home_social_sp;
    private String home_social_en;
    private String home_contact;
    private String home_contact_sp;
    private String home_contact_en;
    private String home_virtualid;
    private String home_virtualid_sp;
    private String home_virtualid_en;
    private String home_invites;
    private String home_invites_sp;
    private String home_invites_en;
    /**
     * Scoring subsections follow the section pattern of a value, a title and an English title.
     */
    private String scoring_calendar;
    private String scoring_calendar_tit;
    private String scoring_calendar_tit_en;
    private String scoring_entry;
    private String scoring_entry_tit;
    private String scoring_entry_tit_en;
    private String scoring_ranking;
    private String scoring_ranking_tit;
    private String scoring_ranking_tit_en;
    /**
     * The only boolean setting. As a primitive it reads false until set, so a missing value and an
     * explicit false look the same. Its accessors drop the is prefix of the field and are spelled
     * isPostScore and setPostScore.
     */
    private boolean isPostscore;

    /**
     * The accessors below are plain reads and writes with no validation or conversion. On a
     * Realm-managed instance each setter must run inside a write transaction; an unmanaged
     * instance can be filled freely before it is copied into Realm.
     */
    public String getSnap_url() {
        return snap_url;
    }

    public void setSnap_url(String snap_url) {
        this.snap_url = snap_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getSponsor_url() {
        return sponsor_url;
    }

    public void setSponsor_url(String sponsor_url) {
        this.sponsor_url = sponsor_url;
    }

    public String getSponsor_tit() {
        return sponsor_tit;
    }

    public void setSponsor_tit(String sponsor_tit) {
        this.sponsor_tit = sponsor_tit;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getHome_tit() {
        return home_tit;
    }

    public void setHome_tit(String home_tit) {
        this.home_tit = home_tit;
    }

    public String getHome_tit_en() {
        return home_tit_en;
    }

    public void setHome_tit_en(String home_tit_en) {
        this.home_tit_en = home_tit_en;
    }

    public String getScoring() {
        return scoring;
    }

    public void setScoring(String scoring) {
        this.scoring = scoring;
    }

    public String getScoring_tit() {
        return scoring_tit;
    }

    public void setScoring_tit(String scoring_tit) {
        this.scoring_tit = scoring_tit;
    }

    public String getScoring_tit_en() {
        return scoring_tit_en;
    }

    public void setScoring_tit_en(String scoring_tit_en) {
        this.scoring_tit_en = scoring_tit_en;
    }

    public String getHay_handicap() {
        return hay_handicap;
    }

    public void setHay_handicap(String hay_handicap) {
        this.hay_handicap = hay_handicap;
    }

    public String getHandicap_tit() {
        return handicap_tit;
    }

    public void setHandicap_tit(String handicap_tit) {
        this.handicap_tit = handicap_tit;
    }

    public String getHandicap_tit_en() {
        return handicap_tit_en;
    }

    public void setHandicap_tit_en(String handicap_tit_en) {
        this.handicap_tit_en = handicap_tit_en;
    }

    public String getHay_myplus() {
        return hay_myplus;
    }

    public void setHay_myplus(String hay_myplus) {
        this.hay_myplus = hay_myplus;
    }

    public String getMyplus_tit() {
        return myplus_tit;
    }

    public void setMyplus_tit(String myplus_tit) {
        this.myplus_tit = myplus_tit;
    }

    public String getMyplus_tit_en() {
        return myplus_tit_en;
    }

    public void setMyplus_tit_en(String myplus_tit_en) {
        this.myplus_tit_en = myplus_tit_en;
    }

    public String getMyplus_url() {
        return myplus_url;
    }

    public void setMyplus_url(String myplus_url) {
        this.myplus_url = myplus_url;
    }

    public String getNoticias() {
        return noticias;
    }

    public void setNoticias(String noticias) {
        this.noticias = noticias;
    }

    public String getScoring_historico() {
        return scoring_historico;
    }

    public void setScoring_historico(String scoring_historico) {
        this.scoring_historico = scoring_historico;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getHay_booking() {
        return hay_booking;
    }

    public void setHay_booking(String hay_booking) {
        this.hay_booking = hay_booking;
    }

    public String getHay_ranking() {
        return hay_ranking;
    }

    public void setHay_ranking(String hay_ranking) {
        this.hay_ranking = hay_ranking;
    }

    public String getModo_handicap() {
        return modo_handicap;
    }

    public void setModo_handicap(String modo_handicap) {
        this.modo_handicap = modo_handicap;
    }

    public String getReserva() {
        return reserva;
    }

    public void setReserva(String reserva) {
        this.reserva = reserva;
    }

    public String getMyply() {
        return myply;
    }

    public void setMyply(String myply) {
        this.myply = myply;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPlayer_url() {
        return player_url;
    }

    public void setPlayer_url(String player_url) {
        this.player_url = player_url;
    }

    public String getSearch_url() {
        return search_url;
    }

    public void setSearch_url(String search_url) {
        this.search_url = search_url;
    }

    public String getHcp_asoc_dir() {
        return hcp_asoc_dir;
    }

    public void setHcp_asoc_dir(String hcp_asoc_dir) {
        this.hcp_asoc_dir = hcp_asoc_dir;
    }

    public String getCrParMode() {
        return crParMode;
    }

    public void setCrParMode(String crParMode) {
        this.crParMode = crParMode;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getSponsorHandicapUrl() {
        return sponsor_handicap_url;
    }

    public void setSponsorHandicapUrl(String sponsor_handicap_url) {
        this.sponsor_handicap_url = sponsor_handicap_url;
    }

    public String getRanda_tit() {
        return randa_tit;
    }

    public void setRanda_tit(String randa_tit) {
        this.randa_tit = randa_tit;
    }

    public String getRanda_tit_en() {
        return randa_tit_en;
    }

    public void setRanda_tit_en(String randa_tit_en) {
        this.randa_tit_en = randa_tit_en;
    }

    public String getRanda_android() {
        return randa_android;
    }

    public void setRanda_android(String randa_android) {
        this.randa_android = randa_android;
    }

    public String getHome_social() {
        return home_social;
    }

    public void setHome_social(String home_social) {
        this.home_social = home_social;
    }

    public String getHome_social_sp() {
        return home_social_sp;
    }

    public void setHome_social_sp(String home_social_sp) {
        this.home_social_sp = home_social_sp;
    }

    public String getHome_social_en() {
        return home_social_en;
    }

    public void setHome_social_en(String home_social_en) {
        this.home_social_en = home_social_en;
    }

    public String getHome_contact() {
        return home_contact;
    }

    public void setHome_contact(String home_contact) {
        this.home_contact = home_contact;
    }

    public String getHome_contact_sp() {
        return home_contact_sp;
    }

    public void setHome_contact_sp(String home_contact_sp) {
        this.home_contact_sp = home_contact_sp;
    }

    public String getHome_contact_en() {
        return home_contact_en;
    }

    public void setHome_contact_en(String home_contact_en) {
        this.home_contact_en = home_contact_en;
    }

    public String getHome_virtualid() {
        return home_virtualid;
    }

    public void setHome_virtualid(String home_virtualid) {
        this.home_virtualid = home_virtualid;
    }

    public String getHome_virtualid_sp() {
        return home_virtualid_sp;
    }

    public void setHome_virtualid_sp(String home_virtualid_sp) {
        this.home_virtualid_sp = home_virtualid_sp;
    }

    public String getHome_virtualid_en() {
        return home_virtualid_en;
    }

    public void setHome_virtualid_en(String home_virtualid_en) {
        this.home_virtualid_en = home_virtualid_en;
    }

    public String getHome_invites() {
        return home_invites;
    }

    public void setHome_invites(String home_invites) {
        this.home_invites = home_invites;
    }

    public String getHome_invites_sp() {
        return home_invites_sp;
    }

    public void setHome_invites_sp(String home_invites_sp) {
        this.home_invites_sp = home_invites_sp;
    }

    public String getHome_invites_en() {
        return home_invites_en;
    }

    public void setHome_invites_en(String home_invites_en) {
        this.home_invites_en = home_invites_en;
    }

    public String getScoring_calendar() {
        return scoring_calendar;
    }

    public void setScoring_calendar(String scoring_calendar) {
        this.scoring_calendar = scoring_calendar;
    }

    public String getScoring_calendar_tit() {
        return scoring_calendar_tit;
    }

    public void setScoring_calendar_tit(String scoring_calendar_tit) {
        this.scoring_calendar_tit = scoring_calendar_tit;
    }

    public String getScoring_calendar_tit_en() {
        return scoring_calendar_tit_en;
    }

    public void setScoring_calendar_tit_en(String scoring_calendar_tit_en) {
        this.scoring_calendar_tit_en = scoring_calendar_tit_en;
    }

    public String getScoring_entry() {
        return scoring_entry;
    }

    public void setScoring_entry(String scoring_entry) {
        this.scoring_entry = scoring_entry;
    }

    public String getScoring_entry_tit() {
        return scoring_entry_tit;
    }

    public void setScoring_entry_tit(String scoring_entry_tit) {
        this.scoring_entry_tit = scoring_entry_tit;
    }

    public String getScoring_entry_tit_en() {
        return scoring_entry_tit_en;
    }

    public void setScoring_entry_tit_en(String scoring_entry_tit_en) {
        this.scoring_entry_tit_en = scoring_entry_tit_en;
    }

    public String getScoring_ranking() {
        return scoring_ranking;
    }

    public void setScoring_ranking(String scoring_ranking) {
        this.scoring_ranking = scoring_ranking;
    }

    public String getScoring_ranking_tit() {
        return scoring_ranking_tit;
    }

    public void setScoring_ranking_tit(String scoring_ranking_tit) {
        this.scoring_ranking_tit = scoring_ranking_tit;
    }

    public String getScoring_ranking_tit_en() {
        return scoring_ranking_tit_en;
    }

    public void setScoring_ranking_tit_en(String scoring_ranking_tit_en) {
        this.scoring_ranking_tit_en = scoring_ranking_tit_en;
    }

    public boolean isPostScore() {
        return isPostscore;
    }

    public void setPostScore(boolean postScore) {
        this.isPostscore = postScore;
    }

    /**
     * True when the Randa download URL is set.
     */
    public boolean getHay_randa() {
        // Both null and empty give false, and anything else gives true. Because isEmpty does not
        // trim, randa_android = " " yields true, "x" yields true and "" yields false.
        return randa_android != null && !randa_android.isEmpty();
    }
}
