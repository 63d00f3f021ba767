package com.zalbenor.mangamania.mangareader.retrofit;

import com.zalbenor.mangamania.mangareader.model.Anime;
import com.zalbenor.mangamania.mangareader.model.Detail;
import com.zalbenor.mangamania.mangareader.model.Pages;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The manga API: the whole list, one book and one chapter's pages.
 */
public interface APIService {

    @GET("list/0/")
    Call<Anime> getAnime();

    @GET("manga/{id}/")
    Call<Detail> getDetail(@Path("id") String id);

    @GET("chapter/{id}/")
    Call<Pages> getPages(@Path("id") String id);
}
