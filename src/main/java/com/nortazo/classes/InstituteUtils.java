/*
 * Reads a JSON array of institute lead records saved in the "user" preferences and shows it in a
 * dialog as a two-level list. getInstInfo parses the stored string with Gson and hands the result
 * to LeadInstituteAdapter. That adapter binds one row per institute, with its name, description
 * and logo, and gives each row a nested list driven by its own LeadAdapter. LeadAdapter shows one
 * row per contact lead and picks an icon from the lead's type string. Tapping a lead uses the same
 * type string to open the dialer, a WhatsApp link or an email app with that lead's value.
 */
package com.nortazo.classes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nortazo.R;
import com.nortazo.model.LeadData;
import com.nortazo.util.DividerItemDecoration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class InstituteUtils {

    /**
     * The context must be able to show a window, such as an activity, because the dialog is built
     * from it and shown at once.
     */
    public static void getInstInfo(Context context) {
        Timber.d("getInstInfo");
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // When the key is missing, the empty default string is parsed; Gson returns null for empty
        // input, and the check below turns that into an empty list so the dialog still opens.
        LeadData[] array = gson.fromJson(preferences.getString("inst_lead_data",""), LeadData[].class);
        List<LeadData> model;
        if(array != null) {
            // Arrays.asList gives a fixed-size list backed by the parsed array; the adapters only
            // read from it.
            model = Arrays.asList(array);
        } else {
            model = new ArrayList<>();
        }
        final Dialog dialog = new Dialog (context);
        dialog.setContentView(R.layout.recycler_list);
        // Only outside taps are blocked; the dialog stays cancelable by the back key because
        // setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        // The title and list ids come from the careermaker R class, so recycler_list must contain
        // views with those ids or findViewById returns null and the next calls throw.
        TextView title = dialog.findViewById(com.nortazo.careermaker.R.id.center_text2);
        title.setText(R.string.ask_your_doubts);
        RecyclerView recyclerView = dialog.findViewById(com.nortazo.careermaker.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        LeadInstituteAdapter adapter = new LeadInstituteAdapter
                (context,model);
        recyclerView.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Outer adapter with one row per LeadData institute; each bind gives the row's nested
     * RecyclerView a fresh LeadAdapter for that institute's leads.
     */
    public static class LeadInstituteAdapter extends RecyclerView.Adapter<LeadInstituteAdapter.ViewHolder> {
        public List<LeadData> leadData;
        public Context mContext;

        public LeadInstituteAdapter(Context context, List<LeadData> leadData) {
            mContext = context;
            this.leadData = leadData;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_institute_info, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Timber.d("onBindViewHolder: %s",leadData.get(position).toString());
            // A new layout manager is set on every bind, so a recycled row gets a fresh one each
            // time it is rebound.
            holder.leadRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            holder.instituteNameView.setText(leadData.get(position).getName());
            holder.instituteDetails.setText(leadData.get(position).getDesc());
            // A non-empty logo string is loaded by Glide into the row's ImageView; an empty one
            // falls back to the bundled university icon, so a recycled row does not keep the
            // previous institute's logo.
            if(!leadData.get(position).getLogo().isEmpty()) {
                Glide.with(mContext).load(leadData.get(position).getLogo()).into(holder.instituteLogo);
            } else {
                holder.instituteLogo.setImageResource(R.drawable.ic_university_vector);
            }
            if(!leadData.get(position).getLeads().isEmpty()) {
                // A recycled row keeps its divider decoration, so it is added only once.
                if (holder.leadRecyclerView.getItemDecorationCount() == 0)
                    holder.leadRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, R.drawable.divider_grey));
                // The adapter is rebuilt per bind with this institute's leads and name, so a
                // recycled row lists only the current institute's contacts.
                holder.leadRecyclerView.setAdapter(new LeadInstituteAdapter.LeadAdapter(mContext, leadData.get(position).getLeads(),leadData.get(position).getName()));
                // A recycled row may have been hidden for an institute without leads.
                holder.leadRecyclerView.setVisibility(View.VISIBLE);
            } else {
                // Institutes without leads hide the nested list rather than showing an empty area.
                holder.leadRecyclerView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // With zero institutes the dialog shows only its title over an empty list.
            return leadData.size();
        }

        /**
         * Looks up each view of row_institute_info once per inflated row, so later binds reuse the
         * same references.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView phoneDetails;
            public TextView whatsappDetails;
            public TextView emailDetails;
            public TextView instituteNameView;
            public TextView instituteDetails;
            public ImageView instituteLogo;
            public LinearLayout whatsappLayout, phoneLayout, emailLayout;
            public RecyclerView leadRecyclerView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                phoneDetails = itemView.findViewById(R.id.tv_phone_details);
                whatsappDetails = itemView.findViewById(R.id.tv_whatsapp_details);
                emailDetails = itemView.findViewById(R.id.tv_email_details);
                instituteNameView = itemView.findViewById(R.id.tv_institute_name);
                instituteDetails = itemView.findViewById(R.id.tv_institute_details);
                instituteLogo = itemView.findViewById(R.id.iv_inst_logo);
                whatsappLayout = itemView.findViewById(R.id.ll_whatsapp);
                phoneLayout = itemView.findViewById(R.id.ll_phone);
                emailLayout = itemView.findViewById(R.id.ll_email);
                leadRecyclerView = itemView.findViewById(R.id.recycler_view_lead);
            }
        }

        /**
         * Inner adapter for one institute's leads; a lead's type string selects both its icon and
         * its tap action.
         */
        public static class LeadAdapter extends RecyclerView.Adapter<LeadAdapter.ViewHolder> {
            public List<LeadData.Lead> leadList;
            public Context mContext;
            public String instituteName;

            public LeadAdapter(Context context, List<LeadData.Lead> leadList, String instituteName) {
                this.leadList = leadList;
                mContext = context;
                this.instituteName = instituteName;
            }

            @NonNull
            @Override
            public LeadAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_lead_info, parent, false);
                return new LeadAdapter.ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull LeadAdapter.ViewHolder holder, int position) {
                holder.leadTitleView.setText(leadList.get(position).getTitle());
                holder.leadDescView.setText(leadList.get(position).getSubTitle());
                // Only the types phone, whats_app and email set an icon; any other type leaves the
                // ImageView as it already was.
                switch (leadList.get(position).getType()) {
                    case "phone":
                        holder.typeIcon.setImageResource(R.drawable.ic_phone_receiver_vector);
                        break;
                    case "whats_app":
                        holder.typeIcon.setImageResource(R.drawable.ic_whatsapp_vector);
                        break;
                    case "email":
                        holder.typeIcon.setImageResource(R.drawable.ic_email_vector);
                        break;
                }

                // The listener is replaced on each bind and reads the lead at this position when
                // tapped. For example, a "phone" lead with value 12345 opens the dialer with
                // tel:12345.
                holder.leadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences preferences = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
                        String email = preferences.getString("user_email", "");

                        // The cases use the same type strings as the icon switch above; an unknown
                        // type makes the tap do nothing.
                        switch (leadList.get(position).getType()) {
                            case "phone":
                                callToUser(mContext,leadList.get(position).getValue());
                                break;
                            case "whats_app":
                                openWhatsApp(mContext,leadList.get(position).getValue());
                                break;
                            case "email":
                                sendEmail(leadList.get(position).getValue(),mContext.getString(R.string.enquiry_email_subject));
                                break;
                        }

                    }
                });

            }

            @Override
            public int getItemCount() {
                // The outer adapter attaches this adapter only when the institute's lead list is
                // non-empty.
                return leadList.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                public ImageView typeIcon;
                public TextView leadTitleView;
                public TextView leadDescView;
                public LinearLayout leadLayout;

                public ViewHolder(@NonNull View itemView) {
                    super(itemView);
                    typeIcon = itemView.findViewById(R.id.iv_lead_type);
                    leadTitleView = itemView.findViewById(R.id.tv_lead_title);
                    leadDescView = itemView.findViewById(R.id.tv_lead_desc);
                    leadLayout = itemView.findViewById(R.id.ll_lead);
                }
            }

            /**
             * ACTION_DIAL only opens the dialer with the number filled in, so no call permission
             * is needed; without a dialer app a toast says so.
             */
            private void callToUser(Context context, String phoneNumber) {
                Timber.d("callToUser");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+phoneNumber));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No dialer app found ", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * Builds an api.whatsapp.com send link that puts 91 in front of the given number and
             * uses the enquiry subject as the message text. For mobile 12345 the link contains
             * phone=9112345&text= followed by the subject. Any failure to start it is only
             * printed.
             */
            private void openWhatsApp(Context context, String mobile) {
                Timber.d("openWhatsApp");
                try{
                    String subject = context.getString(R.string.enquiry_email_subject);
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://api.whatsapp.com/send?phone="
                                    + "91" + mobile +
                                    "&text=" + subject)));
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            private void sendEmail(String recipientEmail, String title) {
                Timber.d("sendEmail");
                // ACTION_SENDTO with a bare mailto: URI is answered only by email apps. The
                // recipient, a fixed BCC address and the subject are passed as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipientEmail});
                intent.putExtra(Intent.EXTRA_BCC, new String[] {"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // resolveActivity checks for a handler before starting, so this path never reaches
                // ActivityNotFoundException; callToUser instead catches that exception.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "No email app found ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
