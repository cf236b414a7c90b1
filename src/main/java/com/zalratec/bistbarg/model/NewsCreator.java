/*
 * Rebuilds News objects from a Parcel for News.CREATOR, with typed createNews and newNewsArray
 * helpers behind the raw-typed createFromParcel and newArray overrides.
 */
package com.zalratec.bistbarg.model;

import android.os.Parcel;
import android.os.Parcelable;

final class NewsCreator implements Parcelable.Creator {
    public News createNews(Parcel parcel) {
        return new News(parcel);
    }

    public News[] newNewsArray(int i) {
        return new News[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createNews(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newNewsArray(i);
    }
}
