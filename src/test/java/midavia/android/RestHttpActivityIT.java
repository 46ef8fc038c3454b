package midavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.error.ApiException;
import app.session.SessionManager;
import app.session.SessionToken;
import midavia.sdautil.DbAdminHelper;

/**
 * The web server's routes, over HTTP from a started RestHttpActivity. It starts only on a 192.x
 * address, so these run in the network namespace of stubs/netns-run.sh (.ci/run), not in `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class RestHttpActivityIT implements WebSocket.Listener {
    private RestHttpActivity activity;
    private String ip;
    private int port;

    @Before
    public void startServer() throws Exception {
        if (System.getProperty("appStorageRootDir") == null) {
            System.setProperty("appStorageRootDir", Files.createTempDirectory("rest").toString());
        }
        activity = Robolectric.buildActivity(RestHttpActivity.class).setup().get();
        tapOption(); // Start
        ip = (String) DbAdminHelper.sessionValue("DbSrv_serverIp");
        port = (Integer) ((Spinner) activity.findViewById(R.id.spinnerPort)).getSelectedItem();
        for (int i = 0; i < 50; i++) {
            try {
                http("GET", "api/appVersion", null, null);
                return;
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() {
        if (DbAdminHelper.sessionValue("SSqlAdmin_ServerSocketRest") != null) tapOption();
    }

    /** Options, then the one item offered: Start, or Stop while the server runs. */
    private void tapOption() {
        activity.findViewById(R.id.imgBtnOptions).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one request as a browser would; gives the status code, a space and the body. */
    private String http(String method, String path, String token, String body) throws IOException {
        String request = method + " /ssqldba/" + path + " HTTP/1.1\r\nHost: " + ip + "\r\n"
                + (token == null ? "" : "Authorization: " + token + "\r\n") + "\r\n" + (body == null ? "" : body);
        try (Socket socket = new Socket(ip, port)) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return answer.substring(9, 12) + " " + answer.substring(answer.indexOf("\n\n") + 2);
        }
    }

    private String login() throws IOException {
        String answer = http("POST", "api/loginUser", null, "{\"serverIp\":\"" + ip + "\",\"accessCode\":\"x\"}");
        assertTrue(answer, answer.startsWith("200 Prvtk "));
        return answer.substring(4);
    }

    @Test
    public void appVersion() throws Exception {
        assertEquals("200 SSqlDbAdmin; CTXVer:3.51", http("GET", "api/appVersion", null, null));
    }

    @Test
    public void loginUserWantsTheServersIp() throws Exception {
        login();
        assertTrue(http("POST", "api/loginUser", null, "{\"serverIp\":\"192.0.2.9\"}").startsWith("401 "));
        assertTrue(http("POST", "api/loginUser", null, "{}").startsWith("401 "));
    }

    @Test
    public void curUserAndCloseUser() throws Exception {
        String token = login();
        assertTrue(http("GET", "api/curUser", token, null).contains("\"serverIp\":\"" + ip + "\""));
        assertTrue(http("GET", "api/closeUser", token, null).startsWith("200 "));
        assertTrue(http("GET", "api/curUser", token, null).startsWith("401 "));
    }

    @Test
    public void serviceBackEndList() throws Exception {
        assertEquals("200 [\"Tables\",\"EditTable\",\"Columns\",\"Indexes\"]",
                http("GET", "api/serviceBackEndList", login(), null));
    }

    @Test
    public void routesWithoutTokenAreRefused() throws Exception {
        for (String route : new String[] { "serviceBackEndList", "databaseList", "dbConnectionActive/db",
                "dbConnectedBefore/db", "tableList", "queryTable", "addRow" }) {
            assertTrue(route, http("POST", "api/" + route, null, "{}").startsWith("401 "));
        }
    }

    @Test
    public void expiredOrReplacedTokensTimeOut() throws Exception {
        String token = login();
        String older = SessionToken.buildToken(SessionManager.getUserByToken(token).getId(), ip);
        assertTrue(http("GET", "api/serviceBackEndList", older, null).startsWith("408 "));
        SessionManager.getSessionByToken(token).setStartMsec(System.currentTimeMillis() - 121 * 60000L);
        assertTrue(http("GET", "api/serviceBackEndList", token, null).startsWith("408 "));
    }

    @Test
    public void tableRoutesNeedTheActiveDatabase() throws Exception {
        String token = login();
        assertTrue(http("POST", "api/queryTable", token, "{\"tableName\":\"T\"}").startsWith("400 dbName"));
        assertTrue(http("POST", "api/queryTable", token, "{\"dbName\":\"db\",\"tableName\":\"T\"}").startsWith("412 "));
    }

    @Test
    public void requestsAreParsed() throws Exception {
        String token = login();
        assertTrue(http("GET", "api/tableList", token, null).startsWith("400 RequestMethod:GET"));
        assertTrue(http("GET", "api/nothing", token, null).startsWith("400 RequestAPI"));
        assertTrue(http("GET", "../../etc/passwd", null, null).startsWith("404 "));
        assertTrue(http("POST", "api/loginUser", null, "\r\n\r\n {\"serverIp\":\"" + ip + "\"} ").startsWith("200 Prvtk "));
    }

    @Test
    public void optionsAnswersWithCorsHeaders() throws Exception {
        String request = "OPTIONS /ssqldba/api/tableList HTTP/1.1\r\nOrigin: http://" + ip + "\r\n\r\n";
        try (Socket socket = new Socket(ip, port)) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 "));
            assertTrue(answer, answer.contains("\nAccess-Control-Allow-Origin: *\n"));
            assertTrue(answer, answer.contains("\nAccess-Control-Allow-Headers: *, Authorization, Cache-Control, Content-Type\n"));
        }
    }

    @Test
    public void rootServesThePage() throws Exception {
        String page = http("GET", "", null, null);
        assertTrue(page, page.startsWith("200 <!DOCTYPE html>"));
        assertEquals(page, http("GET", "login", null, null));
        assertEquals(page, http("GET", "index.html", null, null));
    }

    @Test
    public void thePageWorksInHeadlessChromium() throws Exception {
        Path profile = Files.createTempDirectory("chromium");
        Process chromium = new ProcessBuilder("chromium-headless-shell", "--no-sandbox", "--remote-debugging-port=0",
                "--user-data-dir=" + profile, "http://" + ip + ":" + port + "/ssqldba/").start();
        try {
            WebSocket page = openPage(new BufferedReader(new InputStreamReader(chromium.getErrorStream())));
            waitFor(page, "$('version').textContent == 'SSqlDbAdmin; CTXVer:3.51'");
            eval(page, "$('loginForm').requestSubmit()");
            waitFor(page, "$('services').textContent == 'TablesEditTableColumnsIndexes'");
        } finally {
            chromium.destroy();
        }
    }

    /** Connects over the DevTools protocol to the page that Chromium shows. */
    private WebSocket openPage(BufferedReader log) throws Exception {
        String line;
        while (!(line = log.readLine()).startsWith("DevTools listening on ")) ;
        URI browser = URI.create(line.substring(22));
        String list = new String(new URL("http://" + browser.getAuthority() + "/json/list").openStream().readAllBytes());
        JSONArray targets = new JSONArray(list);
        for (int i = 0; ; i++) {
            if (targets.getJSONObject(i).getString("type").equals("page")) {
                return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                        URI.create(targets.getJSONObject(i).getString("webSocketDebuggerUrl")), this).get();
            }
        }
    }

    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final StringBuilder part = new StringBuilder();
    private int lastId;

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        part.append(data);
        if (last) {
            answers.add(part.toString());
            part.setLength(0);
        }
        webSocket.request(1);
        return null;
    }

    /** The value of a script run in the page. */
    private Object eval(WebSocket page, String script) throws Exception {
        JSONObject params = new JSONObject().put("expression", script).put("returnByValue", true);
        page.sendText(new JSONObject().put("id", ++lastId).put("method", "Runtime.evaluate").put("params", params).toString(), true);
        JSONObject answer;
        while ((answer = new JSONObject(answers.poll(10, TimeUnit.SECONDS))).optInt("id") != lastId) ;
        return answer.getJSONObject("result").getJSONObject("result").opt("value");
    }

    /** Waits until the condition holds in the page, as the page answers asynchronously. */
    private void waitFor(WebSocket page, String condition) throws Exception {
        for (int i = 0; i < 50 && !Boolean.TRUE.equals(eval(page, condition)); i++) Thread.sleep(100);
        assertEquals(condition + " " + eval(page, "$('message').textContent"), Boolean.TRUE, eval(page, condition));
    }

    @Test
    public void stopEndsTheServerAndItsSessions() throws Exception {
        String token = login();
        tapOption(); // Stop
        assertEquals(401, assertThrows(ApiException.class, () -> SessionManager.getUserByToken(token)).getCode());
        assertThrows(ConnectException.class, () -> new Socket(ip, port).close());
    }
}
