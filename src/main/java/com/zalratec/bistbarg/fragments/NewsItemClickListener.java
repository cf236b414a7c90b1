/*
 * Opens a tapped news story. The item is looked up in the fragment's adapter by position and saved
 * through NewsDatabase.addNews, then its sid is passed as the "newsSid" extra to
 * SingleStoryActivity.
 */
package com.zalratec.bistbarg.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalratec.bistbarg.SingleStoryActivity;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.News;

class NewsItemClickListener implements AdapterView.OnItemClickListener {
    final NewsListFragment fragment;

    NewsItemClickListener(NewsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id){
        // If any step throws, the exception is caught and the click ends without starting the
        // activity.
        try {
            NewsDatabase database = new NewsDatabase(fragment.getActivity().getApplicationContext());
            News news = fragment.newsAdapter.getItem(position);
            database.addNews(news);
            // The database is opened and closed inside this one click, and it is closed before
            // navigation starts.
            database.close();
            Intent intent = new Intent(fragment.getActivity(), SingleStoryActivity.class);
            intent.putExtra("newsSid", news.getSid());
            fragment.startActivity(intent);
            return;
        } catch (Exception e) {
        }
    }
}
