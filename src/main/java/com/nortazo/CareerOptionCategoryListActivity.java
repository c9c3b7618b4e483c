/*
 * Shows a two-column grid of career-option subcategories for a category key derived from the
 * user's saved country and language preferences. On creation, and whenever onResume finds that key
 * has changed, loadCategory opens the shared database, reads the subcategory names and the screen
 * title, closes it, and binds an animated adapter only when at least one name was found; otherwise
 * it shows a toast. Each card gets a color from a repeating palette and an icon picked by keyword
 * matching on the lowercased name. Tapping a card starts CareerOptionActivity with the category,
 * subcategory, current title and a source tag. The category and categoryList fields are the state
 * shared between the activity and its adapters.
 */
package com.nortazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.util.ShapeViewHolder;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import timber.log.Timber;

public class CareerOptionCategoryListActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public TextView centerTitle;
    /**
     * Filled in loadCategory and read by both adapters by position, so the adapters must not
     * be bound before it is loaded.
     */
    public List<String> categoryList;
    /**
     * Category key computed from preferences; onResume compares it with a fresh value to decide
     * whether to reload, and every card click sends it as the "category" extra.
     */
    public String category;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_fragment);
        // initView must run first, because initData writes to centerTitle and loadCategory sets
        // the adapter on recyclerView.
        initView();
        initData();


    }

    private void initView() {
        // Some ids come from the com.nortazo.careermaker R class and others from this package's
        // R, so each lookup must use the class that declares that id.
        centerTitle = findViewById(com.nortazo.careermaker.R.id.center_text2);
        recyclerView = findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // Two columns, so positions 0 and 1 share the first row, 2 and 3 the second, and so on.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

    }

    private void initData() {
        // This resource title is only shown until loadCategory replaces it with the name read from
        // the database.
        centerTitle.setText(R.string.career_options);
        SharedPreferences userDetails = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Missing preferences are passed as empty strings rather than null.
        category = Utils.getCategoryForCareerOption(userDetails.getString("user_country_name", ""), userDetails.getString("language", ""));
        loadCategory();
    }
    private void loadCategory() {
        Timber.d("loadCategory: %s",category);
        // Both reads below must happen between openDatabase and closeDatabase.
        DatabaseManager.getInstance().openDatabase();
        categoryList = DatabaseManager.getInstance().getSubCategoriesOfCategory(category);
        centerTitle.setText(DatabaseManager.getInstance().getHomeElementName("227"));
        DatabaseManager.getInstance().closeDatabase();
        // An adapter is created only for a non-empty list; with no names, only the toast is shown.
        if (categoryList.size() > 0) {
            CareerOptionRecyclerAdapter adapter = new CareerOptionRecyclerAdapter();
            recyclerView.setItemAnimator(new ScaleInAnimator());
            // The wrapper animates items as they are first bound, while ScaleInAnimator handles
            // add and remove changes.
            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
        } else {
            Toast.makeText(this,"No career option available.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads categoryList, category and centerTitle straight from the enclosing activity, so it
     * reflects whatever loadCategory stored last; the private constructor leaves creation to the
     * activity.
     */
    public class CareerOptionRecyclerAdapter extends RecyclerView.Adapter<CareerOptionRecyclerAdapter.ViewHolder> {

        private CareerOptionRecyclerAdapter() {
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public CareerOptionRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing false lets the RecyclerView attach the inflated card itself while parent
            // still supplies the layout parameters.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_item_new, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            holder.icon.setVisibility(View.VISIBLE);
            // Eight colors indexed by position modulo 8, so the palette repeats every eight cards:
            // position 10 gives index 2, "#FB6060".
            final String[] colors = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45","#FFB937","#52BBDB","#8A4B9E","#F36A43"};

            holder.cardView.setCardBackgroundColor(Color.parseColor(colors[position%8]));

            // Only the first title line is used on these cards.
            holder.title2.setVisibility(View.GONE);
            // An empty subcategory name is displayed as the "others" string, but the raw empty
            // string is still sent as the subcategory extra on click.
            if (categoryList.get(position).isEmpty()) {
                holder.title1.setText(R.string.others);
            } else {
                holder.title1.setText(categoryList.get(position));
            }


            // Lowercasing makes every keyword test case-insensitive. Branches are tested top to
            // bottom and the first match wins: "Management and Finance" hits "finance" before the
            // later "management" branch, while "Hotel Management" reaches the hotel icon. An empty
            // name matches nothing and gets the others icon.
            String category = categoryList.get(position).toLowerCase();
            if (category.contains("designing")) {

                holder.icon.setImageResource(R.drawable.ic_co_designing);

            } else if (category.contains("engineering")) {

                holder.icon.setImageResource(R.drawable.ic_co_engineering);

            } else if (category.contains("medical")) {

                holder.icon.setImageResource(R.drawable.ic_co_medical_science_and_health_care);

            } else if (category.contains("finance")) {

                holder.icon.setImageResource(R.drawable.ic_co_management_and_finance_);
            } else if (category.contains("environment") || category.contains("green world")) {

                holder.icon.setImageResource(R.drawable.ic_co_biological_science_and_environment);
            } else if (category.contains("physical") || category.contains("science(maths/bio)")) {

                holder.icon.setImageResource(R.drawable.ic_co_physical_science);
            } else if (category.contains("media")) {

                holder.icon.setImageResource(R.drawable.ic_co_media_and_mass_communication);
            } else if (category.contains("civil")) {

                holder.icon.setImageResource(R.drawable.ic_co_civil_services);
            } else if (category.contains("commerce")) {

                holder.icon.setImageResource(R.drawable.ic_co_commerce);
            } else if (category.contains("defence")) {

                holder.icon.setImageResource(R.drawable.ic_co_defence_);
            } else if (category.contains("agriculture")) {

                holder.icon.setImageResource(R.drawable.ic_co_green_world_and_agriculture);
            } else if (category.contains("economics")) {

                holder.icon.setImageResource(R.drawable.ic_co_economics_and_statistics);
            } else if (category.contains("psychology")) {

                holder.icon.setImageResource(R.drawable.ic_co_psychology_and_social_work);
            } else if (category.contains("law")) {

                holder.icon.setImageResource(R.drawable.ic_co_law_and_legal_affairs);
            } else if (category.contains("information technology") ||category.matches(".*\\bit\\b.*")) {

                holder.icon.setImageResource(R.drawable.ic_co_information_technology);
            } else if (category.contains("aerospace") ||category.contains("shipping")) {

                holder.icon.setImageResource(R.drawable.ic_co_aerospace_and_shipping);
            }else if (category.contains("air/naval")) {

                holder.icon.setImageResource(R.drawable.ic_co_aerospace_and_shipping);
            }else if (category.contains("education") ||category.contains("library")) {

                holder.icon.setImageResource(R.drawable.ic_co_education_training_and_library);
            } else if (category.contains("hotel") ||category.contains("hospitality")||category.contains("management")) {

                holder.icon.setImageResource(R.drawable.ic_co_hotel_and_hospitality);
            } else {

                holder.icon.setImageResource(R.drawable.ic_co_others);
            }

            // The listener captures the position passed at bind time and reads the name at that
            // index when tapped.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(CareerOptionCategoryListActivity.this,CareerOptionActivity.class);
                    intent.putExtra("category",CareerOptionCategoryListActivity.this.category);
                    intent.putExtra("subcategory",categoryList.get(position));
                    // Sends the title text currently shown, which after loadCategory is the
                    // database name rather than the resource string.
                    intent.putExtra("title",centerTitle.getText().toString());
                    intent.putExtra("src","CareerOptionCategoryListActivity");
                    startActivity(intent);
                    // Replaces the default transition with the slide-forward animation for the
                    // activity just started.
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title1, title2;

            public ImageView icon;
            public CardView cardView;

            public ViewHolder(View view) {
                super(view);

                cardView = view.findViewById(R.id.cv_list_item);

                title1 = view.findViewById(com.nortazo.careermaker.R.id.tvTitle1);
                title2 = view.findViewById(R.id.tvTitle2);
                icon = view.findViewById(com.nortazo.careermaker.R.id.iv_icon);
            }
        }
    }

    /**
     * Uses the same data, labels, icon rules and click extras as CareerOptionRecyclerAdapter, but
     * inflates home_item_shape and delegates each card's look to Utils.setShapeAndColorOfElement
     * by position instead of the fixed color array. loadCategory binds only
     * CareerOptionRecyclerAdapter.
     */
    public class CareerOptionShapeRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder> {


        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_item_shape, parent, false);

            return new ShapeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ShapeViewHolder holder, final int position) {
            // The shape and color come from Utils based on position; the lines below only set
            // visibility, text and icon.
            Utils.setShapeAndColorOfElement(holder, position, CareerOptionCategoryListActivity.this);

            holder.icon.setVisibility(View.VISIBLE);
            holder.title2.setVisibility(View.GONE);
            if (categoryList.get(position).isEmpty()) {
                holder.title1.setText(R.string.others);
            } else {
                holder.title1.setText(categoryList.get(position));
            }


            // Same first-match keyword order as the grid adapter, so any change to the icon rules
            // has to be made in both places to keep the two layouts consistent.
            String category = categoryList.get(position).toLowerCase();
            if (category.contains("designing")) {

                holder.icon.setImageResource(R.drawable.ic_co_designing);

            } else if (category.contains("engineering")) {

                holder.icon.setImageResource(R.drawable.ic_co_engineering);

            } else if (category.contains("medical")) {

                holder.icon.setImageResource(R.drawable.ic_co_medical_science_and_health_care);

            } else if (category.contains("finance")) {

                holder.icon.setImageResource(R.drawable.ic_co_management_and_finance_);
            } else if (category.contains("environment") || category.contains("green world")) {

                holder.icon.setImageResource(R.drawable.ic_co_biological_science_and_environment);
            } else if (category.contains("physical") || category.contains("science(maths/bio)")) {

                holder.icon.setImageResource(R.drawable.ic_co_physical_science);
            } else if (category.contains("media")) {

                holder.icon.setImageResource(R.drawable.ic_co_media_and_mass_communication);
            } else if (category.contains("civil")) {

                holder.icon.setImageResource(R.drawable.ic_co_civil_services);
            } else if (category.contains("commerce")) {

                holder.icon.setImageResource(R.drawable.ic_co_commerce);
            } else if (category.contains("defence")) {

                holder.icon.setImageResource(R.drawable.ic_co_defence_);
            } else if (category.contains("agriculture")) {

                holder.icon.setImageResource(R.drawable.ic_co_green_world_and_agriculture);
            } else if (category.contains("economics")) {

                holder.icon.setImageResource(R.drawable.ic_co_economics_and_statistics);
            } else if (category.contains("psychology")) {

                holder.icon.setImageResource(R.drawable.ic_co_psychology_and_social_work);
            } else if (category.contains("law")) {

                holder.icon.setImageResource(R.drawable.ic_co_law_and_legal_affairs);
            } else if (category.contains("information technology") ||category.matches(".*\\bit\\b.*")) {

                holder.icon.setImageResource(R.drawable.ic_co_information_technology);
            } else if (category.contains("aerospace") ||category.contains("shipping")) {

                holder.icon.setImageResource(R.drawable.ic_co_aerospace_and_shipping);
            }else if (category.contains("air/naval")) {

                holder.icon.setImageResource(R.drawable.ic_co_aerospace_and_shipping);
            }else if (category.contains("education") ||category.contains("library")) {

                holder.icon.setImageResource(R.drawable.ic_co_education_training_and_library);
            } else if (category.contains("hotel") ||category.contains("hospitality")||category.contains("management")) {

                holder.icon.setImageResource(R.drawable.ic_co_hotel_and_hospitality);
            } else {

                holder.icon.setImageResource(R.drawable.ic_co_others);
            }

            // The click target here is the holder's cv view from ShapeViewHolder rather than a
            // cardView field.
            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(CareerOptionCategoryListActivity.this,CareerOptionActivity.class);
                    intent.putExtra("category",CareerOptionCategoryListActivity.this.category);
                    intent.putExtra("subcategory",categoryList.get(position));
                    intent.putExtra("title",centerTitle.getText().toString());
                    intent.putExtra("src","CareerOptionCategoryListActivity");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
            });



        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }




    }

    /**
     * Refreshes the category key in case the country or language preference changed while another
     * screen was open, and reloads the list when the key changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences userDetails = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Keeps the key that produced the current list; right after onCreate the fresh value
        // normally matches it, so the list is not loaded twice.
        String shown = category;
        category = Utils.getCategoryForCareerOption(userDetails.getString("user_country_name", ""), userDetails.getString("language", ""));
        if (!category.equals(shown))
            loadCategory();
    }

    @Override
    public void onBackPressed() {
        // finish runs before the transition override so the slide-back animation applies to
        // leaving this screen.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
