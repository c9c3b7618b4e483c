/*
 * Turns a spinner into a multi-choice picker. performClick opens an AlertDialog over items,
 * onClick updates the selection array as boxes change, and the OK button commits the choice. Two
 * boolean arrays run parallel to items: selection holds the live state and selectionAtStart the
 * last committed state, so Cancel or back can roll back. The spinner itself only holds the single
 * display entry that updateDisplay builds.
 */
package com.nortazo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.nortazo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose drop-down is a multiple-choice dialog: it shows the chosen items joined by commas
 * and reports them to its listener on OK. With a "none" option, the first item stands for no
 * choice and excludes the others.
 */
public class MultiSelectSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    /**
     * items, selection and selectionAtStart must always have the same length. Only setItems
     * replaces them, and it clears every choice.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private boolean[] selectionAtStart = new boolean[0];
    private boolean hasNone = false;
    private OnMultipleItemsSelectedListener listener;
    /**
     * This adapter only shows the summary text as its single entry; the dialog, not this adapter,
     * offers the real choices.
     */
    private final ArrayAdapter<String> displayAdapter;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayAdapter = new ArrayAdapter<>(context, R.layout.spinner_item);
        super.setAdapter(displayAdapter);
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    public void hasNoneOption(boolean hasNone) {
        this.hasNone = hasNone;
    }

    public void setItems(List<String> list) {
        items = list.toArray(new String[0]);
        selection = new boolean[items.length];
        selectionAtStart = new boolean[items.length];
        updateDisplay();
    }

    /**
     * Indices outside 0 to length-1 are skipped. For example, [1, 7] on three items selects only
     * item 1, and a duplicate index just sets the same flag twice. The result also becomes the
     * committed state, so a later Cancel returns to it.
     */
    public void setSelection(int[] indices) {
        for (int i = 0; i < selection.length; i++) {
            selection[i] = false;
        }
        for (int index : indices) {
            if (index >= 0 && index < selection.length)
                selection[index] = true;
        }
        System.arraycopy(selection, 0, selectionAtStart, 0, selection.length);
        updateDisplay();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selection[which] = isChecked;
        if (hasNone && isChecked) {
            // The none option and real items exclude each other.
            for (int i = 0; i < selection.length; i++) {
                // Checking item 0 clears every other item, and checking any other item clears item
                // 0. Unchecking clears nothing. The dialog's list view is updated as well, so the
                // visible boxes match the array.
                if ((which == 0 && i != 0) || (which != 0 && i == 0)) {
                    selection[i] = false;
                    ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                }
            }
        }
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The live selection array gives the dialog its initial checked boxes. After any earlier
        // OK or Cancel, this array equals the committed one.
        builder.setMultiChoiceItems(items, selection, this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The snapshot takes the new choice before the display and the listener see it.
                // The listener receives the indices first and then the strings, both in item
                // order.
                System.arraycopy(selection, 0, selectionAtStart, 0, selection.length);
                updateDisplay();
                if (listener != null) {
                    listener.selectedIndices(getSelectedIndices());
                    listener.selectedStrings(getSelectedStrings());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel, like the dismissal handled below, restores the snapshot and discards the
                // changes made in this dialog.
                System.arraycopy(selectionAtStart, 0, selection, 0, selectionAtStart.length);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.arraycopy(selectionAtStart, 0, selection, 0, selectionAtStart.length);
            }
        });
        builder.show();
        return true;
    }

    private List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i])
                indices.add(i);
        }
        return indices;
    }

    private List<String> getSelectedStrings() {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i])
                strings.add(items[i]);
        }
        return strings;
    }

    /**
     * Shows the chosen items, or the first item as the prompt while nothing is chosen.
     */
    private void updateDisplay() {
        // With nothing chosen, the first item serves as the prompt, which is also what choosing
        // only item 0 shows. With no items, the spinner shows nothing.
        List<String> chosen = getSelectedStrings();
        displayAdapter.clear();
        if (!chosen.isEmpty())
            displayAdapter.add(TextUtils.join(", ", chosen));
        else if (items.length > 0)
            displayAdapter.add(items[0]);
    }
}
