/*
 * Holds a named setting. The id and name are fixed at construction, and the string value is the
 * only field that can change afterward, through setValue.
 */
package com.zalratec.bistbarg.model;

public class Setting {

    private int id;
    private String name;
    private String value;

    public Setting(int id,String name,String value){
        this.id=id;
        this.name=name;
        this.value=value;
    }

    public int getId() {
        return id;
    }

    public void setValue(String value){
        this.value=value;
    }

    public String getName(){
        return name;
    }

    public String getValue(){
        return value;
    }

    @Override
    public String toString() {
        return "Setting{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
