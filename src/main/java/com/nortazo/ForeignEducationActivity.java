/*
 * Shows a two-column grid of foreign-education entries read synchronously from the local database,
 * with the screen title taken from a home-element lookup. Each cell gets a card colour that cycles
 * with its position and an icon chosen by the entry's exam id. A tap first counts the locally
 * stored readings. If any exist, it opens ForeignEducationContainer with a category string chosen
 * by exam id; otherwise it opens TargetSyncActivity so data can be fetched first. Both inner
 * adapters read the activity's listExam, which is filled once in loadFEFromDb before either
 * adapter is created. A second adapter binds the same data to a shape-style layout.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Exam;
import com.nortazo.util.ShapeViewHolder;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

import timber.log.Timber;

public class ForeignEducationActivity extends Activity {

    /**
     * Sent as the "src" extra so the opened container can tell which screen launched it.
     */
    private static final String TAG = ForeignEducationActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView centerTitle;
    /**
     * Filled once from the database and then only read by the adapters by index, so positions in
     * the grid match positions in this list.
     */
    private List<Exam> listExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws; that
        // is why this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.exam_fragment);
        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void initView()
    {
        centerTitle = (TextView)findViewById(com.nortazo.careermaker.R.id.center_text2);
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // Two columns, so consecutive list entries fill each row left to right.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void initData()
    {
        Timber.d("initData");
        loadFEFromDb();
    }

    private void loadFEFromDb()
    {
        Timber.d("loadFEFromDb: ");
        // Both the title lookup and the exam query run while the database is open; moving either
        // after closeDatabase would query a closed connection.
        DatabaseManager.getInstance().openDatabase();
        centerTitle.setText(DatabaseManager.getInstance().getHomeElementName("231"));
        // Only exams of type "fe" are loaded; the list is read once here and is not refreshed
        // while the activity lives.
        listExam = DatabaseManager.getInstance().getExams("fe", false);
        DatabaseManager.getInstance().closeDatabase();

        // With a null or empty list no adapter is attached, so the grid stays blank and only a
        // debug line is logged; this also keeps getItemCount away from a null list.
        if (listExam != null && listExam.size() > 0) {
            FERecyclerAdapter adapter = new FERecyclerAdapter();
            recyclerView.setItemAnimator(new SlideInDownAnimator());
            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
        } else {
            Timber.d("loadExamFromDb: No exam available");
        }
    }

    /**
     * Binds the same entries as FERecyclerAdapter but inflates home_item_shape and lets Utils
     * apply a per-position shape and colour through ShapeViewHolder.
     */
    private class FEShapeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder> {
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_shape, parent, false);
            return new ShapeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeViewHolder holder, final int position) {
            Utils.setShapeAndColorOfElement(holder, position, ForeignEducationActivity.this);
            holder.title1.setText(listExam.get(position).getExamName());
            // Visibility is set explicitly in both branches because holders are recycled; a holder
            // that once showed a second title would otherwise keep it visible for an entry that
            // has none.
            if (listExam.get(position).getExamTitle2() != null && !listExam.get(position).getExamTitle2().isEmpty()) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(listExam.get(position).getExamTitle2());
            }
            else {
                holder.title2.setVisibility(View.GONE);
            }
            // The icon is set as a background here, so the drawable stretches to the view's bounds
            // instead of being scaled as image content.
            holder.icon.setVisibility(View.VISIBLE);
            // Each known exam id maps to one drawable, and any id outside the listed ones falls
            // back to the default drawable rather than keeping a recycled holder's old icon.
            switch(listExam.get(position).getExamId()){
                case 20001:
                    holder.icon.setBackgroundResource(R.drawable.ic_fe_exam_info);
                    break;
                case 20002:
                    holder.icon.setBackgroundResource(R.drawable.ic_uk_);
                    break;
                case 20003:
                    holder.icon.setBackgroundResource(R.drawable.ic_canada_);
                    break;
                case 20004:
                    holder.icon.setBackgroundResource(R.drawable.ic_others);
                    break;
                case 20005:
                    holder.icon.setBackgroundResource(R.drawable.ic_usa);
                    break;
                case 20006:
                    holder.icon.setBackgroundResource(R.drawable.ic_uae_);
                    break;
                case 20007:
                    holder.icon.setBackgroundResource(R.drawable.ic_india_);
                    break;
                case 20008:
                    holder.icon.setBackgroundResource(R.drawable.ic_singapore_);
                    break;
                case 20009:
                    holder.icon.setBackgroundResource(R.drawable.ic_hongkong_);
                    break;
                case 20010:
                    holder.icon.setBackgroundResource(R.drawable.ic_europe_);
                    break;
                case 20011:
                    holder.icon.setBackgroundResource(R.drawable.ic_nz);
                    break;
                case 20012:
                    holder.icon.setBackgroundResource(R.drawable.ic_australia_);
                    break;
                case 20013:
                    holder.icon.setBackgroundResource(R.drawable.ic_fe_uni_updates);
                    break;
                case 20014:
                    holder.icon.setBackgroundResource(R.drawable.ic_fe_scholarship_color);
                    break;
                default:
                    holder.icon.setBackgroundResource(R.drawable.ic_grammer);
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("onClick :");
                    DatabaseManager.getInstance().openDatabase();
                    // The reading count is queried fresh on every tap, so content synced after the
                    // grid was built is picked up without recreating the activity.
                    long count = DatabaseManager.getInstance().getAppReadingCount();
                    DatabaseManager.getInstance().closeDatabase();
                    if (count > 0) {
                        Intent intent = new Intent(ForeignEducationActivity.this, ForeignEducationContainer.class);
                        // Chooses the category string the container filters by; an unlisted id
                        // sends an empty category instead of leaving the extra unset.
                        switch (listExam.get(position).getExamId()){
                            case 20001:
                                intent.putExtra("category", "FE_USA");
                                break;
                            case 20002:
                                intent.putExtra("category", "FE_UK");
                                break;
                            case 20003:
                                intent.putExtra("category", "FE_CANADA");
                                break;
                            case 20004:
                                intent.putExtra("category", "FE_OTHERS");
                                break;
                            case 20005:
                                intent.putExtra("category", "FE_USAINFO");
                                break;
                            case 20006:
                                intent.putExtra("category", "FE_UAE");
                                break;
                            case 20007:
                                intent.putExtra("category", "FE_INDIA");
                                break;
                            case 20008:
                                intent.putExtra("category", "FE_SINGAPORE");
                                break;
                            case 20009:
                                intent.putExtra("category", "FE_HONGKONG");
                                break;
                            case 20010:
                                intent.putExtra("category", "FE_EUROPE");
                                break;
                            case 20011:
                                intent.putExtra("category", "FE_NEWZEALAND");
                                break;
                            case 20012:
                                intent.putExtra("category", "FE_AUSTRALIA");
                                break;
                            case 20013:
                                intent.putExtra("category", "FE_UNIUPDATES");
                                break;
                            case 20014:
                                intent.putExtra("category", "FE_SCHOLARSHIP");
                                break;
                            default:
                                intent.putExtra("category", "");
                                break;
                        }

                        // The subcategory is always empty from this screen, so the container
                        // starts at the category level.
                        intent.putExtra("subcategory", "");
                        intent.putExtra("src", TAG);
                        // This path keeps the default transition; only the sync path overrides it
                        // with the forward slide animation.
                        startActivity(intent);
                    }
                    else {
                        // Nothing synced yet, so sync before showing content
                        Intent intent = new Intent(ForeignEducationActivity.this, TargetSyncActivity.class);
                        startActivity(intent);
                        // Gives the sync screen the same forward slide that other screens in this
                        // package use.
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return listExam.size();
        }

    }

    /**
     * The adapter that loadFEFromDb attaches. It uses the exam_item_new layout, where each card is
     * tinted from a fixed palette and the icon is set as image content.
     */
    private class FERecyclerAdapter extends RecyclerView.Adapter<FERecyclerAdapter.ViewHolder> {

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the view itself; passing the
            // parent still lets the layout's size parameters resolve.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_new, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // As in the shape adapter, the second title is shown or hidden on every bind so
            // recycled holders never carry over a previous entry's state.
            holder.title1.setText(listExam.get(position).getExamName());
            if (listExam.get(position).getExamTitle2() != null && !listExam.get(position).getExamTitle2().isEmpty()) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(listExam.get(position).getExamTitle2());
            }
            else {
                holder.title2.setVisibility(View.GONE);
            }
            holder.icon.setVisibility(View.VISIBLE);
            // The eight-entry palette is indexed by position modulo eight, so colours repeat every
            // eight cells; for example position 10 gives index 2, the same colour as position 2.
            String[] colorList = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            // Color.parseColor reads the #RRGGBB strings; the card background is reset on every
            // bind, so recycling never leaves a stale colour.
            holder.card.setCardBackgroundColor(Color.parseColor(colorList[position%8]));

                // The same id-to-icon mapping as the shape adapter, but using setImageResource,
                // and with different drawables for 20001, 20013 and 20014.
                switch(listExam.get(position).getExamId()){
                    case 20001:
                        holder.icon.setImageResource(R.drawable.ic_foreign_exam_info);
                        break;
                    case 20002:
                        holder.icon.setImageResource(R.drawable.ic_uk_);
                        break;
                    case 20003:
                        holder.icon.setImageResource(R.drawable.ic_canada_);
                        break;
                    case 20004:
                        holder.icon.setImageResource(R.drawable.ic_others);
                        break;
                    case 20005:
                        holder.icon.setImageResource(R.drawable.ic_usa);
                        break;
                    case 20006:
                        holder.icon.setImageResource(R.drawable.ic_uae_);
                        break;
                    case 20007:
                        holder.icon.setImageResource(R.drawable.ic_india_);
                        break;
                    case 20008:
                        holder.icon.setImageResource(R.drawable.ic_singapore_);
                        break;
                    case 20009:
                        holder.icon.setImageResource(R.drawable.ic_hongkong_);
                        break;
                    case 20010:
                        holder.icon.setImageResource(R.drawable.ic_europe_);
                        break;
                    case 20011:
                        holder.icon.setImageResource(R.drawable.ic_nz);
                        break;
                    case 20012:
                        holder.icon.setImageResource(R.drawable.ic_australia_);
                        break;
                    case 20013:
                        holder.icon.setImageResource(R.drawable.ic_university_updates_);
                        break;
                    case 20014:
                        holder.icon.setImageResource(R.drawable.ic_fe_scholarship);
                        break;
                    default:
                        holder.icon.setImageResource(R.drawable.ic_grammer);
                        break;
                }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("onClick :");
                    DatabaseManager.getInstance().openDatabase();
                    // The database is opened only for this count and closed straight away, before
                    // any activity is started.
                    long count = DatabaseManager.getInstance().getAppReadingCount();
                    DatabaseManager.getInstance().closeDatabase();
                    if (count > 0) {
                        Intent intent = new Intent(ForeignEducationActivity.this, ForeignEducationContainer.class);
                        // The id-to-category mapping must match the one in the shape adapter so
                        // that both layouts open the same content for an entry.
                        switch (listExam.get(position).getExamId()){
                            case 20001:
                                intent.putExtra("category", "FE_USA");
                                break;
                            case 20002:
                                intent.putExtra("category", "FE_UK");
                                break;
                            case 20003:
                                intent.putExtra("category", "FE_CANADA");
                                break;
                            case 20004:
                                intent.putExtra("category", "FE_OTHERS");
                                break;
                            case 20005:
                                intent.putExtra("category", "FE_USAINFO");
                                break;
                            case 20006:
                                intent.putExtra("category", "FE_UAE");
                                break;
                            case 20007:
                                intent.putExtra("category", "FE_INDIA");
                                break;
                            case 20008:
                                intent.putExtra("category", "FE_SINGAPORE");
                                break;
                            case 20009:
                                intent.putExtra("category", "FE_HONGKONG");
                                break;
                            case 20010:
                                intent.putExtra("category", "FE_EUROPE");
                                break;
                            case 20011:
                                intent.putExtra("category", "FE_NEWZEALAND");
                                break;
                            case 20012:
                                intent.putExtra("category", "FE_AUSTRALIA");
                                break;
                            case 20013:
                                intent.putExtra("category", "FE_UNIUPDATES");
                                break;
                            case 20014:
                                intent.putExtra("category", "FE_SCHOLARSHIP");
                                break;
                            default:
                                intent.putExtra("category", "");
                                break;
                        }

                        intent.putExtra("subcategory", "");
                        // Identifies this activity to ForeignEducationContainer, just as the shape
                        // adapter does.
                        intent.putExtra("src", TAG);
                        startActivity(intent);
                    }
                    else {
                        // Nothing synced yet, so sync before showing content
                        Intent intent = new Intent(ForeignEducationActivity.this, TargetSyncActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Only reached once loadFEFromDb has confirmed the list is non-null and non-empty.
            return listExam.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView title1, title2;
            ImageView icon;
            CardView card;
            /**
             * The views are found once per holder, with ids drawn from both the careermaker and
             * the local R classes as the layout defines them.
             */
            ViewHolder(View v) {
                super(v);
                title1 = (TextView)v.findViewById(com.nortazo.careermaker.R.id.tvTitle1);
                title2 = (TextView)v.findViewById(R.id.tvTitle2);
                icon = (ImageView) v.findViewById(com.nortazo.careermaker.R.id.iv_icon);
                card = (CardView)v.findViewById(R.id.cv_list_item);
            }

        }
    }
}
