/*
 * Draws one forecast row for each Weather in the list it was given. Every call rebinds all four
 * views of the row, whether the row is new or recycled, so no text or icon from an earlier day
 * remains. The font is read from assets once per adapter and applied to the three text views on
 * each call.
 */
package com.zalratec.bistbarg.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.model.Weather;

import java.util.List;

/**
 * Adapter of the forecast list: each row is the day name (kept in country), the icon, the
 * temperature and the description (kept in wind).
 */
public class WeatherAdapter extends BaseAdapter {

    private final Context context;
    private final List<Weather> forecast;
    private final Typeface farsiTypeFace;

    public WeatherAdapter(Context context, List<Weather> forecast) {
        this.context = context;
        this.forecast = forecast;
        this.farsiTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan.ttf");
    }

    @Override
    public int getCount() {
        return forecast.size();
    }

    @Override
    public Object getItem(int position) {
        return forecast.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a day's id is simply its place in the forecast list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weather, parent, false);
        }
        Weather weather = forecast.get(position);
        TextView day = (TextView) convertView.findViewById(R.id.tvWeatherItemDay);
        TextView temp = (TextView) convertView.findViewById(R.id.tvWeatherItemTemp);
        TextView desc = (TextView) convertView.findViewById(R.id.tvWeatherItemDesc);
        day.setTypeface(farsiTypeFace);
        temp.setTypeface(farsiTypeFace);
        desc.setTypeface(farsiTypeFace);
        day.setText(weather.getCountry());
        ((ImageView) convertView.findViewById(R.id.ivWeatherItemIcon)).setImageResource(weather.getIconResource());
        // String concatenation adds a degree sign to the temperature; a temperature of 21 shows as
        // "21°".
        temp.setText(weather.getTemperature() + "°");
        desc.setText(weather.getWind());
        return convertView;
    }
}
