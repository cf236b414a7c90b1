/*
 * Carries one news story: two ids, title, summary and content text, category, several int
 * counters, source id and name, time strings and image links. Values are filled through setters or
 * rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle the same nineteen
 * fields in the same order, with matching int or string calls, because a Parcel is read back by
 * position. NewsCreator, exposed as CREATOR, calls that constructor when Android unparcels a News.
 */
package com.zalratec.bistbarg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class News implements Parcelable {

    /**
     * id and sid are separate values; NewsItemClickListener sends sid, not id, to
     * SingleStoryActivity.
     */
    private int id;
    private int sid;
    private String title;
    private String summary;
    private String content;
    private int category;
    private int view;
    private int bookmark;
    private int like;
    private int plus;
    private int minus;
    private int source;
    private String sourceName;
    private String pubtime;
    private int read;
    /**
     * image and thumbnail are plain strings kept as given; nothing in this class loads or checks
     * them.
     */
    private String image;
    private String thumbnail;
    private String link;
    private String time;

    /**
     * Package-private, and NewsCreator in the same package calls it. The reads mirror
     * writeToParcel exactly: id and sid as ints, then title, summary and content as strings, and
     * so on to time. Reordering or skipping one shifts every later field.
     */
    News(Parcel parcel) {
        id = parcel.readInt();
        sid = parcel.readInt();
        title = parcel.readString();
        summary = parcel.readString();
        content = parcel.readString();
        category = parcel.readInt();
        view = parcel.readInt();
        bookmark = parcel.readInt();
        like = parcel.readInt();
        plus = parcel.readInt();
        minus = parcel.readInt();
        source = parcel.readInt();
        sourceName = parcel.readString();
        pubtime = parcel.readString();
        read = parcel.readInt();
        image = parcel.readString();
        thumbnail = parcel.readString();
        link = parcel.readString();
        time = parcel.readString();

    }

    /**
     * Leaves every int at 0 and every string null until the setters fill them.
     */
    public News() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;

    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getSummary() {
        return summary;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getContent() {
        return content;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public int getCategory() {
        return category;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getView() {
        return view;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPlus(int plus) {
        this.plus = plus;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMinus(int minus) {
        this.minus = minus;
    }

    public int getLike() {
        return like;
    }

    public void setTime(String time) {
        this.time = time;

    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPlus() {
        return plus;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getMinus() {
        return minus;
    }
    public int getSource() {
        return source;
    }
    public String getSourceName() {
        return sourceName;
    }

    public String getPubtime() {
        return pubtime;

    }

    public int getRead() {
        return read;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;

    }

    public String getLink() {
        return link;

    }

    public String getTime() {
        return time;
    }

    /**
     * Returns 0, meaning the flattened News holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Every field appears except summary and content.
        return "News{id=" + id + ", sid=" + sid + ", title='" + title + '\'' + ", category=" + category + ", view=" + view + ", bookmark=" + bookmark + ", like=" + like + ", plus=" + plus + ", minus=" + minus + ", source=" + source + ", sourceName='" + sourceName + '\'' + ", pubtime='" + pubtime + '\'' + ", read=" + read + ", image='" + image + '\'' + ", thumbnail='" + thumbnail + '\'' + ", link='" + link + '\'' + ", time='" + time + '\'' + '}';
    }

    /**
     * flags is ignored. Any new field must be written here and read in the Parcel constructor at
     * the same position, or all later fields are read into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(id);
        parcel.writeInt(sid);
        parcel.writeString(title);
        parcel.writeString(summary);
        parcel.writeString(content);
        parcel.writeInt(category);
        parcel.writeInt(view);
        parcel.writeInt(bookmark);
        parcel.writeInt(like);
        parcel.writeInt(plus);
        parcel.writeInt(minus);
        parcel.writeInt(source);
        parcel.writeString(sourceName);
        parcel.writeString(pubtime);
        parcel.writeInt(read);
        parcel.writeString(image);
        parcel.writeString(thumbnail);
        parcel.writeString(link);
        parcel.writeString(time);

    }

    /**
     * Android finds the rebuild factory through a public static field named CREATOR. Because it is
     * declared with the raw Parcelable.Creator type, its createFromParcel returns Object.
     */
    public static final Parcelable.Creator CREATOR = new NewsCreator();
}
