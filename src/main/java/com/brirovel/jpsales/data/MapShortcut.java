package com.brirovel.jpsales.data;

public class MapShortcut {
    public String name;
    public String icon;
    public String keywords;

    /**
     * Arguments map in order to name, icon and keywords.
     */
    public MapShortcut(String n, String i, String k) {
        name = n;
        icon = i;
        keywords = k;
    }

    public String toString(){
        return  name + "/" + icon + "/" + keywords;
    }
}
