/*
 * Parses the JSON reply of the login request with Gson's streaming JsonReader: top-level msg and
 * code go into fields, and the data object is split into app, client and server parts, each read
 * by its own method. Client values go into the UsrInfo singleton. Server hosts are joined with the
 * api path and registered with HostUtil and AppAdapter. The app part's upgrade entries are
 * compared with installed version codes to fill the update list. Each helper consumes its opening
 * token, closes its value in finally and swallows errors. After reading, parse sets the UsrInfo
 * login, pay and password flags from code.
 */
package com.rendara.parse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析登录接口返回的 JSON：code、msg 以及 data 中的 app、client、server 信息。
 */
@SuppressWarnings("ALL")
public class ResponseParser {

    private static final String TAG = "b";

    private Context context;

    /**
     * Taken once in the constructor and read by parseUpgrade for the extra package and tips
     * arrays; set to null by release.
     */
    private AppAdapter appAdapter;
    /**
     * Recreated empty at the start of each parse and filled only by parseUpgradeEntry; null before
     * the first parse and after release.
     */
    private List<UpdateApp> updateApps;
    /**
     * Starts at -1 and changes only when a numeric top-level "code" is read, so a later response
     * without a code keeps the earlier value and drives the UsrInfo switch with it.
     */
    private int code;
    private String message;

    public ResponseParser(Context context){
        code = -1;
        this.context = context;
        appAdapter = AppAdapter.getInstance(context);
    }

    /**
     * Reads the app object: a string "contact" is saved through AppAdapter under the key contact,
     * and an "upgrade" array goes to parseUpgrade unless the user-refused-update flag is set. A
     * key's name and its value are handled on separate loop passes, with lab carrying the name
     * from one pass to the next.
     */
    private void parseApp(JsonReader reader){
        boolean usrRefuseUpdate = AppAdapter.getInstance(context).getB("KEY_USR_REFUSE_UPDATE");
        String[] exCheckUpdatePackage = (String[])AppAdapter.getInstance(context).getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
        int exLen = exCheckUpdatePackage==null?0: exCheckUpdatePackage.length;
        try{
            String lab=null;
            String tempStr;
            reader.beginObject();
            while(reader.hasNext()){
                JsonToken token = reader.peek();
                if(JsonToken.NAME.equals(token)){
                    lab = reader.nextName();
                    if(!Utils.isNeedKey(lab,"contact","upgrade")){
                        reader.skipValue();
                    }
                }else if(JsonToken.STRING.equals(token)){
                    tempStr = reader.nextString();
                    // A string under another needed key, such as an "upgrade" sent as a string, is
                    // read and dropped.
                    if(lab.equals("contact")){
                        MLog.d(TAG,String.format("login contact=%s",tempStr));
                        AppAdapter.getInstance(context).saveStr("contact",tempStr);
                    }
                }else if(JsonToken.BEGIN_ARRAY.equals(token)){
                    switch (lab){
                        case "upgrade":
                            // With the refusal flag set the array is skipped, so no UpdateApp is
                            // added from it.
                            if(!usrRefuseUpdate) {
                                parseUpgrade(reader);
                            }else {
                                reader.skipValue();
                            }
                            break;
                        default://一定要跳掉这个标签,否则会出异常
                            reader.skipValue();
                            break;
                    }
                }else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * Builds three parallel lists before reading the array: tracked package names, their installed
     * version codes and their tips, so parseUpgradeEntry can find a server entry by package name
     * and use the same index for its code and tip. Index 0 is this app itself, paired with
     * tips[0].
     */
    private void parseUpgrade(JsonReader reader){
        String pName, pTips;
        String[] exCheckUpdatePackage = (String[])appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
        String[] packageTips = (String[])appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");

        int exLen = exCheckUpdatePackage==null?0: exCheckUpdatePackage.length;
        int packTipLen = packageTips==null?0:packageTips.length;
        int packTipBaseId = 0;
        String[] exDatas;
        PackageManager pManager = this.context.getPackageManager();
        PackageInfo pInfo;
        List<String> vPackages = new ArrayList<>();
        List<String> packageTipList = new ArrayList<>();
        List<Integer> vCodes = new ArrayList<>();
        pName = context.getPackageName();
        try {
            pInfo = pManager.getPackageInfo(pName,0);
            vPackages.add(pName);
            vCodes.add(pInfo.versionCode);
            // A tip is added only while the tips array has an element at packTipBaseId; since that
            // index only grows, packageTipList stays a prefix that lines up with vPackages
            // position by position, and later packages simply have no tip.
            if(packTipLen> packTipBaseId) {
                pTips = packageTips[packTipBaseId];
                packageTipList.add(pTips);
            }
        }catch (Exception e){
        }
        // From here packTipBaseId equals i + 1, the tips slot paired with exCheckUpdatePackage[i].
        // Empty and malformed entries still advance it, so later entries keep their slot. Example:
        // entries {"com.a-0", "", "com.b-1"} use tips[1] and tips[3], and tips[2] is never read.
        packTipBaseId =1;
        for(int i=0;i<exLen;i++) {
            pName = exCheckUpdatePackage[i];
            if(TextUtils.isEmpty(pName)){
                packTipBaseId++;
                continue;
            }
            // 格式: 包名-类型
            exDatas = pName.split("-");
            // Entries that do not split into exactly two parts, such as a name holding a second
            // '-', add nothing.
            if(exDatas.length==2){
                int vCodeOld;
                pName = exDatas[0];

                MLog.d(TAG,"parseUpgrade "+pName);

                pInfo = null;
                try {
                    pInfo = pManager.getPackageInfo(pName, 0);
                    vCodeOld = pInfo.versionCode;
                }catch (PackageManager.NameNotFoundException nam){
                    // A package that is not installed gets version code 0, so with type "0" any
                    // server version above 0 counts as newer.
                    vCodeOld = 0;
                }
                // Type "0" tracks the package whether or not it is installed. Type "1" tracks it
                // only when installed, because pInfo is still null after a failed lookup.
                if(exDatas[1].equals("0")){
                    vPackages.add(pName);
                    vCodes.add(vCodeOld);
                    if(packTipLen>packTipBaseId) {
                        pTips = packageTips[packTipBaseId];
                        packageTipList.add(pTips);
                    }
                }else if(exDatas[1].equals("1") && pInfo != null){
                    vPackages.add(pName);
                    vCodes.add(vCodeOld);
                    if(packTipLen>packTipBaseId) {
                        pTips = packageTips[packTipBaseId];
                        packageTipList.add(pTips);
                    }
                }
            }
            packTipBaseId++;
        }
        // Each object in the upgrade array is one server entry; other values are skipped.
        try{
            reader.beginArray();

            while(reader.hasNext()){
                JsonToken token = reader.peek();
                if(JsonToken.BEGIN_OBJECT.equals(token)){
                    parseUpgradeEntry(reader,vPackages,vCodes,packageTipList);
                }else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.endArray();
            }catch (Exception e){}
        }
    }

    /**
     * Returns the "url" string of one host object, the last one if the key repeats, or null when
     * it is absent or reading fails.
     */
    private String parseUrl(JsonReader reader){
        String lab;
        String url = null;
        try{
            reader.beginObject();
            while(reader.hasNext()){
                JsonToken token = reader.peek();
                if(JsonToken.NAME.equals(token)){
                    lab = reader.nextName();
                    if(lab.equals("url"))
                        url = reader.nextString();
                    else
                        reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.endObject();
            }catch (Exception e){}
        }
        return url;
    }

    /**
     * Reads packagename, version and url from one upgrade object. nextString also accepts JSON
     * numbers, so "version": 7 works. It adds an UpdateApp when the package is tracked and its
     * known version code is below the server's. Example: installed code 5 and version "7" give 5 <
     * 7 and an entry; version "5" gives none.
     */
    private void parseUpgradeEntry(JsonReader reader,List<String> vPackages,List<Integer> vCodes,List<String> packageTip){
        String lab;
        String pName = null
                ,uUrl = null
                ,vCode = null
                ;
        // Stays 0 if packagename is missing, but the empty-name check below then rejects the
        // entry; an untracked name gets -1 from indexOf.
        int pIndex = 0;
        try{
            reader.beginObject();
            while(reader.hasNext()){
                JsonToken token = reader.peek();
                if(JsonToken.NAME.equals(token)){
                    lab = reader.nextName();
                    if(lab.equals("packagename")) {
                        pName = reader.nextString().trim();
                        pIndex = vPackages.indexOf(pName);
                    } else if(lab.equals("version")) {
                        vCode = reader.nextString().trim();
                    } else if(lab.equals("url")) {
                        uUrl = reader.nextString().trim();
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.endObject();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(pIndex>=0 && !TextUtils.isEmpty(pName) && !TextUtils.isEmpty(vCode)&& !TextUtils.isEmpty(uUrl)){
            try{
                int vC = vCodes.get(pIndex);
                // A version that is not an integer makes Integer.valueOf throw, and the entry is
                // dropped without logging.
                int vV = Integer.valueOf(vCode);
                if(vC<vV){
                    UpdateApp updateApp = new UpdateApp();
                    updateApp.setPackageName(pName);
                    // The tip is set only when packageTipList reaches this index; parseUpgrade
                    // explains how the lists line up.
                    if(pIndex<packageTip.size())
                        updateApp.setTips(packageTip.get(pIndex));
                    updateApp.setUrl(uUrl);
                    updateApps.add(updateApp);
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Collects host urls in order from an array of objects, dropping empty and duplicate ones.
     * Non-object elements are skipped, and the list is empty when none qualify.
     */
    private List<String> parseHosts(JsonReader reader){
        List<String> hosts = new ArrayList<>();
        try {
            String url;
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    url = parseUrl(reader);
                    if(!TextUtils.isEmpty(url) && hosts.indexOf(url)<0)
                        hosts.add(url);
                }else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.endArray();
            }catch (Exception e){}
        }
        return hosts;
    }

    /**
     * Reads hosts, api and vod from the server object. vod goes to HostUtil at once, but hosts and
     * api are joined only after the whole object is read, so their order in the JSON does not
     * matter.
     */
    private void parseServer(JsonReader reader){
        String vodUrl;
        String apiStr=null;
        List<String> hosts = null;
        StringBuilder stringBuilder = new StringBuilder();
        HostUtil hostUtil = HostUtil.Ins();
        try{
            String lab;
            reader.beginObject();
            while(reader.hasNext()){
                JsonToken token = reader.peek();
                if(JsonToken.NAME.equals(token)){
                    lab = reader.nextName();
                    // Only the first hosts or host key is parsed; a later one finds hosts non-null
                    // and falls through to skipValue.
                    if(hosts == null && (lab.equals("hosts") || lab.equals("host"))){
                        hosts = parseHosts(reader);
                    }else if(lab.equals("api")){
                        apiStr = reader.nextString();
                    }else if(lab.equals("vod")){
                        vodUrl = reader.nextString();
                        hostUtil.setVodUrl(vodUrl);
                    }else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.endObject();
            }catch (Exception e){}
        }
        int hostLen = hosts==null?0:hosts.size();
        String apiUrl;
        String hostUrl;
        if(hostLen > 0) {
            List<String> xList = new ArrayList<>(hostLen);
            for (int i = 0; i < hostLen; i++) {
                hostUrl = hosts.get(i);
                stringBuilder.setLength(0);
                stringBuilder.append(hostUrl);
                stringBuilder.append(apiStr);
                apiUrl = stringBuilder.toString();
                hostUtil.addApiHost(apiUrl);
                hostUtil.addDataHost(hostUrl);
                xList.add(apiUrl);
            }
            AppAdapter.getInstance(null).saveHost(xList);
            xList.clear();
            hosts.clear();
        }
    }

    /**
     * Copies client fields into the UsrInfo singleton as they are read: expire_time as a long, and
     * token, client_id, password and duration as strings. A field missing from the object leaves
     * its UsrInfo value untouched here.
     */
    private void parseClient(JsonReader reader){
        UsrInfo usrInfo = UsrInfo.Ins();
        try{
            String str;
            String lab;
            reader.beginObject();
            while(reader.hasNext()){
                JsonToken token = reader.peek();
                if(JsonToken.NAME.equals(token)){
                    lab = reader.nextName();
                    if(lab.equals("expire_time")) {
                        // Long.valueOf throws on a non-numeric value, which ends the read loop of
                        // this object inside the try.
                        usrInfo.setExpireTimeStamp(Long.valueOf(reader.nextString()));
                    }else if(lab.equals("token")) {
                        str = reader.nextString();
                        usrInfo.setUsrTOKEN(str);
                    }else if(lab.equals("client_id")){
                        str = reader.nextString();
                        usrInfo.setUsrID(str);
                    }else if(lab.equals("password")){
                        str = reader.nextString();
                        usrInfo.setUsrPS(str);
                    }else if(lab.equals("duration")){
                        str = reader.nextString();
                        usrInfo.setExpire(str);
                        MLog.d(TAG,String.format("expire=%s",str));
                    }else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * Sends the app, client and server objects inside data to their parsers. The key read on one
     * pass is kept in lab and picks the parser on the next pass, when the object's opening token
     * is seen.
     */
    private void parseData(JsonReader reader){
        String lab = null;
        try{
            reader.beginObject();
            while(reader.hasNext()){
                JsonToken token = reader.peek();
                Log.d(TAG,"parseDataObj token "+token);
                if(JsonToken.NAME.equals(token)){
                    lab = reader.nextName();
                    if(!Utils.isNeedKey(lab,"app","client","server")){
                        reader.skipValue();
                    }
                }else if(JsonToken.BEGIN_OBJECT.equals(token)){
                    if(lab.equals("app"))
                        parseApp(reader);
                    else if(lab.equals("client"))
                        parseClient(reader);
                    else if(lab.equals("server"))
                        parseServer(reader);
                }else {
                    // Any other value, such as an array under "client", is skipped, so only the
                    // object form sets user info.
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.endObject();
            }catch (Exception e){}
        }
    }

    private void clearUpdateApps(){
        if(updateApps!=null){
            updateApps.clear();
            updateApps = null;
        }
    }

    private void createUpdateApps(){
        updateApps = new ArrayList<>();
    }

    /**
     * Afterwards getUpdateApps returns null while getCode still returns the last code; the context
     * and adapter references are dropped too.
     */
    public void release(){
        clearUpdateApps();
        appAdapter = null;
        message = null;
        context = null;
    }

    /**
     * Returns the live list, not a copy; the next parse or release clears it, so a caller holding
     * it sees it emptied.
     */
    public List<UpdateApp> getUpdateApps(){return updateApps;}

    /**
     * Reads the whole response, storing msg and code and passing data to parseData, then sets
     * UsrInfo flags from code. An empty string returns right after the update list is reset,
     * leaving code, message and UsrInfo as they were.
     */
    public void parse(String jsonStr){
        clearUpdateApps();
        createUpdateApps();
        if(TextUtils.isEmpty(jsonStr))
            return;
        StringReader reader2 = new StringReader(jsonStr);
        JsonReader reader = new JsonReader(reader2);
        // Holds the last key read, so a value token is matched to its key on the following pass.
        String lab = null;
        String tempStr;
        int code;
        try {
            // hasNext is false once the top-level object's closing brace is next, so the loop ends
            // there and the reader is closed without consuming it.
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                Log.d(TAG, "parseAct token = " + token);
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    // The first object, seen before any key, is the top-level object and is
                    // entered. An object under data goes to parseData, and one under any other key
                    // is skipped.
                    if (TextUtils.isEmpty(lab)) {
                        reader.beginObject();
                    } else {
                        switch (lab) {
                            case "data":
                                parseData(reader);
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                } else if (JsonToken.END_OBJECT.equals(token)) {
                    reader.endObject();
                }else if(JsonToken.NAME.equals(token)){
                    lab = reader.nextName();
                    if(!Utils.isNeedKey(lab,"data","code","msg")){
                        reader.skipValue();
                    }
                }else if (JsonToken.STRING.equals(token)) {
                    tempStr = reader.nextString();
                    switch (lab) {
                        case "msg":
                            this.message = tempStr;
                            MLog.d(TAG,"parse msg "+this.message);
                            break;
                    }
                } else if (JsonToken.NUMBER.equals(token)) {
                    // A number under a key other than code is read and dropped. The local code
                    // shadows the field, which is set only in the code case.
                    code = reader.nextInt();
                    switch (lab) {
                        case "code":
                            this.code = code;
                            break;
                    }
                } else {
                    // arrays, nulls and booleans under data, code or msg are skipped
                    reader.skipValue();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            MLog.e(TAG,"parseAct err");
        }finally {
            try{reader.close();}catch (Exception e){}
            try{reader2.close();}catch (Exception e){}
        }
        UsrInfo usrInfo = UsrInfo.Ins();
        // Codes 0, 10020, 10012 and 10017 mark login success, 10016 means payment is needed and
        // 10015 means a password is needed. Any other code, including the initial -1, clears all
        // three flags.
        switch (this.code){
            case 0:
            case 10020:
            case 10012:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                break;
            case 10016:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(true);
                usrInfo.setNeedPS(false);
                break;
            case 10017:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                break;
            case 10015:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(true);
            break;
            default:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                break;
        }
    }

    public int getCode() {return code;}

    public String getMessage() {return message;}
}
