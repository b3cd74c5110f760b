/*
 * Feeds a spinner from a list of languages. The open dropdown shows each language name with a
 * check icon taken from its selected flag, while the closed spinner's view has both children
 * hidden. Both paths share one builder that reuses the given row view or inflates a new one.
 */
package com.teltezo.treadmilltrails.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.customs.CFTextView;
import com.teltezo.treadmilltrails.models.LanguageModel;

import java.util.List;

public class LanguageSpinnerAdapter<T> extends ArrayAdapter<T> {
    private Context context;
    private List<T> items;

    /**
     * Hold the views of the row built most recently; each call rebinds them, so they never point
     * at one row for long.
     */
    CFTextView languageTextView;
    ImageView checkIconImageView;

    public LanguageSpinnerAdapter(Context context, List<T> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getContentView(true, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getContentView(false, position, convertView, parent);
    }

    private View getContentView(boolean useDropdown, int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);

        languageTextView = convertView.findViewById(R.id.languageTextView);
        checkIconImageView = convertView.findViewById(R.id.checkIconImageView);

        if (useDropdown) {
            // Dropdown rows cast each item to LanguageModel, so the list must hold only that type
            // whatever T is.
            LanguageModel language = (LanguageModel) items.get(position);

            if (language.getLanguage() != null)
                languageTextView.setText(language.getLanguage());

            // A null flag counts as not selected.
            if (language.getSelected() != null && language.getSelected())
                checkIconImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_check_on));
            else
                checkIconImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_check_off));

            languageTextView.setVisibility(View.VISIBLE);
            checkIconImageView.setVisibility(View.VISIBLE);

        } else {
            // The closed spinner gets the same row layout with both children gone, so it shows no
            // language text.
            languageTextView.setVisibility(View.GONE);
            checkIconImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * getCount, getItem and the rows read this field, so the new list shows on the next redraw.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Reads the current list, so it must be non-null; an empty list gives a spinner with no
     * choices.
     */
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }
}
