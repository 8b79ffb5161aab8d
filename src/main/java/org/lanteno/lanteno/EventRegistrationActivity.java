package org.lanteno.lanteno;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Shows the event's registration page, the extra reglink, in WebViewFragment. */
public class EventRegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WebViewFragment.newInstance(getIntent().getStringExtra("reglink")))
                    .commit();
    }
}
