/*
 * Exercises the bridge's HTTP calls against a local stub server. Each test starts the stub on a
 * free port with two accounts, points the static WebAppInterface.backendUrl at it, builds
 * MainActivity and fetches the bridge registered as "Android". The tests compare exact JSON
 * replies and error texts.
 */
package com.selnoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendStub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private HttpServer server;
    private WebAppInterface bridge;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the OS pick a free port, read back on the next line. The second password
        // holds &, = and a space, so logging in with it succeeds only if the fields are
        // form-encoded.
        server = BackendStub.start(0, Map.of("ana@rx.fi", "secreto", "luis@rx.fi", "a&b= c"));
        WebAppInterface.backendUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    @Test
    public void loginOnline() {
        assertEquals("{\"err\":false,\"results\":{\"email\":\"ana@rx.fi\"}}",
                bridge.loginOnline("ana@rx.fi", "secreto"));
        assertEquals("{\"err\":true,\"results\":{\"msg\":\"Credenciales incorrectas\"}}",
                bridge.loginOnline("ana@rx.fi", "otra"));
        assertEquals("{\"err\":false,\"results\":{\"email\":\"luis@rx.fi\"}}",
                bridge.loginOnline("luis@rx.fi", "a&b= c"));
    }

    @Test
    public void postOnline() throws Exception {
        assertEquals("{\"err\":false,\"results\":{\"email\":\"ana@rx.fi\"}}",
                bridge.postOnline("user/login/ajax", "email=ana%40rx.fi&password=secreto"));
        assertEquals("{\"err\":true,\"results\":{\"msg\":\"No encontrado\"}}",
                bridge.postOnline("/plans/list", ""));
        // With the stub stopped, the call still returns error JSON rather than throwing.
        server.stop(0);
        assertTrue(bridge.postOnline("/plans/list", "")
                .startsWith("{\"err\":true,\"results\":{\"msg\":\"Error de red: "));
        // A host holding quotes: the reply must still parse as JSON, so the quotes in the error
        // text are escaped.
        WebAppInterface.backendUrl = "http://\"rx\"";
        assertTrue(new JSONObject(bridge.postOnline("/plans/list", "")).getJSONObject("results")
                .getString("msg").startsWith("Error de red: \"rx\""));
    }
}
