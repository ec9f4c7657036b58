/*
 * Spinner adapter for StoreTable items. ArrayAdapter inflates the platform's single-line spinner
 * layouts, and both the closed view and each drop-down row pass through showName, which overwrites
 * the text with the item's name instead of its toString.
 */
package com.caltefen.www.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltefen.www.base.dialog.StoreTable;

import java.util.List;

/**
 * Spinner adapter that shows each store's or table's name.
 */
public class StoreTableAdapter extends ArrayAdapter<StoreTable> {

    public StoreTableAdapter(Context context, List<StoreTable> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Relies on both platform layouts having a TextView as their root, or the cast throws
     * ClassCastException. A null name shows an empty row.
     */
    private View showName(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
