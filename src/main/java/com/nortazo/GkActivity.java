/*
 * Shows a two-column grid of exam cards read from the local database, under a heading looked up
 * with the key "457". initData opens the shared DatabaseManager, reads the heading and the exam
 * list, closes it, and hands the list to a CaRecyclerAdapter wrapped in a slide-in animation
 * adapter. Each tap reopens the database to read the reading and test counts. With both above
 * zero, the tapped exam's id decides whether KnowledgeContainer or ExamContainer opens; otherwise
 * TargetSyncActivity opens. Back finishes the screen with a reverse slide animation.
 */
package com.nortazo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Exam;
import com.nortazo.util.ShapeViewHolder;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

import timber.log.Timber;

public class GkActivity extends AppCompatActivity {


    public TextView centerTitle;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);
        // initViews must run first, because initData writes to centerTitle and recyclerView and
        // would hit null fields otherwise.
        initViews();
        initData();
    }

    private void initViews() {
        // The view ids come from the com.nortazo.careermaker R class, while the layout and
        // drawables come from this package's R.
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        centerTitle = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        // Two columns, so items fill row by row: position 0 left, 1 right, 2 starts the next row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void initData() {
        // Both queries run between openDatabase and closeDatabase. The adapter is built only after
        // the database is closed, from the list getGkExams returned.
        DatabaseManager.getInstance().openDatabase();
        centerTitle.setText(DatabaseManager.getInstance().getHomeElementName("457"));
        List<Exam> exams = DatabaseManager.getInstance().getGkExams();
        DatabaseManager.getInstance().closeDatabase();
        CaRecyclerAdapter adapter = new CaRecyclerAdapter(exams);
        // The item animator plays on item add, remove and change, while the wrapping adapter
        // animates each card as it is first bound.
        recyclerView.setItemAnimator(new SlideInDownAnimator());
        recyclerView.setAdapter(new SlideInBottomAnimationAdapter(adapter));
    }

    /**
     * Adapter for home_item_shape cells: Utils picks shape and colour from the position, and the
     * exam id picks the icon. Tap handling matches CaRecyclerAdapter but routes ids 10001 and
     * 10008 to KnowledgeContainer.
     */
    public class CaShapeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder> {
        /**
         * Held by reference; getItemCount calls size on it, so a null list throws once the adapter
         * is queried.
         */
        public List<Exam> exams;

        public CaShapeRecyclerAdapter(List<Exam> exams) {
            this.exams = exams;
        }

        @Override
        public int getItemCount() {
            return exams.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeViewHolder holder, final int position) {
            // Styling depends on position, not on the exam, so the same exam gets a different look
            // if the list order changes.
            Utils.setShapeAndColorOfElement(holder, position, GkActivity.this);
            holder.title1.setText(exams.get(position).getExamTitle1());
            // A null or empty second title collapses the view. The else branch sets VISIBLE again
            // because a recycled holder may still be GONE from an earlier item.
            if (exams.get(position).getExamTitle2() == null || exams.get(position).getExamTitle2().isEmpty())
                holder.title2.setVisibility(View.GONE);
            else {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(exams.get(position).getExamTitle2());
            }
            // Reset first, since the default branch below may have hidden the icon on this
            // recycled holder.
            holder.icon.setVisibility(View.VISIBLE);
            // Only ids 10001, 10008, 30 and 35 get an icon; any other id leaves the icon GONE.
            switch (exams.get(position).getExamId()) {
                case 10001:
                    holder.icon.setImageResource(R.drawable.ic_ca_national);
                    break;
                case 10008:
                    holder.icon.setImageResource(R.drawable.ic_ca_international);
                    break;
                case 30:
                    holder.icon.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 35:
                    holder.icon.setImageResource(R.drawable.ic_a_hin);
                    break;
                default:
                    holder.icon.setVisibility(View.GONE);
                    break;
            }
            // The listener captures the bind-time position, so it opens whatever exam sat at that
            // index when the holder was last bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("onClick :");
                    // The counts are read fresh on every tap, so data synced after the grid was
                    // shown is seen without rebuilding the adapter.
                    DatabaseManager.getInstance().openDatabase();
                    long readingCount = DatabaseManager.getInstance().getAppReadingCount();
                    long count = DatabaseManager.getInstance().getTestCount();
                    DatabaseManager.getInstance().closeDatabase();
                    // Without local reading and test data the user is sent to sync first
                    if (count > 0 && readingCount > 0) {
                        if (exams.get(position).getExamId() == 10001 || exams.get(position).getExamId() == 10008) {
                            Intent knowledge = new Intent(GkActivity.this, KnowledgeContainer.class);
                            // Maps the exam id to a category string: 10001 gives "CA_ENG" and
                            // 10008 gives "CA_INTL_ENG".
                            switch (exams.get(position).getExamId()) {
                                case 10001:
                                    knowledge.putExtra("category", "CA_ENG");
                                    break;
                                case 10008:
                                    knowledge.putExtra("category", "CA_INTL_ENG");
                                    break;
                                default:
                                    Toast.makeText(GkActivity.this, "No data available for this", Toast.LENGTH_SHORT).show();
                                    return;
                            }
                            knowledge.putExtra("exam_name", exams.get(position).getExamName());
                            Timber.d("onClick:  exam name is :%s",exams.get(position).getExamName());
                            knowledge.putExtra("src", "Knowledge");
                            startActivity(knowledge);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        } else {
                            // Every other id goes to ExamContainer with the id as a string, e.g.
                            // 30 becomes "30". The remaining extras are sent as empty strings
                            // rather than left out.
                            Intent content = new Intent(GkActivity.this, ExamContainer.class);
                            content.putExtra("exam_id", String.valueOf(exams.get(position).getExamId()));
                            content.putExtra("type", "");
                            content.putExtra("subcategory", "");
                            content.putExtra("src", "");
                            content.putExtra("tag", "");
                            startActivity(content);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    } else {
                        // Reached when either count is zero or below, whatever exam was tapped.
                        Intent syncIntent = new Intent(GkActivity.this, TargetSyncActivity.class);
                        startActivity(syncIntent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });
        }

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_shape, parent, false);
            return new ShapeViewHolder(v);
        }
    }


    /**
     * Adapter used by initData for exam_item_new cells, coloured by position and given an icon by
     * exam id.
     */
    public class CaRecyclerAdapter extends RecyclerView.Adapter<CaRecyclerAdapter.ViewHolder> {
        public List<Exam> exams;

        public CaRecyclerAdapter(List<Exam> exams) {
            this.exams = exams;
        }

        @Override
        public int getItemCount() {
            return exams.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.title1.setText(exams.get(position).getExamTitle1());
            if (exams.get(position).getExamTitle2() == null || exams.get(position).getExamTitle2().isEmpty())
                holder.title2.setVisibility(View.GONE);
            else {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(exams.get(position).getExamTitle2());
            }
            // Both the icon and the card are reset to VISIBLE because the default branch below may
            // have hidden the card on a recycled holder.
            holder.icon.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.VISIBLE);
            // The colour cycles every eight positions. For example, position 10 gives 10 % 8 = 2,
            // which is "#FB6060".
            String[] colors = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            holder.cardView.setCardBackgroundColor(Color.parseColor(colors[position % 8]));
            // Ids 100057, 10002 and 100058 get an icon. Any other id hides the whole card view,
            // not just the icon.
            switch (exams.get(position).getExamId()) {
                case 100057:
                    holder.icon.setImageResource(R.drawable.ic_a_eng);
                    break;
                case 10002:
                    holder.icon.setImageResource(R.drawable.ic_ca_national);
                    break;
                case 100058:
                    holder.icon.setImageResource(R.drawable.ic_a_hin);
                    break;
                default:
                    holder.cardView.setVisibility(View.GONE);
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("onClick :");
                    DatabaseManager.getInstance().openDatabase();
                    long readingCount = DatabaseManager.getInstance().getAppReadingCount();
                    long count = DatabaseManager.getInstance().getTestCount();
                    DatabaseManager.getInstance().closeDatabase();
                    // Without local reading and test data the user is sent to sync first
                    if (count > 0 && readingCount > 0) {
                        // Only id 10002 opens KnowledgeContainer, with category "GK_ENG". Ids
                        // 100057 and 100058, and any others, go to ExamContainer.
                        if (exams.get(position).getExamId() == 10002) {
                            Intent knowledge = new Intent(GkActivity.this, KnowledgeContainer.class);
                            knowledge.putExtra("category", "GK_ENG");
                            knowledge.putExtra("exam_name", exams.get(position).getExamName());
                            Timber.d("onClick:  exam name is :%s",exams.get(position).getExamName());
                            knowledge.putExtra("src", "Knowledge");
                            startActivity(knowledge);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        } else {
                            // The exam id is passed as a string, e.g. 100057 becomes "100057",
                            // with empty strings for the other extras.
                            Intent content = new Intent(GkActivity.this, ExamContainer.class);
                            content.putExtra("exam_id", String.valueOf(exams.get(position).getExamId()));
                            content.putExtra("type", "");
                            content.putExtra("subcategory", "");
                            content.putExtra("src", "");
                            content.putExtra("tag", "");
                            startActivity(content);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    } else {
                        // Chosen whenever either count is not positive, before any exam screen is
                        // opened.
                        Intent syncIntent = new Intent(GkActivity.this, TargetSyncActivity.class);
                        startActivity(syncIntent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });
        }

        @NonNull
        @Override
        public CaRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // parent is passed with attachToRoot false, so the layout params come from the
            // RecyclerView while the RecyclerView itself attaches the view.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_new, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Looks up the four views once per holder so onBindViewHolder does no findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title1, title2;
            public ImageView icon;
            public CardView cardView;

            public ViewHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.cv_list_item);
                title1 = (TextView) itemView.findViewById(com.nortazo.careermaker.R.id.tvTitle1);
                title2 = (TextView) itemView.findViewById(R.id.tvTitle2);
                icon = (ImageView) itemView.findViewById(com.nortazo.careermaker.R.id.iv_icon);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back transition is set right after finish so it replaces the default exit animation.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
