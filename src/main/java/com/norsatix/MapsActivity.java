package com.norsatix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the map screen (a map renderer is not rebuilt here): shows the coordinates it was
 * given and hands them back as Latitude and Longitude when the user confirms.
 */
public class MapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final double latitude = getIntent().getDoubleExtra("Latitude", 0.0);
        final double longitude = getIntent().getDoubleExtra("Longitude", 0.0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView location = new TextView(this);
        location.setText(latitude + ", " + longitude);
        Button confirm = new Button(this);
        confirm.setText("Use this location");
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("Latitude", latitude).putExtra("Longitude", longitude));
            finish();
        });
        layout.addView(location);
        layout.addView(confirm);
        setContentView(layout);
    }
}
