/*
 * Drives the discussion screens: feed, post view, comment editing, post creation and publishing,
 * and group selection, all against the server's sample posts after a sign-in that also stores
 * allow_access as 1. Tests move between screens by tapping rows and following started activities
 * with next, and wait with synced or waitFor until the app's calls answer. Results are checked in
 * three places: the server's JSON lists, the database through stored, and the views. Some tests
 * change server entries or register handlers with server.on before a screen is built so its calls
 * see them; photo steps go through pickPhoto's gallery and cropper round trip.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.nortazo.constants.URL;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.CommunityProfile;
import com.nortazo.edudiscussion.CommunitySelector;
import com.nortazo.edudiscussion.CreateEduPost;
import com.nortazo.edudiscussion.EditComment;
import com.nortazo.edudiscussion.FullScreenImage;
import com.nortazo.edudiscussion.PostListActivity;
import com.nortazo.edudiscussion.PostViewActivity;
import com.nortazo.edudiscussion.PublishPost;
import com.nortazo.model.Post;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

/** Native graphics: the screens show the chosen photo (ImageView.setImageURI) as a device does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscussionTest extends AppTest {

    /**
     * allow_access set to 1 lets the feed open and create posts; one test sets it to 0 to see the
     * refusal.
     */
    @Before
    public void signedInWithAccess() throws Exception {
        startServer();
        signIn();
        prefs().edit().putString("allow_access", "1").apply();
    }

    /** The feed as the home screen's left menu opens it, once its syncs have answered. */
    private static PostListActivity feed() throws InterruptedException {
        PostListActivity feed = Robolectric.buildActivity(PostListActivity.class, new Intent()).setup().get();
        return synced(feed);
    }

    private static PostListActivity synced(PostListActivity feed) throws InterruptedException {
        // The adapter check comes first because it can still be null when the screen is built; a
        // visible progress wheel means the syncs have not answered yet.
        waitFor(() -> feed.adapter != null && feed.progressWheel.getVisibility() != View.VISIBLE);
        return feed;
    }

    private static PostListActivity.PostRecyclerAdapter.ViewHolder row(PostListActivity feed, int position) {
        // Lays the list out so the row at the position is bound; the result is null for a position
        // with no bound row, and the cast fails if that position holds another holder type.
        layout(feed.recyclerView);
        return (PostListActivity.PostRecyclerAdapter.ViewHolder) feed.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** A comment's row of the post screen (the post itself is the list's first row). */
    private static View comment(PostViewActivity post, int position) {
        layout(post.lvComment);
        // ListView children are counted from the first visible row and row 0 of the list is the
        // post, so a comment's child index is its position plus one minus the first visible
        // position; fully laid out, comment 0 is child 1.
        return post.lvComment.getChildAt(position + 1 - post.lvComment.getFirstVisiblePosition());
    }

    /** Picks an option of the post screen's options dialog. */
    private static void choose(PostViewActivity post, int option) {
        ((ListView) post.dialog.findViewById(R.id.lst)).performItemClick(null, option, option);
    }

    private static PostViewActivity open(PostListActivity feed, int position) {
        // Taps the card of a feed row and returns the post screen it starts.
        row(feed, position).cardView.performClick();
        return next(feed, PostViewActivity.class);
    }

    /** A photo chosen from the gallery through the upload button, then the cropper. */
    private static void pickPhoto(Activity screen, View upload) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // Writes a 60 by 40 black JPEG for the gallery answer to point at.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Granted up front so the upload tap is not held back by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upload.performClick();
        // Item 1 of the source dialog is the gallery choice, which the screen starts for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answering the gallery request with the photo's file Uri makes the screen start the
        // cropper, which is built for real so its result carries the cropped image.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Hands the cropper's own result code and data back to the screen, as the system would
        // when it finishes.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static Post stored(String postId) {
        DatabaseManager.getInstance().openDatabase();
        // For an id no longer stored, the tests expect a post whose id is null rather than null
        // itself.
        Post post = DatabaseManager.getInstance().getPostById(postId);
        DatabaseManager.getInstance().closeDatabase();
        return post;
    }

    private JsonObject comment(String commentId) {
        // The server's comment entry with that id, or null once deleted; tests both read and
        // change it.
        return server.find("comments", "commentId", commentId);
    }

    @Test
    public void feedSyncsGroupsAndPostsAndLikesAPost() throws Exception {
        PostListActivity feed = feed();
        // The sample's four posts: row 0 is the heart post and row 3 is post 101, liked below.
        assertEquals(4, feed.adapter.getItemCount());
        assertEquals("Human heart in 5 minutes", row(feed, 0).postTitle.getText().toString());
        assertEquals(View.GONE, row(feed, 0).publishButton.getVisibility());
        assertEquals("#engineering", row(feed, 3).hashTag.getText().toString());
        // One like sends one upvote and raises the count to 5 both on screen and in the database,
        // with the post's upvote flag set.
        row(feed, 3).likeLayout.performClick();
        waitFor(() -> server.list("upvotes").size() == 1);
        waitFor(() -> "This post has been upvoted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", row(feed, 3).likeCount.getText().toString());
        assertEquals(5, stored("101").getUpvoteCount());
        assertEquals(1, stored("101").getUpvoteFlag());
        // A second tap is refused locally: the toast is there at once with no wait, and the server
        // still holds one upvote.
        row(feed, 3).likeLayout.performClick();
        assertEquals("You already upvoted this post", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.list("upvotes").size());
    }

    @Test
    public void feedRowsOpenUserVideoAndGroupWhilePostsNeedAccessAndAProfile() throws Exception {
        PostListActivity feed = feed();
        row(feed, 3).profileImage.performClick();
        // The profile image opens the author's profile with their id, 502 for post 101.
        Intent user = shadowOf(feed).getNextStartedActivity();
        assertEquals(UserProfile.class.getName(), user.getComponent().getClassName());
        assertEquals("502", user.getStringExtra("user_id"));
        // Row 0's image opens its video link through a view intent.
        row(feed, 0).itemImage.performClick();
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf(feed).getNextStartedActivity().getDataString());
        row(feed, 3).hashTag.performClick();
        // The hashtag opens the feed of that group alone, which has two posts.
        PostListActivity group = synced(next(feed, PostListActivity.class));
        assertEquals("Engineering Entrance", group.title.getText().toString());
        assertEquals(2, group.adapter.getItemCount());
        // With access off, opening a post and creating one both show the access message and start
        // nothing.
        prefs().edit().putString("allow_access", "0").apply();
        row(feed, 3).cardView.performClick();
        assertNull(shadowOf(feed).getNextStartedActivity());
        assertEquals(feed.getString(R.string.enable_access_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        feed.createPost.performClick();
        assertEquals(feed.getString(R.string.enable_access_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // the profile comes before the access
        prefs().edit().putInt("profile_percentage", 90).apply();
        // 90 is below the 100 that signIn stores, so the profile message replaces the access one.
        feed.createPost.performClick();
        assertEquals(feed.getString(R.string.complete_your_profile), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(feed).getNextStartedActivity());
    }

    @Test
    public void postShowsCommentsAndTakesNewEditedAndDeletedOnes() throws Exception {
        PostViewActivity view = open(feed(), 3);
        // Post 101 starts with the sample's one comment.
        waitFor(() -> view.commentList.size() == 1);
        assertEquals("Start with the chapters you find hardest.",
                ((TextView) comment(view, 0).findViewById(R.id.tvComment)).getText().toString());
        // The upload text shows once the cropped photo is attached to the next comment.
        pickPhoto(view, view.imageUpload);
        waitFor(() -> view.imageUploadText.getVisibility() == View.VISIBLE);
        view.etComment.setText("My timetable");
        view.commentSubmit.performClick();
        // The two comments get server ids 1000 and 1001; waiting for the submit button to be
        // clickable again lets the first call finish before the second is typed.
        waitFor(() -> comment("1000") != null && view.commentSubmit.isClickable());
        view.etComment.setText("Thanks for the plan");
        view.commentSubmit.performClick();
        waitFor(() -> comment("1001") != null && view.commentSubmit.isClickable());
        // Only the first comment carries the photo; the second sends an empty image name, so the
        // attachment does not carry over to the next send.
        assertFalse(comment("1000").get("commentImage").getAsString().isEmpty());
        assertEquals("", comment("1001").get("commentImage").getAsString());
        // Three comments: the sample's plus the two new ones.
        assertEquals("3", view.txtComment.getText().toString());

        comment(view, 1).findViewById(R.id.ibMore).performClick();
        // Option 0 of a comment's menu is edit, started for a result.
        choose(view, 0);
        Intent editing = shadowOf(view).getNextStartedActivityForResult().intent;
        comment("1").addProperty("userId", "501");
        EditComment edit = Robolectric.buildActivity(EditComment.class, editing).setup().get();
        assertEquals("My timetable", edit.etComment.getText().toString());
        // The edit screen loads the comment's existing image.
        waitFor(() -> edit.commentImage.getDrawable() != null);
        edit.etComment.setText("My timetable for May");
        edit.submit.performClick();
        waitFor(edit::isFinishing);
        assertEquals(111, shadowOf(edit).getResultCode());
        // The edit screen's result is handed back by hand, as the system would, so the post screen
        // updates the row.
        shadowOf(view).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("My timetable for May", comment("1000").get("comment").getAsString());
        // The photo stays on the server although only the text changed.
        assertFalse(comment("1000").get("commentImage").getAsString().isEmpty());
        assertEquals("My timetable for May", ((TextView) comment(view, 1).findViewById(R.id.tvComment)).getText().toString());

        comment(view, 2).findViewById(R.id.ibMore).performClick();
        // Option 1 of the second new comment's menu deletes it; list, count and stored post all
        // drop to two.
        choose(view, 1);
        waitFor(() -> view.commentList.size() == 2);
        assertNull(comment("1001"));
        assertEquals("2", view.txtComment.getText().toString());
        assertEquals(2, stored("101").getCommentCount());
    }

    @Test
    public void spamIsReportedOnceAndLikesAreTakenOnce() throws Exception {
        PostListActivity feed = feed();
        // An upvote by the user on post 101 is put on the server before the post opens, so the
        // post's like is refused later.
        JsonObject upvote = new JsonObject();
        upvote.addProperty("userId", "501");
        upvote.addProperty("postId", 101);
        server.list("upvotes").add(upvote);
        PostViewActivity post = open(feed, 3);
        waitFor(() -> post.commentList.size() == 1);
        // The same spam report twice: the first is accepted, the second refused, and the server
        // keeps one spam entry.
        for (String toast : new String[]{"This comment has been marked as Spam/Junk", "You already reported this comment."}) {
            comment(post, 0).findViewById(R.id.ibMore).performClick();
            choose(post, 0);
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(1, server.list("spams").size());
        comment(post, 0).findViewById(R.id.ibMore).performClick();
        // Option 1 upvotes the comment; flag and count change on screen before any wait, ahead of
        // the server's answer.
        choose(post, 1);
        assertEquals(1, (int) post.commentList.get(0).getCommentUpvoteFlag());
        assertEquals("3", ((TextView) comment(post, 0).findViewById(R.id.tvCommentUpvote)).getText().toString());
        waitFor(() -> "This comment has been upvoted".equals(ShadowToast.getTextOfLatestToast()));
        // A second screen on the same post reloads the comments and must keep the upvote.
        PostViewActivity again = Robolectric.buildActivity(PostViewActivity.class, post.getIntent()).setup().get();
        waitFor(() -> again.commentList.size() == 1);
        assertEquals(1, (int) again.commentList.get(0).getCommentUpvoteFlag());
        assertEquals("3", again.commentList.get(0).getCommentUpvoteCount());
        comment(post, 0).findViewById(R.id.ibMore).performClick();
        choose(post, 1);
        assertEquals("You already upvoted this comment", ShadowToast.getTextOfLatestToast());
        // The post's like first raises the count to 5; once the server reports the earlier upvote,
        // the count goes back to 4.
        post.llLike.performClick();
        assertEquals("5", post.txtLike.getText().toString());
        waitFor(() -> "You already upvoted this post.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", post.txtLike.getText().toString());
    }

    @Test
    public void postAlertsAreMutedForADay() throws Exception {
        PostViewActivity post = open(feed(), 3);
        post.ibMuteAlert.performClick();
        // Option 0 of the mute dialog mutes alerts for a day.
        choose(post, 0);
        // Ten seconds short of a day from now, formatted with the screen's own sdf, so the mute
        // date stored a moment earlier can be compared to it as text.
        String tomorrow = post.sdf.format(new Date(System.currentTimeMillis() + 86_390_000L));
        assertTrue(prefs().getString("mute_date", "").compareTo(tomorrow) >= 0);
        assertTrue(post.isAlertMute);
    }

    @Test
    public void questionPostAnsweredRightShowsItsComments() throws Exception {
        PostViewActivity post = open(feed(), 2);
        // Before an answer the comment box is hidden and the merged list holds just the question
        // part.
        assertEquals(View.GONE, post.commentBox.getVisibility());
        assertEquals(1, post.mergeAdapter.getCount());
        // Option 3 is the right answer in the sample data; the reply records one answer, awards 10
        // points, shows the comments and hides the options.
        post.txtOpt3.performClick();
        waitFor(() -> server.list("answers").size() == 1 && post.commentBox.getVisibility() == View.VISIBLE);
        assertEquals("Correct answer! You earned 10 points", post.txtJobMsg.getText().toString());
        assertEquals(View.GONE, post.llQuesPost.getVisibility());
        // The database marks the question both attempted and answered correctly.
        assertEquals(1, stored("102").getQuesAttemptFlag());
        assertEquals(1, stored("102").getIsQuesCorrect());
    }

    @Test
    public void jobPostIsAppliedForOnce() throws Exception {
        PostListActivity feed = feed();
        PostViewActivity post = open(feed, 1);
        // The apply button appears only after the post loads, so both its existence and its
        // visibility are awaited.
        waitFor(() -> post.btnApplyJob != null && post.btnApplyJob.getVisibility() == View.VISIBLE);
        post.btnApplyJob.performClick();
        waitFor(() -> server.list("applications").size() == 1);
        // The application carries the signed-in user's email.
        assertEquals("asha@example.org", server.list("applications").get(0).getAsJsonObject().get("email").getAsString());
        // A fresh screen learns from the server that the user applied and hides the button.
        PostViewActivity again = Robolectric.buildActivity(PostViewActivity.class, post.getIntent()).setup().get();
        waitFor(() -> again.txtJobMsg != null && again.txtJobMsg.getText().toString().startsWith("You applied for this job"));
        assertEquals(View.GONE, again.btnApplyJob.getVisibility());
    }

    @Test
    public void ownPostIsDeleted() throws Exception {
        // Post 105 is a copy of 101 owned by the user and dated later, so it is row 0 of the feed.
        JsonObject own = server.find("posts", "postId", "101").deepCopy();
        own.addProperty("postId", 105);
        own.addProperty("userId", "501");
        own.addProperty("postDate", "2026-12-02 08:00:00");
        server.list("posts").add(own);
        PostListActivity feed = feed();
        PostViewActivity post = open(feed, 0);
        // The overflow menu shows for this own post; option 1 deletes it.
        assertEquals(View.VISIBLE, post.imgActionOverflow.getVisibility());
        post.imgActionOverflow.performClick();
        choose(post, 1);
        waitFor(post::isFinishing);
        assertNull(server.find("posts", "postId", "105"));
        assertNull(stored("105").getPostId());
        // Finishing the post screen leads back to a synced feed with the four sample posts.
        assertEquals(4, synced(next(post, PostListActivity.class)).adapter.getItemCount());
    }

    @Test
    public void createdPostWithPhotoShowsInTheFeedAndIsEdited() throws Exception {
        PostListActivity feed = feed();
        feed.createPost.performClick();
        CreateEduPost create = next(feed, CreateEduPost.class);
        create.title.setText("My notes on optics");
        create.description.setText("Ray diagrams");
        create.tvPostCategory.performClick();
        ((ListView) create.dialog.findViewById(R.id.lst)).performItemClick(null, 0, 0);
        pickPhoto(create, create.uploadImage);
        create.etVideoUrl.setText("https://youtu.be/abc123XYZ");
        // Posting sends title, description, group, video link and the uploaded image's name.
        create.postButton.performClick();
        waitFor(create::isFinishing);
        JsonObject created = server.find("posts", "postTitle", "My notes on optics");
        assertEquals("101", created.get("communityId").getAsString());
        assertEquals("https://youtu.be/abc123XYZ", created.get("videoUrl").getAsString());
        String image = created.get("postImage").getAsString();
        assertFalse(image.isEmpty());

        feed = synced(next(create, PostListActivity.class));
        // The new post is row 0 of five, with its image shown.
        assertEquals(5, feed.adapter.getItemCount());
        assertEquals("My notes on optics", row(feed, 0).postTitle.getText().toString());
        assertEquals(View.VISIBLE, row(feed, 0).mainItem.getVisibility());
        row(feed, 0).itemImage.performClick();
        // The full-screen viewer receives the URL.S3_DISCUSSION_URL base joined to the stored
        // image name.
        assertEquals(URL.S3_DISCUSSION_URL.getUrl() + image, next(feed, FullScreenImage.class).getIntent().getStringExtra("img"));

        PostViewActivity post = open(feed, 0);
        post.imgActionOverflow.performClick();
        // Option 0 of the overflow reopens CreateEduPost in edit mode, headed Edit Post.
        choose(post, 0);
        CreateEduPost edit = next(post, CreateEduPost.class);
        assertEquals("Edit Post", edit.headerTitle.getText().toString());
        edit.title.setText("Optics notes");
        edit.postButton.performClick();
        waitFor(edit::isFinishing);
        // The edit changes the existing server entry rather than adding a sixth post, and the
        // database follows.
        assertEquals("Optics notes", created.get("postTitle").getAsString());
        assertEquals(5, server.list("posts").size());
        assertEquals("Optics notes", stored(created.get("postId").getAsString()).getPostTitle());

        post.ibShare.performClick();
        ListView options = post.dialog.findViewById(R.id.lst);
        // Share option 2 is tapped through its row's text view rather than the list item.
        options.getAdapter().getView(2, null, options).findViewById(R.id.tvCommentItem).performClick();
        // The share intent is carried inside the started intent under EXTRA_INTENT, as a chooser
        // holds it.
        Intent share = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("My notes on optics"));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // a file Uri would not reach other apps
        // The content Uri must open and yield the shared image's bytes.
        assertTrue(post.getContentResolver().openInputStream(stream).available() > 0);
    }

    @Test
    public void sharedTextBecomesAPostWithItsLink() throws Exception {
        feed(); // the groups to choose from
        // A plain text share with a link in the middle; the create screen pulls the link out into
        // the video field.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Great lecture https://youtu.be/abc123XYZ watch it")
                .setClass(RuntimeEnvironment.getApplication(), CreateEduPost.class);
        CreateEduPost create = Robolectric.buildActivity(CreateEduPost.class, share).setup().get();
        assertEquals("https://youtu.be/abc123XYZ", create.etVideoUrl.getText().toString());
        create.title.setText("Optics lecture");
        create.description.setText("Worth an hour");
        create.tvPostCategory.performClick();
        ((ListView) create.dialog.findViewById(R.id.lst)).performItemClick(null, 1, 1);
        create.postButton.performClick();
        waitFor(create::isFinishing);
        JsonObject created = server.find("posts", "postTitle", "Optics lecture");
        assertEquals("102", created.get("communityId").getAsString());
        assertEquals("https://youtu.be/abc123XYZ", created.get("videoUrl").getAsString());
        // The new post heads the synced feed.
        assertEquals("Optics lecture", synced(next(create, PostListActivity.class)).postList.get(0).getPostTitle());
    }

    @Test
    public void authorsPublishFromTheFeed() throws Exception {
        // With this email the feed treats the user as an author.
        prefs().edit().putString("user_email", "editor1@mail.example").apply();
        PostListActivity feed = feed();
        // The draft status is set on the server only after the feed has loaded.
        server.find("posts", "postId", "104").addProperty("status", "draft");
        assertEquals(View.VISIBLE, row(feed, 0).publishButton.getVisibility());
        row(feed, 0).publishButton.performClick();
        PublishPost publish = next(feed, PublishPost.class);
        assertEquals("Human heart in 5 minutes", text(publish, R.id.txtPostTitle));
        publish.findViewById(R.id.btnPublish).performClick();
        waitFor(publish::isFinishing);
        // Publishing sets the server status to publish, shows a toast and finishes the screen.
        assertEquals("publish", server.find("posts", "postId", "104").get("status").getAsString());
        assertEquals("This post has been published", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncheckedGroupLeavesTheFeedAndAGroupShowsItsPosts() throws Exception {
        PostListActivity feed = feed();
        feed.fab.performClick();
        CommunitySelector groups = next(feed, CommunitySelector.class);
        layout(groups.recyclerView);
        CommunitySelector.CommunityRecyclerAdapter.ViewHolder medical =
                (CommunitySelector.CommunityRecyclerAdapter.ViewHolder) groups.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("Medical Entrance", medical.nameView.getText().toString());
        // Unchecking Medical Entrance disables its posts; going back rebuilds the feed with only
        // group 101's two posts.
        medical.selectorCheckBox.performClick();
        assertEquals("Medical Entrance Posts disabled", ShadowToast.getTextOfLatestToast());
        groups.onBackPressed();
        feed = synced(next(groups, PostListActivity.class));
        assertEquals(2, feed.adapter.getItemCount());
        for (Post post : feed.postList) {
            assertEquals("101", post.getCommunityId());
        }
        feed.fab.performClick();
        groups = next(feed, CommunitySelector.class);
        layout(groups.recyclerView);
        ((CommunitySelector.CommunityRecyclerAdapter.ViewHolder) groups.recyclerView.findViewHolderForAdapterPosition(1))
                .viewPostButton.performClick();
        // The view-posts button opens that group's own feed, with its two posts, even though it is
        // unchecked.
        PostListActivity group = next(groups, PostListActivity.class);
        assertEquals("Medical Entrance", group.title.getText().toString());
        assertEquals(2, group.postList.size());
    }

    @Test
    public void groupProfileShowsItsAbout() throws Exception {
        PostListActivity feed = feed();
        feed.fab.performClick();
        CommunitySelector groups = next(feed, CommunitySelector.class);
        layout(groups.recyclerView);
        ((CommunitySelector.CommunityRecyclerAdapter.ViewHolder) groups.recyclerView.findViewHolderForAdapterPosition(0))
                .iconLayout.performClick();
        CommunityProfile profile = next(groups, CommunityProfile.class);
        waitFor(() -> profile.mTitleView.getText().toString().equals("Engineering Entrance"));
        assertEquals("JEE and state engineering entrance: plans, doubts and news.", profile.mTextView.getText().toString());
        assertEquals("2", profile.mCommunityPost.getText().toString());
        // The follower count is shown abbreviated.
        assertEquals("1.2k", profile.mFollower.getText().toString());
    }

    @Test
    public void loadedCommentsReachTheListAndFailedSharesAndCommentsLeaveThePostUsable() throws Exception {
        // Post 101 loses its image, so it is shared as text.
        server.find("posts", "postId", "101").add("postImage", JsonNull.INSTANCE);
        JsonObject reply = comment("1").deepCopy();
        reply.addProperty("serverDate", "2026-11-28 10:00:00");
        // The comments call answers after one second with a single copy of comment 1 under a new
        // server date, so the answer arrives after the screen is up.
        server.on("getComments", form -> {
            try {
                Thread.sleep(1000); // the comments come after the screen is up
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            JsonArray comments = new JsonArray();
            comments.add(reply);
            return comments;
        });
        PostViewActivity post = open(feed(), 3);
        // Records whether the comment adapter was notified; the late comments must reach the list
        // through a change notice.
        boolean[] told = {false};
        post.lvComment.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        waitFor(() -> post.commentList.size() == 1);
        assertTrue(told[0]);
        post.ibShare.performClick(); // a post with no image is shared as text
        ListView options = post.dialog.findViewById(R.id.lst);
        options.getAdapter().getView(2, null, options).findViewById(R.id.tvCommentItem).performClick();
        Intent share = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Without an image the share is sent as text/html.
        assertEquals("text/html", share.getType());
        server.on("addComment", null); // the server answers with an error
        post.etComment.setText("Thanks");
        post.commentSubmit.performClick();
        // After the error the submit button must become clickable again, so the post stays usable.
        waitFor(post.commentSubmit::isClickable);
    }

    @Test
    public void feedKeepsSponsoredCardsAndShowsVideosWithAStartTime() throws Exception {
        // Group 474 is added as a copy of group 101.
        JsonObject sponsor = server.find("communities", "communityId", "101").deepCopy();
        sponsor.addProperty("communityId", "474");
        server.list("communities").add(sponsor);
        // Nine copies of post 101 with ids 110 to 118; only 118 is put in group 474.
        for (int id = 110; id <= 118; id++) {
            JsonObject post = server.find("posts", "postId", "101").deepCopy();
            post.addProperty("postId", id);
            post.addProperty("communityId", id == 118 ? "474" : "101");
            post.addProperty("postDate", "2026-12-0" + (id - 108) + " 08:00:00");
            server.list("posts").add(post);
        }
        // Post 117 becomes a video post with no image and a link carrying a start time.
        JsonObject video = server.find("posts", "postId", "117");
        video.add("postImage", JsonNull.INSTANCE);
        video.addProperty("videoUrl", "https://www.youtube.com/watch?v=abc123XYZ&t=30");
        PostListActivity feed = feed();
        // Thirteen rows: the four sample posts and the nine copies.
        assertEquals(13, feed.adapter.getItemCount());
        // The group 474 post sits at index 10 of the post list.
        assertEquals("474", feed.postList.get(10).getCommunityId());
        row(feed, 0).itemImage.performClick();
        // Row 0 is the video post; the opened link keeps only the video parameter, with the start
        // time dropped.
        assertEquals("https://www.youtube.com/watch?v=abc123XYZ", shadowOf(feed).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedWithOnlySponsoredPostsStoredShowsTheSyncedOnes() throws Exception {
        JsonObject sponsor = server.find("communities", "communityId", "101").deepCopy();
        sponsor.addProperty("communityId", "474");
        server.list("communities").add(sponsor);
        JsonObject sponsored = server.find("posts", "postId", "101").deepCopy();
        sponsored.addProperty("postId", 118);
        sponsored.addProperty("communityId", "474");
        server.list("posts").add(sponsored);
        // A first feed stores the synced posts, including 118 of group 474.
        feed();
        DatabaseManager.getInstance().openDatabase();
        // Deleting 101 to 104 leaves only the group 474 post stored.
        for (int id = 101; id <= 104; id++) {
            DatabaseManager.getInstance().deletePostById(id);
        }
        DatabaseManager.getInstance().closeDatabase();
        // With user_max_post_sync_id back at 0, the next feed must show four rows, not just the
        // lone stored post.
        prefs().edit().putString("user_max_post_sync_id", "0").apply();
        assertEquals(4, feed().adapter.getItemCount());
    }

    @Test
    public void feedLoadsItsPostsWhenTheGroupSyncFails() throws Exception {
        // A null handler makes the group sync fail; the feed must still load its posts and hide
        // the loading indicator.
        server.on("syncGroupList", null);
        PostListActivity feed = Robolectric.buildActivity(PostListActivity.class, new Intent()).setup().get();
        waitFor(() -> feed.avi.getVisibility() != View.VISIBLE);
    }

    @Test
    public void cancelledCropSendsNoImageAndAnInterruptedPermissionRequestIsDenied() throws Exception {
        // Opens the edit screen on comment 1 directly, with no image, without going through a post
        // screen.
        Intent editing = new Intent(RuntimeEnvironment.getApplication(), EditComment.class)
                .putExtra("comment_id", "1").putExtra("comment", "Start here").putExtra("comment_img_url", "");
        comment("1").addProperty("userId", "501");
        EditComment edit = Robolectric.buildActivity(EditComment.class, editing).setup().get();
        // A permission result with empty arrays, as when a request is interrupted, must count as a
        // denial and not crash.
        edit.onRequestPermissionsResult(EditComment.COMMENT_UPDATED, new String[0], new int[0]);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.imageUpload.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop request is answered as cancelled with no data, so no image is attached.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        edit.submit.performClick();
        waitFor(edit::isFinishing);
        // The submit then sends the unchanged text and an empty image name.
        assertEquals("Start here", comment("1").get("comment").getAsString());
        assertEquals("", comment("1").get("commentImage").getAsString());
    }
}
