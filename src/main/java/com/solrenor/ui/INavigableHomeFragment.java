package com.solrenor.ui;

/**
 * A page of the home screen that can step back through its own navigation.
 */
public interface INavigableHomeFragment {

    /**
     * @return true when the page handled the back step itself
     */
    boolean handleBack();

    boolean canGoBack();
}
