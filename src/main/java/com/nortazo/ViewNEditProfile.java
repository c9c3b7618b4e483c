package com.nortazo;

/**
 * The signed-in user's own profile (opened with extra "activity"): MyProfileActivity's form shows
 * the stored profile and sends the changes with registerUser.
 */
public class ViewNEditProfile extends MyProfileActivity {
}
