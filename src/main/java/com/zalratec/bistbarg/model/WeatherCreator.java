/*
 * Rebuilds Weather objects from a Parcel for Weather.CREATOR, with typed createWeather and
 * newWeatherArray helpers behind the raw-typed Parcelable.Creator overrides.
 */
package com.zalratec.bistbarg.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WeatherCreator implements Parcelable.Creator {
    public Weather createWeather(Parcel parcel) {
        return new Weather(parcel);
    }

    public Weather[] newWeatherArray(int i) {
        return new Weather[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createWeather(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newWeatherArray(i);
    }
}
