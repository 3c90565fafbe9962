package com.solrenor.ui;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

/**
 * The Randa tab of the home bar; selecting it opens the Randa app or its download page.
 */
public class RandaNavigationItem extends AHBottomNavigationItem {

    public RandaNavigationItem(String title, int drawableRes, AHBottomNavigation bottomNavigation) {
        super(title, drawableRes);
    }
}
