/*
 * A horizontal RecyclerView adapter that shows one image card per post, opens a full-screen viewer
 * on tap and, for admins, offers deletion on long press. Binding loads each image from the
 * discussion image base URL plus the post's image name through the shared ImageLoader. A delete
 * runs from the long press to a confirmation dialog to deletePost, whose server call, on success,
 * removes the post from the local database and then runs a callback that drops it from galleryList
 * and refreshes the list. The shared state is galleryList, which that callback changes after the
 * network reply.
 */
package com.nortazo.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.R;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.FullScreenImage;
import com.nortazo.model.Flag;
import com.nortazo.model.Post;
import com.nortazo.model.RestApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class HorizontalGalleryAdapter extends RecyclerView.Adapter<HorizontalGalleryAdapter.ViewHolder> {

    /**
     * The constructor keeps the caller's list reference, so a successful delete also removes the
     * post from the caller's list.
     */
    public List<Post> galleryList;
    public Context mContext;
    /**
     * Only decides whether a long press opens the delete dialog; tap behaviour is the same for
     * every user.
     */
    public boolean isAdmin = false;

    public HorizontalGalleryAdapter(List<Post> galleryList, boolean isAdmin, Context mContext) {
        this.galleryList = galleryList;
        this.isAdmin = isAdmin;
        this.mContext = mContext;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public CardView cardView;

        /**
         * The two views are looked up once per inflated row and reused on every bind of that
         * holder.
         */
        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imgItem);
            cardView = (CardView) view.findViewById(R.id.cv);
        }
    }

    @Override
    public HorizontalGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // attachment to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_app_gallery, parent, false);

        return new HorizontalGalleryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(HorizontalGalleryAdapter.ViewHolder holder, final int position) {
        // A null entry binds nothing, so that row keeps whatever image and listeners its holder
        // last had.
        Post post = galleryList.get(position);
        if (post != null) {
            // Posts with no image, an empty name or the literal text "null" show no image, not the
            // one the recycled view last showed or was still loading.
            if (post.getPostImage() != null && !post.getPostImage().isEmpty() && !post.getPostImage().equalsIgnoreCase("null"))
                ImageLoader.getInstance().displayImage(URL.S3_DISCUSSION_URL.getUrl() + post.getPostImage(), holder.image);
            else {
                ImageLoader.getInstance().cancelDisplayTask(holder.image);
                holder.image.setImageDrawable(null);
            }

            //click image
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("onClick");
                    // The URL is built the same way as for display, even for posts that showed no
                    // image.
                    Intent imgIntent = new Intent(mContext, FullScreenImage.class);
                    imgIntent.putExtra("img", URL.S3_DISCUSSION_URL.getUrl() + post.getPostImage());
                    mContext.startActivity(imgIntent);
                }
            });
            // long click lets an admin delete the post
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true for every user consumes the long press, so no tap fires after
                    // it, even when nothing is shown.
                    if (isAdmin)
                        showDeleteDialog("Are you sure, you want to delete?", post);
                    return true;
                }
            });

        }

    }

    private void showDeleteDialog(String message, Post post) {
        Timber.d("showDeleteDialog");

        // The generic exit layout is reused, with its title and message replaced below; touches
        // outside do not close it, but the back key still can.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);

        Button cancelButton = (Button) dialog.findViewById(R.id.btnexitcancel);
        Button deleteButton = (Button) dialog.findViewById(R.id.btnexitDone);
        TextView messageView = (TextView) dialog.findViewById(R.id.txtexit);
        messageView.setText(message);
        TextView titleView = (TextView) dialog.findViewById(R.id.tvExitTitle);
        titleView.setText("Career Maker");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This unboxes the id, so a post with a null id throws before anything is removed.
                // The row is removed only once the server reports the post deleted.
                deletePost(post.getPostId().intValue(), mContext, new Runnable() {
                    @Override
                    public void run() {
                        // Removes by equality with the bound post, then rebinds every row rather
                        // than a single position.
                        galleryList.remove(post);
                        notifyDataSetChanged();
                    }
                });
                // The dialog closes as soon as the request is queued; the row disappears later,
                // only if the server confirms.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // Reflects removals made by the delete callback, since it reads the same list.
        return galleryList.size();
    }

    /**
     * Sends the delete request on a background call, using the user id and hash stored in the
     * private "user" preferences, and reports the result through a toast and the log; onDeleted
     * runs once the server has deleted the post.
     */
    public static void deletePost(final int postId, final Context mContext, final Runnable onDeleted) {
        Timber.d("deletePost");
        // A new Retrofit instance and API proxy are built on every delete.
        Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl());
        RestApi restApi = retrofit.create(RestApi.class);
        SharedPreferences sp = mContext.getSharedPreferences("user", Activity.MODE_PRIVATE);
        // Missing preference keys fall back to empty strings, which are sent unchanged.
        String userId = sp.getString("user_id", "");
        String userHash = sp.getString("user_hash", "");
        Timber.d("deletePost: " + userId + " " + postId);
        Call<Flag> call = restApi.deletePost(userId, userHash, String.valueOf(postId));
        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so the toast and list update can touch the UI.
        call.enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Timber.d("onResponse: ");
                if (response.isSuccessful()) {
                    Timber.d("onResponse: successful");
                    // Only a flag of 1 counts as deleted; any other value is logged and leaves the
                    // list and database untouched.
                    if (response.body().getFlag().intValue() == 1) {
                        Toast.makeText(mContext, "This post has been deleted", Toast.LENGTH_SHORT).show();
                        // The database is opened and closed around this single delete, so the
                        // local copy is removed before the UI callback runs.
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().deletePostById(postId);
                        DatabaseManager.getInstance().closeDatabase();
                        onDeleted.run();
                        return;
                    } else {
                        Timber.d("onResponse: Something went wrong : ");
                        return;
                    }
                } else {
                    // An HTTP error is logged with its code and message; the user sees nothing and
                    // the row stays.
                    Timber.w("onResponse: unsuccessful %d, %s", response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                // A network or parsing failure is only logged, so the post remains both locally
                // and in the list.
                Timber.e("onFailure: %s", t.getMessage());
            }
        });
    }
}
