package org.britevel.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import org.britevel.android.fragments.actionbar.SelectionListAdapter;

/**
 * A titled list whose rows come from a SelectionListAdapter, with the current row checked. A picked
 * row is reported through onDialogYes (its item as the object) and closes the dialog.
 */
public class SelectionListDialog extends BaseDialogFragment implements SelectionListAdapter.SelectionListener<Object> {

    private SelectionListAdapter adapter;

    @SuppressWarnings("unchecked")
    public static SelectionListDialog newInstanceAndShow(FragmentManager fragmentManager, String title, SelectionListAdapter adapter, DialogFragmentListener listener) {
        final SelectionListDialog dialog = new SelectionListDialog();
        dialog.mDialogTag = title;
        dialog.mTitle = title;
        dialog.adapter = adapter;
        dialog.mListener = listener;
        adapter.setSelectionListener(dialog);
        dialog.show(fragmentManager, title);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(mTitle)
                .setSingleChoiceItems(adapter, adapter.getSelection(), null)
                .create();
    }

    @Override
    public void onSelection(Object item) {
        // The rows report only their item; the row index is not known here.
        if (mListener != null) mListener.onDialogYes(mDialogTag, item, -1);
        dismiss();
    }
}
