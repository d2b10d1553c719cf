package com.renravia.cameralive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.renravia.cameralive.service.ServerAPI;
import com.renravia.cameralive.service.ServerAPIService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A start of publishing without a licence key ends at the licence refusal. The core package is
 * instrumented so that Robolectric stands in for the native engine (loadLibrary and native methods
 * do nothing); the licence server's host (live.service.example) never resolves, so it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renravia.cameralive.core")
public class LicenceTest {

    @Test
    public void startOfPublishingEndsAtLicenceRefusal() throws Exception {
        // the business server of the SDK's caller, on this machine; it only records what is asked
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        try {
            List<String> events = new CopyOnWriteArrayList<>();
            BlockingQueue<CameraLive.ISetupResultCallback.SetupResult> setup = new LinkedBlockingQueue<>();

            SLiveController live = SLiveController.getInstance();
            live.setEventListener((code, event, args) -> {
                events.add(event);
                return 0;
            });
            ServerAPIService api = new ServerAPIService(new ServerAPI("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            live.initialize(api, RuntimeEnvironment.getApplication(), SLiveController.liveKeyPrimary, setup::add);
            live.setSkipWatermark(true);
            live.startLiveAuto(1L, true, false);

            assertEquals(Collections.singletonList("licenseinvalid"), events);
            assertEquals(CameraLive.ISetupResultCallback.SetupResult.LicenseNotValid, setup.poll(30, TimeUnit.SECONDS));
            assertTrue("no live was asked for: " + asked, asked.isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
