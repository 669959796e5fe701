/*
 * Binds each of a page's entries to a single-line platform list row, showing the entry's title in
 * the app's list text colour.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

/** Lists a page's entries by their titles. */
public class ScreenAdapter extends ArrayAdapter<ScreenElement> {

    public ScreenAdapter(Context context, List<ScreenElement> screenElements) {
        super(context, android.R.layout.simple_list_item_1, screenElements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1's root view is a TextView. Setting the title
        // replaces the toString text that ArrayAdapter would otherwise show.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.list_view_text_color));
        return view;
    }
}
