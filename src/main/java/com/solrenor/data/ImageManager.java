package com.solrenor.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solrenor.Models.User;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the images the app shows, such as the signed-in user's picture. */
public class ImageManager {

    /**
     * Downloads the user's picture on a background thread; the bitmap is delivered on the main
     * thread.
     */
    public static Single<Bitmap> downloadUserPicture(User user) {
        final String url = user.getPicture();
        return Single.fromCallable(() -> {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null) throw new IOException("Not an image: " + url);
                        return bitmap;
                    } finally {
                        connection.disconnect();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
