// Stand-in (stubs/): file picker library screen (com.zlylib.fileselectorlib.ui.FileSelectorActivity).
package com.zlylib.fileselectorlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zlylib.fileselectorlib.bean.EssFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the files on external storage (four folder levels deep) whose extension is one of the
 * requested types, sorted by name; tapping one returns it (single selection).
 */
public class FileSelectorActivity extends Activity {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_TITLE_BG = "extra_title_bg";
    public static final String EXTRA_SINGLE = "extra_single";
    public static final String EXTRA_FILE_TYPES = "extra_file_types";
    public static final String EXTRA_SORT_TYPE = "extra_sort_type";
    private static final int MAX_DEPTH = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the file types are read from the intent; the sort-type extra is ignored, so files
        // are always sorted by name, unlike the library, which orders them by the requested sort
        // type.
        String[] types = getIntent().getStringArrayExtra(EXTRA_FILE_TYPES);
        final List<EssFile> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), types, 0, files);
        Collections.sort(files, new Comparator<EssFile>() {
            @Override
            public int compare(EssFile a, EssFile b) {
                return a.toString().compareToIgnoreCase(b.toString());
            }
        });

        ListView list = new ListView(this);
        TextView title = new TextView(this);
        title.setText("Select a file");
        title.setPadding(24, 24, 24, 24);
        int titleBg = getIntent().getIntExtra(EXTRA_TITLE_BG, 0);
        if (titleBg != 0) title.setBackgroundColor(ContextCompat.getColor(this, titleBg));
        list.addHeaderView(title, null, false);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<EssFile> selection = new ArrayList<>();
            selection.add(files.get(position - list.getHeaderViewsCount()));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_SELECTION, selection));
            finish();
        });
        setContentView(list);
    }

    private static void collect(File dir, String[] types, int depth, List<EssFile> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) collect(child, types, depth + 1, out);
            } else if (matches(child.getName(), types)) {
                out.add(new EssFile(child));
            }
        }
    }

    private static boolean matches(String name, String[] types) {
        if (types == null || types.length == 0) return true;
        String lower = name.toLowerCase(Locale.US);
        for (String type : types) {
            if (lower.endsWith("." + type.toLowerCase(Locale.US))) return true;
        }
        return false;
    }
}
