package com.rendara.parse;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the answer of 1-1-9 as ResponseParser does (code, msg, login state, app, client and
 * server), and the image (data.img) and notice (data.notice: title, content) beside them. A
 * non-empty image or notice that differs from the one this parser read before sets its update
 * flag.
 */
public class AppListParser extends ResponseParser {

    private String img;
    private String noticeTitle;
    private String noticeContent;
    private boolean imgUpdate;
    private boolean noticeUpdate;

    public AppListParser(Context context) {
        super(context);
    }

    @Override
    public void parse(String jsonStr) {
        super.parse(jsonStr);
        JsonObject data = data(jsonStr);
        if (data == null) {
            return;
        }
        String newImg = string(data, "img");
        if (!TextUtils.isEmpty(newImg) && !newImg.equals(img)) {
            img = newImg;
            imgUpdate = true;
        }
        JsonElement notice = data.get("notice");
        if (notice != null && notice.isJsonObject()) {
            String title = string(notice.getAsJsonObject(), "title");
            String content = string(notice.getAsJsonObject(), "content");
            if (!TextUtils.isEmpty(content) && !(content.equals(noticeContent) && TextUtils.equals(title, noticeTitle))) {
                noticeTitle = title;
                noticeContent = content;
                noticeUpdate = true;
            }
        }
    }

    /** The answer's data object, or null when there is none or the answer is not JSON. */
    protected static JsonObject data(String jsonStr) {
        try {
            JsonElement data = JsonParser.parseString(jsonStr).getAsJsonObject().get("data");
            return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    protected static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    public boolean hasImgUpdate() {
        return imgUpdate;
    }

    public void setImgUpdate(boolean imgUpdate) {
        this.imgUpdate = imgUpdate;
    }

    public String getImg() {
        return img;
    }

    public boolean hasNoticeUpdate() {
        return noticeUpdate;
    }

    public void setNoticeUpdate(boolean noticeUpdate) {
        this.noticeUpdate = noticeUpdate;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }
}
