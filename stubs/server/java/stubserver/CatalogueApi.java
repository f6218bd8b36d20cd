/*
 * Part of the server stand-in (see StubServer): the catalogue. Its data is the stand-in's own file
 * stubs/server/catalogue.json (kinds with child kinds, areas and filter groups; movies; channels
 * with a daily schedule), read from the working directory; every answer is computed from it and
 * the request. Media (play URLs, subtitles, images, live and catch-up streams) are served by the
 * stand-in itself under /media; a stream is a few placeholder bytes.
 *
 * Replies are {"code", "msg", "data"} (see Router); 4 = bad request, 5 = not found.
 *   /vod/kinds     {} -> data {kinds: [kind + children: [kind], groups: [{name, options: [kind]}]]}
 *                  kind = {name, uiName, typeId, sort, jsonFieldName, jsonFieldValue, area ("a,b"), ...};
 *                  a group's first option "全部" has an empty value (no filter)
 *   /vod/list      {params: {field: [values]}, keyword, keywordType (1 Chinese text, 2 pinyin letters),
 *                   voice: {searchName, searchNameDirectorActor}, paged, page (from 1), pageSize, offset}
 *                  -> data {page, pageSize, pageCount, count, list: [movie]}
 *                  fields: type_id, type_class, vod_area, vod_language, vod_year (any value of a field,
 *                  every field); letters match pinyin initials or full pinyin of title, director or
 *                  actor, Chinese text matches them as written; a page past the last is empty
 *   /vod/detail    {vodId, detail, urls} -> data {detail: {vodId, title, ..., haveSub,
 *                   playUrls: [{urlIndex, name, url: "/media/<vodId>/<episode>.mp4"}]}}
 *   /live/channels {} -> data {groups: [name], channels: [{id, order, name, group, logo, url}],
 *                   days: [{dayOfWeek (0 Sunday), date "yyyy-MM-dd"}] (the week up to today)}
 *   /live/epg      {channelId, date} -> data {channelId, date, programs: [{startTime, endTime, title, url}]}
 */
package stubserver;

import com.github.promeg.pinyinhelper.Pinyin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class CatalogueApi {
    public static final String FILE = "stubs/server/catalogue.json";
    public static final String SUBTITLE_DIR = "stubs/server/subtitles";
    public static final String MEDIA_PATH = "/media";
    public static final int OK = 0;
    public static final int BAD_REQUEST = 4;
    public static final int NOT_FOUND = 5;
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int GUIDE_DAYS = 7;
    public static final String ALL = "全部";

    /** filter field -> movie field */
    private static final Map<String, String> FIELDS = new TreeMap<>();

    static {
        FIELDS.put("type_id", "typeId");
        FIELDS.put("type_class", "vClass");
        FIELDS.put("vod_area", "area");
        FIELDS.put("vod_language", "lang");
        FIELDS.put("vod_year", "year");
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final Pattern EPISODE = Pattern.compile("/(\\d+)/(\\d+)\\.(mp4|srt)");
    private static final Pattern IMAGE = Pattern.compile("/img/(vod|ch)/(\\w+?)(_bg|_h)?\\.png");
    private static final Pattern LIVE = Pattern.compile("/live/(\\w+)\\.mp4");
    private static final Pattern REPLAY = Pattern.compile("/replay/(\\w+)/(\\d{8})/(\\d{4})\\.mp4");

    private final JSONObject catalogue;

    public CatalogueApi() {
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(new File(FILE).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(FILE + " is no JSON object", e);
        }
    }

    public void register(Router router) {
        router.addPaid("/vod/kinds", this::kinds);
        router.addPaid("/vod/list", this::list);
        router.addPaid("/vod/detail", this::detail);
        router.addPaid("/live/channels", this::channels);
        router.addPaid("/live/epg", this::epg);
    }

    // ---- kinds ----

    private JSONObject kinds(JSONObject params) throws JSONException {
        JSONArray kinds = new JSONArray();
        JSONArray source = catalogue.getJSONArray("kinds");
        for (int i = 0; i < source.length(); i++) {
            JSONObject kind = new JSONObject(source.getJSONObject(i).toString());
            String typeId = kind.getString("typeId");
            JSONArray children = kind.getJSONArray("children");
            for (int c = 0; c < children.length(); c++) {
                children.getJSONObject(c).put("typeId", typeId);
            }
            JSONArray groups = kind.getJSONArray("groups");
            for (int g = 0; g < groups.length(); g++) {
                JSONObject group = groups.getJSONObject(g);
                String field = (String) group.remove("field");
                JSONArray names = group.getJSONArray("options");
                JSONArray options = new JSONArray();
                options.put(option(ALL, typeId, field, ""));
                for (int o = 0; o < names.length(); o++) {
                    options.put(option(names.getString(o), typeId, field, names.getString(o)));
                }
                group.put("options", options);
            }
            kinds.put(kind);
        }
        return Router.reply(OK, "ok", new JSONObject().put("kinds", kinds));
    }

    private static JSONObject option(String name, String typeId, String field, String value) throws JSONException {
        return new JSONObject().put("name", name).put("uiName", name).put("typeId", typeId)
                .put("jsonFieldName", field).put("jsonFieldValue", value);
    }

    // ---- movies ----

    private JSONObject list(JSONObject params) throws JSONException {
        int page = params.optInt("page", 1);
        int pageSize = params.optInt("pageSize", DEFAULT_PAGE_SIZE);
        int offset = Math.max(0, params.optInt("offset", 0));
        if (page < 1) {
            return Router.reply(BAD_REQUEST, "page starts at 1", null);
        }
        JSONObject filters = params.optJSONObject("params");
        if (filters == null) {
            filters = new JSONObject();
        }
        for (String key : keys(filters)) {
            if (!FIELDS.containsKey(key)) {
                return Router.reply(BAD_REQUEST, "unknown filter " + key, null);
            }
        }
        String keyword = params.isNull("keyword") ? "" : params.optString("keyword").trim();
        int keywordType = params.optInt("keywordType", 2);
        JSONObject voice = params.optJSONObject("voice");

        List<JSONObject> found = new ArrayList<>();
        JSONArray movies = catalogue.getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            if (filtered(movie, filters) && keywordMatches(movie, keyword, keywordType) && voiceMatches(movie, voice)) {
                found.add(movie);
            }
        }
        // The newest first; within a year the catalogue's order.
        found.sort(Comparator.comparing((JSONObject m) -> m.optString("year")).reversed());

        int count = found.size();
        int rest = Math.max(0, count - offset);
        if (!params.optBoolean("paged", true)) {
            pageSize = Math.max(1, rest);
        } else if (pageSize <= 0) {
            pageSize = DEFAULT_PAGE_SIZE;
        }
        int pageCount = (rest + pageSize - 1) / pageSize;
        int start = offset + (page - 1) * pageSize;
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(count, start + pageSize); i++) {
            list.put(movieJson(found.get(i)));
        }
        JSONObject data = new JSONObject().put("page", page).put("pageSize", pageSize).put("pageCount", pageCount)
                .put("count", count).put("list", list);
        return Router.reply(OK, "ok", data);
    }

    private static boolean filtered(JSONObject movie, JSONObject filters) throws JSONException {
        for (String key : keys(filters)) {
            JSONArray values = filters.optJSONArray(key);
            if (values == null) {
                values = new JSONArray().put(filters.getString(key));
            }
            List<String> have = Arrays.asList(movie.optString(FIELDS.get(key)).split(","));
            boolean any = false;
            for (int i = 0; i < values.length() && !any; i++) {
                any = have.contains(values.getString(i));
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static boolean keywordMatches(JSONObject movie, String keyword, int keywordType) {
        if (keyword.isEmpty()) {
            return true;
        }
        String letters = keyword.toLowerCase(Locale.ROOT);
        for (String name : names(movie)) {
            if (keywordType == 1 ? name.contains(keyword)
                    : initials(name).contains(letters) || fullPinyin(name).contains(letters)) {
                return true;
            }
        }
        return false;
    }

    private static boolean voiceMatches(JSONObject movie, JSONObject voice) {
        if (voice == null) {
            return true;
        }
        String title = voice.isNull("searchName") ? "" : voice.optString("searchName");
        if (!title.isEmpty() && !movie.optString("title").contains(title)) {
            return false;
        }
        String spoken = voice.isNull("searchNameDirectorActor") ? ""
                : voice.optString("searchNameDirectorActor").replaceAll("\\s", "").toLowerCase(Locale.ROOT);
        if (spoken.isEmpty()) {
            return true;
        }
        for (String name : names(movie)) {
            if (fullPinyin(name).contains(spoken)) {
                return true;
            }
        }
        return false;
    }

    /** The title, then each director and actor. */
    private static List<String> names(JSONObject movie) {
        List<String> names = new ArrayList<>();
        names.add(movie.optString("title"));
        names.addAll(Arrays.asList(movie.optString("director").split(",")));
        names.addAll(Arrays.asList(movie.optString("actor").split(",")));
        return names;
    }

    /** "星河追梦" -> "xinghezhuimeng"; other characters stay as they are. */
    static String fullPinyin(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) {
            b.append(Pinyin.toPinyin(c));
        }
        return b.toString().toLowerCase(Locale.ROOT);
    }

    /** "星河追梦" -> "xhzm"; other characters stay as they are. */
    static String initials(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) {
            b.append(Pinyin.isChinese(c) ? Pinyin.toPinyin(c).charAt(0) : c);
        }
        return b.toString().toLowerCase(Locale.ROOT);
    }

    private static JSONObject movieJson(JSONObject m) throws JSONException {
        int id = m.getInt("vodId");
        int episodes = m.getInt("episodes");
        return new JSONObject().put("vodId", id).put("title", m.getString("title")).put("typeId", m.getString("typeId"))
                .put("vClass", m.getString("vClass")).put("lang", m.getString("lang")).put("area", m.getString("area"))
                .put("year", m.getString("year")).put("img", image(id, "")).put("bgImg", image(id, "_bg"))
                .put("hfImg", image(id, "_h")).put("director", m.getString("director")).put("actor", m.getString("actor"))
                .put("score", m.getString("score")).put("desc", m.getString("desc")).put("videoNum", videoNum(episodes))
                .put("videoTotal", episodes).put("audio", m.optBoolean("audio")).put("subtitle", m.has("subtitle"))
                .put("dolby", m.optBoolean("dolby")).put("resolution", m.optString("resolution", "-1"));
    }

    private static String image(int id, String suffix) {
        return MEDIA_PATH + "/img/vod/" + id + suffix + ".png";
    }

    private static String videoNum(int episodes) {
        return episodes > 1 ? "全" + episodes + "集" : "正片";
    }

    private JSONObject movie(int vodId) throws JSONException {
        JSONArray movies = catalogue.getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) {
            if (movies.getJSONObject(i).getInt("vodId") == vodId) {
                return movies.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject detail(JSONObject params) throws JSONException {
        int vodId = params.optInt("vodId");
        if (vodId <= 0) {
            return Router.reply(BAD_REQUEST, "vodId missing", null);
        }
        JSONObject m = movie(vodId);
        if (m == null) {
            return Router.reply(NOT_FOUND, "no movie " + vodId, null);
        }
        int episodes = m.getInt("episodes");
        JSONObject detail = new JSONObject().put("vodId", vodId);
        if (params.optBoolean("detail", true)) {
            JSONObject listed = movieJson(m);
            detail.put("title", m.getString("title")).put("typeId", m.getString("typeId")).put("content", m.getString("desc"))
                    .put("imgUrl", listed.getString("img")).put("bgImgUrl", listed.getString("bgImg"))
                    .put("hfImg", listed.getString("hfImg")).put("vClass", m.getString("vClass"))
                    .put("vVserion", videoNum(episodes)).put("language", m.getString("lang")).put("area", m.getString("area"))
                    .put("director", m.getString("director")).put("actor", m.getString("actor")).put("year", m.getString("year"))
                    .put("score", m.getString("score")).put("vDesc", m.getString("desc")).put("videoNum", videoNum(episodes))
                    .put("videoTotal", episodes).put("haveSub", m.has("subtitle"));
        }
        if (params.optBoolean("urls", true)) {
            JSONArray urls = new JSONArray();
            for (int ep = 1; ep <= episodes; ep++) {
                urls.put(new JSONObject().put("urlIndex", ep - 1)
                        .put("name", episodes > 1 ? "第" + ep + "集" : m.getString("title"))
                        .put("url", MEDIA_PATH + "/" + vodId + "/" + ep + ".mp4"));
            }
            detail.put("playUrls", urls);
        }
        return Router.reply(OK, "ok", new JSONObject().put("detail", detail));
    }

    // ---- channels and programme guide ----

    private JSONObject channel(String id) throws JSONException {
        JSONArray channels = catalogue.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("id").equals(id)) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject channels(JSONObject params) throws JSONException {
        Set<String> groups = new LinkedHashSet<>();
        JSONArray list = new JSONArray();
        JSONArray channels = catalogue.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            String id = c.getString("id");
            groups.add(c.getString("group"));
            list.put(new JSONObject().put("id", id).put("order", c.getString("order")).put("name", c.getString("name"))
                    .put("group", c.getString("group")).put("logo", MEDIA_PATH + "/img/ch/" + id + ".png")
                    .put("url", MEDIA_PATH + "/live/" + id + ".mp4"));
        }
        JSONArray days = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int back = GUIDE_DAYS - 1; back >= 0; back--) {
            LocalDate day = today.minusDays(back);
            days.put(new JSONObject().put("dayOfWeek", day.getDayOfWeek().getValue() % 7).put("date", day.toString()));
        }
        JSONObject data = new JSONObject().put("groups", new JSONArray(groups)).put("channels", list).put("days", days);
        return Router.reply(OK, "ok", data);
    }

    /** A day of the guide: one of the GUIDE_DAYS days up to today. */
    private static boolean inGuide(LocalDate day) {
        LocalDate today = LocalDate.now();
        return !day.isAfter(today) && day.isAfter(today.minusDays(GUIDE_DAYS));
    }

    private JSONObject epg(JSONObject params) throws JSONException {
        String id = params.optString("channelId");
        LocalDate day;
        try {
            day = LocalDate.parse(params.optString("date"));
        } catch (DateTimeParseException e) {
            return Router.reply(BAD_REQUEST, "date must be yyyy-MM-dd", null);
        }
        JSONObject c = channel(id);
        if (c == null) {
            return Router.reply(NOT_FOUND, "no channel " + id, null);
        }
        if (!inGuide(day)) {
            return Router.reply(NOT_FOUND, "no guide for " + day, null);
        }
        return Router.reply(OK, "ok", new JSONObject().put("channelId", id).put("date", day.toString())
                .put("programs", programs(c, day)));
    }

    /**
     * The channel's schedule on day: slots limited to some days of the week appear on those days
     * only; an episodic slot names the episode of the day; a slot ends where the next starts.
     */
    private static JSONArray programs(JSONObject channel, LocalDate day) throws JSONException {
        int dayOfWeek = day.getDayOfWeek().getValue() % 7;
        List<JSONObject> slots = new ArrayList<>();
        JSONArray schedule = channel.getJSONArray("schedule");
        for (int i = 0; i < schedule.length(); i++) {
            JSONObject slot = schedule.getJSONObject(i);
            JSONArray days = slot.optJSONArray("days");
            boolean today = days == null;
            for (int d = 0; days != null && d < days.length(); d++) {
                today |= days.getInt(d) == dayOfWeek;
            }
            if (today) {
                slots.add(slot);
            }
        }
        JSONArray programs = new JSONArray();
        for (int i = 0; i < slots.size(); i++) {
            JSONObject slot = slots.get(i);
            String start = slot.getString("time");
            String title = slot.getString("title");
            if (slot.optBoolean("episodic")) {
                title += " 第" + (day.toEpochDay() % 30 + 1) + "集";
            }
            programs.put(new JSONObject().put("startTime", start)
                    .put("endTime", i + 1 < slots.size() ? slots.get(i + 1).getString("time") : "24:00")
                    .put("title", title)
                    .put("url", MEDIA_PATH + "/replay/" + channel.getString("id") + "/" + day.format(DAY) + "/"
                            + start.replace(":", "") + ".mp4"));
        }
        return programs;
    }

    // ---- media ----

    public HttpHandler media() {
        return this::serveMedia;
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length());
        byte[] body = null;
        String type = "video/mp4";
        try {
            Matcher m;
            if ((m = EPISODE.matcher(path)).matches()) {
                JSONObject movie = movie(Integer.parseInt(m.group(1)));
                int ep = Integer.parseInt(m.group(2));
                if (movie != null && ep >= 1 && ep <= movie.getInt("episodes")) {
                    if (m.group(3).equals("mp4")) {
                        body = placeholder(path);
                    } else if (movie.has("subtitle")) {
                        body = Files.readAllBytes(new File(SUBTITLE_DIR, movie.getString("subtitle")).toPath());
                        type = "application/x-subrip; charset=utf-8";
                    }
                }
            } else if ((m = IMAGE.matcher(path)).matches()) {
                boolean known = m.group(1).equals("vod") ? m.group(2).matches("\\d+") && movie(Integer.parseInt(m.group(2))) != null
                        : channel(m.group(2)) != null;
                if (known) {
                    body = png(path);
                    type = "image/png";
                }
            } else if ((m = LIVE.matcher(path)).matches()) {
                if (channel(m.group(1)) != null) {
                    body = placeholder(path);
                }
            } else if ((m = REPLAY.matcher(path)).matches()) {
                JSONObject channel = channel(m.group(1));
                LocalDate day = LocalDate.parse(m.group(2), DAY);
                if (channel != null && inGuide(day)) {
                    JSONArray programs = programs(channel, day);
                    for (int i = 0; i < programs.length() && body == null; i++) {
                        if (programs.getJSONObject(i).getString("startTime").replace(":", "").equals(m.group(3))) {
                            body = placeholder(path);
                        }
                    }
                }
            }
        } catch (JSONException | DateTimeParseException e) {
            body = null;
        }
        int status = 200;
        if (body == null) {
            status = 404;
            body = ("no media " + path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] placeholder(String path) {
        return ("stand-in stream " + path).getBytes(StandardCharsets.UTF_8);
    }

    /** A 160x90 image in a colour of its own path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(path.hashCode() & 0xFFFFFF);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
