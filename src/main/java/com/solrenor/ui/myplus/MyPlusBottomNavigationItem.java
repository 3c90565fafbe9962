package com.solrenor.ui.myplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.solrenor.Models.User;

/**
 * The MyPlus tab: shows the signed-in user's picture as its icon, its own icon when signed out.
 */
public class MyPlusBottomNavigationItem extends AHBottomNavigationItem {

    private final int drawableRes;
    private final AHBottomNavigation bottomNavigation;

    public MyPlusBottomNavigationItem(String title, int drawableRes, AHBottomNavigation bottomNavigation) {
        super(title, drawableRes);
        this.drawableRes = drawableRes;
        this.bottomNavigation = bottomNavigation;
    }

    public void setUser(Context context, User user, Bitmap picture) {
        setDrawable(new BitmapDrawable(context.getResources(), picture) {
            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                // The bar tints its icons; the picture keeps its own colours.
            }
        });
        bottomNavigation.refresh();
    }

    public void setSignedOut() {
        setDrawable(drawableRes);
        bottomNavigation.refresh();
    }
}
