package com.samsung.android.mateagent.setting.legal;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.mateagent.R;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetTnPHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the posted versions of the privacy policy ("tnp_history") by date. Picking one returns
 * RESULT_OK with the "url" of that version to LegalWebViewActivity.
 */
public class PrivatePolicyListActivity extends AppCompatActivity {

    private static final String TAG = "PrivatePolicyListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.privacy_policy);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RepoGetTnPHistory history = getIntent().getParcelableExtra("tnp_history");
        final RepoGetTnPHistory.PP[] versions = history != null && history.getPP() != null
                ? history.getPP() : new RepoGetTnPHistory.PP[0];
        Logger.info(TAG, "onCreate() versions = " + versions.length);

        List<String> dates = new ArrayList<>();
        for (RepoGetTnPHistory.PP version : versions) {
            dates.add(formatDate(version.date));
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dates));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra("url", EnfUrl.getPrivatePolicyUrlFor(this, versions[position].version));
            setResult(RESULT_OK, result);
            finish();
        });
        setContentView(listView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * "yyyy-MM-dd" in the locale's medium form; a date that does not parse is shown as given.
     */
    private static String formatDate(String input) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM dd yyyy");
            return DateFormat.format(pattern, dateFormat.parse(input)).toString();
        } catch (ParseException | NullPointerException e) {
            return String.valueOf(input);
        }
    }
}
