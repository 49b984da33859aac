package com.dalritra.stubs;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the video API that com.duowan.vhuya.video.VideoApi asks (index.php on its host)
 * and for the media host its answers point at. The videos are kept in video.json beside it.
 * r=play/video&vid= answers {code 1, result {cover, items}}, one item per definition with its
 * transcoding task and playback URL; r=play/baseinfo&vid= answers the video's base fields. An
 * unknown id gets {code 0, msg} from play/video and an empty reply from play/baseinfo, which is
 * what VideoApi takes as no video. The media host gives each video's cover (a one-colour PNG) and answers its
 * definitions' URLs with an empty video/mp4.
 */
public final class VideoServer {

    static final String HOST = "playapi.example";
    static final String MEDIA = "vod.example";
    private static final Gson GSON = new Gson();
    private static Map<String, Video> videos;

    static final class Video {
        String vid, video_id, title, channel_id, source_name, duration;
        List<Definition> definitions;
    }

    /** One transcoding of a video: its definition and the task that made it. */
    static final class Definition {
        String definition, task_id, task_name;
    }

    private VideoServer() {
    }

    /** Starts the proxy if needed, reloads video.json and serves the API and media hosts. */
    public static synchronized void reset() throws IOException {
        StandIns.start();
        videos = new HashMap<>();
        try (InputStreamReader in = new InputStreamReader(VideoServer.class.getResourceAsStream("video.json"), StandardCharsets.UTF_8)) {
            for (Video v : GSON.fromJson(in, Video[].class)) videos.put(v.vid, v);
        }
        StandIns.register(HOST, VideoServer::api);
        StandIns.register(MEDIA, VideoServer::media);
    }

    static void api(StandIns.Request r) throws IOException {
        Video v = videos.get(r.query.get("vid"));
        String action = r.query.get("r");
        Map<String, Object> rsp = new LinkedHashMap<>();
        if ("play/baseinfo".equals(action) && v != null) {
            rsp.put("vid", v.vid);
            rsp.put("video_id", v.video_id);
            rsp.put("title", v.title);
            rsp.put("channel_id", v.channel_id);
            rsp.put("source_name", v.source_name);
        } else if ("play/video".equals(action) && v != null) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Definition def : v.definitions) {
                String d = def.definition;
                Map<String, Object> transcode = new LinkedHashMap<>();
                transcode.put("transcode_id", v.vid + "_" + d);
                transcode.put("video_name", v.title);
                transcode.put("duration", v.duration);
                transcode.put("urls", new String[]{"http://" + MEDIA + "/" + v.vid + "/" + d + ".mp4"});
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("transcode_id", transcode.get("transcode_id"));
                item.put("vid", v.vid);
                item.put("video_name", v.title);
                item.put("definition", d);
                item.put("task_id", def.task_id);
                item.put("task_name", def.task_name);
                item.put("format", "mp4");
                item.put("duration", v.duration);
                item.put("transcode", transcode);
                items.add(item);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("cover", "http://" + MEDIA + "/" + v.vid + "/cover.png");
            result.put("items", items);
            rsp.put("code", 1);
            rsp.put("result", result);
        } else if ("play/video".equals(action)) {
            rsp.put("code", 0);
            rsp.put("msg", "视频不存在");
        } else {
            r.sendJson("");
            return;
        }
        r.sendJson(GSON.toJson(rsp));
    }

    static void media(StandIns.Request r) throws IOException {
        String[] part = r.path.split("/");
        Video v = part.length == 3 ? videos.get(part[1]) : null;
        if (v != null && part[2].equals("cover.png")) {
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 36; y++) image.setRGB(x, y, 0x336699);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            r.send(200, "image/png", png.toByteArray());
        } else if (v != null && part[2].endsWith(".mp4") && v.definitions.stream().anyMatch(d -> part[2].equals(d.definition + ".mp4"))) {
            r.send(200, "video/mp4", new byte[0]);
        } else {
            r.send(404, "text/plain", new byte[0]);
        }
    }
}
