/*
 * Shows a titled list of labels in an AlertDialog and, when a row is tapped, passes the value
 * mapped to that label back through the listener. Each factory builds a label array and a
 * label-to-value map, creates the fragment and shows it at once. onCreateDialog resolves a tap
 * first by index into the labels and then by label into the map, so every label must be a key of
 * the map.
 */
package org.britevel.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galbedex.fpvlibrary.enums.Sizes;
import com.galbedex.tower.basekit.utils.common.LibKit;

import java.util.TreeMap;

import org.britevel.android.R;

/**
 * This class is used to implement the spinner dropdown list dialog.
 */
public class SpinnerListDialog<T> extends BaseDialogFragment {

    public static final String LIST_FILE_DIALOG_TAG = "list_file_dialog_tag";
    public static final String LIST_SIZE_DIALOG_TAG = "list_size_dialog_tag";

    /**
     * Read by label text, not by position, so the label order does not have to match this map's
     * sorted key order.
     */
    private final TreeMap<String, T> arrayMap;
    private String[] arrayLabels;


    private SpinnerListDialog(String dialogTag, String title, String[] arrayLabels, TreeMap<String, T> arrayMap, DialogFragmentListener listener) {
        this.mDialogTag = dialogTag;
        this.mTitle = (title == null) ? "" : title;
        this.arrayLabels = arrayLabels;
        this.arrayMap = arrayMap;
        this.mListener = listener;
    }

    /**
     * Use this method to instantiate the dialog, whose title is "size".
     */
    public static SpinnerListDialog newInstanceAndShowSize(FragmentActivity activity, DialogFragmentListener listener) {
        String title = LibKit.INSTANCE.getContext().getString(R.string.size);
        // Rows appear in this order on screen, while the map below keeps its keys sorted. Because
        // the tap lookup goes through the label text, tapping the third row still yields
        // Size_640x480_900k.
        String[] labels = {activity.getString(R.string.smooth), activity.getString(R.string.sd), activity.getString(R.string.hd)};
        TreeMap<String, Sizes> map = new TreeMap<>();
        map.put(activity.getString(R.string.smooth), Sizes.Size_320x240);
        map.put(activity.getString(R.string.sd), Sizes.Size_640x480);
        map.put(activity.getString(R.string.hd), Sizes.Size_640x480_900k);
        SpinnerListDialog dialogFragment = new SpinnerListDialog(LIST_SIZE_DIALOG_TAG, title, labels, map, listener);
        dialogFragment.show(activity.getSupportFragmentManager(), LIST_SIZE_DIALOG_TAG);
        return dialogFragment;
    }

    /**
     * Use this method to instantiate the dialog. The entries are the keys of the given file map.
     */
    public static SpinnerListDialog newInstanceAndShowFile(FragmentActivity activity, TreeMap<String, String> fileTreeMap, DialogFragmentListener listener) {
        //title
        String title = LibKit.INSTANCE.getContext().getString(R.string.select_file_to_open);

        //entries
        String[] arrList = fileTreeMap.keySet().toArray(new String[fileTreeMap.size()]);

        // The labels come from the map's keySet, so rows appear in the TreeMap's sorted key order
        // and every label is a key of the map.
        SpinnerListDialog dialogFragment = new SpinnerListDialog(LIST_FILE_DIALOG_TAG, title, arrList, fileTreeMap, listener);
        dialogFragment.show(activity.getSupportFragmentManager(), LIST_FILE_DIALOG_TAG);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positive button has no click listener, so it only closes the dialog and never calls
        // mListener.
        builder.setTitle(mTitle).setPositiveButton(android.R.string.cancel, null)
                .setItems(arrayLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // which is the row index in arrayLabels. The listener receives the tag
                            // chosen by the factory, the value mapped to that row's label, and the
                            // row index.
                            mListener.onDialogYes(mDialogTag, arrayMap.get(arrayLabels[which]), which);
                        }
                    }
                });
        return builder.create();
    }
}
