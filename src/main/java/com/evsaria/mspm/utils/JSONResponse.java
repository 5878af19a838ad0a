package com.evsaria.mspm.utils;

import org.json.JSONObject;

/**
 * Overlay placements read from JSON, in guide pixels. An empty or malformed string gives the
 * defaults: centred, at natural size.
 */
public class JSONResponse {

    /** Offset from the editor's centre and a width (0 keeps the bitmap's own). */
    public static class ClipArtEntity {
        public int x, y, width;
    }

    /** Offset from the editor's centre and the text size. */
    public static class TextArtEntity {
        public int x, y, size = 48;
    }

    public static ClipArtEntity createClipArt(String json) {
        JSONObject object = parse(json);
        ClipArtEntity entity = new ClipArtEntity();
        entity.x = object.optInt("x");
        entity.y = object.optInt("y");
        entity.width = object.optInt("width");
        return entity;
    }

    public static TextArtEntity createTextArt(String json) {
        JSONObject object = parse(json);
        TextArtEntity entity = new TextArtEntity();
        entity.x = object.optInt("x");
        entity.y = object.optInt("y");
        entity.size = object.optInt("size", entity.size);
        return entity;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
