/*
 * Turns a list of FeedItems into tiles for the home grid, choosing what to draw by the item's
 * type: type 1 is drawn from its Weather, and any other type from its News. Both kinds share one
 * layout, so each branch also resets what the other branch uses. The temperature text is shown
 * only on weather tiles, and the picture is either a drawable resource or a Picasso load.
 * getItemAt returns the FeedItem already typed, so callers need no cast.
 */
package com.zalratec.bistbarg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.model.FeedItem;
import com.zalratec.bistbarg.model.News;
import com.zalratec.bistbarg.model.Weather;

import java.util.List;

/**
 * Adapter of the home grid: a weather tile (type 1) shows the city, the temperature and the
 * weather icon; a news tile shows the news picture and title.
 */
public class NewsGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<FeedItem> items;

    public NewsGridAdapter(Context context, List<FeedItem> items) {
        this.context = context;
        this.items = items;
    }

    public FeedItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed, parent, false);
        }
        FeedItem item = items.get(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.tvFeedItemTitle);
        TextView temperatureView = (TextView) convertView.findViewById(R.id.tvFeedItemTemperature);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivFeedItemImage);
        if (item.getType() == 1) {
            Weather weather = item.getWeather();
            // A recycled tile may still have a Picasso load running for a news picture; cancelling
            // it keeps that picture from replacing the weather icon set next.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(weather.getIconResource());
            titleView.setText(weather.getCity());
            temperatureView.setText(weather.getTemperature() + "°");
            // This must be set back to visible, because a recycled news tile left it GONE.
            temperatureView.setVisibility(View.VISIBLE);
        } else {
            News news = item.getNews();
            // The full image is used when present, with the thumbnail as fallback; a news item
            // whose image is null and whose thumbnail is set shows the thumbnail.
            String picture = news.getImage() != null ? news.getImage() : news.getThumbnail();
            // A null path clears the view, so a recycled tile never shows another tile's picture.
            Picasso.with(context).load(picture).into(imageView);
            titleView.setText(news.getTitle());
            temperatureView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
