package com.zalbenor.mangamania.mangareader.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One book of the manga API's list: categories "c", hits "h", id "i", image "im" and title "t".
 * The Spanish catalogue builds it from a JSONObject with the same keys.
 */
public class Manga {

    private List<String> c;
    private Integer h;
    private String i;
    private String im;
    private String t;

    public Manga(JSONObject manga) throws JSONException {
        c = new ArrayList<>();
        JSONArray categories = manga.getJSONArray("c");
        for (int x = 0; x < categories.length(); x++) {
            c.add(categories.getString(x));
        }
        h = manga.getInt("h");
        i = manga.getString("i");
        im = manga.getString("im");
        t = manga.getString("t");
    }

    public List<String> getC() {
        return c;
    }

    public Integer getH() {
        return h;
    }

    public String getI() {
        return i;
    }

    public String getIm() {
        return im;
    }

    public String getT() {
        return t;
    }
}
