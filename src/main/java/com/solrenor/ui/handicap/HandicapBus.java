/*
 * Passes handicap-screen requests between components through two static RxJava PublishSubjects,
 * one for player clicks and one for calculator requests. A publish method pushes a request, and a
 * getter returns the matching subject; subscribers receive only requests published after they
 * subscribe, with no replay of earlier ones.
 */
package com.solrenor.ui.handicap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;

public class HandicapBus {

    /**
     * Static, so every publisher and subscriber in the process shares the same stream.
     */
    private static PublishSubject<PlayerRequest> playerClickSubject = PublishSubject.create();
    private static PublishSubject<CalculatorRequest> calculatorClickSubject = PublishSubject.create();

    public static Observable<PlayerRequest> getPlayerClicks() {
        return playerClickSubject;
    }
    public static void publishPlayerClicked(PlayerRequest playerRequest) {
        playerClickSubject.onNext(playerRequest);
    }

    public static void publishCalculatorRequest(CalculatorRequest calculatorRequest) {
        calculatorClickSubject.onNext(calculatorRequest);
    }
    public static Observable<CalculatorRequest> getCalculatorClicks() {
        return calculatorClickSubject;
    }

    /**
     * Serializable so the fragment can keep it in its arguments Bundle; playerId has package
     * access and is read directly there.
     */
    public static class PlayerRequest implements Serializable {
        final String playerId;

        public PlayerRequest(String playerId) {
            this.playerId = playerId;
        }
    }

    public static class CalculatorRequest implements Serializable {
        final String playerId;
        final Float indexActual;
        final String name;
        final String lastname;
        final String effective;
        final String club;

        /**
         * Package-private, so only classes in this package can create a calculator request.
         */
        CalculatorRequest(String playerId, Float indexActual, String name, String lastname, String effective, String club) {
            this.playerId = playerId;
            this.indexActual = indexActual;
            this.name = name;
            this.lastname = lastname;
            this.effective = effective;
            this.club = club;
        }
    }
}
