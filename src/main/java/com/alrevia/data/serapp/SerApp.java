/*
 * Describes one app entry. Gson fills the six annotated strings and type from the JSON keys. id,
 * status, kindStr and star carry no annotations and come from the constructor or setters. equals
 * treats two entries as the same app when package name, name and kind all match, and toString
 * formats the JSON-backed fields for logs.
 */
package com.alrevia.data.serapp;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrevia.data.DataType;

public class SerApp {

    private long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("intro")
    @Expose
    private String intro;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("packagename")
    @Expose
    private String packagename;
    @SerializedName("type")
    @Expose
    private int type;
    private DataType status;
    // 应用所属分类
    private String kindStr;
    // 应用评价
    private float star;

    /**
     * packageName is the third argument although the fields declare version first. Several
     * neighbouring parameters are Strings, so a positional call must follow this exact order or
     * values land in the wrong fields without a compile error.
     */
    public SerApp(long id, String name, String packageName, String version,
                  String intro, String img, String url, int type, DataType status, String kindStr, float star) {
        this.id = id;
        this.name = name;
        this.packagename = packageName;
        this.version = version;
        this.intro = intro;
        this.img = img;
        this.url = url;
        this.type = type;
        this.status = status;
        this.kindStr = kindStr;
        this.star = star;
    }

    public SerApp() {

    }

    // 默认名字、包名、种类一样，既为同一种应用
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        SerApp serApp = (SerApp) obj;
        // Only package name, name and kind are compared; version, url, id, type and star may
        // differ. Each check needs this side's value to be non-empty, so an entry with any of the
        // three null or empty equals nothing, itself included. For example, two entries that both
        // have kindStr "" are unequal.
        return !TextUtils.isEmpty(this.packagename)
                && this.packagename.equals(serApp.getPackagename())
                && !TextUtils.isEmpty(this.name)
                && this.name.equals(serApp.getName())
                && !TextUtils.isEmpty(this.kindStr)
                && this.kindStr.equals(serApp.getKindStr());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Unboxes into the primitive field, so a null argument throws NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getKindStr() {
        return kindStr;
    }

    public void setKindStr(String kindStr) {
        this.kindStr = kindStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public DataType getStatus() {
        return status;
    }

    public void setStatus(DataType status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Leaves out id, status, kindStr and star; type prints as a decimal integer through %d.
        return String.format("SerApp:[name=%s version=%s intro=%s img=%s url=%s packagename=%s type=%d]",
                name, version, intro, img, url, packagename, type);
    }
}
