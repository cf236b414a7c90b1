/*
 * Fills one row of a currency list from each CurrencyItem, reading the list passed in as it
 * stands, so changes to that list appear after notifyDataSetChanged. A row view is inflated only
 * when the list view offers none to reuse. Both texts and their font are set on every call, so a
 * reused row keeps nothing from the row it showed before.
 */
package com.zalratec.bistbarg.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.model.CurrencyItem;

import java.util.List;

/**
 * Adapter of a currency list: each row is the name and the value of one currency or coin.
 */
public class CurrencyAdapter extends BaseAdapter {

    private final Context context;
    private final List<CurrencyItem> currencies;
    private final Typeface farsiTypeFace;

    public CurrencyAdapter(Context context, List<CurrencyItem> currencies) {
        this.context = context;
        this.currencies = currencies;
        // The font file is read from assets once per adapter, not once per row.
        this.farsiTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan.ttf");
    }

    @Override
    public int getCount() {
        return currencies.size();
    }

    @Override
    public Object getItem(int position) {
        return currencies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes whenever its place in the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_currency, parent, false);
        }
        CurrencyItem currency = currencies.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tvCurrencyItemName);
        TextView value = (TextView) convertView.findViewById(R.id.tvCurrencyItemValue);
        name.setTypeface(farsiTypeFace);
        value.setTypeface(farsiTypeFace);
        name.setText(currency.getName());
        value.setText(currency.getValue());
        return convertView;
    }
}
