/*
 * Holds one book's fields. Gson fills these by field name, and the @SerializedName annotations map
 * the snake_case keys. Boxed types let a field that is absent from the answer stay null instead of
 * taking a primitive default. The long constructor accepts the API's whole field set but keeps
 * only these ten, and each getter returns its field as it is stored.
 */
package com.zalbenor.mangamania.mangareader.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One book, as the manga API's manga/{id}/ answer gives it or as a scraped book page is turned
 * into it. Only the fields that the screens show are kept; chapters are [number, date, title, id].
 */
public class Detail {

    private String author;
    /**
     * The JSON key "chapters_len" maps to this field; the screens show it as the chapter count.
     */
    @SerializedName("chapters_len")
    private Integer chaptersLen;
    private Long created;
    private String description;
    private String image;
    private Integer status;
    /**
     * The JSON key "last_chapter_date" maps to this field; it is a Long, so it is null when the
     * answer omits it.
     */
    @SerializedName("last_chapter_date")
    private Long lastChapterDate;
    private String title;
    private List<String> categories;
    /**
     * ChaptersFragment reads index 0, 2 and 3 of each row; the scraped path leaves the date at
     * index 1 empty.
     */
    private List<List<String>> chapters;

    /**
     * The arguments aka, artist, autoManga, imageVersion, imageURL, released, startsWith, type,
     * hits, hot, url and titleWords are accepted and then dropped.
     */
    public Detail(String aka, String artist, String author, Boolean autoManga, Integer chaptersLen,
                  Long created, String description, Integer imageVersion, String image,
                  String imageURL, Integer status, Long lastChapterDate, Integer released,
                  String startsWith, Integer type, String title, Integer hits, Boolean hot,
                  String url, List<String> categories, List<String> titleWords,
                  List<List<String>> chapters) {
        this.author = author;
        this.chaptersLen = chaptersLen;
        this.created = created;
        this.description = description;
        this.image = image;
        this.status = status;
        this.lastChapterDate = lastChapterDate;
        this.title = title;
        this.categories = categories;
        this.chapters = chapters;
    }

    public String getAuthor() {
        return author;
    }

    public Integer getChaptersLen() {
        return chaptersLen;
    }

    public Long getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getLastChapterDate() {
        return lastChapterDate;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<List<String>> getChapters() {
        return chapters;
    }
}
