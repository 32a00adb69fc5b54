/*
 * Shows the bubble layout as an ordinary screen; the service inflates the same layout as an
 * overlay.
 */
package com.pelbelix.com.uclip;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FloatingBubbleActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_bubble);
    }

}
