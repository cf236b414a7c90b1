/*
 * Holds one weather reading and maps its icon code to drawable resources. Each of the three
 * resource methods compares getIcon() with fixed codes using equals and falls back to a default
 * drawable when no code matches. icon must be set before any of them runs, because equals is
 * called on it. The Parcel constructor and writeToParcel handle nine fields in matching order, and
 * WeatherCreator, exposed as CREATOR, rebuilds instances through that constructor.
 */
package com.zalratec.bistbarg.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalratec.bistbarg.R;

public class Weather implements Parcelable {

    private String city;
    private String country;
    private String description;
    private String icon;
    private int humidity;
    private int pressure;
    private String temperature;
    private String wind;
    private int timestamp;


    /**
     * Reads the nine fields in exactly the order writeToParcel writes them. description, humidity,
     * pressure and timestamp have no setters in this class, so a Parcel is the only way shown for
     * them to get values.
     */
    Weather(Parcel parcel){

        city=parcel.readString();
        country=parcel.readString();
        description=parcel.readString();
        icon=parcel.readString();
        humidity=parcel.readInt();
        pressure=parcel.readInt();
        temperature=parcel.readString();
        wind=parcel.readString();
        timestamp = parcel.readInt();
    }

    public Weather(){
        super();
    }

    public String getCity(){
        return city;

    }

    public void setCity(String city){
        this.city=city;
    }

    public String getCountry(){
        return country;
    }

    public void setCountry(String country){
        this.country=country;
    }

    public String getIcon(){
        return icon;
    }

    public void setIcon(String icon){
        this.icon=icon;
    }

    /**
     * "03d", "03n", "04d" and "04n" share one drawable, and each of the 09, 11, 13 and 50 pairs
     * shares one, while 01, 02 and 10 have separate d and n drawables. An unlisted code such as
     * "05d" returns R.drawable.d01, the same result as "01d".
     */
    public int getIconResource(){
        int icon = R.drawable.d01;
        String s = getIcon();
        if(s.equals("01d"))
            icon =  R.drawable.d01;
        else if(s.equals("01n"))
            icon = R.drawable.n01;
        else if(s.equals("02d"))
            icon = R.drawable.d02;
        else if(s.equals("02n"))
            icon = R.drawable.n02;
        else if(s.equals("03d") || s.equals("03n") || s.equals("04d") || s.equals("04n"))
            icon = R.drawable.dn03dn04;
        else if(s.equals("09d") || s.equals("09n"))
            icon = R.drawable.dn09;
        else if(s.equals("10d"))
            icon = R.drawable.d10;
        else if(s.equals("10n"))
            icon = R.drawable.n10;
        else if(s.equals("11d") || s.equals("11n"))
            icon = R.drawable.d11;
        else if(s.equals("13d") || s.equals("13n"))
            icon = R.drawable.dn13;
        else if(s.equals("50d") || s.equals("50n"))
            icon = R.drawable.dn50;

        return icon;
    }

    /**
     * Uses the same code grouping as getIconResource but picks from the white drawable set;
     * unmatched codes return R.drawable.d01white.
     */
    public int getWhiteIconResource(){
        int icon = R.drawable.d01white;
        String s = getIcon();
        if(s.equals("01d"))
            icon =  R.drawable.d01white;
        else if(s.equals("01n"))
            icon = R.drawable.n01white;
        else if(s.equals("02d"))
            icon = R.drawable.d02white;
        else if(s.equals("02n"))
            icon = R.drawable.n02white;
        else if(s.equals("03d") || s.equals("03n") || s.equals("04d") || s.equals("04n"))
            icon = R.drawable.dn03dn04white;
        else if(s.equals("09d") || s.equals("09n"))
            icon = R.drawable.dn09white;
        else if(s.equals("10d"))
            icon = R.drawable.d10white;
        else if(s.equals("10n"))
            icon = R.drawable.n10white;
        else if(s.equals("11d") || s.equals("11n"))
            icon = R.drawable.d11white;
        else if(s.equals("13d") || s.equals("13n"))
            icon = R.drawable.dn13white;
        else if(s.equals("50d") || s.equals("50n"))
            icon = R.drawable.dn50white;

        return icon;
    }

    /**
     * The groups here differ from the icon methods: "02n" goes with "01n" and "50n", "03d" with
     * "02d", "03n" stands alone, and 09, 10 and 11 share one background. Unmatched codes return
     * d0150background, the same result as "01d".
     */
    public int getBackgroundResource(){
        int background = R.drawable.d0150background;
        String s = getIcon();
        if(s.equals("01d") || s.equals("50d"))
        {
            background = R.drawable.d0150background;
        }
        else if(s.equals("01n") || s.equals("02n") || s.equals("50n"))
        {
            background = R.drawable.n010250background;
        }
        else if(s.equals("02d") || s.equals("03d"))
        {
            background = R.drawable.d0203background;
        }
        else if(s.equals("03n"))
        {
            background = R.drawable.n03background;
        }
        else if(s.equals("04d") || s.equals("04n"))
        {
            background = R.drawable.dn04background;
        }
        else if(s.equals("09d") || s.equals("09n") || s.equals("10d") || s.equals("10n") || s.equals("11d") || s.equals("11n"))
        {
            background = R.drawable.dn0901011background;
        }
        else if(s.equals("13d") || s.equals("13n"))
        {
            background = R.drawable.dn13background;
        }

        return background;
    }
    public String getTemperature(){
        return temperature;
    }

    /**
     * Stores the value rounded to a whole number as text. For example, "21.6" becomes "22", and
     * "-3.5" becomes "-3" because Math.round rounds halves upward. Non-numeric text throws
     * NumberFormatException, null throws NullPointerException, and in both cases the old value is
     * kept.
     */
    public void setTemperature(String temp){
        this.temperature = String.valueOf(Math.round(Float.parseFloat(temp)));
    }

    public String getWind(){
        return wind;

    }

    public void setWind(String wind){
        this.wind=wind;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, and the write order must match the reads in Weather(Parcel).
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeString(description);
        parcel.writeString(icon);
        parcel.writeInt(humidity);
        parcel.writeInt(pressure);
        parcel.writeString(temperature);
        parcel.writeString(wind);
        parcel.writeInt(timestamp);
    }

    public static final Parcelable.Creator CREATOR = new WeatherCreator();

}
