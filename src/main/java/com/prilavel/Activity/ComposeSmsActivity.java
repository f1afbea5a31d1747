/*
 * Empty activity whose onResume only calls the superclass and sets no layout.
 */
package com.prilavel.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ComposeSmsActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }
}
