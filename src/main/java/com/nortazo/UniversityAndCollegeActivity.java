/*
 * Shows a two-column grid of menu cards read from the local database and opens ContentListActivity
 * with the tapped card's category. onCreate finds the views, then loadUniversitiesFromDb opens the
 * database, reads the header title and the element list, closes it, and attaches an adapter only
 * when the list has items. The adapter keeps the list it is given and, with shapemode false,
 * colours cards from a fixed eight-colour cycle and picks an icon from the title text.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.Utils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.MenuElement;
import com.nortazo.util.ShapeViewHolder;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import timber.log.Timber;

public class UniversityAndCollegeActivity extends Activity
{

    public static final String TAG = UniversityAndCollegeActivity.class.getSimpleName();
    public TextView centerTitle;

    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_fragment);

        // initView runs first so centerTitle and recyclerView exist when the database load writes
        // to them.
        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void initData() {
        loadUniversitiesFromDb();
    }

    private void initView() {
        centerTitle = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void loadUniversitiesFromDb() {
        Timber.d("loadUniversitiesFromDb: ");

        // Both reads sit between openDatabase and closeDatabase, so any new query here must stay
        // inside that pair.
        DatabaseManager.getInstance().openDatabase();
        centerTitle.setText(DatabaseManager.getInstance().getHomeElementName("439"));
        List<MenuElement> elementList = DatabaseManager.getInstance().getMenuElements();
        DatabaseManager.getInstance().closeDatabase();

        // A null or empty result leaves the grid without an adapter, so the screen shows only the
        // title.
        if (elementList != null && elementList.size() > 0)
        {
            MenuRecyclerAdapter adapter = new MenuRecyclerAdapter(elementList);
            recyclerView.setItemAnimator(new FadeInLeftAnimator());
            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
        }
    }

    public class MenuRecyclerAdapter extends RecyclerView.Adapter<ShapeViewHolder>
    {
        public List<MenuElement> elementList ;
        /**
         * When true, styling is handed to Utils.setShapeAndColorOfElement; the constructor sets it
         * false and nothing in this file changes it.
         */
        public boolean shapemode;
        public MenuRecyclerAdapter(List<MenuElement> elementList)
        {
            this.elementList = elementList;
            shapemode = false;
        }

        @Override
        public int getItemCount()
        {
            return elementList.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
        {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeViewHolder holder, final int position)
        {
            Timber.d("onBindViewHolder: isshape :%b",shapemode);
            if(shapemode)
            {
                Utils.setShapeAndColorOfElement(holder,position, UniversityAndCollegeActivity.this);
            }

            else {
                // Default styling: colour by position % 8 (position 10 gives index 2, #FB6060),
                // hide the count badge, and reset size and padding on every bind since holders are
                // recycled.
                String[] colorArray = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
                holder.cv.setCardBackgroundColor(Color.parseColor(colorArray[position%8]));
                holder.count.setVisibility(View.GONE);
                holder.cv.setUseCompatPadding(true);
                float height = getResources().getDimension(R.dimen.exam_height);
                height = Utils.convertDpToPixel(height);
                Timber.d("onBindViewHolder: height :"+holder.cv.getHeight() + " "+height);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.cv.setLayoutParams(layoutParams);
                // Values are pixels: 5 on top and 30 at the bottom, none at the sides.
                holder.cv.setContentPadding(0,5,0,30);
            }
            holder.title1.setText(elementList.get(position).getTitle1());
            if(elementList.get(position).getTitle2() != null && !elementList.get(position).getTitle2().isEmpty()) {
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(elementList.get(position).getTitle2());
            }
            else {
                holder.title2.setVisibility(View.GONE);
            }
            holder.icon.setVisibility(View.VISIBLE);
            // The check matches only "law" and "Law": "National Law School" gets ic_clat, while
            // "LAW" falls through to ic_cbse. title1 is dereferenced here and above, so each
            // element needs a non-null title1.
            if (elementList.get(position).getTitle1().contains("law") || elementList.get(position).getTitle1().contains("Law"))
            {
                holder.icon.setImageResource(R.drawable.ic_clat);
            }
            else
            {
                holder.icon.setImageResource(R.drawable.ic_cbse);
            }


            // Launches ContentListActivity with the element's category and this activity's TAG
            // under the "activity" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Timber.d("onClick :%s", elementList.get(position).getCategory());
                    Intent intent = new Intent(UniversityAndCollegeActivity.this, ContentListActivity.class);
                    intent.putExtra("category", elementList.get(position).getCategory());
                    intent.putExtra("activity", TAG);
                    startActivity(intent);
                }
            });
        }

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item layout is inflated with the parent's layout params but not attached;
            // RecyclerView adds the view itself.
            final View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_item_shape, parent, false);
            return new ShapeViewHolder(mView);
        }
    }
}
