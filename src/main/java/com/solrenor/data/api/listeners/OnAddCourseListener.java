package com.solrenor.data.api.listeners;

/** Told whether a course was added: the new tee id, or what went wrong. */
public interface OnAddCourseListener {
    void onAddCourseSuccess(String id);

    void onAddCourseFailure(Exception e);
}
