package org.lanteno.lanteno;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Shows an album's page, the extra albumurl, in WebViewFragment under its name and date. */
public class AlbumImagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setTitle(getIntent().getStringExtra("albumname"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("albumdate"));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WebViewFragment.newInstance(getIntent().getStringExtra("albumurl")))
                    .commit();
    }
}
