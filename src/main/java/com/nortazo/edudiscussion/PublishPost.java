/*
 * Reads one locally stored post by the id from the intent and shows its unescaped title and
 * description. A button tap sends that id to the discussion server together with the user's stored
 * id and hash. The request runs asynchronously through Retrofit. If the HTTP call succeeds and the
 * body's flag is 1, the local row's status is set to "publish" and the screen closes with a slide
 * animation. Any other answer or a failure shows an error toast and keeps the screen open, so the
 * user can tap again. Every database access is bracketed by openDatabase and closeDatabase on the
 * shared DatabaseManager.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.R;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Flag;
import com.nortazo.model.Post;
import com.nortazo.model.RestApi;
import com.wang.avi.AVLoadingIndicatorView;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Shows a stored post (extra "post_id") and publishes it on the server (publishPost); on success
 * the stored post's status becomes "publish".
 */
public class PublishPost extends Activity {

    /**
     * Set once in onCreate; publishPost uses it both as the request parameter and as the key of
     * the local status update.
     */
    public String postId;
    /**
     * Progress spinner; shown when the request starts and hidden in both callbacks, so it never
     * stays up after an answer or an error.
     */
    public AVLoadingIndicatorView avi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android refuses window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publish_post);
        postId = getIntent().getStringExtra("post_id");
        avi = findViewById(com.nortazo.careermaker.R.id.avi);
        ((TextView) findViewById(com.nortazo.careermaker.R.id.center_text2)).setText(R.string.publish);
        DatabaseManager.getInstance().openDatabase();
        // Reads the post while the database is open, and the connection is closed right after.
        Post post = DatabaseManager.getInstance().getPostById(postId);
        DatabaseManager.getInstance().closeDatabase();
        // If no row matches the id, the text views keep their layout defaults, but the publish
        // button still works with the id. The stored text holds Java-style escapes, so
        // unescapeJava turns a stored backslash-n into a real line break.
        if (post != null) {
            ((TextView) findViewById(R.id.txtPostTitle)).setText(StringEscapeUtils.unescapeJava(post.getPostTitle()));
            ((TextView) findViewById(R.id.txtPostDesc)).setText(StringEscapeUtils.unescapeJava(post.getPostDescription()));
        }
        Button publish = findViewById(R.id.btnPublish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishPost();
            }
        });
    }

    private void publishPost() {
        Timber.d("publishPost: %s", postId);
        avi.setVisibility(View.VISIBLE);
        avi.show();
        // Missing keys fall back to empty strings, which are sent to the server as they are.
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        // A new Retrofit client is built on every tap, aimed at the edu/ path of the server that
        // URL resolves at call time.
        RestApi api = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class);
        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // and show toasts directly.
        api.publishPost(prefs.getString("user_id", ""), prefs.getString("user_hash", ""), postId).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                avi.hide();
                // Publishing needs both a 2xx HTTP status and a body flag of 1. For example, a 200
                // response with flag 0 goes to the error branch.
                if (response.isSuccessful() && response.body().getFlag() == 1) {
                    DatabaseManager.getInstance().openDatabase();
                    DatabaseManager.getInstance().updatePostStatus(postId, "publish");
                    DatabaseManager.getInstance().closeDatabase();
                    Toast.makeText(PublishPost.this, "This post has been published", Toast.LENGTH_SHORT).show();
                    // Finish first, then override the transition, so the closing uses the backward
                    // slide.
                    finish();
                    overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                } else {
                    Timber.w("onResponse: unsuccessful %d", response.code());
                    Toast.makeText(PublishPost.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                // Reached on network errors or when the response cannot be converted; the local
                // post stays unchanged.
                Timber.e("onFailure: %s", t.getMessage());
                avi.hide();
                Toast.makeText(PublishPost.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
