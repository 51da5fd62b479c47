/*
 * A lighter app record with no JSON mapping, filled through its constructor or setters. equals
 * identifies the same app by package name, name and kind, and toString prints every field except
 * id.
 */
package com.alrevia.data.serapp;

import android.text.TextUtils;

import com.alrevia.data.DataType;

public class SimpleApp{

    private long id;
    private String name;
    private String packageName;
    private float star;
    private String img;
    private DataType status;
    private int type;
    private String kindStr;

    /**
     * Argument order differs from field order: star comes before img, and type before status.
     * Positional calls must follow this signature.
     */
    public SimpleApp(long id, String name, String packageName, float star, String img, int type, DataType status, String kindStr) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.star = star;
        this.img = img;
        this.type = type;
        this.status = status;
        this.kindStr = kindStr;
    }

    public SimpleApp() {
    }

    /**
     * 默认包名、名字和种类一样是同一种应用
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        SimpleApp simpleApp = (SimpleApp) obj;
        // Only the three identity fields count, and each must be non-empty on this side; star,
        // img, status, type and id are ignored. An instance with a null kindStr is therefore
        // unequal even to itself. Two instances that match in all three fields are equal whatever
        // their stars.
        return !TextUtils.isEmpty(this.packageName)
                && this.packageName.equals(simpleApp.getPackageName())
                && !TextUtils.isEmpty(this.name)
                && this.name.equals(simpleApp.getName())
                && !TextUtils.isEmpty(this.kindStr)
                && this.kindStr.equals(simpleApp.getKindStr());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    // 打印输出
    @Override
    public String toString() {
        // Fields are appended in a fixed order that differs from the constructor's. status prints
        // through DataType's own toString.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SimpleApp[")
                .append("name=").append(name)
                .append(", packageName=").append(packageName)
                .append(", star=").append(star)
                .append(", status=").append(status)
                .append(", img=").append(img)
                .append(", kind=").append(kindStr)
                .append(", type=").append(type);
        return stringBuilder.toString();
    }
}
