/*
 * Holds one bookmark's id, sid, newsId and time text. id has no setter and gets a value only from
 * the four-argument constructor; the no-argument constructor leaves the ints at 0 and time null.
 */
package com.zalratec.bistbarg.model;

public class Bookmark {

    private int id;
    private int sid;
    private int newsId;
    private String time;

    public Bookmark(){
        super();
    }
    public Bookmark(int id, int sid,int newsId,String time){
        this.id=id;
        this.sid=sid;
        this.newsId=newsId;
        this.time=time;
    }

    public int getId() {
        return id;
    }

    public void setSid(int sid){
        this.sid=sid;
    }

    public void setTime(String time){
        this.time=time;
    }

    public int getSid(){
        return sid;
    }

    public void setNewsId(int id){
        this.newsId=id;
    }

    public int getNewsId(){
        return newsId;
    }

    public String getTime(){
        return time;
    }

    /**
     * newsId is printed under the label "news".
     */
    @Override
    public String toString() {
        return "Bookmark{" +
                "id=" + id +
                ", sid=" + sid +
                ", news=" + newsId +
                ", time='" + time + '\'' +
                '}';
    }


}
