// Stand-in: a small replacement of the Colorful theme library, which is not available here.
package org.polaric.colorful;

import android.content.Context;

/** The theme helper's start-up: it only records the application context. */
public class Colorful {

    private static Context context;

    public static void init(Context context) {
        Colorful.context = context.getApplicationContext();
    }
}
