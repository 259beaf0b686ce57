// Stand-in for SearchableSpinner (com.toptoche.searchablespinner:searchablespinnerlibrary), which
// can't be had here. A Spinner that, when clicked, shows a picker dialog instead of its own popup:
// the title set by setTitle, a search field filtering the adapter's items (toString(),
// case-insensitive contains) in a list, and a close button labelled by setPositiveButton.
// Picking an item selects its original position and closes the dialog.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton = "Close";
    private AlertDialog dialog;

    public SearchableSpinner(Context context) {
        this(context, null);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        // Dialog mode: the built-in popup is only opened through performClick, which is replaced below.
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || (dialog != null && dialog.isShowing())) {
            return true;
        }
        final Context context = getContext();
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            labels.add(item == null ? "" : item.toString());
        }
        final List<Integer> shown = new ArrayList<>();
        final ArrayAdapter<String> listAdapter =
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(context);
        search.setHint("Search");
        search.setSingleLine(true);
        content.addView(search);
        ListView list = new ListView(context);
        list.setAdapter(listAdapter);
        content.addView(list);

        filter(labels, "", shown, listAdapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(labels, s.toString(), shown, listAdapter);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(shown.get(position));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content)
                .setPositiveButton(positiveButton, null);
        if (title != null) {
            builder.setTitle(title);
        }
        dialog = builder.show();
        return true;
    }

    private static void filter(List<String> labels, String query, List<Integer> shown, ArrayAdapter<String> listAdapter) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        listAdapter.setNotifyOnChange(false);
        listAdapter.clear();
        for (int i = 0; i < labels.size(); i++) {
            // Keeps a label when the query appears anywhere in it, ignoring case; the library
            // passes the query to ArrayAdapter's filter, which matches only at the start of the
            // label or of one of its space-separated words.
            if (labels.get(i).toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(i);
                listAdapter.add(labels.get(i));
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
