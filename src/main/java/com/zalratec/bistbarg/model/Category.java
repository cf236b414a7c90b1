/*
 * Holds a category's id and name, both fixed at construction with no setters, plus a selected flag
 * that starts false and changes only through setSelected.
 */
package com.zalratec.bistbarg.model;

public class Category {

    private int id;
    private String name;
    private boolean selected;

    public Category() {
    }

    public Category(int id,String name){
        this.id=id;
        this.name=name;
    }

    public int getId() {
        return id;
    }

    public void setSelected(boolean value){
        selected=value;
    }

    public String getName(){
        return name;
    }

    public boolean isSelected(){
        return selected;
    }

    /**
     * The selected flag is not part of this string.
     */
    @Override
    public String toString() {
        return "Category{" +
                "id=" + this.id +
                ", name='" + this.name + '\'' +
                '}';
    }


}
