package com.zalbenor.mangamania.mangareader.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's outside addresses. Each is a system property, defaulting to the real address, so a
 * run can point the app at another server.
 */
public class MangaUtils {

    public static String apiHost() {
        return System.getProperty("mangareader.api", "https://www.mangaeden.com/api/");
    }

    public static String imageHost() {
        return System.getProperty("mangareader.images", "https://cdn.mangaeden.com/mangasimg/");
    }

    public static String spanishSite() {
        return System.getProperty("mangareader.es", "http://es.ninemanga.com");
    }

    public static APIService getAPIService() {
        return new Retrofit.Builder()
                .baseUrl(apiHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }
}
