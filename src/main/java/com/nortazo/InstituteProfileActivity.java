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
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.CreateAppPost;
import com.nortazo.model.Post;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import timber.log.Timber;

/**
 * The institute's photo gallery from the stored gallery posts; an admin can add a photo.
 */
public class InstituteProfileActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_profile);
        Timber.d("onCreate: src %s", getIntent().getStringExtra("src"));

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        boolean isAdmin = preferences.getBoolean("is_admin", false);
        TextView centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        centerTitle.setText(preferences.getString("user_inst_name", ""));

        DatabaseManager.getInstance().openDatabase();
        List<Post> galleryList = DatabaseManager.getInstance().getGalleryPosts();
        DatabaseManager.getInstance().closeDatabase();

        RecyclerView recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        if (galleryList.size() > 0) {
            recyclerView.setAdapter(new HorizontalGalleryAdapter(galleryList, isAdmin, this));
        } else {
            findViewById(R.id.norecord).setVisibility(View.VISIBLE);
        }

        FloatingActionButton addPhoto = findViewById(R.id.fab);
        addPhoto.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InstituteProfileActivity.this, CreateAppPost.class);
                intent.putExtra("post_type", "gallery");
                intent.putExtra("src", "InstituteProfileActivity");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
