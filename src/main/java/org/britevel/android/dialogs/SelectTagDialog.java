/*
 * Shows every parameter tag from a TreeMap as a six-column grid in a full-screen dialog. The title
 * shows the tag count. The constructor turns the map entries into an ordered list of
 * SelectTagAdapter.TagData, marking each entry that starts with the same letter as the entry
 * before it. Tapping a tag dismisses the dialog and sends that tag's searchName and grid position
 * to the listener.
 */
package org.britevel.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.galbedex.tower.basekit.utils.common.LibKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import org.britevel.android.R;
import org.britevel.android.model.ParamTagInfo;
import org.britevel.android.ui.adapter.SelectTagAdapter;

public class SelectTagDialog extends BaseDialogFragment {
    /**
     * This tag names both the fragment transaction and the dialog tag reported to the listener.
     */
    public static final String LIST_PARA_LABEL_DIALOG_TAG = "list_file_dialog_tag";

    private SelectTagDialog(String mDialogTag, String dialogLabel, TreeMap<String, ParamTagInfo> tagMap,
                            DialogFragmentListener listener) {
        this.mDialogTag = mDialogTag;
        mTitle = dialogLabel == null ? "" : dialogLabel;
        mTagMap = tagMap;
        mListener = listener;
        // The flag is true when a key shares its first character with the previous key; temp
        // starts as "##" for the first entry. Because TreeMap iterates keys in sorted order, keys
        // with the same first letter are adjacent. For example, "ALT", "ARM", "BATT" give false,
        // true, false.
        String temp = "##";
        for (String str : tagMap.keySet()) {
            mTagList.add(new SelectTagAdapter.TagData(str, tagMap.get(str).showName, str.startsWith(temp)));
            temp = str.substring(0, 1);
        }
    }

    private TreeMap<String, ParamTagInfo> mTagMap;
    /**
     * The order matches the sorted order of mTagMap and is the list the adapter shows, so a
     * clicked adapter position indexes this list directly.
     */
    private List<SelectTagAdapter.TagData> mTagList = new ArrayList<>();

    /**
     * Initialize a new SelectTagDialog instance, and show it.
     *
     * @param activity The parent activity.
     * @param listener Dialog fragment listener.
     */
    public static SelectTagDialog newInstanceAndShowTag(FragmentActivity activity, TreeMap<String, ParamTagInfo> tagMap,
                                                        DialogFragmentListener listener) {
        // The count comes from the map size, so 12 tags give a title ending in "(12)".
        String title = LibKit.INSTANCE.getContext().getString(R.string.setup_vehicle_select_parameters_label) + "(" + tagMap.size() + ")";
        SelectTagDialog fragment = new SelectTagDialog(LIST_PARA_LABEL_DIALOG_TAG, title, tagMap, listener);
        fragment.show(activity.getSupportFragmentManager(), LIST_PARA_LABEL_DIALOG_TAG);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle).setView(generateContentView(savedInstanceState));
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so the dialog window exists here. It is stretched to
        // full width and height with no decor padding, and the immersive full-screen flags hide
        // the system bars.
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    protected View generateContentView(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_tag_content, null);
        if (view == null) {
            return null;
        }
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.select_params_tag_RecyclerView);
        SelectTagAdapter mAdapter = new SelectTagAdapter(mTagList);
        // Six tags per row.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        rv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dialog is dismissed before the listener is told. The value sent is the
                // searchName of the ParamTagInfo for the clicked key, not the key or its showName.
                dismiss();
                if (mListener != null) {
                    mListener.onDialogYes(SelectTagDialog.this, mDialogTag, Objects.requireNonNull(mTagMap.get(mTagList.get(position).key)).searchName, position);
                }
            }
        });

        view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
