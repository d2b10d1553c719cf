/*
 * Runs the app's shared API client against a JDK HttpServer on the loopback address and records
 * what it sends. Before each test the server starts on a free port and the system property
 * com.gmedia.dayooapp.host is set to its URL; after each test both are undone. Each call through
 * userChannels queues one canned reply; the server's handler turns the posted form into a sorted
 * map plus the request path, stores it in forms and answers with the next queued reply. The tests
 * then read the recorded form and the parsed BaseResponse.
 */
package com.network;

import com.bean.ChannelBo;
import com.eltaria.utils.EncryptUtil;
import com.eltaria.utils.PropertiesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's requests to its server, checked against a local HTTP server that records them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private HttpServer server;
    /**
     * Both queues are first-in first-out and line up one reply with one request; a request with no
     * queued reply makes remove() throw inside the handler.
     */
    private final ArrayDeque<String> replies = new ArrayDeque<>();
    private final ArrayDeque<Map<String, String>> forms = new ArrayDeque<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the host property.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                for (int b; (b = in.read()) >= 0; ) body.write(b);
            }
            // A TreeMap keeps the keys sorted, and the signature check rebuilds its string in that
            // order.
            Map<String, String> form = new TreeMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                // The limit of 2 keeps any '=' inside a value, so "a=b=c" gives a → "b=c"; a pair
                // without '=' maps to "".
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            // The path shares the map with the form fields, so a test must remove it before
            // rebuilding the signature.
            form.put("path", ex.getRequestURI().getPath());
            forms.add(form);
            byte[] out = replies.remove().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.setProperty("com.gmedia.dayooapp.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("com.gmedia.dayooapp.host");
    }

    private BaseResponse<List<ChannelBo>> userChannels(String reply) {
        replies.add(reply);
        // blockingFirst waits for the first emission, so the request is recorded before the test
        // reads forms.
        return NetworkManager.INSTANCE.getRemoteApi().getUserChannels("7").blockingFirst();
    }

    @Test
    public void signsFormRequests() {
        userChannels("{\"isSuccess\":true,\"data\":[]}");
        Map<String, String> form = forms.remove();
        assertEquals("/remote-api/loadCatalogsByUser.do", form.remove("path"));
        assertEquals("7", form.get("userId"));
        assertEquals("3", form.get("version"));
        assertEquals("3.1.1", form.get("appVersion"));
        assertEquals(PropertiesUtil.getAppKey(), form.get("appKey"));
        // The sign is taken out first; the rest is rebuilt as secret + each key and value in key
        // order + secret, so fields a=1 and b=2 give secret + "a1b2" + secret, and its SHA-1 must
        // equal the sent sign.
        String sign = form.remove("sign");
        StringBuilder sb = new StringBuilder(PropertiesUtil.getAppSecret());
        for (Map.Entry<String, String> e : form.entrySet()) sb.append(e.getKey()).append(e.getValue());
        sb.append(PropertiesUtil.getAppSecret());
        assertEquals(EncryptUtil.SHA1(sb.toString()), sign);
    }

    @Test
    public void decidesSuccessFromEachEnvelopeForm() {
        // The four replies each use a different envelope: isSuccess false with code 0 fails with
        // msg; isSuccess true with code 9 succeeds; no isSuccess but code 0 succeeds and reads its
        // list from datas; retCode 3 fails with message.
        BaseResponse<List<ChannelBo>> r = userChannels("{\"isSuccess\":false,\"code\":0,\"msg\":\"停用\"}");
        assertFalse(r.isSuccess());
        assertEquals("停用", r.responseMessage());

        r = userChannels("{\"isSuccess\":true,\"code\":9,\"rtnObject\":[]}");
        assertTrue(r.isSuccess());

        r = userChannels("{\"code\":0,\"datas\":[{\"id\":\"5\"},{\"id\":\"6\"}]}");
        assertTrue(r.isSuccess());
        assertEquals(2, r.getData().size());

        r = userChannels("{\"retCode\":3,\"message\":\"参数错误\"}");
        assertFalse(r.isSuccess());
        assertEquals("参数错误", r.responseMessage());
    }
}
