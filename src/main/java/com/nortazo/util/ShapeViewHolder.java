/*
 * Holds the views of one list row, namely the card, two titles, a count, an icon and the
 * container, found once so a RecyclerView adapter can bind each row without repeated lookups.
 */
package com.nortazo.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.careermaker.R;

public class ShapeViewHolder extends RecyclerView.ViewHolder {

    public CardView cv;
    public TextView title1, title2, count;
    public ImageView icon;
    public RelativeLayout mContainer;

    public ShapeViewHolder(View itemView) {
        super(itemView);

        // The ids come from two R classes, careermaker for the first title and the icon and
        // com.nortazo for the rest; an id missing from the row layout leaves its field null.
        title1 = (TextView) itemView.findViewById(R.id.tvTitle1);
        title2 = (TextView) itemView.findViewById(com.nortazo.R.id.tvTitle2);
        count = (TextView) itemView.findViewById(com.nortazo.R.id.tvCount);
        cv = (CardView) itemView.findViewById(com.nortazo.R.id.cv_list_item);
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        mContainer = (RelativeLayout) itemView.findViewById(com.nortazo.R.id.shape_container);
    }
}
