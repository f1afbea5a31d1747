package com.prilavel.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens. It only makes them AppCompat activities, which the androidx
 * AlertDialogs and SwitchCompat views they use need.
 */
public class BaseActivity extends AppCompatActivity {
}
