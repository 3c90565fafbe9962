package com.solrenor.ui.myplus.score;

import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

/**
 * App-wide event bus for the score flow; each event id is also the page index shown by
 * ScorePagerFragment.
 */
public class ScoreBus {

    static final String EVENT = "event";

    public static final int FIRST = 0;
    public static final int CHOICE_MY_COURSES = 1;
    public static final int CHOICE_COUNTRY = 2;
    public static final int CHOICE_CLUB = 3;
    public static final int CHOICE_TEE = 4;
    public static final int LETS_START = 5;
    public static final int CREATE_TEE = 6;
    public static final int CARD = 7;

    /**
     * History of published events, used to step back through pages.
     */
    private static final ArrayList<Integer> sEvents = new ArrayList<>();

    private static PublishSubject<Bundle> eventsSubject = PublishSubject.create();

    public static void publish(Integer eventId, Bundle bundle) {
        sEvents.add(eventId);
        // The event id travels inside the bundle so subscribers can read it without a second
        // argument.
        bundle.putInt(EVENT, eventId);
        eventsSubject.onNext(bundle);
    }

    public static void publish(Integer eventId) {
        publish(eventId, new Bundle());
    }

    public static Observable<Bundle> getEvents() {
        return eventsSubject;
    }

    // Drops the current event and returns the one before it
    public static int getPrevEvent() {
        // The current event is discarded; the previous one stays in the history, since it becomes
        // current again and the next back step must drop it. With history [0, 2, 3] this returns
        // 2 and leaves [0, 2].
        if (sEvents.size() > 0) {
            sEvents.remove(sEvents.size() - 1);
            if (sEvents.size() > 0) {
                return sEvents.get(sEvents.size() - 1);
            }
        }
        // Falls back to the first page when the history is too short to go back.
        return FIRST;
    }

    public static void clearEvents() {
        sEvents.clear();
    }
}
