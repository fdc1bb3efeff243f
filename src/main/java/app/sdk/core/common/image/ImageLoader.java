/*
 * Downloads images with one shared OkHttp client. load runs loadBitmap on the io scheduler and
 * sets the result on the view from the main thread. loadBitmap can also be called directly from
 * any background thread. Both paths end in a Bitmap decoded from the response body or in an
 * IOException.
 */
package app.sdk.core.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.message.model.element.UrlElement;
import app.utils.Logger;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the images of in-app pages and push notifications over HTTP.
 */
public final class ImageLoader {

    /**
     * One client serves every request. callTimeout caps the whole call, including reading the
     * body, at 10 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Fetches the image in the background and shows it in the view; a failed fetch leaves the view
     * as it was.
     */
    public static void load(final ImageView view, final UrlElement image) {
        // The returned Disposable is not kept, so the fetch cannot be cancelled, and the view
        // stays referenced until the fetch finishes.
        Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws IOException {
                return loadBitmap(view.getContext(), image.getUrl());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                Logger.warn(ImageLoader.class.getSimpleName(), "Image not loaded: " + error);
            }
        });
    }

    /**
     * Blocks until the image is fetched; an HTTP error, a timeout or data that is no image throws.
     */
    public static Bitmap loadBitmap(Context context, String url) throws IOException {
        // try-with-resources closes the response, and with it the body stream, on every exit.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status skips decoding, and decodeStream returns null for data it cannot
            // decode, so both cases reach the IOException below.
            Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            if (bitmap == null) {
                throw new IOException("No image at " + url + " (HTTP " + response.code() + ")");
            }
            return bitmap;
        }
    }
}
