/*
 * Shows the recordings folder as a list. loadFiles reads the .mp3 files into the shared files
 * list, which FileAdapter displays, and toggles the empty message. Files load at creation when
 * storage may already be read, or later when the permission request with code 1 is granted.
 * Tapping an item opens MainP with a file URI for that recording.
 */
package com.callevex.tv;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the .mp3 recordings of the recordings folder once storage may be read; a tap plays one in
 * MainP.
 */
public class MainRC extends AppCompatActivity {
    /**
     * The activity owns this list and shares it with FileAdapter. loadFiles refills it in place,
     * so notifyDataSetChanged is enough to redraw the list.
     */
    private final List<FileItem> files = new ArrayList<>();
    private FileAdapter fileAdapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerPrefs.applyTheme(this);
        setContentView(R.layout.activity_main_rc);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.tv_msg);
        RecyclerView list = findViewById(R.id.channel);
        list.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new FileAdapter(this, files);
        fileAdapter.setClickListener((view, item, position) -> {
            Intent intent = new Intent(this, MainP.class);
            // The path is rebuilt from the folder and the item's name, because FileItem keeps only
            // the name and the size.
            intent.setData(Uri.fromFile(new File(recordingFolder(), item.getName())));
            startActivity(intent);
        });
        list.setAdapter(fileAdapter);
        // When this returns false, the list stays empty until a grant reaches
        // onRequestPermissionsResult.
        if (Utils.checkStoragePermission(this)) {
            loadFiles();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with a granted first result loads the files; a denial loads nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFiles();
        }
    }

    private static File recordingFolder() {
        return new File(Environment.getExternalStorageDirectory(), MyService3.RECORDING_FOLDER);
    }

    private void loadFiles() {
        files.clear();
        // listFiles returns null when the folder is missing or unreadable, which is treated as no
        // files. Only names ending in lowercase ".mp3" pass, and no sorting is applied.
        File[] found = recordingFolder().listFiles((dir, name) -> name.endsWith(".mp3"));
        if (found != null) {
            for (File file : found) {
                files.add(new FileItem(file.getName(), file.length()));
            }
        }
        // The message is shown only when no file matched.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        fileAdapter.notifyDataSetChanged();
    }
}
