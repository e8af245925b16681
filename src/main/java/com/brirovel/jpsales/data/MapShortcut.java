/*
 * One map shortcut parsed by Gson from maps.json; toString joins name, icon and keywords with
 * slashes.
 */
package com.brirovel.jpsales.data;

public class MapShortcut {
    public String name;
    public String icon;
    public String keywords;

    public MapShortcut(String name, String icon, String keywords) {
        this.name = name;
        this.icon = icon;
        this.keywords = keywords;
    }

    public String toString(){
        return  name + "/" + icon + "/" + keywords;
    }
}
