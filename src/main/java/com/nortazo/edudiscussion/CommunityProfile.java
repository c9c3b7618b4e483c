/*
 * Shows the about page of the community whose id arrives in the launching intent's "community_id"
 * extra. onCreate reads the user id and hash from the "user" preferences, binds the views, then
 * lets initData build the round fallback icon and start an asynchronous Retrofit request. This
 * order matters because the request's callback writes to the views that initView looked up. A
 * successful response with flag 1 fills the title, follower and post counts and about text, then
 * shows either the group logo or the tag's first letter. The loading indicator is hidden after
 * every outcome.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortazo.R;
import com.nortazo.classes.NetworkUtils;
import com.nortazo.classes.Utils;
import com.nortazo.constants.URL;
import com.nortazo.model.Community;
import com.nortazo.model.RestApi;
import com.nortazo.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class CommunityProfile extends Activity {

	public RoundedImageView userImage;
	public TextView mTextView, mTitleView, mFollower, mCommunityPost,
			mIconText;
	public AVLoadingIndicatorView avi;
	public ImageLoader imageLoader;
	public RelativeLayout mCommunityIcon;
	public String userId, communityId, userHash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_profile_new);
		SharedPreferences preferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		userId = preferences.getString("user_id", "");
		userHash = preferences.getString("user_hash", "");
		communityId = getIntent().getStringExtra("community_id");
		Timber.d(communityId+" "+userId);
		initView();
		initData();
		
	}

	private void initData() {

		imageLoader = ImageLoader.getInstance();
		Shape shape = new OvalShape();
		// The oval is sized 120 by 120 and filled with md_red_200; it sits behind the tag letter
		// shown when the community has no logo.
		shape.resize(120, 120);
		ShapeDrawable iconBackground = new ShapeDrawable(shape);
		iconBackground.getPaint().setColor(
				getResources().getColor(R.color.md_red_200));
		Utils.setBackgroundDrawable(mCommunityIcon, iconBackground);
		getCommunityAbout();
	}

	private void initView() {
		userImage = (RoundedImageView) findViewById(R.id.ivUserImage);
		mTextView = (TextView) findViewById(R.id.contact);
		mTitleView = (TextView) findViewById(R.id.title);
		mFollower = (TextView) findViewById(R.id.tvCommunityFollowerCount);
		mCommunityPost = (TextView) findViewById(R.id.tvCommunityViews);
		mIconText = (TextView) findViewById(R.id.tvCommunityText);
		mCommunityIcon = (RelativeLayout) findViewById(R.id.rlCommunityIcon);
		avi = (AVLoadingIndicatorView) findViewById(com.nortazo.careermaker.R.id.avi);
	}
	
	@Override
	public void onBackPressed() {
	finish();
	// Replaces the default exit transition with the slide-back animations.
	overridePendingTransition(R.anim.slide_back_in,R.anim.slide_back_out);
	}

	private void getCommunityAbout() {
		Timber.d("getCommunityAbout : %s",communityId);
		avi.setVisibility(View.VISIBLE);
		avi.show();
		Retrofit retrofit = NetworkUtils.initRetrofit(URL.BASEURL_EDU_DISCUSSION.getUrl());
		RestApi api = retrofit.create(RestApi.class);
		// Sends the stored user id and hash, a fixed 1115 value and the community id. enqueue runs
		// the request off the main thread, and Retrofit on Android delivers the callbacks on the
		// main thread so they can touch views.
		Call<Community> call = api.getCommunityAbout(userId, userHash, 1115L, communityId);
		call.enqueue(new Callback<Community>() {

			@Override
			public void onFailure(Call<Community> call, Throwable t) {
				Timber.w("onFailure: %s",t.getMessage());
				avi.hide();
			}

			@Override
			public void onResponse(Call<Community> call, Response<Community> response) {
				Timber.d("onResponse: ");
				if(response.isSuccessful()) {
					Timber.d("onResponse: success");
					Community community = response.body();
					Timber.d("onResponse: %s", community.toString());
					// A flag other than 1 leaves every view at its layout default, though the
					// spinner is still hidden below.
					if (community.getFlag() == 1) {
						mTitleView.setText(community.getTag());
						mFollower.setText(Utils.format(community.getCountFollower()));
						mCommunityPost.setText(Utils.format(community.getCountPost()));
						mTextView.setText(community.getAbout());
						// The fallback icon shows the tag's first character; for example
						// "Engineering" gives "E".
						mIconText.setText(community.getTag().substring(0, 1));
						// Exactly one of the logo image and the letter icon is left visible.
						if (community.getGroupLogo() != null && !community.getGroupLogo().isEmpty() ) {
							userImage.setVisibility(View.VISIBLE);
							mCommunityIcon.setVisibility(View.GONE);
							imageLoader.displayImage(community.getGroupLogo(), userImage);
						} else {
							userImage.setVisibility(View.GONE);
							mCommunityIcon.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Timber.d("onResponse: unsuccessful %d, %s",response.code(),response.message());
				}
				avi.hide();
			}
		});
	}
}
