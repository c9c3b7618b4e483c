/*
 * Lists the institutes passed in for one course, with a tick box on each row. Ticks are kept in
 * selectedIds rather than in the row views, so recycled rows show the right state and the enquiry
 * button reads the set directly. Enquire joins the ticked ids into one comma-separated extra for
 * InstituteEnquire; with nothing ticked it only shows a toast. Each row's two buttons open that
 * institute's profile or a coaching enquiry, both carrying the course.
 */
package com.nortazo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.model.InstituteDetails;

import java.util.LinkedHashSet;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the institutes found for a course and city; the ticked ones get one enquiry, and each row
 * opens the institute's profile or a coaching enquiry to it.
 */
public class InstituteDetailListActivity extends AppCompatActivity {

    /**
     * Read once from the serialized "inst_details" extra; the adapter indexes it by position.
     */
    public List<InstituteDetails> instituteList;
    /**
     * Keeps ids in the order they were ticked and drops repeats. For example, ticking "7" and then
     * "3" gives "7,3" in the enquiry extra, and unticking removes the id.
     */
    public LinkedHashSet<String> selectedIds = new LinkedHashSet<>();
    /**
     * Passed on to every screen opened from here.
     */
    public String course;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_detail_list);

        instituteList = (List<InstituteDetails>) getIntent().getSerializableExtra("inst_details");
        course = getIntent().getStringExtra("course");
        Timber.d("onCreate: %d institutes, course %s", instituteList.size(), course);

        DatabaseManager.getInstance().openDatabase();
        // The title is the name of home element "435", the id HomeActivity maps to
        // InstituteNearByActivity.
        String title = DatabaseManager.getInstance().getHomeElementName("435");
        DatabaseManager.getInstance().closeDatabase();
        TextView centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        centerTitle.setText(title);

        RecyclerView recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new InstituteRecyclerAdapter());

        Button enquireButton = findViewById(R.id.btnEnquire);
        enquireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection only the toast shows, and no screen starts.
                if (selectedIds.isEmpty()) {
                    Toast.makeText(InstituteDetailListActivity.this, "Please select an institute", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(InstituteDetailListActivity.this, InstituteEnquire.class);
                    intent.putExtra("course", course);
                    // Joined with commas; a single tick gives just that id, with no comma.
                    intent.putExtra("institute_ids", TextUtils.join(",", selectedIds));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    public class InstituteRecyclerAdapter extends RecyclerView.Adapter<InstituteRecyclerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_institute_detail, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final InstituteDetails institute = instituteList.get(position);
            holder.name.setText(institute.getInstituteName());
            holder.address.setText(institute.getInstituteAddress());
            // The listener is cleared first so that restoring a recycled row's state does not
            // change the selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The tick is restored from the set by institute id, not by row position.
            holder.checkBox.setChecked(selectedIds.contains(institute.getInstituteId()));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Add and remove are keyed by institute id, so the same institute's state
                    // follows it to whichever row shows it.
                    if (isChecked)
                        selectedIds.add(institute.getInstituteId());
                    else
                        selectedIds.remove(institute.getInstituteId());
                }
            });
            holder.profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InstituteDetailListActivity.this, UniProfileActivity.class);
                    // The profile gets the institute hash as "inst_id", the institute id as
                    // "institute_id", and "NearByInstitute" as its source.
                    intent.putExtra("inst_id", institute.getInstHash());
                    intent.putExtra("src", "NearByInstitute");
                    intent.putExtra("course", course);
                    intent.putExtra("institute_id", institute.getInstituteId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
            holder.coachingEnquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coaching enquiry goes to this one institute, whatever is ticked.
                    Intent intent = new Intent(InstituteDetailListActivity.this, CoachingEnquiryActivity.class);
                    intent.putExtra("institute_id", institute.getInstituteId());
                    intent.putExtra("course", course);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The size of the list passed in; an empty list shows no rows.
            return instituteList.size();
        }

        /**
         * Looks up the row's views once, when the row is created, so binding only sets values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckBox checkBox;
            public TextView name, address;
            public Button profile, coachingEnquiry;

            public ViewHolder(View view) {
                super(view);
                checkBox = view.findViewById(R.id.cbInstitute);
                name = view.findViewById(R.id.tvInstituteName);
                address = view.findViewById(R.id.tvInstituteAddress);
                profile = view.findViewById(R.id.btnProfile);
                coachingEnquiry = view.findViewById(R.id.btnCoachingEnquiry);
            }
        }
    }
}
