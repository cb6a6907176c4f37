package com.alvenia.noorunited.ced_mageNative_activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alvenia.noorunited.R;

/**
 * Opened when the licence check refuses the app. It only says that the licence has expired.
 */
public class Ced_ExpireActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magenative_expire);
    }
}
