package com.zalbenor.mangamania.mangareader.model;

import java.util.List;

/**
 * The manga API's chapter answer: {"images": [[index, path, width, height], ...]}.
 */
public class Pages {

    private List<List<String>> images;

    public List<List<String>> getImages() {
        return images;
    }
}
