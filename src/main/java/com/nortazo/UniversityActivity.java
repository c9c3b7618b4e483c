/*
 * Shows a two-column grid of university cards, each tinted from a fixed eight-colour cycle, and
 * opens UniversityContainer for the tapped card. onCreate sets up the window and views, then
 * initData fills the shared listExam field with hard-coded Exam entries and attaches the adapter.
 * The inner adapter keeps no list of its own; it reads listExam on every count and bind, so the
 * field must be filled before the adapter is attached and should not be replaced afterwards
 * without notifying the adapter. Back navigation finishes the activity with a slide-back
 * animation.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.model.Exam;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import timber.log.Timber;

public class UniversityActivity extends Activity
{
    /**
     * Simple class name, sent with each launch intent as the "src" extra.
     */
    public static final String TAG = UniversityActivity.class.getSimpleName();
    public UniversityRecyclerAdapter adapter;
    public TextView titleText;
    /**
     * Backing data for the grid, shared with the inner adapter; each load method assigns a freshly
     * built list here.
     */
    public List<Exam> listExam;
    public RecyclerView recyclerView;

    @Override
    public void onBackPressed()
    {
        finish();
        // Called after finish so the transition applies to this exit, replacing the default
        // animation with the slide-back pair.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_fragment);
        // Views are looked up before data loads because loadMpList attaches the adapter to
        // recyclerView and initData then writes to titleText; swapping these two calls would hit
        // null fields.
        initView();
        initData();
    }

    private void initData() {
        loadMpList();
        titleText.setText("Universities");
    }

    private void initView()
    {
        titleText = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
        recyclerView = (RecyclerView) findViewById(com.nortazo.careermaker.R.id.recycler_view);
        // Two columns, so entries fill rows left to right: positions 0 and 1 share the first row,
        // 2 and 3 the second.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void loadCgList() {
        Timber.d("loadCgList: ");
        listExam = new ArrayList<>();
        Exam element = new Exam();
        element.setExamId(201);
        element.setExamName("ITM University Raipur");
        element.setTag("637e02a31c5b189bfe3e46094c4757a");
        element.setExamTitle1("CG_ITMUR");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(202);
        element.setExamName("IIT Bhilai");
        element.setTag("7755073c9f73fe7e85524d1deebf557");
        element.setExamTitle1("CG_IITB");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(203);
        element.setExamName("Guru Ghasidas Vishwavidyalaya Bilaspur");
        element.setTag("3e0ca46c01fb883195ab03a37f74a73");
        element.setExamTitle1("CG_GGVB");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(204);
        element.setExamName("Kalinga University Raipur");
        element.setTag("1751e2a5984b6c7fff6bde8afb8bbf1");
        element.setExamTitle1("CG_KUR");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(205);
        element.setExamName("Sarguja University Ambikapur");
        element.setTag("898547d8e219bc297df86da23ae215a");
        element.setExamTitle1("CG_SUA");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(206);
        element.setExamName("Indira Kala Sangeet Vishwavidyalaya");
        element.setTag("6c81072751e94a7367c49c1f71a77e5");
        element.setExamTitle1("CG_IKSV");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(207);
        element.setExamName("Indira Gandhi Krishi Vishwavidyalaya Raipur");
        element.setTag("a747c920e186dcbdfc81dfce7e3182e");
        element.setExamTitle1("CG_IGKVR");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(208);
        element.setExamName("ICFAI University, Raipur");
        element.setTag("341cfcbbc3c0f9666f042def945bbe2");
        element.setExamTitle1("CG_ICFAIUR");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(209);
        element.setExamName("National Institute of Technology, Raipur");
        element.setTag("bc65b6745658c8d835aa61afedc9687");
        element.setExamTitle1("CG_NIT_RAI");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(210);
        element.setExamName("ISBM University");
        element.setTag("cde14d86dfe19b3928058d9adeda3e1");
        element.setExamTitle1("CG_ISBMU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(211);
        element.setExamName("C.V. Raman University");
        element.setTag("c2f6fe897243dc4888b4cd548408184");
        element.setExamTitle1("CG_CVRU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(212);
        element.setExamName("O.P. Jindal University");
        element.setTag("8fc4f0620d471d155f0619e0a9dec13");
        element.setExamTitle1("CG_OU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(213);
        element.setExamName("Bilaspur Vishwavidyalaya Bilaspur");
        element.setTag("266d59d38db832e3dc5985d585be846");
        element.setExamTitle1("CG_BV");
        element.setStatus(1);
        listExam.add(element);
        element = new Exam();
        element.setExamId(214);
        element.setExamName("Indian Institute of Management (IIM), Raipur");
        element.setTag("ba9642d29a92837c32a0e0d5d88c4bc");
        element.setExamTitle1("CG_IIMR");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(215);
        element.setExamName("IIT-Naya Raipur");
        element.setTag("cb993e4e6d6b1e87fa10c678f791061");
        element.setExamTitle1("CG_IITNR");
        element.setStatus(1);
        listExam.add(element);
        element = new Exam();
        element.setExamId(216);
        element.setExamName("Hidayatullah National Law University, Raipur");
        element.setTag("df6ea97c6cf6ca939d0dcc116f7d704");
        element.setExamTitle1("CG_HNLU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(217);
        element.setExamName("Pt. Ravishankar Shukla University");
        element.setTag("29da263c1a4d362cae41c893b65faee");
        element.setExamTitle1("CG_RSU");
        element.setStatus(1);
        listExam.add(element);
        element = new Exam();
        element.setExamId(218);
        element.setExamName("Chhattisgarh Swami Vivekanand Technical University");
        element.setTag("dd4133d97e322a61d38f59582960db4");
        element.setExamTitle1("CG_SVTUC");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(219);
        element.setExamName("Chhattisgarh Kamdhenu Vishwavidyalaya");
        element.setTag("dc146cefbaca87e234a229cf065338e");
        element.setExamTitle1("CG_KVC");
        element.setStatus(1);
        listExam.add(element);
        element = new Exam();
        element.setExamId(220);
        element.setExamName("Kushabhau Thakre Patrakarita Avam Jansanchar Vishwavidyalaya");
        element.setTag("0a7058be4324d31a4ed96b9adb74bd2");
        element.setExamTitle1("CG_KTPAJV");
        element.setStatus(1);
        listExam.add(element);
        if (listExam != null && listExam.size() > 0)
        {
            adapter = new UniversityRecyclerAdapter();
            recyclerView.setItemAnimator(new FadeInLeftAnimator());
            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
        }
        else {
            Timber.d("loadExamFromDb: No exam available");
        }
    }

    /**
     * Rebuilds listExam from scratch with eleven fixed entries, ids 101 to 111, each given a name,
     * a tag string, a code in examTitle1 and status 1, then wires up the adapter. Insertion order
     * here is display order and also drives the card colour cycle.
     */
    private void loadMpList() {
        Timber.d("loadMpList: ");
        // A new list replaces any earlier one; the adapter created below picks it up because it
        // reads this field directly.
        listExam = new ArrayList<>();
        Exam element = new Exam();
        element.setExamId(101);
        element.setExamName("Rajiv Gandhi Proudyogiki Vishwavidyalaya");
        element.setTag("2d5ec2c9c89a3df654861e978278d74");
        element.setExamTitle1("MP_RGTU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(102);
        element.setExamName("Devi Ahilya University");
        element.setTag("71388617fa8400db6fe8e4407c15776");
        element.setExamTitle1("MP_DAU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(103);
        element.setExamName("Barkatullah University");
        element.setTag("5e97e35eb5c10db1d8c17fbd4993cbf");
        element.setExamTitle1("MP_BU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(104);
        element.setExamName("Jiwaji University");
        element.setTag("41420fc76dd721c1e4e5d89292f0c01");
        element.setExamTitle1("MP_JU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(105);
        element.setExamName("Awadhesh Pratap Singh University");
        element.setTag("6a211f2e09fbc6244f630db14e788df");
        element.setExamTitle1("MP_APSU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(106);
        element.setExamName("Madhya Pradesh Bhoj Open University");
        element.setTag("f05772513344e8c5b99979c311c0c96");
        element.setExamTitle1("MP_MPBOU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(107);
        element.setExamName("Rani Durgavati University");
        element.setTag("16c69031d46667ef58fdcd0e8b30e0a");
        element.setExamTitle1("MP_RDU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(108);
        element.setExamName("Vikram University");
        element.setTag("49ed2ef6c768f14338a001a0c3fb25f");
        element.setExamTitle1("MP_VU");
        element.setStatus(1);
        listExam.add(element);

        element = new Exam();
        element.setExamId(109);
        element.setExamName("Dr. Harisingh Gour University");
        element.setTag("c802873146e86aa8946c3ae03354433");
        element.setExamTitle1("MP_HSGU");
        element.setStatus(1);
        listExam.add(element);
        element = new Exam();
        element.setExamId(110);
        element.setExamName("Jawaharlal Nehru Agriculture University");
        element.setTag("0d2f14c3e86e5fe46a69fd0d7113037");
        element.setExamTitle1("MP_JNAU");
        element.setStatus(1);
        listExam.add(element);
        element = new Exam();
        element.setExamId(111);
        element.setExamName("Makhanlal Chaturvedi National University of Journalism and Communication");
        element.setTag("b685807076c216b627a8ace08722bbc");
        element.setExamTitle1("MP_MCNUJC");
        element.setStatus(1);
        listExam.add(element);
        if (listExam != null && listExam.size() > 0)
        {
            adapter = new UniversityRecyclerAdapter();
            recyclerView.setItemAnimator(new FadeInLeftAnimator());
            // The wrapper scales cards in as they are first bound, while FadeInLeftAnimator
            // animates later item additions and removals.
            recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
        }
        else {
            Timber.d("loadExamFromDb: No exam available");
        }
    }

    /**
     * Adapter over the activity's listExam; it stores no items itself, so item count and every
     * bind reflect whatever that field holds at the time of the call.
     */
    public class UniversityRecyclerAdapter extends RecyclerView.Adapter<UniversityRecyclerAdapter.ViewHolder>
    {
        /**
         * Private, so only the enclosing activity creates it; as an inner class it also uses that
         * activity instance to build launch intents.
         */
        private UniversityRecyclerAdapter()
        {
        }

        @Override
        public int getItemCount()
        {
            return listExam.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView)
        {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            // Each bind resets every view it touches, because holders are recycled and would
            // otherwise keep the previous row's text, visibility or colour.
            holder.titleView.setText(listExam.get(position).getExamName());
            // Subtitle shows only for a non-null, non-empty second title; otherwise GONE removes
            // its space so the card shrinks instead of leaving a blank line.
            if(listExam.get(position).getExamTitle2() != null && !listExam.get(position).getExamTitle2().isEmpty()) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(listExam.get(position).getExamTitle2());
            }
            else {
                holder.subtitleView.setVisibility(View.GONE);
            }

            holder.iconView.setVisibility(View.VISIBLE);
            String[] colorArray = {"#8063C5", "#2B9ABB", "#FB6060", "#88CC45", "#FFB937", "#52BBDB", "#8A4B9E", "#F36A43"};
            // position % 8 cycles the palette: position 9 gives index 1, so the tenth card gets
            // #2B9ABB, the same colour as the second.
            holder.cardView.setCardBackgroundColor(Color.parseColor(colorArray[position%8]));

            // A new listener is set on each bind so the click uses this binding's position; the
            // intent carries the entry's examTitle1 code as "category", an empty "subcategory",
            // its tag as "inst_hash" and this activity's TAG as "src".
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(UniversityActivity.this, UniversityContainer.class);
                    intent.putExtra("category", listExam.get(position).getExamTitle1());
                    intent.putExtra("subcategory", "");
                    intent.putExtra("inst_hash", listExam.get(position).getTag());
                    intent.putExtra("src", UniversityActivity.TAG);
                    startActivity(intent);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflating with the parent but attachToRoot false gives the item the grid's layout
            // params while leaving the RecyclerView to add the view itself.
            final View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_item_new, parent, false);
            return new ViewHolder(mView);
        }

        /**
         * Caches the four card views once per inflated item so each bind avoids repeated
         * findViewById lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView titleView , subtitleView;
            public CardView cardView;
            public ImageView iconView;

            public ViewHolder(View view)
            {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cv_list_item);
                titleView = (TextView) view.findViewById(com.nortazo.careermaker.R.id.tvTitle1);
                subtitleView = (TextView) view.findViewById(R.id.tvTitle2);
                iconView = (ImageView) view.findViewById(com.nortazo.careermaker.R.id.iv_icon);
            }
        }
    }
}
