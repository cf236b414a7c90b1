/*
 * Routes taps on the home grid. The entry at the tapped position in HomeFragment's adapter decides
 * whether WeatherActivity or SingleStoryActivity opens. A news entry is first saved to
 * NewsDatabase, and its sid is passed as the "newsSid" extra.
 */
package com.zalratec.bistbarg.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalratec.bistbarg.SingleStoryActivity;
import com.zalratec.bistbarg.WeatherActivity;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.News;

class HomeItemClickListener implements AdapterView.OnItemClickListener {

    final HomeFragment homeFragment;

    HomeItemClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A weather item opens the weather screen, a news item opens the story

        if(homeFragment.newsAdapter.getItemAt(position).getType() == 1){
            // Type 1 is the weather entry that parseHomeJson places first. Its Weather object
            // travels as the "weather" extra.
            Intent weatherIntent = new Intent(homeFragment.getActivity(), WeatherActivity.class);
            weatherIntent.putExtra("weather", homeFragment.newsAdapter.getItemAt(position).getWeather());
            homeFragment.startActivity(weatherIntent);
        }
        else {
            try {
                NewsDatabase db = new NewsDatabase(homeFragment.getActivity().getApplicationContext());

                News newsItem = homeFragment.newsAdapter.getItemAt(position).getNews();
                // The item is stored before the story screen starts, and only its sid is sent
                // along.
                db.addNews(newsItem);
                db.close();

                // Show the new activity
                Intent newsIntent = new Intent(homeFragment.getActivity(), SingleStoryActivity.class);
                newsIntent.putExtra("newsSid", newsItem.getSid());
                homeFragment.startActivity(newsIntent);
            } catch (Exception ex) {
            }
        }
    }
}
