package com.zalbenor.mangamania.mangareader.model;

import java.util.List;

/**
 * The manga API's list answer: {"manga": [...]}.
 */
public class Anime {

    private List<Manga> manga;

    public List<Manga> getManga() {
        return manga;
    }
}
