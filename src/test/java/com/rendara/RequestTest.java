/*
 * Checks, against a local HTTP server, which user fields AppManager.requestData puts in the params
 * of each method and how it signs the system block. The server's handler stores each request body
 * in lastBody and answers with a fixed reply. The send helper reads that body back after each
 * call, so every assertion checks the JSON that went over the wire.
 */
package com.rendara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrevia.manager.AppManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.utils.HostUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Created by the test and stopped in tearDown, so each run frees its port.
     */
    private HttpServer server;
    /**
     * Written by the server's handler and read by send once requestData has returned.
     */
    private String lastBody;

    @After
    public void tearDown() {
        server.stop(0);
    }

    private JsonObject send(String method) {
        // The manager must hand back the server's fixed reply unchanged, so a request that never
        // reached the handler fails here before lastBody is parsed.
        assertEquals("{\"code\":0}", AppManager.getInstance().requestData(method));
        return JsonParser.parseString(lastBody).getAsJsonObject();
    }

    @Test
    public void eachMethodSendsTheFieldsOfItsVersionSigned() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the API host is added.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The app id "app1" and key "key1" set here are the ones hashed into the expected sign
        // below.
        AppManager.getInstance().init(RuntimeEnvironment.getApplication(), null, "app1", "key1", "conf",
                "pvd", "tag", false, 17177170);
        HostUtil.Ins().addApiHost("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        UsrInfo usr = UsrInfo.Ins();
        usr.setUsrSN("sn1");
        usr.setUsrTOKEN("t1");
        usr.setUsrID("c1");

        // without a password 1-1-2 goes as version 1.1: neither id nor token
        JsonObject first = send("1-1-2");
        JsonObject params = first.getAsJsonObject("params");
        assertEquals("sn1", params.get("sn").getAsString());
        assertFalse(params.has("client_id"));
        assertFalse(params.has("token"));
        JsonObject system = first.getAsJsonObject("system");
        assertEquals("app1", system.get("from").getAsString());
        String time = system.get("time").getAsString();
        // The expected sign is the MD5 of app id, method, time and key joined in that order, e.g.
        // "app1" + "1-1-2" + time + "key1".
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("app1" + "1-1-2" + time + "key1").getBytes(StandardCharsets.UTF_8));
        // Padding to 32 lowercase hex digits keeps leading zero bytes of the digest, so the
        // expected value has the full length of an MD5 hex string.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), system.get("sign").getAsString());

        // Once a password is set, 1-1-2 sends client_id and password but still no token.
        usr.setUsrPS("p1");
        params = send("1-1-2").getAsJsonObject("params");
        assertEquals("c1", params.get("client_id").getAsString());
        assertEquals("p1", params.get("password").getAsString());
        assertFalse(params.has("token"));

        // Each of these methods must echo its own name and carry the token t1.
        for (String method : new String[]{"1-1-3", "1-1-5", "1-1-6", "1-1-13"}) {
            JsonObject request = send(method);
            assertEquals(method, request.get("method").getAsString());
            assertEquals("t1", request.getAsJsonObject("params").get("token").getAsString());
        }

        // With this device type and no user id, 1-1-2 sends a token; only its presence is checked.
        Dev.Ins().setDevType(17177172);
        usr.setUsrID(null);
        assertTrue(send("1-1-2").getAsJsonObject("params").has("token"));
    }
}
