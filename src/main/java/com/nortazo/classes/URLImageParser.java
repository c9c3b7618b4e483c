package com.nortazo.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.nortazo.constants.URL;

import java.io.InputStream;
import java.net.HttpURLConnection;

import timber.log.Timber;

/**
 * Html.ImageGetter for the <img> tags of article and question HTML. Each image is first an empty
 * placeholder; it is downloaded in the background, scaled down to the TextView's width if wider,
 * and the TextView is then laid out again so the picture shows. Sources without a scheme are
 * taken as keys below URL.S3_BASE_URL.
 */
public class URLImageParser implements Html.ImageGetter {

    private final TextView container;
    private final Context context;

    public URLImageParser(TextView container, Context context) {
        this.container = container;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable urlDrawable = new UrlDrawable();
        if (source == null || source.isEmpty()) {
            return urlDrawable;
        }
        String url = source.startsWith("http://") || source.startsWith("https://") ? source : URL.S3_BASE_URL.getUrl() + source;
        new ImageGetterAsyncTask(urlDrawable).execute(url);
        return urlDrawable;
    }

    /**
     * Placeholder the text holds on to; it draws the image once it has arrived.
     */
    public static class UrlDrawable extends BitmapDrawable {
        public Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

        private final UrlDrawable urlDrawable;

        public ImageGetterAsyncTask(UrlDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new java.net.URL(params[0]).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (bitmap == null) {
                    return null;
                }
                return new BitmapDrawable(context.getResources(), bitmap);
            } catch (Exception e) {
                Timber.e("image %s not loaded: %s", params[0], e.getMessage());
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result == null) {
                return;
            }
            int width = result.getIntrinsicWidth();
            int height = result.getIntrinsicHeight();
            int maxWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            result.setBounds(0, 0, width, height);
            urlDrawable.setBounds(0, 0, width, height);
            urlDrawable.drawable = result;
            // The span keeps the placeholder; setting the same text again makes the TextView
            // measure the new image size, invalidate() alone would only redraw.
            container.invalidate();
            container.setText(container.getText());
        }
    }
}
