/*
 * Robolectric tests of PortalUtils' transport against PortalServer, which is started on a free
 * port before each test and stopped after it. post() builds an envelope with buildEncodedParams,
 * sends it with postForm, and pumps the main looper until the callback fills a one-element array.
 * login() and taskIds() build on post(), and they share the session through
 * ThisApplication.sessionManager.
 */
package portalserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.secure.PortalUtils;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.classes.cPortalgetAufgabenListeV3Request;
import selronor.randstad.com.selronor.classes.cSetAufgabenStateV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;

/** The app's transport (PortalUtils) against the portal server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PortalServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and url() then reports the address with that port.
        server = PortalServer.start(0);
        // The portal.url property points requests at this server. It is cleared after each test so
        // that no later test inherits it.
        System.setProperty("portal.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("portal.url");
    }

    private DefaultResponseObj post(String path, Object request) throws InterruptedException {
        // A one-element array lets the lambda store the answer, because a local captured by a
        // lambda must be effectively final.
        DefaultResponseObj[] answer = new DefaultResponseObj[1];
        PortalUtils.postForm(context, path, PortalUtils.buildEncodedParams(context, request), response -> answer[0] = response);
        // The answer is delivered through the main looper, so each 10 ms sleep is followed by
        // idling it. The 2000 rounds cap the wait at about 20 seconds.
        for (int i = 0; i < 2000 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loop ends quietly on timeout, so a missing answer is caught here.
        assertNotNull("no answer", answer[0]);
        return answer[0];
    }

    private String login() throws Exception {
        cPortLoginRequestData login = new cPortLoginRequestData(context);
        login.tp = 1;
        login.UserName = "anna.berger";
        login.Password = "Sommer2024!";
        DefaultResponseObj response = post("/Api/Portal/RegisterPortalUserV6?", login);
        assertEquals(0, response.Code);
        // The answer's Obj goes through applyLoginData, which stores the session id that is read
        // back below.
        PortalUtils.applyLoginData(context, response.Obj, true);
        return ThisApplication.sessionManager.getSessionId();
    }

    private List<String> taskIds(String sessionId) throws Exception {
        cPortalgetAufgabenListeV3Request request = new cPortalgetAufgabenListeV3Request(context);
        request.SessionID = sessionId;
        DefaultResponseObj response = post("/Api/Portal/getAufgabenListeV3?", request);
        assertEquals(0, response.Code);
        List<String> ids = new ArrayList<>();
        // Each id is read from the aufgabenid field of the List array; optString gives an empty
        // string when the field is missing.
        for (int i = 0; i < response.Obj.getJSONArray("List").length(); i++)
            ids.add(response.Obj.getJSONArray("List").getJSONObject(i).optString("aufgabenid"));
        return ids;
    }

    @Test
    public void passwordLoginOpensASession() throws Exception {
        String sessionId = login();

        assertFalse(sessionId.isEmpty());
        assertEquals("Anna Berger", ThisApplication.sessionManager.fullName);
        assertEquals("kd-100", ThisApplication.sessionManager.customerId);

        cPortLoginRequestData wrong = new cPortLoginRequestData(context);
        wrong.tp = 1;
        wrong.UserName = "anna.berger";
        wrong.Password = "falsch";
        // A wrong password is answered with code 1, not with an exception.
        assertEquals(1, post("/Api/Portal/RegisterPortalUserV6?", wrong).Code);
    }

    @Test
    public void hiddenTaskLeavesTheNextListAndComesBack() throws Exception {
        String sessionId = login();
        assertTrue(taskIds(sessionId).contains("t-1"));

        cSetAufgabenStateV1Request hide = new cSetAufgabenStateV1Request(context);
        hide.SessionID = sessionId;
        hide.ListAufgaben.add("t-1");
        // State 2 takes the task out of the next list, and state 1 on the same request object
        // brings it back.
        hide.State = "2";
        assertEquals(0, post("/Api/Portal/setAufgabenStateV1", hide).Code);
        assertFalse(taskIds(sessionId).contains("t-1"));

        hide.State = "1";
        assertEquals(0, post("/Api/Portal/setAufgabenStateV1", hide).Code);
        assertTrue(taskIds(sessionId).contains("t-1"));
    }

    @Test
    public void unknownSessionIsAnswered600() throws Exception {
        cPortalgetAufgabenListeV3Request request = new cPortalgetAufgabenListeV3Request(context);
        request.SessionID = "not-a-session";

        // An unknown session id is answered with code 600.
        assertEquals(600, post("/Api/Portal/getAufgabenListeV3?", request).Code);
    }

    @Test
    public void unreachableServerGivesCodeMinusOne() throws Exception {
        // With the server stopped the connection fails, yet postForm still calls back: with code
        // -1 and the error text that a fresh DefaultResponseObj carries.
        server.stop();
        cPortalgetAufgabenListeV3Request request = new cPortalgetAufgabenListeV3Request(context);

        DefaultResponseObj response = post("/Api/Portal/getAufgabenListeV3?", request);

        assertEquals(-1, response.Code);
        assertEquals(new DefaultResponseObj().ErrorText, response.ErrorText);
    }
}
