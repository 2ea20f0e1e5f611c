package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 后端替身（stand-in）：App 调用的后端（api.example、cards.example、music-api.example 等虚构主机上的一套接口）
 * 无法获得，这里用 JDK 自带的 com.sun.net.httpserver 写一个能工作的替代品，只供本地运行和测试。
 * App 的网址保持不变，靠 JVM 代理设置（-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT）把请求送到这里，
 * 按路径分派（主机名不论）。数据都在内存里，启动时由类路径上的 /backend/seed.json 初始化；
 * 回复一律 HTTP 200 + JSON，status 1 成功、0 失败。
 * 它发出的封面、头像、首帧、预览（代码生成的纯色 PNG）、音频视频占位文件和用户上传的视频，都由它自己在
 * http://api.example/media/... 下提供。短信验证码不真发，只写进日志：“SMS code for 13800000001: 4821”。
 * 单独运行：java -cp ... backend.BackendServer 端口
 */
public class BackendServer {
    static final String BASE = "http://api.example";
    static final ZoneId ZONE = ZoneId.of("GMT+08:00");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZONE);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    static final int PAGE = 10, COMMENT_PAGE = 20;
    static final long MINUTE = 60_000L;

    // 数据模型（字段名即种子文件里的键）
    static class User {
        int user_id, gender, cards_left;
        String account, nickname = "小U", portrait = "", birthday = "", token, cards_day = "";
        String password;      // 种子里是明文，载入后只存 SHA-256
    }
    static class Song {
        int mixsongid;
        String song_name = "", singer_name = "", cover = "", play_url, lyric = "";
        String language = "", style = "", era = "";   // 筛选标签（pickActivity 的语种/风格/年代）
    }
    static class Card {
        int card_id, user_id, mixsongid, audit, remove, minutes_ago;
        String story = "", my_tag = "", video_url = "", first_frame = "", preview_url = "";
        long created;
        boolean deleted;
    }
    static class Comment {
        int card_id, user_id, minutes_ago;
        String comment = "";
        long created;
    }
    static class Session {
        String id, state;     // waiting_video / processing / done / failed
        int user_id, card_id;
        long created;
        boolean failSeen;
    }
    static class Sms { String code; long expires; boolean used; }
    static class Seed {     // collects: [user_id, card_id]，likes: [user_id, mixsongid]
        JsonObject config; List<User> users; List<Song> songs; List<Card> cards; List<Comment> comments; int[][] collects, likes;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Song> songs = new LinkedHashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<Integer, Set<Integer>> collectors = new HashMap<>();                // 卡片 -> 点赞用户
    final Map<Integer, LinkedHashMap<Integer, String>> likes = new HashMap<>();    // 用户 -> 喜欢的歌 -> add_time
    final Map<Integer, Set<Integer>> disliked = new HashMap<>();                   // 用户 -> 少推荐的歌
    final Map<Integer, LinkedHashSet<Integer>> participate = new HashMap<>();      // 用户 -> 参与的卡片（最近的在后）
    final Map<Integer, Set<Integer>> served = new HashMap<>();                     // 首页已发过的卡片
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>(), events = new ArrayList<>();
    final Map<String, List<JsonObject>> received = new HashMap<>();               // 接口路径 -> 收到的请求
    final Map<String, byte[]> media = new ConcurrentHashMap<>();
    final Map<String, Integer> failing = new HashMap<>();                        // 路径 -> 还要出错几次
    final Map<String, Integer> broken = new HashMap<>();                         // 路径 -> 还要回 HTTP 500 几次
    final Random random = new Random();
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    HttpServer http;
    int latestVersion, quota, nextUser, nextCard;
    String appUrl;

    // ------------------------------------------------------------------ 启动、停止
    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.http.createContext("/", b::handle);
        b.http.setExecutor(b.pool);
        b.http.start();
        return b;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        BackendServer b = start(Integer.parseInt(args[0]));
        System.out.println("backend stand-in on 127.0.0.1:" + b.port() + " (use it as the HTTP proxy)");
    }

    BackendServer() {
        Seed seed = new Gson().fromJson(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/seed.json"), UTF_8), Seed.class);
        long now = System.currentTimeMillis();
        quota = seed.config.get("daily_card_quota").getAsInt();
        setLatestVersion(seed.config.get("version").getAsInt(), seed.config.get("app_url").getAsString());
        for (User u : seed.users) {
            if (u.portrait.startsWith("#")) u.portrait = image("/media/portrait/" + u.user_id + ".png", u.portrait);
            if (u.password != null) u.password = hex("SHA-256", u.password);
            users.put(u.user_id, u);
            nextUser = Math.max(nextUser, u.user_id + 1);
        }
        for (Song s : seed.songs) {
            s.cover = image("/media/cover/" + s.mixsongid + ".png", s.cover);
            if (s.play_url == null) s.play_url = put("/media/audio/" + s.mixsongid + ".mp3", "ID3\3\0\0\0\0\0\0 stand-in audio".getBytes(UTF_8));
            songs.put(s.mixsongid, s);
        }
        for (Card c : seed.cards) {
            c.created = now - c.minutes_ago * MINUTE;
            c.video_url = put("/media/video/" + c.card_id + ".mp4", "\0\0\0\30ftypisom\0\0\2\0isommp41 stand-in video".getBytes(UTF_8));
            String color = String.format("#%06x", Color.HSBtoRGB(c.card_id * 0.17f, 0.45f, 0.85f) & 0xffffff);
            c.first_frame = image("/media/frame/" + c.card_id + ".png", color);
            c.preview_url = image("/media/preview/" + c.card_id + ".png", color);
            cards.put(c.card_id, c);
            nextCard = Math.max(nextCard, c.card_id + 1);
        }
        for (Comment m : seed.comments) {
            m.created = now - m.minutes_ago * MINUTE;
            comments.add(m);
            touch(m.user_id, m.card_id);
        }
        for (int[] uc : seed.collects) {
            collectors.computeIfAbsent(uc[1], k -> new HashSet<>()).add(uc[0]);
            touch(uc[0], uc[1]);
        }
        for (int[] us : seed.likes) like(us[0], us[1], TIME.format(Instant.now()));
        image("/user/app/share_url_img.png", "#ff8a65");
        put("/user/app/ForU.html", "<html><body><h1>For U</h1><p>每天一首歌，配一段视频故事。</p></body></html>".getBytes(UTF_8));
    }

    // ------------------------------------------------------------------ 测试用的几个读写口
    /** 新版本号和安装包地址（服务那个地址上的占位 APK），供 /user/checkversion 回复。 */
    public synchronized void setLatestVersion(int version, String url) {
        latestVersion = version;
        appUrl = url;
        put(URI.create(url).getPath(), ("PK\3\4 stand-in apk, versionCode " + version).getBytes(UTF_8));
    }

    /** 最近一次发给该账号的验证码（同日志里那行），没有则 null。 */
    public synchronized String lastSmsCode(String account) {
        Sms s = sms.get(account);
        return s == null ? null : s.code;
    }

    public synchronized String tokenOf(String account) {
        return users.values().stream().filter(u -> account.equals(u.account)).map(u -> u.token).findFirst().orElse(null);
    }

    /** 该用户今天剩余的卡片数；setCardsLeft 改它（从额度快用完时开始）。 */
    public synchronized int cardsLeftOf(int userId) {
        return cardsLeft(users.get(userId));
    }

    public synchronized void setCardsLeft(int userId, int left) {
        User u = users.get(userId);
        cardsLeft(u);       // 先记下今天，免得读时又重置为额度
        u.cards_left = left;
    }

    public synchronized int commentCount(int cardId) {
        return (int) comments.stream().filter(m -> m.card_id == cardId).count();
    }

    public synchronized int collectCount(int cardId) {
        return collectors.getOrDefault(cardId, Set.of()).size();
    }

    /** 该用户喜欢的歌（mixsongid，最近的在前）。 */
    public synchronized List<Integer> likedSongs(int userId) {
        List<Integer> ids = new ArrayList<>(likes.getOrDefault(userId, new LinkedHashMap<>()).keySet());
        Collections.reverse(ids);
        return ids;
    }

    /** 该用户未删除卡片的故事（最新的在前），含审核中、未通过和上传中的。 */
    public synchronized List<String> storiesOf(int userId) {
        return cards.values().stream().filter(c -> c.user_id == userId && !c.deleted)
                .sorted(NEWEST).map(c -> c.story).toList();
    }

    /** 该用户最新一张卡片的标签、remove（1 去掉原声）和收到的视频内容（还没收到为空），以空格隔开。 */
    public synchronized String latestUploadOf(int userId) {
        Card c = cards.values().stream().filter(x -> x.user_id == userId).sorted(NEWEST).findFirst().orElseThrow();
        byte[] video = c.video_url.isEmpty() ? new byte[0] : media.get(c.video_url.substring(BASE.length()));
        return c.my_tag + " " + c.remove + " " + new String(video, UTF_8);
    }

    /** 该接口路径收到过的请求（JSON 请求体），按先后。 */
    public synchronized List<JsonObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    public synchronized int feedbackCount() {
        return feedback.size();
    }

    /** 该路径接下来的 times 次请求都回复 status 0（后端出错）。 */
    public synchronized void failNext(String path, int times) {
        failing.put(path, times);
    }

    /** 该路径接下来的 times 次请求都回复 HTTP 500，没有正文（服务器出错）。 */
    public synchronized void breakNext(String path, int times) {
        broken.put(path, times);
    }


    // ------------------------------------------------------------------ 请求分派
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] file = media.get(path);
            if (file != null) {
                send(ex, 200, type(path), file);
                return;
            }
            synchronized (this) {
                if (broken.getOrDefault(path, 0) > 0) {
                    broken.merge(path, -1, Integer::sum);
                    send(ex, 500, "text/plain", new byte[0]);
                    return;
                }
            }
            JsonObject reply;
            try {
                synchronized (this) {
                    reply = api(path, body, ex.getRequestURI().getRawQuery());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = list(0, List.of(), 0);
            }
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    (reply == null ? status(0) : reply).toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    JsonObject api(String path, byte[] body, String rawQuery) {
        JsonObject q = path.equals("/card/uploadvideo") ? query(rawQuery) : parse(body);
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(q);
        if (failing.getOrDefault(path, 0) > 0) {
            failing.merge(path, -1, Integer::sum);
            return list(0, List.of(), 0);
        }
        User me = signed(q);
        int viewer = me == null ? 0 : me.user_id;
        switch (path) {
            // ---------- 账号
            case "/user/sendmsg": {
                String account = s(q, "account");
                if (account.isEmpty()) return status(0);
                Sms m = new Sms();
                m.code = String.format("%04d", random.nextInt(10000));
                m.expires = System.currentTimeMillis() + 10 * MINUTE;
                sms.put(account, m);
                System.out.println("SMS code for " + account + ": " + m.code);
                return status(1);
            }
            case "/register": {     // 手机号 + 验证码登录，新号码即注册
                String account = s(q, "account");
                if (!consumeCode(account, s(q, "verification_code"))) return userReply(0, null);
                User u = users.values().stream().filter(x -> account.equals(x.account)).findFirst().orElse(null);
                if (u == null) {
                    u = new User();
                    u.user_id = nextUser++;
                    u.account = account;
                    users.put(u.user_id, u);
                }
                return userReply(1, u);
            }
            case "/login": {        // 账号 + 密码登录
                String account = s(q, "account"), hash = hex("SHA-256", s(q, "password"));
                User u = users.values().stream().filter(x -> account.equals(x.account) && hash.equals(x.password))
                        .findFirst().orElse(null);
                return userReply(u == null ? 0 : 1, u);
            }
            case "/password": {     // 设置/修改密码，令牌不变
                if (me == null || !me.account.equals(s(q, "account")) || s(q, "password").isEmpty()
                        || !consumeCode(me.account, s(q, "verification_code"))) return userReply(0, null);
                me.password = hex("SHA-256", s(q, "password"));
                return userReply(1, me);
            }
            case "/user/islogin":
                return obj("status", 1, "data", obj("is_login", me == null ? 0 : 1, "card_count", me == null ? 0 : cardsLeft(me)));
            case "/user/cardcount": {   // 滑走一张，扣当天的额度
                if (me == null) return status(0);
                me.cards_left = Math.max(0, cardsLeft(me) - 1);
                return obj("status", 1, "data", obj("card_count", me.cards_left));
            }
            case "/user/setinfo":
                return setInfo(me, q);
            case "/user/feedback": {
                if ((i(q, "user_id") != 0 && me == null) || s(q, "suggest").isEmpty()) return status(0);
                feedback.add(q);
                return status(1);
            }
            case "/user/checkversion":
                return obj("status", 1, "data", obj("version", String.valueOf(latestVersion), "app_url", appUrl));
            case "/user/otherclick":
                events.add(q);
                return status(1);

            // ---------- 卡片列表
            case "/card/mainpage_recomm":
                return mainpage(viewer, q.has("filter") && q.get("filter").isJsonObject() ? q.getAsJsonObject("filter") : new JsonObject());
            case "/card/community_recomm": {
                Set<Integer> scaned = new HashSet<>(ids(q, "scaned"));
                String tag = s(q, "my_tag");
                return list(1, page(approved().stream().filter(c -> !scaned.contains(c.card_id)
                        && (tag.isEmpty() || tag.equals(c.my_tag))).toList(), i(q, "page"), PAGE), viewer);
            }
            case "/card/recommbysong": {    // 先是点开的那张，再是同一首歌的，再是其他的
                Card first = cards.get(i(q, "card_id"));
                List<Card> all = new ArrayList<>();
                if (first != null) all.add(first);
                approved().stream().filter(c -> c != first && c.mixsongid == i(q, "mixsongid")).forEach(all::add);
                approved().stream().filter(c -> c != first && c.mixsongid != i(q, "mixsongid")).forEach(all::add);
                return list(1, page(all, i(q, "page"), PAGE), viewer);
            }
            case "/card/detail":    // 按 card_list 的顺序一张不少（删掉的也给）
                return list(1, q.has("card_list") ? ids(q, "card_list").stream().map(cards::get)
                        .filter(Objects::nonNull).toList() : List.of(), viewer);
            case "/card/songrelate":
                return list(1, page(approved().stream().filter(c -> c.mixsongid == i(q, "mixsongid")
                        && c.card_id != i(q, "card_id")).toList(), i(q, "page"), PAGE), viewer);
            case "/card/getuserprodcard": {     // 自己看自己：全部审核状态和上传中的；看别人：只看通过的
                int owner = i(q, "query_user");
                boolean self = viewer != 0 && viewer == owner;
                List<Card> mine = cards.values().stream().filter(c -> c.user_id == owner && !c.deleted
                        && (self || (c.audit == 1 && !c.video_url.isEmpty()))).sorted(NEWEST).toList();
                JsonObject r = list(1, page(mine, i(q, "page"), PAGE), viewer);
                Session last = sessions.values().stream().filter(x -> x.user_id == owner)
                        .max(Comparator.comparingLong(x -> x.created)).orElse(null);
                if (self && last != null && last.state.equals("failed") && !last.failSeen) {
                    last.failSeen = true;
                    r.addProperty("message", "compose fail");
                }
                return r;
            }
            case "/card/getuserparticipate": {
                if (me == null) return list(0, List.of(), 0);
                List<Card> mine = new ArrayList<>(participate.getOrDefault(viewer, new LinkedHashSet<>()).stream()
                        .map(cards::get).filter(c -> !c.deleted).toList());
                Collections.reverse(mine);
                return list(1, page(mine, i(q, "page"), PAGE), viewer);
            }
            case "/card/deluserprodcard": {
                Card c = cards.get(i(q, "card_id"));
                if (me == null || c == null || c.user_id != viewer) return status(0);
                c.deleted = true;
                return status(1);
            }
            case "/card/deluserparticipate": {      // 只从“参与的故事”里拿掉，卡片和评论都不动
                if (me == null) return status(0);
                participate.getOrDefault(viewer, new LinkedHashSet<>()).remove(i(q, "card_id"));
                return status(1);
            }

            // ---------- 评论、点赞卡片、喜欢歌曲
            case "/card/getcomment": {
                List<JsonObject> rows = comments.stream().filter(m -> m.card_id == i(q, "card_id"))
                        .sorted(Comparator.comparingLong((Comment m) -> m.created).reversed())
                        .map(m -> obj("user", obj("nickname", users.get(m.user_id).nickname, "portrait", users.get(m.user_id).portrait),
                                "comment", m.comment)).toList();
                return data(1, array(page(rows, i(q, "page"), COMMENT_PAGE)));
            }
            case "/card/postcomment": {
                Card c = cards.get(i(q, "card_id"));
                if (me == null || c == null || c.deleted) return status(0);
                Comment m = new Comment();
                m.card_id = c.card_id;
                m.user_id = viewer;
                m.comment = s(q, "comment");
                m.created = System.currentTimeMillis();
                comments.add(m);
                touch(viewer, c.card_id);
                return status(1);
            }
            case "/card/postcollect":
            case "/card/deletecollect": {
                Card c = cards.get(i(q, "card_id"));
                if (me == null || c == null) return status(0);
                if (path.equals("/card/postcollect")) {
                    collectors.computeIfAbsent(c.card_id, k -> new HashSet<>()).add(viewer);
                    touch(viewer, c.card_id);
                } else {
                    collectors.getOrDefault(c.card_id, new HashSet<>()).remove(viewer);
                }
                return status(1);
            }
            case "/music/score":        // +1 喜欢；-1 取消喜欢，原本不喜欢的歌则少推荐
            case "/collection": {       // 批量加入喜欢
                if (me == null) return status(0);
                for (JsonElement e : q.has("data") && q.get("data").isJsonArray() ? q.getAsJsonArray("data") : new JsonArray()) {
                    JsonObject d = e.getAsJsonObject();
                    int song = i(d, "mixsongid");
                    if (!songs.containsKey(song)) continue;
                    if (path.equals("/collection") || i(d, "score") >= 1) {
                        like(viewer, song, s(d, "add_time").isEmpty() ? TIME.format(Instant.now()) : s(d, "add_time"));
                    } else if (likes.getOrDefault(viewer, new LinkedHashMap<>()).remove(song) == null) {
                        disliked.computeIfAbsent(viewer, k -> new HashSet<>()).add(song);
                    }
                }
                return status(1);
            }
            case "/music/getcollection": {
                if (me == null) return data(0, new JsonArray());
                List<JsonObject> rows = likedSongs(viewer).stream().map(id -> songJson(songs.get(id))).toList();
                return data(1, array(rows));
            }
            case "/music/search": {     // 歌名或歌手包含关键字，页码从 1 开始
                String word = s(q, "keyword").toLowerCase();
                List<JsonObject> rows = songs.values().stream().filter(x -> x.song_name.toLowerCase().contains(word)
                        || x.singer_name.toLowerCase().contains(word)).map(this::songJson).toList();
                return data(1, array(page(rows, i(q, "page") - 1, PAGE)));
            }

            // ---------- 投稿
            case "/card/bgm": {         // 背景音乐：指定的歌；没指定则给最多人喜欢的
                Song song = i(q, "mixsongid") != 0 ? songs.get(i(q, "mixsongid")) : songs.values().stream()
                        .max(Comparator.comparingInt(this::likeCount)).orElse(null);
                return song == null ? data(0, new JsonArray()) : data(1, array(List.of(songJson(song))));
            }
            case "/card/uploadinfo": {  // 先建卡片（审核中、视频为空）和上传会话
                Song song = songs.get(i(q, "mixsongid"));
                if (me == null || song == null) return upload(0, "10001", "");
                long now = System.currentTimeMillis();
                for (Session x : sessions.values()) {
                    if (x.user_id == viewer && (x.state.equals("waiting_video") || x.state.equals("processing"))
                            && now - x.created < 10 * MINUTE) return upload(0, "22007", "");
                }
                Card c = new Card();
                c.card_id = nextCard++;
                c.user_id = viewer;
                c.mixsongid = song.mixsongid;
                c.story = s(q, "story");
                c.my_tag = s(q, "my_tag");
                c.first_frame = c.preview_url = song.cover;     // 没有视频处理工具，首帧和预览用歌曲封面
                c.created = now;
                cards.put(c.card_id, c);
                Session x = new Session();
                x.id = UUID.randomUUID().toString().replace("-", "");
                x.user_id = viewer;
                x.card_id = c.card_id;
                x.state = "waiting_video";
                x.created = now;
                sessions.put(x.id, x);
                return upload(1, "0", x.id);
            }
            case "/card/uploadvideo": {     // 请求体就是视频文件，参数在查询串里
                Session x = sessions.get(s(q, "session_id"));
                if (me == null || x == null || x.user_id != viewer || !x.state.equals("waiting_video")) return upload(0, "10002", "");
                Card c = cards.get(x.card_id);
                if (songs.get(c.mixsongid).play_url.isEmpty()) {    // 这首歌没有版权
                    x.state = "failed";
                    c.audit = -1;
                    return upload(0, "22006", x.id);
                }
                c.remove = i(q, "remove");
                x.state = "processing";
                pool.execute(() -> compose(x, c, body));
                return upload(1, "0", x.id);
            }
            default:
                return null;
        }
    }

    /** 后台“合成”：存下视频，卡片自动审核通过；空文件算合成失败。 */
    synchronized void compose(Session x, Card c, byte[] video) {
        if (video.length > 0) c.video_url = put("/media/video/" + c.card_id + ".mp4", video);
        c.audit = video.length > 0 ? 1 : -1;
        x.state = video.length > 0 ? "done" : "failed";
    }

    JsonObject mainpage(int viewer, JsonObject filter) {
        List<Card> feed = approved().stream().filter(c -> (viewer == 0 || c.user_id != viewer)
                && !collectors.getOrDefault(c.card_id, Set.of()).contains(viewer)     // 收藏过的不再推
                && matches(filter, "language", songs.get(c.mixsongid).language)
                && matches(filter, "style", songs.get(c.mixsongid).style)
                && matches(filter, "time", songs.get(c.mixsongid).era)).toList();
        Set<Integer> seen = served.computeIfAbsent(viewer, k -> new HashSet<>());
        List<Card> fresh = feed.stream().filter(c -> !seen.contains(c.card_id)).toList();
        if (fresh.isEmpty()) {      // 都发过了，从头再来
            seen.clear();
            fresh = feed;
        }
        Set<Integer> bad = disliked.getOrDefault(viewer, Set.of());
        fresh = fresh.stream().sorted(Comparator.comparing((Card c) -> bad.contains(c.mixsongid)))
                .limit(PAGE).toList();
        fresh.forEach(c -> seen.add(c.card_id));
        JsonObject r = list(fresh.isEmpty() ? 0 : 1, fresh, viewer);
        if (fresh.isEmpty()) r.addProperty("message", "no card");
        return r;
    }

    JsonObject setInfo(User me, JsonObject q) {
        if (me == null) return userReply(0, null);
        if (!s(q, "nickname").isEmpty()) me.nickname = s(q, "nickname");
        if (q.has("gender")) me.gender = i(q, "gender");
        if (q.has("birthday")) me.birthday = s(q, "birthday");
        String portrait = s(q, "portrait");
        if (!portrait.isEmpty() && !portrait.startsWith("http")) {
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(portrait.substring(portrait.indexOf(',') + 1));
            } catch (IllegalArgumentException e) {
                return userReply(0, null);
            }
            boolean jpeg = img.length > 1 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
            me.portrait = put("/media/portrait/" + me.user_id + "-" + System.nanoTime() + (jpeg ? ".jpg" : ".png"), img);
        }
        return data(1, profile(me));
    }

    // ------------------------------------------------------------------ 业务小工具
    static final Comparator<Card> NEWEST = Comparator.comparingLong((Card c) -> c.created)
            .thenComparingInt(c -> c.card_id).reversed();

    /** 公开的卡片：审核通过、有视频、没删，最新的在前。 */
    List<Card> approved() {
        return cards.values().stream().filter(c -> c.audit == 1 && !c.video_url.isEmpty() && !c.deleted)
                .sorted(NEWEST).toList();
    }

    static boolean matches(JsonObject filter, String key, String tag) {
        Set<String> wanted = new HashSet<>();
        if (filter.has(key) && filter.get(key).isJsonArray()) filter.getAsJsonArray(key).forEach(e -> wanted.add(e.getAsString()));
        return wanted.isEmpty() || wanted.contains(tag);
    }

    /** key == md5(time + token)，比较时不计前导 0；不对则当作未登录。 */
    User signed(JsonObject q) {
        User u = users.get(i(q, "user_id"));
        if (u == null || u.token == null || s(q, "key").isEmpty()) return null;
        String want = hex("MD5", s(q, "time") + u.token).replaceFirst("^0+", "");
        return want.equals(s(q, "key").toLowerCase().replaceFirst("^0+", "")) ? u : null;
    }

    boolean consumeCode(String account, String code) {
        Sms m = sms.get(account);
        if (m == null || m.used || !m.code.equals(code) || System.currentTimeMillis() > m.expires) return false;
        m.used = true;
        return true;
    }

    /** 当天（北京时间）剩余的卡片数，过了零点重置。 */
    int cardsLeft(User u) {
        String today = DAY.format(Instant.now());
        if (!today.equals(u.cards_day)) {
            u.cards_day = today;
            u.cards_left = quota;
        }
        return u.cards_left;
    }

    void touch(int user, int card) {
        if (cards.get(card).user_id == user) return;    // 自己的卡片不算“参与”
        LinkedHashSet<Integer> set = participate.computeIfAbsent(user, k -> new LinkedHashSet<>());
        set.remove(card);
        set.add(card);
    }

    void like(int user, int song, String addTime) {
        LinkedHashMap<Integer, String> m = likes.computeIfAbsent(user, k -> new LinkedHashMap<>());
        m.remove(song);
        m.put(song, addTime);
        disliked.getOrDefault(user, new HashSet<>()).remove(song);
    }

    int likeCount(Song s) {
        return (int) likes.values().stream().filter(m -> m.containsKey(s.mixsongid)).count();
    }

    // ------------------------------------------------------------------ 回复的形状
    /** 登录类回复（UserInfo / PassWordInfo 的形状）；失败时 data 也在，字段为空。 */
    JsonObject userReply(int status, User u) {
        if (u != null && u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject d = profile(u == null ? new User() : u);
        d.addProperty("nickname", u == null ? "" : u.nickname);
        d.addProperty("token", u == null ? "" : u.token);
        d.addProperty("card_count", u == null ? 0 : cardsLeft(u));
        return obj("status", status, "data", d);
    }

    static JsonObject profile(User u) {     // SettingCallBackInfo 的 data
        return obj("user_id", u.user_id, "account", u.account == null ? "" : u.account, "nickname", u.nickname,
                "gender", u.gender, "birthday", u.birthday, "portrait", u.portrait);
    }

    JsonObject songJson(Song s) {
        return obj("mixsongid", s.mixsongid, "song_name", s.song_name, "singer_name", s.singer_name, "cover", s.cover,
                "cover_url", s.cover, "play_url", s.play_url, "lyric", s.lyric, "collect_count", likeCount(s));
    }

    JsonObject cardJson(Card c, int viewer) {
        User u = users.get(c.user_id);
        String age;
        try {
            age = String.valueOf(Period.between(LocalDate.parse(u.birthday), LocalDate.now(ZONE)).getYears());
        } catch (RuntimeException e) {
            age = "";
        }
        long minutes = (System.currentTimeMillis() - c.created) / MINUTE;
        return obj("card_id", c.card_id,
                "user_info", obj("user_id", u.user_id, "nickname", u.nickname, "portrait", u.portrait, "gender", u.gender, "age", age),
                "song_info", songJson(songs.get(c.mixsongid)),
                "story", c.story, "my_tag", c.my_tag, "video_url", c.video_url, "first_frame", c.first_frame,
                "preview_url", c.preview_url, "comment_count", commentCount(c.card_id), "collect_count", collectCount(c.card_id),
                "collect_card", collectors.getOrDefault(c.card_id, Set.of()).contains(viewer) ? 1 : 0,
                "like_song", likes.getOrDefault(viewer, new LinkedHashMap<>()).containsKey(c.mixsongid) ? 1 : 0,
                "time_to_now", minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 1440 ? minutes / 60 + "小时前"
                        : minutes < 43200 ? minutes / 1440 + "天前" : DAY.format(Instant.ofEpochMilli(c.created)),
                "audit", c.audit);
    }

    JsonObject list(int status, List<Card> cs, int viewer) {
        return obj("status", status, "message", status == 1 ? "success" : "fail",
                "data", array(cs.stream().map(c -> cardJson(c, viewer)).toList()));
    }

    static JsonObject upload(int status, String code, String session) {
        return obj("status", status, "code", code, "data", obj("session_id", session));
    }

    static JsonObject data(int status, JsonElement data) {
        return obj("status", status, "data", data);
    }

    static JsonObject status(int status) {
        return obj("status", status);
    }

    /** obj("键", 值, ...)：值是 JsonElement、数字或字符串。 */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < pairs.length; n += 2) {
            Object v = pairs[n + 1];
            o.add((String) pairs[n], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    // ------------------------------------------------------------------ 请求解析
    static JsonObject parse(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static JsonObject query(String raw) {
        JsonObject q = new JsonObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.addProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    /** 整数字段，数字或数字字符串都认，缺了或不对为 0。 */
    static int i(JsonObject o, String k) {
        try {
            return o.get(k).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<Integer> ids(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        if (o.get(k) != null && o.get(k).isJsonArray()) o.getAsJsonArray(k).forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    static String hex(String algorithm, String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ 媒体文件
    String put(String path, byte[] bytes) {
        media.put(path, bytes);
        return BASE + path;
    }

    /** 一张 48x48 纯色 PNG。 */
    String image(String path, String color) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Color.decode(color).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return put(path, out.toByteArray());
    }

    static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "html": return "text/html; charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
