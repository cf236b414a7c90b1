package com.zalratec.bistbarg.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.bistbarg.CurrencyActivity;
import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.model.CurrencyItem;

import java.util.List;

/**
 * Pages of the home currency ticker: one page per currency with its name and value. A tap on a
 * page opens the currency screen.
 */
public class CurrencyPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private final Context context;
    private final List<CurrencyItem> currencies;

    public CurrencyPagerAdapter(Context context, List<CurrencyItem> currencies) {
        this.context = context;
        this.currencies = currencies;
    }

    @Override
    public int getCount() {
        return currencies.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container below.
        View page = LayoutInflater.from(context).inflate(R.layout.item_currency_page, container, false);
        CurrencyItem currency = currencies.get(position);
        ((TextView) page.findViewById(R.id.tvCurrencyPageName)).setText(currency.getName());
        ((TextView) page.findViewById(R.id.tvCurrencyPageValue)).setText(currency.getValue());
        // Every page shares this adapter as listener, so a tap on any page opens the same screen.
        page.setOnClickListener(this);
        // The page has to be added to the container here, since the pager does not add it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // The list is cleared and refilled on every load, so every page is rebuilt.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(new Intent(context, CurrencyActivity.class));
    }
}
