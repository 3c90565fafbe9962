package com.solrenor.ui.myplus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Static in-process bus for MyPlus events: 0 signed in, 1 signed out, 5 open the score pager.
 */
public class MyPlusBus {

    private static PublishSubject<Integer> eventsSubject = PublishSubject.create();

    public static void publish(int event) {
        eventsSubject.onNext(event);
    }

    public static Observable<Integer> getEvents() {
        return eventsSubject;
    }
}
