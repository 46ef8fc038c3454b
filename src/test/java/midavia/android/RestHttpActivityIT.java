/*
 * Tests the HTTP routes of the web server that RestHttpActivity starts, over raw sockets and, in
 * one test, from a headless Chromium page driven over the DevTools protocol. Before each test the
 * PERSON database is made if absent, the server is started through the options dialog, and it is
 * polled until it accepts connections. After each test the server is stopped if its socket is
 * still recorded in the session. Requests go through http, which writes one request per socket and
 * returns the status and body. The class is its own WebSocket listener: onText queues whole
 * DevTools messages, and eval matches them by id.
 */
package midavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
import midavia.common.TestAppDir;
import midavia.sdautil.DbAdminHelper;

/**
 * The web server's routes, over HTTP from a started RestHttpActivity. It starts only on a 192.x
 * address, so these run in the network namespace of stubs/netns-run.sh (.ci/run), not in `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class RestHttpActivityIT implements WebSocket.Listener {
    /**
     * Name of the database that the tests open and change.
     */
    private static final String DB = "webdb";
    private RestHttpActivity activity;
    /**
     * Server address and port, read once the server runs; every request and the browser URL use
     * them.
     */
    private String ip;
    private int port;

    @Before
    public void startServer() throws Exception {
        makeDatabase();
        activity = Robolectric.buildActivity(RestHttpActivity.class).setup().get();
        tapOption(); // Start
        // The address the server bound to is kept in the session under this key.
        ip = (String) DbAdminHelper.sessionValue("DbSrv_serverIp");
        // The port selected in the spinner is the one the server listens on.
        port = (Integer) ((Spinner) activity.findViewById(R.id.spinnerPort)).getSelectedItem();
        // Polls up to 50 times, 100 ms apart, about 5 seconds, until appVersion answers; a refused
        // connection means the socket is not open yet.
        for (int i = 0; i < 50; i++) {
            try {
                http("GET", "api/appVersion", null, null);
                return;
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
    }

    /** The run's database: a table PERSON, uniquely indexed on ID, with the rows 1 to 5 and 20. */
    private static void makeDatabase() throws Exception {
        TestAppDir.init();
        // Returns early when the database exists, so the rows are inserted only when it is first
        // made.
        if (DbAdminHelper.listDatabaseNames().contains(DB)) return;
        // Loading the driver class lets DriverManager resolve the jdbc:midavia URL.
        Class.forName("midavia.jdbc.DbDriver");
        // Connects as admin with pw, the credentials the tests later send to tableList.
        try (Connection c = DriverManager.getConnection("jdbc:midavia:fileNewDatabase:" + DB, "admin", "pw");
                Statement st = c.createStatement()) {
            st.execute("BUILD TABLE PERSON(ID INTEGER NOT NULL, NAME VARCHAR(20), BORN DATE)");
            // The unique index on ID is the key that uniqueRow, updateUniqueRow and
            // deleteUniqueRow use, and PERSON_NAME adds a second, non-unique index.
            st.execute("BUILD UNIQUE INDEX PERSON_ID ON PERSON(ID)");
            st.execute("BUILD INDEX PERSON_NAME ON PERSON(NAME)");
            // BORN is left null for every row.
            PreparedStatement insert = c.prepareStatement("INSERT INTO PERSON(ID, NAME) VALUES(?, ?)");
            for (int id : new int[] { 1, 2, 3, 4, 5, 20 }) {
                insert.setInt(1, id);
                insert.setString(2, "P" + id);
                insert.executeUpdate();
            }
        }
    }

    @After
    public void stopServer() {
        // Stops only while the server's socket is still in the session, since after a Stop the
        // same option would be Start.
        if (DbAdminHelper.sessionValue("SSqlAdmin_ServerSocketRest") != null) tapOption();
    }

    /** Options, then the one item offered: Start, or Stop while the server runs. */
    private void tapOption() {
        activity.findViewById(R.id.imgBtnOptions).performClick();
        // The dialog's items carry their index as tag, and tag 0 is the only item, so this taps
        // Start or Stop.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        // Runs the work the click posted, so the server has changed state before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one request as a browser would; gives the status code, a space and the body. */
    private String http(String method, String path, String token, String body) throws IOException {
        // No Content-Length header is sent; the body follows the blank line directly.
        String request = method + " /ssqldba/" + path + " HTTP/1.1\r\nHost: " + ip + "\r\n"
                + (token == null ? "" : "Authorization: " + token + "\r\n") + "\r\n" + (body == null ? "" : body);
        try (Socket socket = new Socket(ip, port)) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            // readAllBytes waits for the server to close the connection, so each request needs its
            // own socket.
            String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // From "HTTP/1.1 200 OK", characters 9 to 11 give "200"; the body starts after the
            // first two newlines in a row, as this server ends its header lines with a bare
            // newline.
            return answer.substring(9, 12) + " " + answer.substring(answer.indexOf("\n\n") + 2);
        }
    }

    private String login() throws IOException {
        // Logs in with the server's own address, which loginUser requires.
        String answer = http("POST", "api/loginUser", null, "{\"serverIp\":\"" + ip + "\",\"accessCode\":\"x\"}");
        assertTrue(answer, answer.startsWith("200 Prvtk "));
        // Drops the status and the space, keeping the whole body, prefix included, as the token to
        // send back as Authorization.
        return answer.substring(4);
    }

    /** Logs in and opens the run's database, which becomes the active one. */
    private String loginToDatabase() throws IOException {
        String token = login();
        // Opening the database through tableList also makes it the active database for this
        // token's user, which the table routes require.
        assertEquals("200 [\"PERSON\"]", http("POST", "api/tableList", token, "{\"dbName\":\"" + DB + "\",\"conUserName\":\"admin\",\"conUserPass\":\"pw\"}"));
        return token;
    }

    /** A POST on the table PERSON with the given members beside tableName. */
    private String person(String route, String token, String members) throws IOException {
        // members must begin with a comma, as they are spliced after tableName inside the same
        // JSON object; an empty string sends tableName alone.
        return http("POST", "api/" + route, token, "{\"tableName\":\"PERSON\"" + members + "}");
    }

    @Test
    public void appVersion() throws Exception {
        // The route answers without a token.
        assertEquals("200 SSqlDbAdmin; CTXVer:3.51", http("GET", "api/appVersion", null, null));
    }

    @Test
    public void loginUserWantsTheServersIp() throws Exception {
        login();
        // A foreign address, or none at all, is refused with 401.
        assertTrue(http("POST", "api/loginUser", null, "{\"serverIp\":\"192.0.2.9\"}").startsWith("401 "));
        assertTrue(http("POST", "api/loginUser", null, "{}").startsWith("401 "));
    }

    @Test
    public void curUserAndCloseUser() throws Exception {
        String token = loginToDatabase();
        assertTrue(http("GET", "api/curUser", token, null).contains("\"serverIp\":\"" + ip + "\""));
        // closeUser ends the session, so the same token is refused afterwards.
        assertEquals("200 true", http("GET", "api/closeUser", token, null)); // its connection closed
        assertTrue(http("GET", "api/curUser", token, null).startsWith("401 "));
    }

    @Test
    public void serviceBackEndList() throws Exception {
        // This route needs only a login, not an open database.
        assertEquals("200 [\"Tables\",\"EditTable\",\"Columns\",\"Indexes\"]",
                http("GET", "api/serviceBackEndList", login(), null));
    }

    @Test
    public void databaseList() throws Exception {
        assertTrue(http("GET", "api/databaseList", login(), null).contains("\"" + DB + "\""));
    }

    @Test
    public void dbConnectionActiveAndDbConnectedBefore() throws Exception {
        String token = login();
        // Both flags read false before tableList has opened the database and true after it.
        assertEquals("200 false", http("GET", "api/dbConnectionActive/" + DB, token, null));
        assertEquals("200 false", http("GET", "api/dbConnectedBefore/" + DB, token, null));
        http("POST", "api/tableList", token, "{\"dbName\":\"" + DB + "\",\"conUserName\":\"admin\",\"conUserPass\":\"pw\"}");
        assertEquals("200 true", http("GET", "api/dbConnectionActive/" + DB, token, null));
        assertEquals("200 true", http("GET", "api/dbConnectedBefore/" + DB, token, null));
    }

    @Test
    public void tableListOpensTheDatabase() throws Exception {
        String token = login();
        // A wrong password is refused with the database's message and does not count as a
        // connection.
        String refused = http("POST", "api/tableList", token, "{\"dbName\":\"" + DB + "\",\"conUserName\":\"admin\",\"conUserPass\":\"bad\"}");
        assertTrue(refused, refused.startsWith("500 Invalid user or password"));
        assertEquals("200 false", http("GET", "api/dbConnectedBefore/" + DB, token, null));
        // a later call without user and password uses those of the first
        String again = loginToDatabase();
        // This tableList sends only dbName and relies on the credentials stored by the earlier
        // call.
        assertEquals("200 [\"PERSON\"]", http("POST", "api/tableList", again, "{\"dbName\":\"" + DB + "\"}"));
    }

    @Test
    public void tableColumnMetadataList() throws Exception {
        String columns = person("tableColumnMetadataList", loginToDatabase(), "");
        // The columns come back in table order, ID, NAME and BORN, with NOT NULL in the long type
        // string.
        assertTrue(columns, columns.matches("200 \\[\\{.*\"columnName\":\"ID\".*\\},\\{.*\"columnName\":\"NAME\".*\\},\\{.*\"columnName\":\"BORN\".*\\}]"));
        assertTrue(columns, columns.contains("\"typeLongString\":\"INTEGER NOT NULL\""));
    }

    @Test
    public void tableIndexMetadataList() throws Exception {
        String indexes = person("tableIndexMetadataList", loginToDatabase(), "");
        // Both indexes are listed, PERSON_ID first.
        assertTrue(indexes, indexes.matches("200 \\[\\{.*\"indexName\":\"PERSON_ID\".*\\},\\{.*\"indexName\":\"PERSON_NAME\".*\\}]"));
    }

    @Test
    public void tableIndexUniqueMetadataList() throws Exception {
        String indexes = person("tableIndexUniqueMetadataList", loginToDatabase(), "");
        // [^}]* keeps each match inside one object, so the list holds only PERSON_ID, whose column
        // is ID.
        assertTrue(indexes, indexes.matches("200 \\[\\{[^}]*\"indexName\":\"PERSON_ID\"[^}]*\\}]"));
        assertTrue(indexes, indexes.contains("\"indexColumns\":\"ID\""));
    }

    @Test
    public void queryTable() throws Exception {
        // Page index 1 is the second page: ID > 1 and ID < 6 leave IDs 2 to 5, sorted descending
        // as 5, 4 then 3, 2, so the page is P3, P2, of 4 elements on 2 pages; NAME and the
        // lowercase id are returned in the order asked, and the string "6" works as a bound.
        String page = person("queryTable", loginToDatabase(), ",\"pageIndex\":1,\"pageSize\":2,"
                + "\"listColSelect\":[{\"columnName\":\"NAME\"},{\"columnName\":\"id\"}],"
                + "\"listColWhere\":[{\"columnName\":\"ID\",\"conditionExpression\":\">\",\"conditionData\":1},"
                + "{\"columnName\":\"ID\",\"conditionExpression\":\"<\",\"conditionData\":\"6\"}],"
                + "\"listColOrder\":[{\"columnName\":\"ID\",\"asc\":false}]");
        assertTrue(page, page.startsWith("200 ") && page.contains("\"listRowColDatas\":[[\"P3\",3],[\"P2\",2]]"));
        assertTrue(page, page.contains("\"totalElements\":4") && page.contains("\"totalPages\":2") && page.contains("\"number\":1"));
    }

    @Test
    public void addRow() throws Exception {
        String token = loginToDatabase();
        // NAME " Ten " is stored trimmed, and the empty BORN becomes null.
        String added = person("addRow", token, ",\"listColData\":[{\"columnName\":\"ID\",\"data\":10},"
                + "{\"columnName\":\"NAME\",\"data\":\" Ten \"},{\"columnName\":\"BORN\",\"data\":\"\"}]");
        // addRow answers 201 with the stored row.
        assertTrue(added, added.startsWith("201 ") && added.contains("\"rowColDatas\":[10,\"Ten\","));
        assertTrue(person("uniqueRow", token, ",\"listColData\":[{\"columnName\":\"ID\",\"data\":10}]").contains("[10,\"Ten\",null]"));
        // A second row with ID 10 breaks the unique index and fails with 500.
        String again = person("addRow", token, ",\"listColData\":[{\"columnName\":\"ID\",\"data\":10},"
                + "{\"columnName\":\"NAME\",\"data\":\"\"},{\"columnName\":\"BORN\",\"data\":\"\"}]");
        assertTrue(again, again.startsWith("500 "));
    }

    @Test
    public void uniqueRow() throws Exception {
        String token = loginToDatabase();
        // Column names match whatever their case, and the key may be given as a string.
        assertTrue(person("uniqueRow", token, ",\"listColData\":[{\"columnName\":\"id\",\"data\":\"2\"}]").contains("\"rowColDatas\":[2,\"P2\",null]"));
        // Looking up by a non-key column fails, naming the unique column that is needed.
        String noKey = person("uniqueRow", token, ",\"listColData\":[{\"columnName\":\"NAME\",\"data\":\"P2\"}]");
        assertTrue(noKey, noKey.startsWith("500 ") && noKey.contains("indexUniqueColumns:ID required!"));
    }

    @Test
    public void updateUniqueRow() throws Exception {
        String token = loginToDatabase();
        // Only ID and BORN are sent, so NAME keeps P1, and the answer must equal a fresh read of
        // the row.
        String updated = person("updateUniqueRow", token, ",\"listColData\":[{\"columnName\":\"ID\",\"data\":1},"
                + "{\"columnName\":\"BORN\",\"data\":\"2013-03-31\"}]");
        assertTrue(updated, updated.startsWith("200 ") && updated.contains("\"rowColDatas\":[1,\"P1\","));
        assertEquals(updated.substring(4), person("uniqueRow", token, ",\"listColData\":[{\"columnName\":\"ID\",\"data\":1}]").substring(4));
    }

    @Test
    public void deleteUniqueRow() throws Exception {
        String token = loginToDatabase();
        String row20 = ",\"listColData\":[{\"columnName\":\"ID\",\"data\":20}]";
        // The first delete removes row 20 and answers true; the second finds nothing and answers
        // false.
        assertEquals("200 true", person("deleteUniqueRow", token, row20));
        assertTrue(!person("uniqueRow", token, row20).contains("rowColDatas"));
        assertEquals("200 false", person("deleteUniqueRow", token, row20));
    }

    @Test
    public void routesWithoutTokenAreRefused() throws Exception {
        // Each of these routes answers 401 without a token.
        for (String route : new String[] { "serviceBackEndList", "databaseList", "dbConnectionActive/db",
                "dbConnectedBefore/db", "tableList", "queryTable", "addRow" }) {
            assertTrue(route, http("POST", "api/" + route, null, "{}").startsWith("401 "));
        }
    }

    @Test
    public void expiredOrReplacedTokensTimeOut() throws Exception {
        String token = login();
        Thread.sleep(2); // the same user's token of a later moment
        // This newer token for the same user was not issued by login, and the test expects 408 for
        // it.
        String other = SessionToken.buildToken(SessionManager.getUserByToken(token).getId(), ip);
        assertTrue(http("GET", "api/serviceBackEndList", other, null).startsWith("408 "));
        // Moving the session start back 121 minutes makes the token issued by login time out as
        // well.
        SessionManager.getSessionByToken(token).setStartMsec(System.currentTimeMillis() - 121 * 60000L);
        assertTrue(http("GET", "api/serviceBackEndList", token, null).startsWith("408 "));
    }

    @Test
    public void tableRoutesNeedTheActiveDatabase() throws Exception {
        String token = login();
        // Without dbName a table route answers 400; with a database this user has not opened, 412.
        assertTrue(http("POST", "api/queryTable", token, "{\"tableName\":\"T\"}").startsWith("400 dbName"));
        assertTrue(http("POST", "api/queryTable", token, "{\"dbName\":\"db\",\"tableName\":\"T\"}").startsWith("412 "));
        // Opens DB for a second user, so the first token still has no active database.
        loginToDatabase(); // another user's database does not count
        assertTrue(http("POST", "api/queryTable", token, "{\"dbName\":\"" + DB + "\",\"tableName\":\"PERSON\"}").startsWith("412 "));
        String own = loginToDatabase();
        // Even the user who opened DB gets 412 when the request names another database.
        assertTrue(http("POST", "api/queryTable", own, "{\"dbName\":\"db\",\"tableName\":\"PERSON\"}").startsWith("412 "));
    }

    @Test
    public void requestsAreParsed() throws Exception {
        String token = login();
        // A known route with the wrong method and an unknown route both answer 400, and a path
        // climbing out with .. answers 404.
        assertTrue(http("GET", "api/tableList", token, null).startsWith("400 RequestMethod:GET"));
        assertTrue(http("GET", "api/nothing", token, null).startsWith("400 RequestAPI"));
        assertTrue(http("GET", "../../etc/passwd", null, null).startsWith("404 "));
        // Extra blank lines before the JSON and spaces around it are skipped when the body is
        // parsed.
        assertTrue(http("POST", "api/loginUser", null, "\r\n\r\n {\"serverIp\":\"" + ip + "\"} ").startsWith("200 Prvtk "));
    }

    @Test
    public void optionsAnswersWithCorsHeaders() throws Exception {
        // Written over a raw socket because http sends no Origin and keeps only status and body,
        // while this test needs the headers.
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
        // The empty path, login and index.html all serve the same page.
        String page = http("GET", "", null, null);
        assertTrue(page, page.startsWith("200 <!DOCTYPE html>"));
        assertEquals(page, http("GET", "login", null, null));
        assertEquals(page, http("GET", "index.html", null, null));
    }

    @Test
    public void aRecreatedScreenKeepsThePortOfTheRunningServerLocked() throws Exception {
        // A second screen built while the server from @Before still runs must keep the port
        // spinner disabled.
        activity = Robolectric.buildActivity(RestHttpActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.spinnerPort).isEnabled());
    }

    @Test
    public void stopEndsTheServerAndItsSessions() throws Exception {
        String token = login();
        // After Stop the sessions are gone, so a token lookup fails with 401 and new connections
        // are refused; @After then finds no server and taps nothing.
        tapOption(); // Stop
        assertEquals(401, assertThrows(ApiException.class, () -> SessionManager.getUserByToken(token)).getCode());
        assertThrows(ConnectException.class, () -> new Socket(ip, port).close());
    }

    @Test
    public void thePageWorksInHeadlessChromium() throws Exception {
        // A throwaway browser profile, deleted in finally.
        Path profile = Files.createTempDirectory("chromium");
        // Port 0 for remote debugging lets the browser choose a free port, which it prints on
        // stderr.
        Process chromium = new ProcessBuilder("chromium-headless-shell", "--no-sandbox", "--remote-debugging-port=0",
                "--user-data-dir=" + profile, "http://" + ip + ":" + port + "/ssqldba/").start();
        try {
            WebSocket page = openPage(new BufferedReader(new InputStreamReader(chromium.getErrorStream())));
            // Each step runs a script in the page, then waits until the DOM shows the answer:
            // login, the database form with password pw, the table list, then a query.
            waitFor(page, "$('version').textContent == 'SSqlDbAdmin; CTXVer:3.51'");
            eval(page, "$('loginForm').requestSubmit()");
            waitFor(page, "$('services').textContent == 'TablesEditTableColumnsIndexes' && $('dbName').value == '" + DB + "'");
            eval(page, "$('conUserPass').value = 'pw'; $('dbForm').requestSubmit()");
            waitFor(page, "$('tableList').textContent == 'TablePERSON'");
            eval(page, "document.querySelector('#tableList tr.row').click()");
            waitFor(page, "$('whereColumn').options.length == 4");
            // ID < 6 gives 5 rows, so page size 2 makes 3 pages, 5 and 4 first, then 3 and 2; BORN
            // is null and adds no text to the rows.
            eval(page, "$('whereColumn').value = 'ID'; $('whereExpression').value = '<'; $('whereData').value = '6';"
                    + "$('orderColumn').value = 'ID'; $('orderAsc').value = 'false'; $('pageSize').value = 2; $('queryForm').requestSubmit()");
            waitFor(page, "$('pageText').textContent == '1 of 3, 5 rows' && $('rowList').textContent == 'IDNAMEBORN5P54P4'");
            eval(page, "$('nextPage').click()");
            waitFor(page, "$('pageText').textContent == '2 of 3, 5 rows' && $('rowList').textContent == 'IDNAMEBORN3P32P2'");
            // Copies the first listed row into the form, sets ID 30 and NAME Web, and adds it; the
            // next steps read, update and delete that row by its ID.
            eval(page, "$('rowList').querySelector('tr.row').click(); $('rowFields').querySelector('[name=ID]').value = 30;"
                    + "$('rowFields').querySelector('[name=NAME]').value = 'Web'; document.querySelector('[data-route=addRow]').click()");
            waitFor(page, "$('message').textContent == 'addRow: done'");
            // NAME is cleared before uniqueRow, so its refilled value shows the read came from the
            // database.
            eval(page, "$('rowFields').querySelector('[name=NAME]').value = ''; document.querySelector('[data-route=uniqueRow]').click()");
            waitFor(page, "$('message').textContent == 'uniqueRow: done' && $('rowFields').querySelector('[name=NAME]').value == 'Web'");
            eval(page, "$('rowFields').querySelector('[name=NAME]').value = 'Web2'; document.querySelector('[data-route=updateUniqueRow]').click()");
            waitFor(page, "$('message').textContent == 'updateUniqueRow: done'");
            eval(page, "document.querySelector('[data-route=deleteUniqueRow]').click()");
            waitFor(page, "$('message').textContent == 'deleteUniqueRow: true'");
            // children[2] and children[3] of the services list are Columns and Indexes, in the
            // order serviceBackEndList returns them.
            eval(page, "$('services').children[2].click()");
            waitFor(page, "$('columnList').textContent == 'columnNamecolumnTypeNameSizecolumnNotNullIDINTEGERtrueNAMEVARCHAR(20)falseBORNDATEfalse'");
            eval(page, "$('services').children[3].click()");
            waitFor(page, "$('indexList').textContent == 'indexNameindexColumnsuniquePERSON_IDIDuniquePERSON_NAMENAME'");
        } finally { // the command is a script that runs the browser as its child: the browser's processes end too
            // Descendants are gathered before the script is destroyed, as once it ends they can no
            // longer be found through it.
            ProcessHandle[] started = chromium.descendants().toArray(ProcessHandle[]::new);
            chromium.destroy();
            for (ProcessHandle p : started) p.destroyForcibly();
            // Waits up to 10 seconds for each one to end before the profile directory they use is
            // deleted.
            for (ProcessHandle p : started) p.onExit().get(10, TimeUnit.SECONDS);
            TestAppDir.delete(profile.toFile());
        }
    }

    /** Connects over the DevTools protocol to the page that Chromium shows. */
    private WebSocket openPage(BufferedReader log) throws Exception {
        // Reads the browser's stderr until the line announcing the DevTools WebSocket address.
        String line;
        while (!(line = log.readLine()).startsWith("DevTools listening on ")) ;
        URI browser = URI.create(line.substring(22));
        // The /json/list endpoint on the same host and port lists the open targets.
        String list = new String(new URL("http://" + browser.getAuthority() + "/json/list").openStream().readAllBytes());
        JSONArray targets = new JSONArray(list);
        // Takes the first target of type page.
        for (int i = 0; ; i++) {
            if (targets.getJSONObject(i).getString("type").equals("page")) {
                // This object is the listener, so the answers arrive in onText.
                return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                        URI.create(targets.getJSONObject(i).getString("webSocketDebuggerUrl")), this).get();
            }
        }
    }

    /**
     * Whole DevTools messages waiting for eval to read them.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Collects the parts of one message until its last part arrives.
     */
    private final StringBuilder part = new StringBuilder();
    /**
     * Id of the latest Runtime.evaluate command, whose answer eval waits for.
     */
    private int lastId;

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        // A message can arrive in several parts, and only the part flagged last completes it.
        part.append(data);
        if (last) {
            answers.add(part.toString());
            part.setLength(0);
        }
        // Asks for the next message; without this request the WebSocket delivers no more.
        webSocket.request(1);
        // Returning null lets the WebSocket reuse the data at once, as it is already copied.
        return null;
    }

    /** The value of a script run in the page. */
    private Object eval(WebSocket page, String script) throws Exception {
        JSONObject params = new JSONObject().put("expression", script).put("returnByValue", true);
        // returnByValue makes the result come back as a JSON value instead of a reference to a
        // page object.
        page.sendText(new JSONObject().put("id", ++lastId).put("method", "Runtime.evaluate").put("params", params).toString(), true);
        // Skips queued messages with another id, events included, which carry none and read as 0;
        // each poll waits up to 10 seconds.
        JSONObject answer;
        while ((answer = new JSONObject(answers.poll(10, TimeUnit.SECONDS))).optInt("id") != lastId) ;
        // Runtime.evaluate nests the value under result.result.value.
        return answer.getJSONObject("result").getJSONObject("result").opt("value");
    }

    /** Waits until the condition holds in the page, as the page answers asynchronously. */
    private void waitFor(WebSocket page, String condition) throws Exception {
        // Checks up to 50 times, 100 ms apart, about 5 seconds.
        for (int i = 0; i < 50 && !Boolean.TRUE.equals(eval(page, condition)); i++) Thread.sleep(100);
        // Evaluates once more for the assertion and adds the page's message text to the failure
        // text.
        assertEquals(condition + " " + eval(page, "$('message').textContent"), Boolean.TRUE, eval(page, condition));
    }
}
