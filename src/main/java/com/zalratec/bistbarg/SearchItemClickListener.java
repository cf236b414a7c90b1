/*
 * Each tap reads the result at the tapped position from the search screen's adapter and hands it
 * to a NewsDatabase opened just for this click. Only the result's sid is then passed to
 * SingleStoryActivity, under the "newsSid" extra.
 */
package com.zalratec.bistbarg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.News;

/**
 * Opens the tapped result in SingleStoryActivity, passing only its sid, after storing the item
 * through the database.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final SearchActivity activity;

    SearchItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        NewsDatabase database = new NewsDatabase(activity.getApplicationContext());
        News news = activity.newsAdapter.getItem(position);
        database.addNews(news);
        // The connection is closed before the story screen starts, so it does not stay open past
        // the click that opened it.
        database.close();
        Intent intent = new Intent(activity, SingleStoryActivity.class);
        intent.putExtra("newsSid", news.getSid());
        activity.startActivity(intent);
    }
}
