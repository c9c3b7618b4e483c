/*
 * Shows the signed-in user's institute photo gallery as a horizontal list. It asks the discussion
 * server for the posts of app 1115 with the user's id and hash, and keeps only the posts whose
 * type is "gallery" when the answer arrives. isAdmin, read from preferences, decides both whether
 * the add button shows and what the gallery adapter is given. The add button opens CreateAppPost
 * for a gallery post. The posts are fetched only in onCreate.
 */
package com.nortazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.adapter.HorizontalGalleryAdapter;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.constants.URL;
import com.nortazo.edudiscussion.CreateAppPost;
import com.nortazo.model.Post;
import com.nortazo.model.RestApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The institute's photo gallery from its gallery posts on the server; an admin can add and delete
 * photos.
 */
public class InstituteProfileActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    /**
     * The stored "is_admin" flag, false when it is missing.
     */
    public boolean isAdmin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_profile);
        Timber.d("onCreate: src %s", getIntent().getStringExtra("src"));

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        isAdmin = preferences.getBoolean("is_admin", false);
        TextView centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        // The title is the stored institute name, or empty when it is missing.
        centerTitle.setText(preferences.getString("user_inst_name", ""));

        recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // Laid out left to right, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The institute's gallery posts, the photos that other admins added among them.
        NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl()).create(RestApi.class)
                .getInstPost(1115L, preferences.getString("user_id", ""), preferences.getString("user_hash", ""), "gallery")
                .enqueue(new Callback<List<Post>>() {
                    @Override
                    public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                        // Only a successful answer builds the gallery; otherwise the answer is
                        // logged and the list gets no adapter.
                        if (response.isSuccessful()) {
                            showGallery(response.body());
                        } else {
                            Timber.w("onResponse: unsuccessful response : %d, %s", response.code(), response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Post>> call, Throwable t) {
                        // A network failure is only logged; the screen keeps no list and no empty
                        // message.
                        Timber.e("onFailure: %s", t.getMessage());
                    }
                });

        FloatingActionButton addPhoto = findViewById(R.id.fab);
        // Non-admins do not see the add button, and it takes no space.
        addPhoto.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InstituteProfileActivity.this, CreateAppPost.class);
                // The "gallery" post type is the one showGallery keeps.
                intent.putExtra("post_type", "gallery");
                intent.putExtra("src", "InstituteProfileActivity");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });
    }

    /**
     * Shows the gallery posts among the given ones (the posts of app 1115 also hold the
     * institute's notices and the discussion board's posts).
     */
    private void showGallery(List<Post> posts) {
        List<Post> galleryList = new ArrayList<>();
        for (Post post : posts) {
            // The constant comes first, so a post with a null type is skipped rather than
            // throwing.
            if ("gallery".equals(post.getPostType())) {
                galleryList.add(post);
            }
        }
        recyclerView.setAdapter(new HorizontalGalleryAdapter(galleryList, isAdmin, this));
        // The empty message shows when no gallery post is found, for example when the answer holds
        // only notices.
        findViewById(R.id.norecord).setVisibility(galleryList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
