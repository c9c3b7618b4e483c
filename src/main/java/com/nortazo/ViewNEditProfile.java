package com.nortazo;

/**
 * The signed-in user's own profile (opened with extra "activity"): MyProfileActivity's form shows
 * the stored profile and sends the changes with registerUser; back leaves without saving.
 */
public class ViewNEditProfile extends MyProfileActivity {

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
