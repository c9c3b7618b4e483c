/*
 * Lists career-query tags from the local database in a vertical, animated list, each row showing
 * the tag, its comment count and a colored circle with the tag's first letter. initData builds
 * tagList as maps with "inst_name" and "comment_count" keys while the database is open, then
 * either binds the adapter or shows the no-record view. Tapping a row opens CareerQueryResponse
 * for that tag, and the header button opens CareerExpertProfile. Back navigation first starts
 * HomeActivity when the screen was launched with source "gcm".
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.CareerExpertProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

import timber.log.Timber;

public class CareerQueryInstListActivity extends Activity {
    public RecyclerView recyclerView;
    /**
     * Palette for the row circles, read in order through count.
     */
    public String colors[] = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
    /**
     * Index of the next palette color. It is shared by all binds, so a row's color follows the
     * order in which rows are bound, not its position, and a row bound again after scrolling can
     * get a different color.
     */
    public int count = 0;
    public TextView centerHeader, noRecord;
    public ImageButton counselorProfile;


    /**
     * One map per tag, with the tag under "inst_name" and its comment count as text under
     * "comment_count".
     */
    public List<HashMap<String, String>> tagList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.career_query_inst_recycler_list);
        initView();
        initData();
        setListener();


    }

    private void initView() {
        recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);

        centerHeader = findViewById(R.id.tvCenterText);
        noRecord = (TextView) findViewById(R.id.norecord);
        counselorProfile = (ImageButton) findViewById(R.id.ibCreatePost);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RelativeLayout rlrecyclerView = (RelativeLayout) findViewById(R.id.rlRecyclerView);
        rlrecyclerView.setBackgroundColor(getResources().getColor(R.color.post_bg));


    }

    private void initData() {
        counselorProfile.setImageResource(R.drawable.user_image);
        counselorProfile.setVisibility(View.VISIBLE);
        centerHeader.setText(R.string.counselling_by_career_lift_team);
        tagList = new ArrayList<>();

        DatabaseManager.getInstance().openDatabase();

        // Each tag triggers its own count query, so the database stays open for the whole loop and
        // is closed only after it.
        for (String t : DatabaseManager.getInstance().getCareerQueryTags()) {
            Timber.d("initData: tag : %s", t);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("inst_name", t);
            hashMap.put("comment_count", String.valueOf(DatabaseManager.getInstance().getCareerCommentsCount(t)));
            tagList.add(hashMap);
        }

        DatabaseManager.getInstance().closeDatabase();
        // The empty-state view and the adapter are exclusive: with tags the no-record text is
        // hidden, without them it is shown and no adapter is set.
        if (tagList.size() > 0) {
            Timber.d("onCreate: community size %d", tagList.size());
            noRecord.setVisibility(View.GONE);
            InstRecyclerAdapter insAdapter = new InstRecyclerAdapter();
            recyclerView.setItemAnimator(new SlideInDownAnimator());
            recyclerView.setAdapter(new ScaleInAnimationAdapter(insAdapter));
        } else {
            Timber.d("onCreate: No Community found");
            noRecord.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {

        counselorProfile.setOnClickListener(createPostListener);
    }

    /**
     * Dispatches on the clicked view's id; only the create-post button is handled and any other
     * view is ignored.
     */
    public View.OnClickListener createPostListener = new View.OnClickListener() {
        private Intent intent;

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.ibCreatePost:
                    intent = new Intent(CareerQueryInstListActivity.this, CareerExpertProfile.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    break;
            }
        }
    };

    public class InstRecyclerAdapter extends RecyclerView.Adapter<InstRecyclerAdapter.ViewHolder> {

        private InstRecyclerAdapter() {
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public InstRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_career_query_inst_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            holder.instName.setText(tagList.get(position).get("inst_name"));
            // The word is appended unchanged to the stored count, giving for example "3 comment"
            // or "1 comment".
            holder.commentCount.setText(tagList.get(position).get("comment_count") + " comment");

            ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
            // Gives the oval a fixed 45 by 45 size before it is used as the icon container's
            // background.
            mDrawable.getShape().resize(45f, 45f);

            // cycle through the colors for the icon circles
            if (count == colors.length)
                count = 0;

            // Post-increment uses the current index, then advances it; after the eighth color, the
            // check above resets count to 0 for the ninth bind.
            mDrawable.getPaint().setColor(Color.parseColor(colors[count++]));
            Utils.setBackgroundDrawable(holder.instIconContainer, mDrawable);
            // The circle shows the first character of the tag name.
            holder.instText.setText(tagList.get(position).get("inst_name").substring(0, 1));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CareerQueryInstListActivity.this, CareerQueryResponse.class);
                    // CareerQueryResponse receives the tag name and a source tag identifying this
                    // screen.
                    intent.putExtra("tag", tagList.get(position).get("inst_name"));
                    intent.putExtra("src", "CareerQueryInstListActivity");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tagList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView instName;
            public TextView commentCount;
            public TextView instText;
            public ImageView instIcon;
            public RelativeLayout instIconContainer;
            public CardView cardView;

            public ViewHolder(View view) {
                super(view);

                instName = (TextView) view.findViewById(R.id.tvInstName);
                commentCount = view.findViewById(R.id.tvCommentCount);
                instText = view.findViewById(R.id.tvInstText);
                instIcon = view.findViewById(R.id.ivInstIcon);
                instIconContainer = view.findViewById(R.id.rlInstIcon);
                cardView = view.findViewById(R.id.cv_list_item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Launched from a "gcm" source, this screen starts HomeActivity at position 0 before
        // closing; any other source simply finishes back to the previous screen.
        if (getIntent().getStringExtra("src").equals("gcm")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }

        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
