/*
 * Shows a two-column grid of exam cards loaded from the local database, and sends a tap on a card
 * to the next screen. onCreate builds the views first, then calls loadExamFromDb. That method
 * reads the title and exam list, drops the entry with id 100023, and shows or hides a header card
 * from the "user" preferences. It then fills three icon-override id lists and, last of all,
 * attaches ExamRecyclerAdapter. The activity's fields are state shared with the inner adapters,
 * which read listExam and the id lists while binding rows. Each row picks its icon from a switch
 * on the exam id, lets the id lists override that choice, and on a tap records the open time
 * before opening ExamContainer, ExamSubTabActivity or TargetSyncActivity depending on database
 * counts and tags.
 */
package com.nortazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.careermaker.R;
import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Exam;
import com.nortazo.util.ShapeViewHolder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import timber.log.Timber;

/**
 * Hosts the exam grid. Its public fields are filled by loadExamFromDb and read by the inner
 * adapter classes while rows bind, so they must be set before an adapter is attached to
 * recyclerView.
 */
public class ExamActivity extends Activity {
    /**
     * Grid of exam cards, given a two-column layout in initView and an adapter only when
     * loadExamFromDb finds exams.
     */
    public RecyclerView recyclerView;
    /**
     * Exams shown in the grid, in the order the database returns them, without the entry with id
     * 100023. Both adapters index it by adapter position, and its size is their item count.
     */
    public List<Exam> listExam;
    public TextView centerTitle;
    /**
     * Exam ids whose icon is replaced with ic_clat after the per-id switch. This list is checked
     * before the other two, so an id present in several lists gets this icon.
     */
    public List<Integer> bbaIconExamsId;
    /**
     * Exam ids that end with the ic_a_hin icon, unless they are also in bbaIconExamsId.
     */
    public List<Integer> hindiIconExamId;
    /**
     * Exam ids that end with the ic_a_eng icon; checked last of the three lists, so it applies
     * only to ids in neither of the others.
     */
    public List<Integer> engIconExamId;

    /**
     * Closes this screen and plays the reverse slide animation. overridePendingTransition follows
     * finish so the animation applies to this exit rather than the default one.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content has been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_fragment_new);
        // initView must run before initData: loadExamFromDb writes the title into centerTitle and
        // attaches the adapter to recyclerView, both of which initView looks up.
        initView();
        initData();
    }

    /**
     * Data step of onCreate; it only loads the exam list and depends on the views from initView
     * already existing.
     */
    private void initData() {

        loadExamFromDb();


    }


    private void initView() {
        // Title view in the activity layout; its text is set from the database in loadExamFromDb.
        centerTitle = findViewById(R.id.center_text2);

        recyclerView = findViewById(R.id.recycler_view);
        // Two cards per row. The adapter is attached later, and only when exams exist, so an empty
        // result leaves an empty grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Reads the title and exam list from the database, filters the list, sets up the optional
     * header card and the icon-override lists, and attaches the animated adapter. All of that
     * after the database read happens only when at least one exam is returned.
     */
    private void loadExamFromDb() {
        Timber.d("loadExamFromDb: ");
        // Database reads in this class are always bracketed by openDatabase and closeDatabase on
        // the shared DatabaseManager instance. Here the title and the list are both read inside
        // this one open session.
        DatabaseManager.getInstance().openDatabase();
        // The grid's title text comes from a home-element row looked up with the key "225".
        centerTitle.setText(DatabaseManager.getInstance().getHomeElementName("225"));
        // Fetches exams with the arguments "exam" and false. A null or empty result skips
        // everything below except the log line.
        listExam = DatabaseManager.getInstance().getExams("exam", false);

        DatabaseManager.getInstance().closeDatabase();
        // Only a non-empty list leads to header, id-list and adapter setup. Otherwise the method
        // only logs, so the RecyclerView stays without an adapter and the header card keeps
        // whatever visibility the layout gives it.
        if (listExam != null && listExam.size() > 0) {
            // The match is collected during the loop and removed afterwards, because removing from
            // a list while iterating it with for-each throws ConcurrentModificationException. If
            // several entries carry id 100023, the loop keeps overwriting, so the last one seen is
            // the one removed.
            Exam scholarshipExam = null;
            for (Exam exam : listExam) {
                if (exam.getExamId() == 100023) { //scholarship exam id is 100023, it is not listed here
                    scholarshipExam = exam;
                }
            }

            if (scholarshipExam != null) {
                // Removal shifts later exams up one place, so adapter positions count only the
                // exams that remain.
                listExam.remove(scholarshipExam);
                Timber.d("loadExamFromDb: scholarship exam removed");
            }

            // Header titles come from the private "user" preferences file. An empty or missing
            // first title hides the whole header card, whatever the second and third titles hold.
            SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            if(!preferences.getString("exam_header_title1","").isEmpty()){
                TextView headerTitle1 = findViewById(R.id.tvTitle1);
                TextView headerTitle2 = findViewById(R.id.tvTitle2);
                TextView headerTitle3 = findViewById(R.id.tvTitle3);
                headerTitle1.setText(preferences.getString("exam_header_title1",""));
                headerTitle2.setText(preferences.getString("exam_header_title2",""));
                headerTitle3.setText(preferences.getString("exam_header_title3",""));
                // This lookup targets the activity layout, not a row, even though the row layout
                // uses the same view id.
                findViewById(R.id.cv_list_item).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.cv_list_item).setVisibility(View.GONE);
            }

            // The three id lists are assigned before the adapter is created below, so
            // onBindViewHolder never reads them while they are null.
            bbaIconExamsId = Arrays.asList(21, 100072, 100073, 100074,
                    100075, 100076, 100077, 100078, 100079, 100080, 100081, 100082, 100084, 100085, 100110, 100111, 100112, 100113, 100114);

            hindiIconExamId = Arrays.asList(16, 18, 20, 32, 34, 35, 100002, 100004, 100031, 100033, 100035, 100037, 100039,
                    100041, 100043, 100045, 100047, 100049, 100052, 100054, 100056, 100058, 100064, 100065, 100066, 100067, 100069, 100070, 100071,100130, 100132, 100134, 100136);

            engIconExamId = Arrays.asList(15, 17, 19, 30, 31, 33, 100001, 100003, 100030, 100032, 100034, 100036, 100038,
                    100040, 100042, 100044, 100046, 100048, 100051, 100053, 100055, 100057, 100063,100068,100115,100116,100117,100118,100129,100131,100133,100135);

            // Only ExamRecyclerAdapter is attached, so rows are built from exam_item_new through
            // its ViewHolder.
            ExamRecyclerAdapter examRecyclerAdapter = new ExamRecyclerAdapter();
            // ScaleInAnimator animates item changes. ScaleInAnimationAdapter wraps the real
            // adapter so rows scale in as they are bound; item count and binding still come from
            // ExamRecyclerAdapter.
            recyclerView.setItemAnimator(new ScaleInAnimator());
            recyclerView.setAdapter(new ScaleInAnimationAdapter(examRecyclerAdapter));

        } else {
            // Reached when getExams returns null or an empty list; no adapter is set in that case.
            Timber.d("loadExamFromDb: No exam available");
        }
    }

    /**
     * Adapter variant built on ShapeViewHolder and the home_item_shape layout.
     * Utils.setShapeAndColorOfElement styles each row, icons are set as background resources
     * rather than image resources, and taps route exactly as in ExamRecyclerAdapter.
     */
    public class ExamShapeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder> {

        /**
         * Override only calls super and adds no behaviour.
         */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            // Reads the activity's listExam directly, so the list must be non-null before this
            // adapter is attached.
            return listExam.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeViewHolder holder, int position) {

            // Shape and colour styling is delegated to Utils, with the row position and this
            // activity as context.
            Utils.setShapeAndColorOfElement(holder, position, ExamActivity.this);

            holder.title1.setText(listExam.get(position).getExamTitle1());
            // title2 is shown only for a non-null, non-empty second title and hidden otherwise.
            // Both branches are needed because a recycled holder keeps the visibility left by the
            // exam it showed before.
            if (listExam.get(position).getExamTitle2() != null && !listExam.get(position).getExamTitle2().isEmpty()) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(listExam.get(position).getExamTitle2());
            } else {
                holder.title2.setVisibility(View.GONE);
            }

            // Forces the icon visible again in case a recycled holder had it hidden.
            holder.icon.setVisibility(View.VISIBLE);

            // Chooses an icon per exam id. Several ids share a drawable, and ids without a case
            // fall through to ic_cbse. The list check after the switch can still replace the
            // result.
            switch (listExam.get(position).getExamId()) {

                case 1:
                    holder.icon.setBackgroundResource(R.drawable.ic_psa_9th_11th);
                    break;

                case 2:
                    holder.icon.setBackgroundResource(R.drawable.ic_psa_9th_11th);
                    break;

                case 3:
                    holder.icon.setBackgroundResource(R.drawable.ic_ntse);
                    break;
                case 4:
                    holder.icon.setBackgroundResource(R.drawable.ic_ca_cpt);
                    break;

                case 5:
                    holder.icon.setBackgroundResource(R.drawable.ic_cs_found);
                    break;

                case 7:
                    holder.icon.setBackgroundResource(R.drawable.ic_bba);
                    break;

                case 8:
                    holder.icon.setBackgroundResource(R.drawable.ic_cmat);
                    break;

                case 9:
                    holder.icon.setBackgroundResource(R.drawable.ic_gre);
                    break;

                case 10:
                    holder.icon.setBackgroundResource(R.drawable.ic_toefl);
                    break;

                case 21:
                    holder.icon.setBackgroundResource(R.drawable.ic_clat);
                    break;

                case 22:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 23:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 24:
                    holder.icon.setBackgroundResource(R.drawable.ic_sat);
                    break;

                case 25:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 26:
                    holder.icon.setBackgroundResource(R.drawable.ic_toefl);
                    break;

                case 27:
                    holder.icon.setBackgroundResource(R.drawable.ic_mppsc);
                    break;

                case 28:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 29:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 36:
                    holder.icon.setBackgroundResource(R.drawable.ic_ipcc_group_1);
                    break;

                case 37:
                    holder.icon.setBackgroundResource(R.drawable.ic_ipcc_group_2);
                    break;

                case 38:
                    holder.icon.setBackgroundResource(R.drawable.ic_final_group);
                    break;

                case 39:
                    holder.icon.setBackgroundResource(R.drawable.ic_final_group);
                    break;
                // Id 99999 also has its title forced visible and its text replaced by the fixed
                // label "Our Test", overwriting the title1 text set above.
                case 99999:
                    holder.title1.setVisibility(View.VISIBLE);
                    holder.icon.setBackgroundResource(R.drawable.ic_home_about_us);
                    holder.title1.setText("Our Test");
                    break;
                case 100000:
                    holder.icon.setBackgroundResource(R.drawable.ic_iit_jee);
                    break;

                case 100005:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 100006:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 100007:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 100008:
                    holder.icon.setBackgroundResource(R.drawable.ic_act);
                    break;

                case 100009:
                    holder.icon.setBackgroundResource(R.drawable.ic_ielts);
                    break;

                case 100010:
                    holder.icon.setBackgroundResource(R.drawable.ic_gmat);
                    break;

                case 100011:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

                case 100012:
                    holder.icon.setBackgroundResource(R.drawable.ic_olympiad_6th);
                    break;
                case 100013:
                    holder.icon.setBackgroundResource(R.drawable.ic_olympiad_7th);
                    break;
                case 100014:
                    holder.icon.setBackgroundResource(R.drawable.ic_olympiad_8th);
                    break;
                case 100015:
                    holder.icon.setBackgroundResource(R.drawable.ic_icse_9th);
                    break;

                case 100016:
                    holder.icon.setBackgroundResource(R.drawable.ic_icse_10th);
                    break;

                case 100017:
                    holder.icon.setBackgroundResource(R.drawable.ic_isc_11th);
                    break;

                case 100018:
                    holder.icon.setBackgroundResource(R.drawable.ic_isc_12th);
                    break;

                case 100019:
                    holder.icon.setBackgroundResource(R.drawable.ic_vocabulary);
                    break;

                case 100020:

                    holder.icon.setBackgroundResource(R.drawable.ic_grammer);

                    break;

                case 100021:
                    holder.icon.setBackgroundResource(R.drawable.ic_verbal_ability);
                    break;

                case 100022:
                    holder.icon.setBackgroundResource(R.drawable.ic_reading_comp);
                    break;


                case 100024:
                    holder.icon.setBackgroundResource(R.drawable.ic_12th_science);
                    break;
                case 100025:
                    holder.icon.setBackgroundResource(R.drawable.ic_11th_science);
                    break;

                case 100026:
                    holder.icon.setBackgroundResource(R.drawable.ic_fundamental_of_accounts);
                    break;

                case 100027:
                    holder.icon.setBackgroundResource(R.drawable.ic_mercantile_law);
                    break;

                case 100028:
                    holder.icon.setBackgroundResource(R.drawable.ic_general_economics);
                    break;

                case 100029:
                    holder.icon.setBackgroundResource(R.drawable.ic_quantitude_aptit);
                    break;

                case 100059:
                    holder.icon.setBackgroundResource(R.drawable.ic_davv_cet);
                    break;

                case 100086:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_biological_science_and_environment);
                    break;

                case 100087:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_civil_services);
                    break;

                case 100088:
                    holder.icon.setBackgroundResource(R.drawable.ic_11th_science);
                    break;

                case 100089:
                    holder.icon.setBackgroundResource(R.drawable.ic_12th_science);
                    break;

                case 100090:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_engineering);
                    break;

                case 100091:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_medical_science_and_health_care);
                    break;

                case 100092:
                    holder.icon.setBackgroundResource(R.drawable.ic_fundamental_of_accounts);
                    break;

                case 100093:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_commerce);
                    break;

                case 100094:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_economics_and_statistics);
                    break;

                case 100095:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_management_and_finance_);
                    break;

                case 100096:
                    holder.icon.setBackgroundResource(R.drawable.ic_cmat);
                    break;

                case 100097:
                    holder.icon.setBackgroundResource(R.drawable.ic_technical_quiz);
                    break;

                case 100098:
                    holder.icon.setBackgroundResource(R.drawable.ic_aptitute_test);
                    break;

                case 100099:
                    holder.icon.setBackgroundResource(R.drawable.ic_vocabulary);
                    break;

                case 100100:
                    holder.icon.setBackgroundResource(R.drawable.ic_vocubulary_);
                    break;

                case 100101:
                    holder.icon.setBackgroundResource(R.drawable.ic_11th_science);
                    break;

                case 100102:
                    holder.icon.setBackgroundResource(R.drawable.ic_12th_science);
                    break;

                case 100103:
                    holder.icon.setBackgroundResource(R.drawable.ic_quantitude_aptit);
                    break;

                case 100104:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_medical_science_and_health_care);
                    break;

                case 100105:
                    holder.icon.setBackgroundResource(R.drawable.ic_general_economics);
                    break;

                case 100106:
                    holder.icon.setBackgroundResource(R.drawable.ic_fundamental_of_accounts);
                    break;

                case 100107:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_biological_science_and_environment);
                    break;

                case 100109:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_civil_services);
                    break;

                case 100119:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_biological_science_and_environment);
                    break;

                case 100120:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_green_world_and_agriculture);
                    break;

                case 100122:
                    holder.icon.setBackgroundResource(R.drawable.ic_12th_science);
                    break;

                case 100121:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_physical_science);
                    break;

                case 100124:
                    holder.icon.setBackgroundResource(R.drawable.ic_maths_tips_n_tricks);
                    break;
                case 100125:
                    holder.icon.setBackgroundResource(R.drawable.ic_vocabulary);
                    break;
                case 100126:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_economics_and_statistics);
                    break;
                case 100127:
                    holder.icon.setBackgroundResource(R.drawable.ic_co_commerce);
                    break;
                case 100128:
                    holder.icon.setBackgroundResource(R.drawable.ic_general_economics);
                    break;
                // Any id without its own case gets ic_cbse here before the id-list override below
                // is applied.
                default:
                    holder.icon.setBackgroundResource(R.drawable.ic_cbse);
                    break;

            }

            // Runs after the switch, so being in one of the three id lists overrides whatever icon
            // the switch chose. Example: id 21 gets ic_clat from its case and again here. Id 15
            // has no case, so it first gets ic_cbse from the default and then ic_a_eng because it
            // is in engIconExamId.
            if (bbaIconExamsId.contains(listExam.get(position).getExamId())) {
                holder.icon.setBackgroundResource(R.drawable.ic_clat);
            } else if (hindiIconExamId.contains(listExam.get(position).getExamId())) {
                holder.icon.setBackgroundResource(R.drawable.ic_a_hin);
            } else if (engIconExamId.contains(listExam.get(position).getExamId())) {
                holder.icon.setBackgroundResource(R.drawable.ic_a_eng);
            }


            // The listener keeps the position from this bind call and reads listExam at that index
            // when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("onClick :%d %s", listExam.get(position).getExamId(), listExam.get(position).getExamName());

                    DatabaseManager.getInstance().openDatabase();
                    // Both counts are read, and the last-open date is written for the tapped exam,
                    // in one open session before the counts are checked. The date is therefore
                    // recorded even when the user is sent to TargetSyncActivity.
                    long numberOfTests = DatabaseManager.getInstance().getTestCount();
                    long numberOfReading = DatabaseManager.getInstance().getAppReadingCount();
                    // The pattern "yyyy-MM-dd HH:mm:ss" with Locale.ENGLISH keeps the stored
                    // timestamp's format and digits the same whatever the device locale is.
                    DatabaseManager.getInstance().updateLastOpenDate(String.valueOf(listExam.get(position).getExamId()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
                    DatabaseManager.getInstance().closeDatabase();
                    // Exams open only when both counts are above zero. A zero in either one sends
                    // the user to TargetSyncActivity with no extras.
                    if (numberOfTests > 0 && numberOfReading > 0) {
                        Intent intent = null;
                        // Id 99999 is routed by how many tags the database holds for it. More than
                        // one tag opens ExamSubTabActivity. Exactly one opens ExamContainer with
                        // that tag in the "tag" extra. None opens ExamContainer without a tag.
                        if (listExam.get(position).getExamId() == 99999) {
                            DatabaseManager.getInstance().openDatabase();
                            List<String> tags = DatabaseManager.getInstance().getExamTags(99999);
                            DatabaseManager.getInstance().closeDatabase();
                            if (tags.size() > 1) {
                                intent = new Intent(ExamActivity.this, ExamSubTabActivity.class);
                            } else if (tags.size() == 1) {
                                intent = new Intent(ExamActivity.this, ExamContainer.class);
                                intent.putExtra("tag", tags.get(0));
                            } else {
                                intent = new Intent(ExamActivity.this, ExamContainer.class);
                            }

                        } else {
                            intent = new Intent(ExamActivity.this, ExamContainer.class);
                        }
                        // Every route except TargetSyncActivity carries the exam id as a string,
                        // plus empty type, subcategory and src extras.
                        intent.putExtra("exam_id", String.valueOf(listExam.get(position).getExamId()));
                        intent.putExtra("type", "");
                        intent.putExtra("subcategory", "");
                        intent.putExtra("src", "");
                        startActivity(intent);
                        // The forward slide pairs with the back slide played in onBackPressed.
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                    } else {
                        // Fallback screen used when either count is zero; this activity stays open
                        // underneath it.
                        Intent intent = new Intent(ExamActivity.this, TargetSyncActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }


                }
            });

        }

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false because RecyclerView attaches the row itself;
            // parent still supplies the layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_shape, parent, false);

            return new ShapeViewHolder(view);
        }
    }

    /**
     * Adapter actually attached to the grid. Each row shows the exam titles, a progress indicator,
     * a card colour cycling by position and an icon. A tap runs the same database checks and
     * routing described for ExamShapeRecyclerAdapter.
     */
    public class ExamRecyclerAdapter extends RecyclerView.Adapter<ExamRecyclerAdapter.ViewHolder> {

        /**
         * Override only calls super and adds no behaviour.
         */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            // Item count is the live size of the activity's listExam, which has already been
            // filtered of id 100023.
            return listExam.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            holder.title1.setText(listExam.get(position).getExamTitle1());
            // Second title shown only when non-null and non-empty. Both branches reset visibility
            // because holders are recycled between exams.
            if (listExam.get(position).getExamTitle2() != null && !listExam.get(position).getExamTitle2().isEmpty()) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(listExam.get(position).getExamTitle2());
            } else {
                holder.title2.setVisibility(View.GONE);
            }
            // Passes the row's progress bar and the exam id as a string to
            // Utils.showProgressIndicatorForExam, which decides what the bar shows.
            Utils.showProgressIndicatorForExam(holder.progressBar, String.valueOf(listExam.get(position).getExamId()));

            // Re-shows the icon in case a recycled holder left it hidden.
            holder.icon.setVisibility(View.VISIBLE);
            // Card colour cycles through these eight hex strings by position. For example,
            // position 10 gives 10 % 8 = 2, which is "#FB6060", and positions 0 and 8 share
            // "#8063C5".
            String[] colors = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            holder.cardView.setCardBackgroundColor(Color.parseColor(colors[(position % colors.length)]));
            // Same id-to-icon mapping as in ExamShapeRecyclerAdapter, but applied as the
            // ImageView's image instead of its background. Ids 99999 and the default case also set
            // a minimum card height.
            switch (listExam.get(position).getExamId()) {

                case 1:
                    holder.icon.setImageResource(R.drawable.ic_psa_9th_11th);
                    break;

                case 2:
                    holder.icon.setImageResource(R.drawable.ic_psa_9th_11th);
                    break;

                case 3:
                    holder.icon.setImageResource(R.drawable.ic_ntse);
                    break;
                case 4:
                    holder.icon.setImageResource(R.drawable.ic_ca_cpt);
                    break;

                case 5:
                    holder.icon.setImageResource(R.drawable.ic_cs_found);
                    break;

                case 7:
                    holder.icon.setImageResource(R.drawable.ic_bba);
                    break;

                case 8:
                    holder.icon.setImageResource(R.drawable.ic_cmat);
                    break;

                case 9:
                    holder.icon.setImageResource(R.drawable.ic_gre);
                    break;

                case 10:
                    holder.icon.setImageResource(R.drawable.ic_toefl);
                    break;

                case 21:
                    holder.icon.setImageResource(R.drawable.ic_clat);
                    break;

                case 22:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 23:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 24:
                    holder.icon.setImageResource(R.drawable.ic_sat);
                    break;

                case 25:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 26:
                    holder.icon.setImageResource(R.drawable.ic_toefl);
                    break;

                case 27:
                    holder.icon.setImageResource(R.drawable.ic_mppsc);
                    break;

                case 28:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 29:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 36:
                    holder.icon.setImageResource(R.drawable.ic_ipcc_group_1);
                    break;

                case 37:
                    holder.icon.setImageResource(R.drawable.ic_ipcc_group_2);
                    break;

                case 38:
                    holder.icon.setImageResource(R.drawable.ic_final_group);
                    break;

                case 39:
                    holder.icon.setImageResource(R.drawable.ic_final_group);
                    break;
                // Id 99999 gets a minimum card height of 100 pixels, a forced-visible title with
                // the fixed text "Our Test", and the about-us icon.
                case 99999:
                    holder.cardView.setMinimumHeight(100);
                    holder.title1.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_home_about_us);

                    holder.title1.setText("Our Test");
                    break;
                case 100000:
                    holder.icon.setImageResource(R.drawable.ic_iit_jee);
                    break;

                case 100005:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 100006:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 100007:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 100008:
                    holder.icon.setImageResource(R.drawable.ic_act);
                    break;

                case 100009:
                    holder.icon.setImageResource(R.drawable.ic_ielts);
                    break;

                case 100010:
                    holder.icon.setImageResource(R.drawable.ic_gmat);
                    break;

                case 100011:
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

                case 100012:
                    holder.icon.setImageResource(R.drawable.ic_olympiad_6th);
                    break;
                case 100013:
                    holder.icon.setImageResource(R.drawable.ic_olympiad_7th);
                    break;
                case 100014:
                    holder.icon.setImageResource(R.drawable.ic_olympiad_8th);
                    break;
                case 100015:
                    holder.icon.setImageResource(R.drawable.ic_icse_9th);
                    break;

                case 100016:
                    holder.icon.setImageResource(R.drawable.ic_icse_10th);
                    break;

                case 100017:
                    holder.icon.setImageResource(R.drawable.ic_isc_11th);
                    break;

                case 100018:
                    holder.icon.setImageResource(R.drawable.ic_isc_12th);
                    break;

                case 100019:
                    holder.icon.setImageResource(R.drawable.ic_vocabulary);
                    break;

                case 100020:

                    holder.icon.setImageResource(R.drawable.ic_grammer);

                    break;

                case 100021:
                    holder.icon.setImageResource(R.drawable.ic_verbal_ability);
                    break;

                case 100022:
                    holder.icon.setImageResource(R.drawable.ic_reading_comp);
                    break;


                case 100024:
                    holder.icon.setImageResource(R.drawable.ic_12th_science);
                    break;
                case 100025:
                    holder.icon.setImageResource(R.drawable.ic_11th_science);
                    break;

                case 100026:
                    holder.icon.setImageResource(R.drawable.ic_fundamental_of_accounts);
                    break;

                case 100027:
                    holder.icon.setImageResource(R.drawable.ic_mercantile_law);
                    break;

                case 100028:
                    holder.icon.setImageResource(R.drawable.ic_general_economics);
                    break;

                case 100029:
                    holder.icon.setImageResource(R.drawable.ic_quantitude_aptit);
                    break;

                case 100059:
                    holder.icon.setImageResource(R.drawable.ic_davv_cet);
                    break;

                case 100086:
                    holder.icon.setImageResource(R.drawable.ic_co_biological_science_and_environment);
                    break;

                case 100087:
                    holder.icon.setImageResource(R.drawable.ic_co_civil_services);
                    break;

                case 100088:
                    holder.icon.setImageResource(R.drawable.ic_11th_science);
                    break;

                case 100089:
                    holder.icon.setImageResource(R.drawable.ic_12th_science);
                    break;

                case 100090:
                    holder.icon.setImageResource(R.drawable.ic_co_engineering);
                    break;

                case 100091:
                    holder.icon.setImageResource(R.drawable.ic_co_medical_science_and_health_care);
                    break;

                case 100092:
                    holder.icon.setImageResource(R.drawable.ic_fundamental_of_accounts);
                    break;

                case 100093:
                    holder.icon.setImageResource(R.drawable.ic_co_commerce);
                    break;

                case 100094:
                    holder.icon.setImageResource(R.drawable.ic_co_economics_and_statistics);
                    break;

                case 100095:
                    holder.icon.setImageResource(R.drawable.ic_co_management_and_finance_);
                    break;

                case 100096:
                    holder.icon.setImageResource(R.drawable.ic_cmat);
                    break;

                case 100097:
                    holder.icon.setImageResource(R.drawable.ic_technical_quiz);
                    break;

                case 100098:
                    holder.icon.setImageResource(R.drawable.ic_aptitute_test);
                    break;

                case 100099:
                    holder.icon.setImageResource(R.drawable.ic_vocabulary);
                    break;

                case 100100:
                    holder.icon.setImageResource(R.drawable.ic_vocubulary_);
                    break;

                case 100101:
                    holder.icon.setImageResource(R.drawable.ic_11th_science);
                    break;

                case 100102:
                    holder.icon.setImageResource(R.drawable.ic_12th_science);
                    break;

                case 100103:
                    holder.icon.setImageResource(R.drawable.ic_quantitude_aptit);
                    break;

                case 100104:
                    holder.icon.setImageResource(R.drawable.ic_co_medical_science_and_health_care);
                    break;

                case 100105:
                    holder.icon.setImageResource(R.drawable.ic_general_economics);
                    break;

                case 100106:
                    holder.icon.setImageResource(R.drawable.ic_fundamental_of_accounts);
                    break;

                case 100107:
                    holder.icon.setImageResource(R.drawable.ic_co_biological_science_and_environment);
                    break;

                case 100109:
                    holder.icon.setImageResource(R.drawable.ic_co_civil_services);
                    break;

                case 100119:
                    holder.icon.setImageResource(R.drawable.ic_co_biological_science_and_environment);
                    break;

                case 100120:
                    holder.icon.setImageResource(R.drawable.ic_co_green_world_and_agriculture);
                    break;

                case 100122:
                    holder.icon.setImageResource(R.drawable.ic_12th_science);
                    break;

                case 100121:
                    holder.icon.setImageResource(R.drawable.ic_co_physical_science);
                    break;

                case 100124:
                    holder.icon.setImageResource(R.drawable.ic_maths_tips_n_tricks);
                    break;
                case 100125:
                    holder.icon.setImageResource(R.drawable.ic_vocabulary);
                    break;
                case 100126:
                    holder.icon.setImageResource(R.drawable.ic_co_economics_and_statistics);
                    break;
                case 100127:
                    holder.icon.setImageResource(R.drawable.ic_co_commerce);
                    break;
                case 100128:
                    holder.icon.setImageResource(R.drawable.ic_general_economics);
                    break;
                // Ids without a case get the 100-pixel minimum height and ic_cbse. Example: id
                // 100072 lands here, then the list check below replaces its icon with ic_clat,
                // while the minimum height stays.
                default:
                    holder.cardView.setMinimumHeight(100);
                    holder.icon.setImageResource(R.drawable.ic_cbse);
                    break;

            }

            // Applied after the switch, so list membership wins over the switch result, checked in
            // the order bbaIconExamsId, hindiIconExamId, engIconExamId.
            if (bbaIconExamsId.contains(listExam.get(position).getExamId())) {
                holder.icon.setImageResource(R.drawable.ic_clat);
            } else if (hindiIconExamId.contains(listExam.get(position).getExamId())) {
                holder.icon.setImageResource(R.drawable.ic_a_hin);
            } else if (engIconExamId.contains(listExam.get(position).getExamId())) {
                holder.icon.setImageResource(R.drawable.ic_a_eng);
            }


            // Tap handling matches ExamShapeRecyclerAdapter: the date is recorded first, then the
            // user is routed by the test and reading counts and, for id 99999, by its tag count.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("onClick :" + listExam.get(position).getExamId() + "  " + listExam.get(position).getExamName());

                    // Counts and the last-open write share one database session, closed before any
                    // navigation starts.
                    DatabaseManager.getInstance().openDatabase();
                    long numberOfTests = DatabaseManager.getInstance().getTestCount();
                    long numberOfReading = DatabaseManager.getInstance().getAppReadingCount();
                    DatabaseManager.getInstance().updateLastOpenDate(String.valueOf(listExam.get(position).getExamId()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));

                    DatabaseManager.getInstance().closeDatabase();
                    // Both counts must be positive to open an exam; otherwise TargetSyncActivity
                    // opens instead.
                    if (numberOfTests > 0 && numberOfReading > 0) {
                        Intent intent = null;
                        // Tags for id 99999 are read in a second, separate open/close session,
                        // only on this branch.
                        if (listExam.get(position).getExamId() == 99999) {
                            DatabaseManager.getInstance().openDatabase();
                            List<String> tags = DatabaseManager.getInstance().getExamTags(99999);
                            DatabaseManager.getInstance().closeDatabase();
                            if (tags.size() > 1) {
                                intent = new Intent(ExamActivity.this, ExamSubTabActivity.class);
                            } else if (tags.size() == 1) {
                                intent = new Intent(ExamActivity.this, ExamContainer.class);
                                intent.putExtra("tag", tags.get(0));
                            } else {
                                intent = new Intent(ExamActivity.this, ExamContainer.class);
                            }

                        } else {
                            intent = new Intent(ExamActivity.this, ExamContainer.class);
                        }
                        // Extras are added after the target is chosen, so the ExamSubTabActivity
                        // and ExamContainer routes both receive exam_id and the empty type,
                        // subcategory and src values.
                        intent.putExtra("exam_id", String.valueOf(listExam.get(position).getExamId()));
                        intent.putExtra("type", "");
                        intent.putExtra("subcategory", "");
                        intent.putExtra("src", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                    } else {
                        Intent intent = new Intent(ExamActivity.this, TargetSyncActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                    }


                }
            });

        }

        /**
         * Private constructor, so only the enclosing ExamActivity creates this adapter, as
         * loadExamFromDb does.
         */
        private ExamRecyclerAdapter() {
        }

        /**
         * Every position reports view type 0.
         */
        @Override
        public int getItemViewType(int position) {
                return 0;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // With getItemViewType returning 0 for every position, rows inflate exam_item_new. The
            // home_item_shape branch would apply only to another view type.
            View view = null;
                if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_new, parent, false);
            }else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_shape, parent, false);
            }

            return new ViewHolder(view);
        }

        /**
         * Holds the five row views, looked up once per inflated row so that binding does not
         * search the view tree each time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {


            public TextView title1;
            public TextView title2;
            public ImageView icon;
            public ProgressBar progressBar;
            public CardView cardView;
            public ViewHolder(View view) {
                super(view);
                // Lookups are scoped to the row view, so these ids resolve inside the row even
                // though the activity layout also uses tvTitle1 and cv_list_item.
                title1 = view.findViewById(R.id.tvTitle1);
                title2 = view.findViewById(R.id.tvTitle2);
                icon = view.findViewById(R.id.iv_icon);
                progressBar = view.findViewById(R.id.progressBar);
                cardView = view.findViewById(R.id.cv_list_item);
            }
        }
    }
}
