/*
 * Shows a two-column grid of exam cards read from the local database, keeps only a fixed set of
 * exam ids, and opens a content screen when a card is tapped. onCreate inflates the layout,
 * initView finds the views and sets the grid, and initData runs loadItemFromDb. That method opens
 * the shared DatabaseManager, reads the title, the exam list and a status flag, closes it, filters
 * listExam in place, then attaches the adapter. The adapters read the outer listExam field
 * directly, so it must be filled before an adapter is attached. Each tap first reads a reading
 * count: zero sends the user to TargetSyncActivity, otherwise the exam id picks the target screen
 * and its category extra.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Exam;
import com.nortazo.util.ShapeViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class KnowledgeActivity extends Activity {

    /**
     * The simple class name, sent as the "activity" extra when ContentListActivity is started.
     */
    public static final String TAG = KnowledgeActivity.class.getSimpleName();

    /**
     * Shared by the activity and its inner adapters. It stays null until loadItemFromDb runs, and
     * it holds the filtered list after that.
     */
    public List<Exam> listExam;

    public RecyclerView recyclerView;

    public TextView centerTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_fragment);
        // initView must run before initData, because loadItemFromDb writes to centerTitle and
        // recyclerView and would hit null fields otherwise.
        initView();
        initData();
    }

    private void initView() {
        centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // Cards are laid out two per row. The adapter is attached later, only when data exists.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void initData() {
        loadItemFromDb();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that the back-slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void loadItemFromDb() {
        Timber.d("loadItemFromDb: ");
        DatabaseManager dm = DatabaseManager.getInstance();
        boolean statusKzAdvance;
        // All database reads happen between this open and the close below. The connection is
        // released before filtering and binding, which use only the in-memory list.
        dm.openDatabase();

        // The title is set whether or not any exams load, so an empty screen still shows its
        // heading.
        centerTitle.setText(dm.getHomeElementName("229"));
        listExam = dm.getExams("kz", false);
        // This flag decides which id list filters the exams further down.
        statusKzAdvance = dm.getHomeElementStatus("456");
        dm.closeDatabase();

        // On a null or empty result no adapter is attached at all, so the grid stays blank and
        // getItemCount is never called on a null list.
        if (listExam != null && listExam.size() > 0) {

            Timber.d("loadItemFromDb: %d", listExam.size());

            // Only these exam ids are shown on this screen
            List<Integer> validExamList;

            // The two lists differ only by 10001 and 10008. An exam with id 10008 is shown when
            // the flag is false and removed when it is true. Ids such as 10002 or 10012 are never
            // shown in either case.
            if (statusKzAdvance)
                validExamList = Arrays.asList(10003,10004,10005,10006,10007,10009,10010,10011,10013,10014);
            else
                validExamList = Arrays.asList(10001,10003,10004,10005,10006,10007,10008,10009,10010,10011,10013,10014);


            // Rejected exams are gathered first and removed afterwards. Removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<Exam> tempList = new ArrayList<>();

            for (Exam exam : listExam) {

                // Any exam whose id is missing from the allowed list is marked for removal. Order
                // and duplicates among the allowed exams are kept.
                if (!validExamList.contains(exam.getExamId()))
                    tempList.add(exam);
            }

            if (tempList.size() > 0) {
                // removeAll drops every element of listExam that equals one in tempList. The list
                // is changed in place, so the field itself now holds only the allowed exams.
                listExam.removeAll(tempList);
            }

            KzRecyclerAdapter adapter = new KzRecyclerAdapter();

            // The item animator handles add and remove changes, while ScaleInAnimationAdapter
            // wraps the real adapter and scales each item in as it binds. Clicks and data still
            // come from the inner KzRecyclerAdapter.
            recyclerView.setItemAnimator(new FadeInLeftAnimator());
            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));

        } else {
            Timber.d("loadExamFromDb: No exam available");
        }

    }


    /**
     * Binds listExam into card items and routes taps. It is an inner class so it can read listExam
     * and start activities from the outer instance. Its constructor is private, so only the
     * activity creates it.
     */
    public class KzRecyclerAdapter extends RecyclerView.Adapter<KzRecyclerAdapter.ViewHolder> {
        private KzRecyclerAdapter() {}

        @NotNull
        @Override
        public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).
                    inflate((R.layout.exam_item_new), parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
            holder.title1.setText(listExam.get(position).getExamName());
            // The second title line is hidden when it is null or empty. Both branches set
            // visibility because recycled holders keep the state from their last bind.
            if (listExam.get(position).getExamTitle2() != null && !listExam.get(position).getExamTitle2().isEmpty()) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(listExam.get(position).getExamTitle2());
            } else
                holder.title2.setVisibility(View.GONE);

            // The icon is made visible again on every bind, since a recycled holder may carry
            // state from another row.
            holder.icon.setVisibility(View.VISIBLE);
            String[] colorCodes = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            // The colour follows the position, not the exam, and cycles every eight cards. For
            // example, position 10 gives 10 % 8 = 2, which picks "#FB6060". Filtering that shifts
            // positions therefore changes a card's colour.
            holder.cardView.setCardBackgroundColor(Color.parseColor(colorCodes[position % 8]));

            // Every id that survives the filter in loadItemFromDb has a case here. The default
            // branch, which hides the whole card, is reached only if an allowed id has no icon
            // case.
            switch (listExam.get(position).getExamId()) {
                case 10001:
                    holder.icon.setImageResource(R.drawable.ic_ca_national);
                    break;
                case 10003:
                    holder.icon.setImageResource(R.drawable.ic_le);
                    break;
                case 10004:
                    holder.icon.setImageResource(R.drawable.ic_vocubulary_);
                    break;
                case 10005:
                    holder.icon.setImageResource(R.drawable.ic_financial_affairs);
                    break;
                case 10006:
                    holder.icon.setImageResource(R.drawable.ic_gd_pi_);
                    break;
                case 10007:
                    holder.icon.setImageResource(R.drawable.ic_commerce_terminology_);
                    break;
                case 10008:
                    holder.icon.setImageResource(R.drawable.ic_ca_international);
                    break;
                case 10009:
                    holder.icon.setImageResource(R.drawable.ic_science_terminology_);
                    break;
                case 10010:
                    holder.icon.setImageResource(R.drawable.ic_computer_terminology);
                    break;
                case 10011:
                    holder.icon.setImageResource(R.drawable.ic_banking_terminology);
                    break;
                case 10013:
                    holder.icon.setImageResource(R.drawable.ic_company_info);
                    break;
                case 10014:
                    holder.icon.setImageResource(R.drawable.ic_maths_tips_n_tricks);
                    break;
                default:
                    holder.cardView.setVisibility(View.GONE);
                    break;
            }
            // The listener captures the position from bind time and reads listExam only when
            // clicked, so it relies on the list keeping that index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("onClick :");
                    // The database is opened and closed around a single read on each tap, so no
                    // connection stays open while another activity starts.
                    DatabaseManager.getInstance().openDatabase();
                    long appReadingCount = DatabaseManager.getInstance().getAppReadingCount();
                    DatabaseManager.getInstance().closeDatabase();
                    // A count of zero or less skips all exam routing and always opens
                    // TargetSyncActivity, whatever card was tapped.
                    if (appReadingCount>0){
                        // These four ids open KnowledgeContainer. The switch below covers exactly
                        // these four, so its default toast branch cannot run from here.
                        if(listExam.get(position).getExamId() == 10001 || listExam.get(position).getExamId() == 10008 ||
                                listExam.get(position).getExamId() == 10003 || listExam.get(position).getExamId() == 10004) {

                            Intent intent = new Intent(KnowledgeActivity.this, KnowledgeContainer.class);

                            switch (listExam.get(position).getExamId()) {
                                case 10001:
                                    intent.putExtra("category", "CA_ENG");
                                    break;
                                case 10003:
                                    intent.putExtra("category", "english_tips");
                                    break;
                                case 10004:
                                    intent.putExtra("category", "VOCAB");
                                    break;
                                case 10008:
                                    intent.putExtra("category", "CA_INTL_ENG");
                                    break;
                                default:
                                    Toast.makeText(KnowledgeActivity.this, "No data available for this", Toast.LENGTH_SHORT).show();
                                    return;
                            }

                            // KnowledgeContainer receives the exam name and a source marker along
                            // with the category.
                            intent.putExtra("exam_name",listExam.get(position).getExamName());
                            Timber.d("onClick:  exam name is : %s",listExam.get(position).getExamName());
                            intent.putExtra("src","Knowledge");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                        } else {
                            // All other ids open ContentListActivity. An id without a case below
                            // shows a toast and returns before any navigation. With the current
                            // filter, every id that reaches this branch has a case.
                            Intent intent = new Intent(KnowledgeActivity.this, ContentListActivity.class);

                            switch (listExam.get(position).getExamId()) {
                                case 10005:
                                    intent.putExtra("category", "FINANCIAL_AFFAIRS");
                                    break;
                                case 10006:
                                    intent.putExtra("category", "GD_PI");
                                    break;
                                case 10013:
                                    intent.putExtra("category", "COMPANY_INFO");
                                    break;
                                case 10014:
                                    intent.putExtra("category", "MATHS_TIPS&TRICKS");
                                    break;
                                case 10009:
                                    intent.putExtra("category", "SCIENCE_TERMINOLOGY");
                                    break;
                                case 10010:
                                    intent.putExtra("category", "COMPUTER_TERMINOLOGY");
                                    break;
                                case 10011:
                                    intent.putExtra("category", "BANKING_TERMINOLOGY");
                                    break;
                                case 10007:
                                    intent.putExtra("category", "COMMERCE_TERMINOLOGY");
                                    break;
                                default:
                                    Toast.makeText(KnowledgeActivity.this, "No data available for this", Toast.LENGTH_SHORT).show();
                                    return;
                            }

                            // This screen sends the calling activity's tag instead of the exam
                            // name and source marker used by KnowledgeContainer.
                            intent.putExtra("activity", TAG);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    }else {
                        // Any card leads here while the reading count is not positive, so no
                        // category extra is needed.
                        Intent intent = new Intent(KnowledgeActivity.this,TargetSyncActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // No null check is made here. The adapter is only created after listExam has been
            // checked as non-null and non-empty.
            return listExam.size();
        }

        /**
         * Looks up the card, the two titles and the icon once for each inflated item, so binding
         * does not search the view tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView title1;
            public TextView title2;
            public ImageView icon;

            public ViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_list_item);
                title1 = (TextView) view.findViewById(com.nortazo.careermaker.R.id.tvTitle1);
                title2 = (TextView) view.findViewById(R.id.tvTitle2);
                icon = (ImageView) view.findViewById(com.nortazo.careermaker.R.id.iv_icon);
            }
        }

    }

    /**
     * Uses the same data, titles, icon choice and tap routing as KzRecyclerAdapter, but inflates
     * home_item_shape. It leaves shape and colour to Utils, and it shows a fallback icon instead
     * of hiding unknown cards. It has no null check, so it needs listExam set before it is
     * attached.
     */
    public class KzShapeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder> {
        @NotNull
        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.home_item_shape, parent, false);
            return new ShapeViewHolder(view);
        }

        @Override
        public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NotNull ShapeViewHolder holder, int position) {
            // Shape and colour are chosen from the position by Utils rather than from the fixed
            // eight-colour table used in KzRecyclerAdapter.
            Utils.setShapeAndColorOfElement(holder, position, KnowledgeActivity.this);

            holder.title1.setText(listExam.get(position).getExamName());
            if (listExam.get(position).getExamTitle2() != null && !listExam.get(position).getExamTitle2().isEmpty()) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(listExam.get(position).getExamTitle2());
            } else
                holder.title2.setVisibility(View.GONE);

            holder.icon.setVisibility(View.VISIBLE);
            switch (listExam.get(position).getExamId()) {
                case 10001:
                    holder.icon.setImageResource(R.drawable.ic_ca_national);
                    break;
                case 10003:
                    holder.icon.setImageResource(R.drawable.ic_le);
                    break;
                case 10004:
                    holder.icon.setImageResource(R.drawable.ic_vocubulary_);
                    break;
                case 10005:
                    holder.icon.setImageResource(R.drawable.ic_financial_affairs);
                    break;
                case 10006:
                    holder.icon.setImageResource(R.drawable.ic_gd_pi_);
                    break;
                case 10007:
                    holder.icon.setImageResource(R.drawable.ic_commerce_terminology_);
                    break;
                case 10008:
                    holder.icon.setImageResource(R.drawable.ic_ca_international);
                    break;
                case 10009:
                    holder.icon.setImageResource(R.drawable.ic_science_terminology_);
                    break;
                case 10010:
                    holder.icon.setImageResource(R.drawable.ic_computer_terminology);
                    break;
                case 10011:
                    holder.icon.setImageResource(R.drawable.ic_banking_terminology);
                    break;
                case 10013:
                    holder.icon.setImageResource(R.drawable.ic_company_info);
                    break;
                case 10014:
                    holder.icon.setImageResource(R.drawable.ic_maths_tips_n_tricks);
                    break;
                default:
                    // Unlike KzRecyclerAdapter, an unknown id keeps its card visible and gets a
                    // generic icon.
                    holder.icon.setImageResource(R.drawable.ic_grammer);
                    break;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("onClick :");
                    // As in KzRecyclerAdapter, the reading count is read fresh on every tap and
                    // decides between the sync screen and the content screens.
                    DatabaseManager.getInstance().openDatabase();
                    long appReadingCount = DatabaseManager.getInstance().getAppReadingCount();
                    DatabaseManager.getInstance().closeDatabase();
                    if (appReadingCount>0){
                        // The same four ids go to KnowledgeContainer, so the switch default below
                        // is unreachable from this branch.
                        if(listExam.get(position).getExamId() == 10001 || listExam.get(position).getExamId() == 10008 ||
                                listExam.get(position).getExamId() == 10003 || listExam.get(position).getExamId() == 10004) {

                            Intent intent = new Intent(KnowledgeActivity.this, KnowledgeContainer.class);

                            switch (listExam.get(position).getExamId()) {
                                case 10001:
                                    intent.putExtra("category", "CA_ENG");
                                    break;
                                case 10003:
                                    intent.putExtra("category", "english_tips");
                                    break;
                                case 10004:
                                    intent.putExtra("category", "VOCAB");
                                    break;
                                case 10008:
                                    intent.putExtra("category", "CA_INTL_ENG");
                                    break;
                                default:
                                    Toast.makeText(KnowledgeActivity.this, "No data available for this", Toast.LENGTH_SHORT).show();
                                    return;
                            }

                            intent.putExtra("exam_name",listExam.get(position).getExamName());
                            Timber.d("onClick:  exam name is : %s",listExam.get(position).getExamName());
                            intent.putExtra("src","Knowledge");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                        } else {
                            // The remaining ids map to ContentListActivity categories. An unmapped
                            // id shows a toast and returns without starting anything.
                            Intent intent = new Intent(KnowledgeActivity.this, ContentListActivity.class);

                            switch (listExam.get(position).getExamId()) {
                                case 10005:
                                    intent.putExtra("category", "FINANCIAL_AFFAIRS");
                                    break;
                                case 10006:
                                    intent.putExtra("category", "GD_PI");
                                    break;
                                case 10013:
                                    intent.putExtra("category", "COMPANY_INFO");
                                    break;
                                case 10014:
                                    intent.putExtra("category", "MATHS_TIPS&TRICKS");
                                    break;
                                case 10009:
                                    intent.putExtra("category", "SCIENCE_TERMINOLOGY");
                                    break;
                                case 10010:
                                    intent.putExtra("category", "COMPUTER_TERMINOLOGY");
                                    break;
                                case 10011:
                                    intent.putExtra("category", "BANKING_TERMINOLOGY");
                                    break;
                                case 10007:
                                    intent.putExtra("category", "COMMERCE_TERMINOLOGY");
                                    break;
                                default:
                                    Toast.makeText(KnowledgeActivity.this, "No data available for this", Toast.LENGTH_SHORT).show();
                                    return;
                            }

                            intent.putExtra("activity", TAG);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    }else {
                        Intent intent = new Intent(KnowledgeActivity.this,TargetSyncActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // This throws if listExam is still null, so the adapter should only be attached after
            // loadItemFromDb has filled the list.
            return listExam.size();
        }
    }
}
