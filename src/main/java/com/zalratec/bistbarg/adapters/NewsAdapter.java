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
import com.zalratec.bistbarg.fragments.NewsListFragment;
import com.zalratec.bistbarg.model.News;

import java.util.List;

/**
 * Adapter of the news lists: each row is the title, the short text, the source name and the
 * thumbnail, which is loaded only while the "load images" setting is on.
 */
public class NewsAdapter extends BaseAdapter {

    private final Context context;
    private final List<News> newsList;

    public NewsAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public News getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are news sids.
        return newsList.get(position).getSid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        }
        News news = newsList.get(position);
        ((TextView) convertView.findViewById(R.id.tvNewsItemTitle)).setText(news.getTitle());
        ((TextView) convertView.findViewById(R.id.tvNewsItemContent)).setText(news.getContent());
        ((TextView) convertView.findViewById(R.id.tvNewsItemSource)).setText(news.getSourceName());
        ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.ivNewsItemThumbnail);
        // loadImages is read at bind time, so changing it affects rows only when they are rebound.
        String thumbnail = NewsListFragment.loadImages ? news.getThumbnail() : null;
        // The view is hidden whenever no path is used, whether images are off or the item has no
        // thumbnail.
        thumbnailView.setVisibility(thumbnail == null ? View.GONE : View.VISIBLE);
        // A null path clears the view, so a recycled row never shows another row's picture.
        Picasso.with(context).load(thumbnail).into(thumbnailView);
        return convertView;
    }
}
