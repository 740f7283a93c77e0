/*
 * Builds its view in code: a black horizontal scroller holding one screen-wide image per picture,
 * each loaded from its file path by the shared image loader.
 */
package com.garbelix.photoselector.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbelix.photoselector.base.BaseActivity;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of the pictures handed over in the "photos" extra, side by side; a tap
 * closes it.
 */
public class MixedPreviewActivity extends BaseActivity {

    /**
     * Stays empty when the extra is missing or not a list, which leaves a plain black screen.
     */
    public List<PhotoModel> photos = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("photos");
        if (extra instanceof List) {
            photos = (List<PhotoModel>) extra;
        }
        // The loader has to be set up before displayImage below; the helper does so only on the
        // first call.
        ImageLoaderHelper.initImageLoader(this);
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setBackgroundColor(Color.BLACK);
        LinearLayout row = new LinearLayout(this);
        // Each image is one screen width wide, so every picture fills the width of the screen.
        int width = getResources().getDisplayMetrics().widthPixels;
        for (PhotoModel photo : photos) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setTag(photo);
            image.setOnClickListener(v -> finish());
            row.addView(image, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage("file://" + photo.getAbsoluteFileSystemPath(), image);
        }
        scroll.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(scroll);
    }
}
