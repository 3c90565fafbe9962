/*
 * Static PublishSubjects carry three events from home pages to any subscriber: a page moving to a
 * deeper URL, a page failing to load, and a request to retry. They are shared by the whole process
 * and replay nothing, so a subscriber sees only the events published after it subscribes.
 */
package com.solrenor.ui;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Static in-process bus between the home sections and HomeActivity: deeper pages, failed pages and
 * retries.
 */
public class HomeNavigationBus {

    public enum Section {Home, Scoring, Calendar, Ranking, Entry, Handicap, MyPlus, Randa}

    /**
     * Each event pairs the section with the deeper URL it reached.
     */
    private static PublishSubject<Pair<Section, String>> navigateDownSubject = PublishSubject.create();
    private static PublishSubject<Section> webFailSubject = PublishSubject.create();
    private static PublishSubject<Object> webRetrySubject = PublishSubject.create();

    public static Observable<Pair<Section, String>> getNavigateDown() {
        return navigateDownSubject;
    }

    public static void publishNavigateDown(Section section, String url) {
        navigateDownSubject.onNext(new Pair<>(section, url));
    }

    public static Observable<Section> getWebFail() {
        return webFailSubject;
    }

    public static void publishWebFail(Section section) {
        webFailSubject.onNext(section);
    }

    public static Observable<Object> getWebRetry() {
        return webRetrySubject;
    }

    public static void publishWebRetry() {
        // The retry event carries no data; the new Object only marks that a retry was asked for.
        webRetrySubject.onNext(new Object());
    }
}
