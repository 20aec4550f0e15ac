/*
 * Screen whose layout and done button are looked up by name through ModUtils; tapping the button
 * finishes it.
 */
package com.pelnotra.lanrilor.bassbooster.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelnotra.lanrilor.bassbooster.fragment.ModUtils;

/**
 * Tells the user the boost is done; its button closes it.
 */
public class ResultBoostingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since findViewById searches it for the button.
        setContentView(ModUtils.getIdLayout(this, "activity_result_boosting"));
        findViewById(ModUtils.findViewId(this, "result_boosting_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
