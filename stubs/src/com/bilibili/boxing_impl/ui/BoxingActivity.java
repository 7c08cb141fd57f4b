// Stand-in for Boxing's picker screen: a grid of the device's images to choose from.
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The camera tile takes no picture; the chosen images go back under Boxing.EXTRA_RESULT. */
public class BoxingActivity extends Activity {
    private static final int COLUMNS = 3;

    private BoxingConfig config;
    private final List<String> paths = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private boolean camera;
    private int cell;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        if (config == null) {
            config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
        }
        camera = config.getCameraRes() != 0;
        cell = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter = new ThumbAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> onTap(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (config.getMode() == BoxingConfig.Mode.MULTI_IMG) {
            Button ok = new Button(this);
            ok.setText("确定");
            ok.setOnClickListener(v -> finishWith(selected));
            root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setTitle("0/" + config.getMaxCount());
        }
        setContentView(root);
    }

    private void loadImages() {
        boolean gif = config.isNeedGif();
        // Storage permission is never requested here, so without it the grid stays empty; Boxing's
        // own picker asks for the permission before it loads media.
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                gif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?", gif ? null : new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                paths.add(c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            }
        } catch (SecurityException e) {
            // no storage permission: the grid stays empty
        }
    }

    private void onTap(int position) {
        int i = camera ? position - 1 : position;
        if (i < 0) {
            return;
        }
        String path = paths.get(i);
        // Single mode returns the tapped path at once and ignores any crop option in the config,
        // whereas Boxing crops first when the config asks for it.
        if (config.getMode() == BoxingConfig.Mode.SINGLE_IMG) {
            finishWith(Collections.singletonList(path));
            return;
        }
        if (!selected.remove(path)) {
            if (selected.size() < config.getMaxCount()) {
                selected.add(path);
            } else {
                Toast.makeText(this, "最多只能选择" + config.getMaxCount() + "张", Toast.LENGTH_SHORT).show();
            }
        }
        setTitle(selected.size() + "/" + config.getMaxCount());
        adapter.notifyDataSetChanged();
    }

    private void finishWith(List<String> chosen) {
        ArrayList<BaseMedia> result = new ArrayList<>();
        for (String path : chosen) {
            result.add(new ImageMedia(path));
        }
        setResult(RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, result));
        finish();
    }

    private class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size() + (camera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return camera && position == 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView v = (ImageView) convertView;
            if (v == null) {
                v = new ImageView(BoxingActivity.this);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                v.setPadding(6, 6, 6, 6);
                v.setCropToPadding(true);
            }
            int i = camera ? position - 1 : position;
            if (i < 0) {
                v.setScaleType(ImageView.ScaleType.CENTER);
                v.setBackgroundColor(Color.DKGRAY);
                v.setImageResource(config.getCameraRes());
            } else {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setBackgroundColor(selected.contains(paths.get(i)) ? 0xFF2196F3 : Color.TRANSPARENT);
                BoxingMediaLoader.getInstance().displayThumbnail(v, paths.get(i), cell, cell);
            }
            return v;
        }
    }
}
