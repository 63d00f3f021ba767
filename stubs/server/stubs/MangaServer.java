// Stand-in for the manga API, its image host and the Spanish manga site: see the class comment.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside servers the app talks to, which cannot be had here: the manga API, its
 * image host and the Spanish manga site. It serves one small catalogue on 127.0.0.1, computes every
 * answer from it, and points the app's host settings (MangaUtils) at itself.
 */
public class MangaServer {

    /** One book of the catalogue; its chapters are numbered 1 to chapters, each with 2 + number pages. */
    public static class Book {
        public final String id, title, author, image;
        public final int hits, status, chapters;
        public final List<String> categories;

        Book(String id, String title, String author, String image, int hits, int status, int chapters, String... categories) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.image = image;
            this.hits = hits;
            this.status = status;
            this.chapters = chapters;
            this.categories = Arrays.asList(categories);
        }

        public String chapterId(int number) {
            return id + "-c" + number;
        }

        public long created() {
            return 1514764800L + hits * 86400L;
        }

        public long chapterDate(int number) {
            return created() + (number - 1) * 7 * 86400L;
        }

        public String description() {
            return "The story of " + title + ".";
        }
    }

    public static final List<Book> CATALOGUE = Arrays.asList(
            new Book("b1", "Sky Pirates", "Ana Ito", "covers/b1.png", 500, 1, 3, "Action", "Adventure"),
            new Book("b2", "Moon Garden", "Ken Sato", "covers/b2.png", 900, 2, 2, "Romance", "Drama"),
            new Book("b3", "Iron Chef Boy", "Mei Abe", "covers/b3.png", 200, 1, 4, "Comedy"),
            new Book("b4", "Faceless", "No One", null, 1000, 1, 1, "Mystery"),
            new Book("b5", "Night Club", "Rin Oda", "covers/b5.png", 800, 1, 2, "Adult", "Drama"));

    private static HttpServer server;

    /** Starts the server once per class loader and points the app's host settings at it. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", MangaServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("mangareader.api", base + "/api/");
        System.setProperty("mangareader.images", base + "/img/");
        System.setProperty("mangareader.es", base + "/es");
        return base;
    }

    static Book book(String id) {
        for (Book book : CATALOGUE) {
            if (book.id.equals(id) || (book.id + ".html").equals(id)) {
                return book;
            }
        }
        return null;
    }

    /** The book and chapter number of a chapter id such as "b1-c2", or null. */
    static Object[] chapter(String chapterId) {
        int at = chapterId.lastIndexOf("-c");
        Book book = at < 0 ? null : book(chapterId.substring(0, at));
        if (book == null) {
            return null;
        }
        int number = Integer.parseInt(chapterId.substring(at + 2));
        return number >= 1 && number <= book.chapters ? new Object[]{book, number} : null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Object answer = null;
        String type = "application/json";
        if (path[0].equals("api")) {
            answer = api(path);
        } else if (path[0].equals("img") && path.length > 1) {
            answer = image(exchange.getRequestURI().getPath());
            type = "image/png";
        } else if (path[0].equals("es")) {
            answer = site(path, base);
            type = "text/html; charset=utf-8";
        }
        byte[] body = answer == null ? new byte[0]
                : answer instanceof byte[] ? (byte[]) answer
                : answer instanceof String ? ((String) answer).getBytes(StandardCharsets.UTF_8)
                : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** list/0/, manga/{id}/ and chapter/{id}/, shaped as the manga API answers. */
    static Object api(String[] path) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.length == 3 && path[1].equals("list") && path[2].equals("0")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Book book : CATALOGUE) {
                Map<String, Object> manga = new LinkedHashMap<>();
                manga.put("a", book.title.toLowerCase(Locale.ROOT).replace(' ', '-'));
                manga.put("c", book.categories);
                manga.put("h", book.hits);
                manga.put("i", book.id);
                manga.put("im", book.image);
                manga.put("ld", book.chapterDate(book.chapters));
                manga.put("s", book.status);
                manga.put("t", book.title);
                list.add(manga);
            }
            answer.put("manga", list);
        } else if (path.length == 3 && path[1].equals("manga") && book(path[2]) != null) {
            Book book = book(path[2]);
            answer.put("title", book.title);
            answer.put("author", book.author);
            answer.put("image", book.image);
            answer.put("status", book.status);
            answer.put("categories", book.categories);
            answer.put("description", book.description());
            answer.put("created", book.created());
            answer.put("last_chapter_date", book.chapterDate(book.chapters));
            answer.put("chapters_len", book.chapters);
            List<List<Object>> chapters = new ArrayList<>();
            for (int number = book.chapters; number >= 1; number--) {
                chapters.add(Arrays.<Object>asList(number, book.chapterDate(number), "Chapter " + number, book.chapterId(number)));
            }
            answer.put("chapters", chapters);
        } else if (path.length == 3 && path[1].equals("chapter") && chapter(path[2]) != null) {
            Object[] chapter = chapter(path[2]);
            int pages = 2 + (Integer) chapter[1];
            List<List<Object>> images = new ArrayList<>();
            for (int page = pages; page >= 1; page--) {
                images.add(Arrays.<Object>asList(page - 1, "pages/" + path[2] + "/" + page + ".png", 40, 60));
            }
            answer.put("images", images);
        } else {
            return null;
        }
        return answer;
    }

    /** A PNG of one colour computed from its path, so each cover and page differs. */
    static byte[] image(String path) throws IOException {
        // Any path under /img/ gets a 40 by 60 one-colour PNG here, even a path that names no
        // cover or page, unlike the real image host, which serves the stored picture and answers
        // an unknown path with an error.
        BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The Spanish site: the hot-book list, book pages, chapter pages and one page a page. */
    static String site(String[] path, String base) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (path.length == 3 && path[1].equals("list") && path[2].equals("Hot-Book")) {
            for (Book book : CATALOGUE) {
                if (book.image != null) {
                    html.append("<dl class=\"bookinfo\"><dt><a href=\"/es/manga/").append(book.id).append(".html\"><img src=\"")
                            .append(base).append("/img/").append(book.image).append("\" alt=\"").append(book.title)
                            .append("\"></a></dt><dd>").append(book.author).append("</dd></dl>");
                }
            }
        } else if (path.length == 3 && path[1].equals("manga") && book(path[2]) != null) {
            Book book = book(path[2]);
            html.append("<div class=\"bookintro\"><a class=\"bookface\" href=\"#\"><img src=\"").append(base).append("/img/")
                    .append(book.image).append("\" alt=\"").append(book.title).append("\"></a><ul><li itemprop=\"author\">")
                    .append(book.author).append("</li><li itemprop=\"genre\">");
            for (String category : book.categories) {
                html.append("<a href=\"#\">").append(category).append("</a> ");
            }
            html.append("</li></ul><p itemprop=\"description\">").append(book.description()).append("</p></div><ul class=\"sub_vol_ul\">");
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (int number = book.chapters; number >= 1; number--) {
                html.append("<li><a class=\"chapter_list_a\" href=\"/es/chapter/").append(book.chapterId(number)).append(".html\">Capitulo ")
                        .append(number).append("</a><span>").append(format.format(new Date(book.chapterDate(number) * 1000L))).append("</span></li>");
            }
            html.append("</ul>");
        } else if (path.length == 3 && path[1].equals("chapter") && chapter(path[2].replace(".html", "")) != null) {
            String chapterId = path[2].replace(".html", "");
            int pages = 2 + (Integer) chapter(chapterId)[1];
            StringBuilder select = new StringBuilder("<select id=\"page\">");
            for (int page = 1; page <= pages; page++) {
                select.append("<option value=\"/page/").append(chapterId).append("/").append(page).append(".html\">").append(page).append("</option>");
            }
            select.append("</select>");
            html.append(select).append("<div class=\"pages\"></div>").append(select);
        } else if (path.length == 4 && path[1].equals("page") && chapter(path[2]) != null) {
            html.append("<img id=\"manga_pic_1\" src=\"").append(base).append("/img/pages/").append(path[2]).append("/")
                    .append(path[3].replace(".html", ".png")).append("\">");
        } else {
            return null;
        }
        return html.append("</body></html>").toString();
    }
}
