/*
 * Process-wide singleton that holds in memory the clubs found and the club and tee picked in the
 * score flow, so that flow's screens share them. Nothing is copied or checked, and all three stay
 * null until set.
 */
package com.solrenor.controllers;

import com.solrenor.Models.Club;
import com.solrenor.Models.Tee;

import java.util.List;

/** Keeps the clubs found and the club and tee chosen in the score flow. */
public class TeesController {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final TeesController instance = new TeesController();
    private List<Club> clubs;
    private Club currentClub;
    private Tee currentTee;

    public static TeesController getInstance() {
        return instance;
    }

    public List<Club> getClubs() {
        return clubs;
    }

    public void setClubs(List<Club> clubs) {
        this.clubs = clubs;
    }

    public Club getCurrentClub() {
        return currentClub;
    }

    public void setCurrentClub(Club currentClub) {
        this.currentClub = currentClub;
    }

    public Tee getCurrentTee() {
        return currentTee;
    }

    public void setCurrentTee(Tee currentTee) {
        this.currentTee = currentTee;
    }
}
