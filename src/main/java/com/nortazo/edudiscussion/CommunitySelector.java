/*
 * Shows the stored communities as a list where each row can be switched on or off for posts,
 * opened as a profile, or used to jump to its posts. initData reads every community from
 * DatabaseManager once, in onCreate, and drops the entry whose id is "474". It then hands the
 * shared communityList to the inner adapter, which reads it by position on every bind and click. A
 * toggle flips a row's status in the list entry and in the database, then rebinds the row. Back
 * and the view-posts button both return to PostListActivity and finish this screen.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.careermaker.R;
import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Community;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

import timber.log.Timber;

public class CommunitySelector extends Activity {

    public RecyclerView recyclerView;
    public CommunityRecyclerAdapter adapter;
    /**
     * Filled once in initData and read by the adapter by position with no copy kept, so any change
     * to this list changes what the rows show.
     */
    public List<Community> communityList;
    public TextView noRecord, title;
    /**
     * Index into colorPalette shared by every bind. It moves up by one per bind and wraps to 0, so
     * a row's color follows bind order, not its position. With 8 colors, binds one to eight use
     * indexes 0 to 7, and the ninth bind wraps to "#8063C5" again.
     */
    public int count = 0;
    public String[] colorPalette = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // CLEAR_TOP reuses a PostListActivity already in the task and drops the activities above
        // it. This intent carries only "src" and, unlike the view-posts button, no community_id.
        Intent intent = new Intent(this, PostListActivity.class);
        intent.putExtra("src", "CommunitySelector");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(com.nortazo.R.anim.slide_back_in, com.nortazo.R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.nortazo.R.layout.recycler_list);
        // initView must come first, because initData writes to title and noRecord and sets the
        // adapter on recyclerView.
        initView();
        initData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noRecord = findViewById(com.nortazo.R.id.norecord);
        title = findViewById(R.id.center_text2);
    }

    private void initData() {
        title.setText("Filter Groups");
        // The database stays open only around the single read, the same open, call, close pattern
        // used in updateCommunityStatus.
        DatabaseManager.getInstance().openDatabase();
        communityList = DatabaseManager.getInstance().getAllCommunities();
        DatabaseManager.getInstance().closeDatabase();

        // The list is non-empty here even if "474" is its only entry; once that entry is removed
        // an empty list shows noRecord.
        if (communityList.size() > 0) {
            Timber.d("onCreate: community size %d", communityList.size());
            noRecord.setVisibility(View.GONE);
            Community otherCommunity = null;
            // The loop has no break, so it always scans the whole list, and only the last entry
            // with that id is kept for removal.
            for (Community community : communityList) {
                if (community.getCommunityId().equals("474")) {
                    otherCommunity = community;
                }
            }
            if (otherCommunity != null) {
                communityList.remove(otherCommunity);
            }
            if (communityList.isEmpty()) {
                noRecord.setVisibility(View.VISIBLE);
            }
            // The field keeps the unwrapped adapter, which updateCommunityStatus notifies. The
            // RecyclerView itself gets the ScaleInAnimationAdapter wrapper.
            adapter = new CommunityRecyclerAdapter();
            recyclerView.setItemAnimator(new SlideInDownAnimator());
            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
        } else {
            Timber.d("onCreate: No Community found");
            noRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner class that reads communityList, count and colorPalette straight from the enclosing
     * activity instead of holding its own data.
     */
    public class CommunityRecyclerAdapter extends RecyclerView.Adapter<CommunityRecyclerAdapter.ViewHolder> {

        private CommunityRecyclerAdapter() {
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // Every view in the row is filled from the entry at this position, so the list must
            // still hold that index when the row is bound.
            holder.nameView.setText(communityList.get(position).getTag());
            holder.aboutView.setText(communityList.get(position).getAbout());
            holder.followerView.setText(String.valueOf(communityList.get(position).getCountFollower()));
            holder.postCountView.setText(communityList.get(position).getCountPost() + " Posts");

            //image/icon drawable setup..
            OvalShape ovalShape = new OvalShape();
            // Sets the size the oval is drawn at before the ShapeDrawable wraps it.
            ovalShape.resize(45.0f, 45.0f);

            ShapeDrawable circle = new ShapeDrawable(ovalShape);
            // The wrap check runs before the read, so count is at most 7 when it indexes the
            // 8-entry palette.
            if (count == colorPalette.length)
                count = 0;
            Paint paint = circle.getPaint();
            paint.setColor(Color.parseColor(colorPalette[count++]));
            Utils.setBackgroundDrawable(holder.iconLayout, circle);

            holder.initialView.setText((communityList.get(position).getTag()).substring(0, 1));
            // Only status 1 counts as selected, and any other value shows the unselected box.
            if (communityList.get(position).getStatus() == 1)
                holder.selectorCheckBox.setImageResource(com.nortazo.R.drawable.check_box_selected_black);
            else
                holder.selectorCheckBox.setImageResource(com.nortazo.R.drawable.check_box_unselected);

            holder.selectorCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox and the info area both call the same toggle, while the icon
                    // opens the profile instead.
                    updateCommunityStatus(position, holder.selectorCheckBox);
                }
            });

            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateCommunityStatus(position, holder.selectorCheckBox);
                }
            });

            holder.iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This activity is not finished here, so backing out of the profile returns to
                    // this list.
                    Intent i = new Intent(CommunitySelector.this, CommunityProfile.class);
                    i.putExtra("community_id", communityList.get(position).getCommunityId());
                    i.putExtra("tag", communityList.get(position).getTag());
                    startActivity(i);
                    overridePendingTransition(com.nortazo.R.anim.slide_for_in, com.nortazo.R.anim.slide_for_out);
                }
            });

            holder.viewPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike back, this intent adds the chosen community_id and tag, then finishes
                    // the selector.
                    Intent intent = new Intent(CommunitySelector.this, PostListActivity.class);
                    intent.putExtra("src", "CommunitySelector");
                    intent.putExtra("community_id", communityList.get(position).getCommunityId());
                    intent.putExtra("tag", communityList.get(position).getTag());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(com.nortazo.R.anim.slide_back_in, com.nortazo.R.anim.slide_back_out);
                }
            });
        }

        /**
         * Toggles the row between status 1 and 0. It updates the list entry and the checkbox image
         * first, then stores the new flag in the database by community id. A status other than 1
         * is treated as off and becomes 1.
         */
        private void updateCommunityStatus(int position, ImageView selectorCheckBox) {
            Timber.d("updateCommunityStatus: ");
            if (communityList.get(position).getStatus() == 1) {
                Toast.makeText(CommunitySelector.this, communityList.get(position).getTag() + " Posts disabled", Toast.LENGTH_SHORT).show();
                communityList.get(position).setStatus(0);
                selectorCheckBox.setImageResource(com.nortazo.R.drawable.check_box_unselected);
                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().updateCommunityStatus(communityList.get(position).getCommunityId(), false);
                DatabaseManager.getInstance().closeDatabase();
            } else {
                Toast.makeText(CommunitySelector.this, communityList.get(position).getTag() + " Posts enabled", Toast.LENGTH_SHORT).show();
                communityList.get(position).setStatus(1);
                selectorCheckBox.setImageResource(com.nortazo.R.drawable.check_box_selected_black);
                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().updateCommunityStatus(communityList.get(position).getCommunityId(), true);
                DatabaseManager.getInstance().closeDatabase();
            }
            // Rebinding the row sets the checkbox again from the new status and also takes the
            // next palette color, so the icon color changes on each toggle.
            adapter.notifyItemChanged(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(com.nortazo.R.layout.community_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // Counts the list after the "474" entry has been removed, so it matches the rows
            // shown.
            return communityList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView, aboutView, followerView, postCountView, initialView;
            public RelativeLayout infoLayout, iconLayout;
            public ImageView selectorCheckBox;
            public Button viewPostButton;

            /**
             * Finds each child view once per holder, so binding a recycled row needs no further
             * lookups.
             */
            public ViewHolder(View v) {
                super(v);
                nameView = v.findViewById(com.nortazo.R.id.tvCommunityName);
                aboutView = v.findViewById(com.nortazo.R.id.tvCommunityDesc);
                followerView = v.findViewById(com.nortazo.R.id.tvCommunityFollower);
                postCountView = v.findViewById(com.nortazo.R.id.tvCommunityPost);
                initialView = v.findViewById(com.nortazo.R.id.tvCommunityText);
                iconLayout = v.findViewById(com.nortazo.R.id.rlCommunityIcon);
                infoLayout = v.findViewById(com.nortazo.R.id.rlCommunityInfo);
                selectorCheckBox = v.findViewById(com.nortazo.R.id.ivSelector);
                viewPostButton = v.findViewById(com.nortazo.R.id.btnViewPost);
            }

        }

    }

}
