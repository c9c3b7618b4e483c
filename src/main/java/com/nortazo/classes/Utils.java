package com.nortazo.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortazo.MyProfileActivity;
import com.nortazo.R;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.City;
import com.nortazo.util.ShapeViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Static helpers shared by the screens: network state, alerts and the access/profile dialogs,
 * input checks, HTML and date formatting, list tile styling, downloads, YouTube and images.
 */
public class Utils {

    /**
     * Placeholder developer key handed to the YouTube player.
     */
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Asset holding the states of each country, as a JSON array of {"countryName", "stateName"}.
     */
    private static final String STATE_COUNTRY_ASSET = "state_country.json";

    /**
     * Dates as the server and the database keep them.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Tile colours, one per position in turn (the same eight the list adapters use).
     */
    private static final String[] SHAPE_COLORS = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};

    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/embed/|youtube\\.com/watch\\?(?:[^#]*&)?v=)([A-Za-z0-9_-]+)");

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Alert with an OK button.
     *
     * @param cancelable whether back or a touch outside may also close it
     */
    public static void showAlertDialog(Context context, String title, String message, boolean cancelable) {
        Timber.d("showAlertDialog: %s", title);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Tells a user without access (pref "allow_access") that this content needs it.
     */
    public static void showAlertDialogForAccess(Context context, String title, String message) {
        Timber.d("showAlertDialogForAccess");
        showAlertDialog(context, title, message, true);
    }

    /**
     * Asks the user to complete the profile first; "Complete profile" opens the profile form.
     */
    public static void showCompleteProfileAlertMessageDialog(final Context context, String title, String message) {
        Timber.d("showCompleteProfileAlertMessageDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.open_profile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, MyProfileActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * True when the last sync stored "allow_access" as "1" in the "user" preferences.
     */
    public static boolean isAccessAllowed(Context context) {
        return "1".equals(context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("allow_access", ""));
    }

    /**
     * True once any test has been attempted on this device.
     */
    public static boolean isTestAttempted() {
        DatabaseManager.getInstance().openDatabase();
        long count = DatabaseManager.getInstance().getAttemptedTestCount();
        DatabaseManager.getInstance().closeDatabase();
        return count > 0;
    }

    /**
     * Shows the share of the exam's tests that have been attempted, in percent.
     */
    public static void showProgressIndicatorForExam(ProgressBar progressBar, String examId) {
        DatabaseManager.getInstance().openDatabase();
        long total = DatabaseManager.getInstance().getTestCountByExam(examId);
        long attempted = DatabaseManager.getInstance().getAttemptedTestCountByExam(examId);
        DatabaseManager.getInstance().closeDatabase();
        setProgress(progressBar, attempted, total);
    }

    /**
     * As above, for the tests of the exam that carry the given tag (no tag: all of the exam).
     */
    public static void showProgressIndicatorForExam(ProgressBar progressBar, String examId, String tag) {
        if (tag == null) {
            showProgressIndicatorForExam(progressBar, examId);
            return;
        }
        DatabaseManager.getInstance().openDatabase();
        long total = DatabaseManager.getInstance().getTestCountByExam(examId, tag);
        long attempted = DatabaseManager.getInstance().getAttemptedTestCountByExam(examId, tag);
        DatabaseManager.getInstance().closeDatabase();
        setProgress(progressBar, attempted, total);
    }

    private static void setProgress(ProgressBar progressBar, long attempted, long total) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(total > 0 ? (int) (attempted * 100 / total) : 0);
    }

    /**
     * Colours a home_item_shape tile by its position (eight colours in turn) and puts a light
     * round or rounded-square shape (alternating) behind its content.
     */
    public static void setShapeAndColorOfElement(ShapeViewHolder holder, int position, Context context) {
        int color = Color.parseColor(SHAPE_COLORS[position % SHAPE_COLORS.length]);
        if (holder.cv != null) {
            holder.cv.setCardBackgroundColor(color);
        }
        if (holder.mContainer != null) {
            GradientDrawable shape = new GradientDrawable();
            if (position % 2 == 0) {
                shape.setShape(GradientDrawable.OVAL);
            } else {
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
            }
            shape.setColor(Color.argb(60, 255, 255, 255));
            holder.mContainer.setBackground(shape);
        }
    }

    /**
     * Turns a server date ("yyyy-MM-dd HH:mm:ss") into display text: "12 Jan 2020" for
     * type "appReading", "12 Jan 2020, 09:30 AM" for type "post". Text that is not such a date
     * is returned as it is.
     */
    public static String checkAndConvertDateString(String date, String type) {
        if (date == null) {
            return "";
        }
        try {
            Date parsed = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(date);
            String pattern = "post".equals(type) ? "dd MMM yyyy, hh:mm a" : "dd MMM yyyy";
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            Timber.w("checkAndConvertDateString: %s", e.getMessage());
            return date;
        }
    }

    /**
     * How long before now the date was: "just now", "5 min ago", "3 hours ago", "2 days ago",
     * or the day itself when it is a week or more.
     */
    public static String convertDateIntoRelativeTimeString(Date date, Date now) {
        long seconds = (now.getTime() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "just now";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + " min ago";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        }
        long days = hours / 24;
        if (days < 7) {
            return days == 1 ? "1 day ago" : days + " days ago";
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);
    }

    /**
     * Short form of a count: 950, 1.2k, 3.4M, 1B.
     */
    public static String format(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] suffixes = {"k", "M", "B"};
        double value = count;
        int index = -1;
        while (value >= 1000 && index < suffixes.length - 1) {
            value /= 1000;
            index++;
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        return decimalFormat.format(value) + suffixes[index];
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A phone number of 7 to 15 digits, optionally starting with "+" (any country).
     */
    public static boolean isValidMobileNumber(String number) {
        return number != null && number.matches("\\+?[0-9]{7,15}");
    }

    /**
     * Exactly ten digits (an Indian mobile number without the country code).
     */
    public static boolean isValid10DigitMobileNumber(String number) {
        return number != null && number.matches("[0-9]{10}");
    }

    /**
     * Every (country, state) pair of the state_country.json asset; empty if it can't be read.
     */
    public static List<City> getStateCountryFromAsset(Context context) {
        try {
            InputStream inputStream = context.getAssets().open(STATE_COUNTRY_ASSET);
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            List<City> list = new Gson().fromJson(reader, new TypeToken<List<City>>() {
            }.getType());
            reader.close();
            return list != null ? list : new ArrayList<City>();
        } catch (Exception e) {
            Timber.e("getStateCountryFromAsset: %s", e.getMessage());
            return new ArrayList<>();
        }
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("getVersionCode: %s", e.getMessage());
            return 0;
        }
    }

    public static Spanned fromHtml(String html) {
        return fromHtml(html, null, null);
    }

    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return HtmlCompat.fromHtml(html != null ? html : "", HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    }

    /**
     * The text without the blank lines and spaces that HTML paragraphs leave at its end.
     */
    public static CharSequence removeTrailingWhiteLines(CharSequence text) {
        if (text == null) {
            return "";
        }
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    public static void setBackgroundColor(Context context, View view, int colorRes) {
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public static void setBackground(Context context, View view, int drawableRes) {
        view.setBackground(ContextCompat.getDrawable(context, drawableRes));
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Hands the file to the system DownloadManager, which saves it as Download/fileName and shows
     * its progress as a notification.
     */
    public static void downloadFile(Context context, Uri uri, String fileName) {
        Timber.d("downloadFile: %s -> %s", uri, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setDescription(context.getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadManager.enqueue(request);
        Toast.makeText(context, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
    }

    /**
     * The video id of a YouTube url (youtu.be/ID, youtube.com/watch?v=ID&..., youtube.com/embed/ID),
     * or "" when the url has none.
     */
    public static String extractYoutubeId(Context context, String url) {
        if (url == null) {
            return "";
        }
        Matcher matcher = YOUTUBE_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Plays the video in the YouTube standalone player.
     */
    public static void playVideo(Activity activity, String videoId) {
        Timber.d("playVideo: %s", videoId);
        if (videoId == null || videoId.isEmpty()) {
            Toast.makeText(activity, "This video is not supported", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, YOUTUBE_API_KEY, videoId);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e("playVideo: %s", e.getMessage());
            Toast.makeText(activity, "Error in opening video", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * JPEG (quality 100) of the bitmap as Base64 without line breaks; "" for no bitmap.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes a copy of the image scaled down to at most 1024 px on its longer side, as JPEG
     * (quality 80), to a new file in the temporary folder and returns that file's path (the
     * callers delete it once read). If the image can't be read the given path is returned.
     */
    public static String compressImage(String filePath) {
        final int maxSide = 1024;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Timber.w("compressImage: cannot read %s", filePath);
            return filePath;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return filePath;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            float scale = (float) maxSide / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File output = new File(System.getProperty("java.io.tmpdir"), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(output);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
        } catch (Exception e) {
            Timber.e("compressImage: %s", e.getMessage());
            return filePath;
        }
        return output.getAbsolutePath();
    }

    /**
     * File path behind a file:// or content:// uri (the media store's DATA column for the
     * latter); the uri's own path when there is none.
     */
    public static String getRealPathFromURI(Context context, String contentURI) {
        Uri uri = Uri.parse(contentURI);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Timber.e("getRealPathFromURI: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The app_reading category of the career options for the user: "career_opportunities"
     * outside India, "career_options_hin" for Hindi, "career_options" otherwise. An unknown
     * (empty) country counts as India.
     */
    public static String getCategoryForCareerOption(String countryName, String language) {
        if (countryName != null && !countryName.isEmpty() && !countryName.equalsIgnoreCase("India")) {
            return "career_opportunities";
        }
        if ("hindi".equalsIgnoreCase(language)) {
            return "career_options_hin";
        }
        return "career_options";
    }
}
