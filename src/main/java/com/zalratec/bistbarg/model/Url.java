/*
 * Holds a URL string and its id, both fixed at construction, together with an int status that is
 * the only field changed after creation.
 */
package com.zalratec.bistbarg.model;

public class Url {

    private int id;
    private String url;
    private int status;

    public Url(int id,String url,int status){
        this.id=id;
        this.url=url;
        this.status=status;
    }

    public int getId() {
        return id;
    }


    public void setStatus(int status) {
        this.status = status;
    }


    public String getUrl() {
        return url;
    }


    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Url{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", status=" + status +
                '}';
    }
}
