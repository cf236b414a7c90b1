package com.zalratec.bistbarg.model;

/**
 * One tile of the home grid: type 1 holds the weather, any other type holds a news item.
 */
public class FeedItem {

    private int type;
    private News news;
    private Weather weather;

    /**
     * Nothing here ties type to which of news and weather is set; callers pass the matching one.
     */
    public FeedItem(int type, News news, Weather weather) {
        this.type = type;
        this.news = news;
        this.weather = weather;
    }

    public int getType() {
        return type;
    }

    public News getNews() {
        return news;
    }

    public Weather getWeather() {
        return weather;
    }
}
