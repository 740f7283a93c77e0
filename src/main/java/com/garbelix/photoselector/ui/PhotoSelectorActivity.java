/*
 * Collects the gallery's current pictures from AlbumController, adds videos from VideoController
 * when asked, and shows their names in a multiple-choice list built in code. createIntent sets the
 * video flag and the limit; done walks the checked positions in list order, returns at most limit
 * items as a list under KEY_PHOTOS, then finishes.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.photoselector.base.BaseActivity;
import com.garbelix.photoselector.controller.AlbumController;
import com.garbelix.photoselector.controller.VideoController;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.sdk.i18n.GPCI18NHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's own picker: the recent pictures (and videos) of the gallery, newest first; the ticked
 * ones, up to the limit, go back in the "photos" extra.
 */
public class PhotoSelectorActivity extends BaseActivity {
    public static final String KEY_PHOTOS = "photos";
    private static final String KEY_WITH_VIDEOS = "with_videos";
    private static final String KEY_LIMIT = "limit";

    /**
     * List row positions match indexes here, which done relies on to map ticks back to items.
     */
    public List<PhotoModel> items = new ArrayList<>();
    public ListView listView;

    public static Intent createIntent(Context context, boolean withVideos, int limit) {
        return new Intent(context, PhotoSelectorActivity.class).putExtra(KEY_WITH_VIDEOS, withVideos).putExtra(KEY_LIMIT, limit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items.addAll(new AlbumController(this).getCurrent());
        // Without videos the pictures keep the order AlbumController gave them; sorting happens
        // only when both lists are merged.
        if (getIntent().getBooleanExtra(KEY_WITH_VIDEOS, false)) {
            items.addAll(new VideoController(this).getCurrent());
            // Descending by dateAdded parsed as a long: b is compared with a, so 200 comes before
            // 100; a non-numeric date throws here.
            Collections.sort(items, (a, b) -> Long.compare(Long.parseLong(b.getDateAdded()), Long.parseLong(a.getDateAdded())));
        }
        List<String> names = new ArrayList<>();
        for (PhotoModel item : items) {
            names.add(item.getName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(GPCI18NHelper.getString("ops_a_recent_pictures"));
        root.addView(title);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("OK");
        done.setOnClickListener(v -> done());
        root.addView(done);
        setContentView(root);
    }

    private void done() {
        // With no limit extra, up to nine items may be picked.
        int limit = getIntent().getIntExtra(KEY_LIMIT, 9);
        ArrayList<PhotoModel> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // The loop stops once the limit is reached, so with limit 2 and rows 0, 3 and 5 ticked,
        // only rows 0 and 3 come back.
        for (int i = 0; i < items.size() && picked.size() < limit; i++) {
            if (checked.get(i)) {
                picked.add(items.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(KEY_PHOTOS, (Serializable) picked));
        finish();
    }
}
