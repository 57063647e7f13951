/*
 * Drives the app's request layer end to end against the local test server. Each test starts a call
 * through APIMemberRequest or ICHttpManager, then waits until the recorder's callback has filled
 * one of the two lists, and then inspects what was handed over. A test can add a route with
 * server.on, or stop the server to force a network error.
 */
package com.alneren.android.pynoo.service;

import com.alneren.android.pynoo.AppTest;
import com.alneren.android.pynoo.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The HTTP layer through a first-commit service call against the stand-in server. */
public class HttpLayerTest extends AppTest {

    /**
     * Both lists keep only the second callback argument. JUnit builds a new test instance for
     * every test method, so the lists start empty in each test and grow across the calls made
     * within it.
     */
    private final List<Object> success = new ArrayList<>();
    private final List<Object> failure = new ArrayList<>();

    private ICHttpManager.HttpServiceRequestCallBack recorder() {
        return new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object a, Object b) {
                success.add(b);
            }

            @Override
            public void onFailure(Object a, Object b) {
                failure.add(b);
            }
        };
    }

    @Test
    public void loginWithTheRightPasswordHandsOnTheServersData() {
        APIMemberRequest.doLogin_v2(context, USER, PASSWORD, recorder());
        // The wait ends on either outcome. If the login failed, the next line throws on the empty
        // success list instead of timing out.
        waitFor(() -> success.size() + failure.size() > 0);
        JSONObject member = ((JSONArray) success.get(0)).optJSONObject(0);
        assertEquals(1, member.optInt("member_id"));
        assertEquals(1, member.optInt("shop_id"));
        assertTrue(member.optString("session_id").length() > 0);
    }

    @Test
    public void wrongPasswordAndNetworkErrorsComeBackAsFailureWithAMessage() {
        APIMemberRequest.doLogin_v2(context, USER, "wrong", recorder());
        waitFor(() -> failure.size() == 1);
        JSONObject error = (JSONObject) failure.get(0);
        assertEquals("Wrong user name or password", error.optString("message"));
        assertNotEquals(0, error.optInt("code"));

        server.stop();
        APIMemberRequest.doLogin_v2(context, USER, PASSWORD, recorder());
        // The count to wait for is 2 because the list still holds the wrong-password error from
        // the first call.
        waitFor(() -> failure.size() == 2);
        assertTrue(((JSONObject) failure.get(1)).optString("message").length() > 0);
        assertTrue(success.isEmpty());
    }

    @Test
    public void signedCallsCarryTheSessionAndMultipartCarriesFiles() throws Exception {
        login();
        final List<String> seen = new ArrayList<>();
        server.on("Test/echo", req -> {
            req.member();
            // Records the x field and the pic0 upload, decoded as UTF-8. A mangled Chinese value
            // or a missing file part changes the string compared below.
            seen.add(req.str("x") + "|" + new String(req.files.get("pic0"), "UTF-8"));
            return new com.google.gson.JsonObject();
        });
        java.io.File f = new java.io.File(context.getCacheDir(), "p.txt");
        java.nio.file.Files.write(f.toPath(), "PICTURE".getBytes("UTF-8"));
        // pic0 holds a File rather than text; the handler reads it from req.files, so it must
        // arrive as an uploaded file part.
        JSONObject params = new JSONObject().put("x", "中文").put("pic0", f);
        ICHttpManager.getInstance(context).requestV2("Test/echo", ICHttpManager.HttpMethod.HTTP_METHOD_POST, true, params, recorder());
        waitFor(() -> success.size() + failure.size() > 0);
        assertEquals("[中文|PICTURE]", seen.toString());
        assertTrue(success.get(0) instanceof JSONObject);
        assertTrue(Constants.URL.ApiUrl.startsWith("http://127.0.0.1:"));
    }
}
