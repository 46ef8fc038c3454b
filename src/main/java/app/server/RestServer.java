/*
 * Runs a small HTTP server on its own thread: run accepts sockets on the given port and starts one
 * ClientHandler thread per connection, and each handler reads the raw request text, parses it into
 * a RequestHttpDTO and writes exactly one raw HTTP/1.1 reply. Paths must start with "/ssqldba/";
 * "api/..." paths go to JSON or plain-text handlers, and all other paths are served as files from
 * the web resource directory. Most API handlers require a session token, then resolve the user's
 * single active database and run table reads and writes through TableCrudService on that DbCon's
 * JDBC Connection. The tableList call is the one that makes a database active, so the other table
 * calls only work after it. The accept thread and the client threads share serverSocket,
 * runningThread, clientCount, clientSeq and lastClientTimeMillis. forceStop clears the run flag,
 * waits for busy clients, closes the socket and clears every session.
 */
package app.server;

import app.db.service.TableCrudService;
import app.db.service.UserConnectionManager;
import app.db.service.UserConnectionService;
import app.error.ApiErrors;
import app.error.ApiException;
import app.support.http.ContentType;
import app.http.HttpHeaders;
import app.support.http.HttpMethod;
import app.http.IdGenerator;
import app.session.SessionManager;
import app.support.io.BeanJson;
import app.support.io.ByteUtil;
import app.support.io.StreamUtils;
import app.support.io.ValueConverter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import midavia.sdaresthttp.dto.ColDataDTO;
import midavia.sdaresthttp.dto.ColOrderByDTO;
import midavia.sdaresthttp.dto.ColSelectDTO;
import midavia.sdaresthttp.dto.ColWhereDTO;
import midavia.sdaresthttp.dto.CurrentUserDTO;
import midavia.sdaresthttp.dto.DbLoginDTO;
import midavia.sdaresthttp.dto.QueryResponseDTO;
import midavia.sdaresthttp.dto.RequestHttpDTO;
import midavia.sdaresthttp.dto.ResponseHttpDTO;
import midavia.sdaresthttp.dto.RowRequestDTO;
import midavia.sdaresthttp.dto.RowResponseDTO;
import midavia.sdaresthttp.model.DbCon;
import midavia.sdaresthttp.model.User;
import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DebugLog;
import midavia.sdautil.SdaUtil;

/**
 * RestServer-handler
 *
 */

public class RestServer extends Thread {
    /**
     * Loop flag for run, checked before each accept; requestStop clears it, but a thread already
     * blocked in accept keeps waiting until the server socket is closed, which makes accept throw
     * a SocketException.
     */
    private boolean runningThread;

    /**
     * Receives every log text built by sendLog as a Message whose Bundle holds key "msg"; when it
     * is null, sendLog drops the text.
     */
    private final Handler handler;
    /**
     * Not used for binding; handleLoginUser only accepts a login whose body field "serverIp"
     * equals this value.
     */
    private final String serverIp;
    private final int port;
    /**
     * Null before run opens it and again after closeServerSocket calls init; forceStop polls it to
     * find out whether a close is still needed.
     */
    private ServerSocket serverSocket;

    /**
     * количество клиентов
     */
    private int clientCount;
    /**
     * порядковый клиент
     */
    private int clientSeq;
    /**
     * System.currentTimeMillis() последнего клиента
     */
    private long lastClientTimeMillis;

    /**
     * activity для BaseActivity
     */
    private final Activity activity;

    /**
     * конструктор
     * 
     * @param activity
     * @param handler
     * @param serverIp
     * @param port
     */
    public RestServer(Activity activity, Handler handler, String serverIp, int port) {
        // Only stores the arguments and resets state; nothing listens until the thread is started
        // and run opens the ServerSocket.
        this.activity = activity;
        this.handler = handler;
        this.serverIp = serverIp;
        this.port = port;
        // init sets serverSocket to null and clientCount to 0, the same reset closeServerSocket
        // performs after a close.
        this.init();
        this.runningThread = true;
        this.clientSeq = 0;
        this.lastClientTimeMillis = 0L;
    }

    /**
     * пропустить переводы строк начиная с index
     * 
     * @param request
     * @param index
     * @return индекс первого символа, не являющегося переводом строки, или -1
     */
    private int skipNewlines(String request, int index) {
        // Returns the index of the first character that is neither '\n' nor '\r', starting at
        // index. Example: for "ab\r\n\r\nX" and index 2 it returns 6. It returns -1 when only line
        // breaks remain, and parseRequest then finds no body.
        int requestLength = ValueConverter.length2(request);
        char chLs;
        while (index < requestLength) {
            chLs = request.charAt(index);
            if (chLs != '\n' && chLs != '\r') {
                return index;
            }
            index = index + 1;
        }
        return -1;
    }

    /**
     * список json-объектов
     * 
     * @param pojoList
     * @return
     */
    private String formatList(List<?> pojoList) {
        Object pojo;
        // Builds JSON array text by serialising each element with BeanJson.beanToJson and joining
        // the results with joinWithComma, so two beans give "[{...},{...}]" and a list of size 0
        // gives "[]".
        int countSize = ValueConverter.sizeOf(pojoList);
        String str = "";
        for (int index = 0; index < countSize; index++) {
            pojo = pojoList.get(index);
            str = ValueConverter.joinWithComma(str, BeanJson.beanToJson(pojo).toString());
        }
        return "[" + str + "]";
    }

    /**
     * Picks the database for a table request: the body's dbName, or the user's active DbCon name
     * when the body gives none. It then requires an active database with exactly that name.
     * Example: active "shop" with an empty given name returns "shop"; a given "hr" fails with
     * preconditionFailed; no active database fails with badRequest when no name was given, and
     * with preconditionFailed otherwise.
     */
    private String resolveDbName(User user, String givenDbName) {
        DbCon activeDbCon = user == null ? null : user.getActiveDb();
        String activeDbName = activeDbCon == null ? null : activeDbCon.getDbName();
        String selectedDbName;
        if (ValueConverter.isEmpty(givenDbName)) {
            if (ValueConverter.isEmpty(activeDbName)) {
                throw ApiErrors.badRequest("dbName is required!");
            } else {
                selectedDbName = activeDbName;
            }
        } else {
            selectedDbName = givenDbName;
        }
        // Even an explicitly given name is refused when no database was activated first through
        // tableList.
        if (ValueConverter.isEmpty(activeDbName)) {
            throw ApiErrors.preconditionFailed("DbName:" + selectedDbName //
                    + " connection must be done FIRST!");
        }
        // Only the single active database can be used, so switching databases needs a new
        // tableList call before any row or metadata call.
        if (ValueConverter.isNotEqual(selectedDbName, activeDbName)) {
            throw ApiErrors.preconditionFailed("dbName given is different from last connection db!");
        }
        return selectedDbName;
    }

    /**
     * имена бакэнд микросервисов
     * 
     * @param microServiceNames
     * @return
     */
    private String formatStringArray(String[] microServiceNames) {
        // Double-quotes each name with ValueConverter.doubleQuote and joins them with commas. The
        // four service names in handleServiceBackEndList become a JSON array of four strings, and
        // an array of length 0 gives "[]".
        String str = "";
        int countSize = ValueConverter.lengthOf(microServiceNames);
        for (int i = 0; i < countSize; i++) {
            str = ValueConverter.joinWithComma(str, ValueConverter.doubleQuote(microServiceNames[i]));
        }
        return "[" + str + "]";
    }

    /**
     * Takes the JDBC Connection from the user's active DbCon; reqDbName appears only in the error
     * text. Callers run resolveDbName first, which already rejects a user without an active
     * database name, so the active DbCon exists by the time it is dereferenced.
     */
    private Connection getConnection(User user, String reqDbName, String reqTableName) {
        // The table name is checked before the connection is looked up, so a missing tableName is
        // reported as badRequest even when no connection is open.
        if (ValueConverter.isEmpty(reqTableName)) {
            throw ApiErrors.badRequest("tableName is required!");
        }

        /* VIA: DbCon + User */
        DbCon dbCon = user == null ? null : user.getActiveDb();
        Connection connection = dbCon.getConnection();
        // An active DbCon can exist without an open Connection; the request is then refused as a
        // failed precondition instead of reaching TableCrudService.
        if (connection == null) {
            throw ApiErrors.preconditionFailed("DbName:" + reqDbName //
                    + " connection must be done first!");
        }
        return connection;
    }

    /**
     * массив колонок для добавления/обновления данных с unique-индексом
     * 
     * @param jsonObject - получен POST
     * @return
     * @throws JSONException
     */
    private List<ColDataDTO> parseColData(JSONObject jsonObject) throws JSONException {
        /* VIA: JSONArray -> List<ColDataDTO> */
        JSONArray arrayListColData = jsonObject.optJSONArray("listColData");
        // Reads the optional "listColData" array, where each element looks like
        // {"columnName":"id","data":7}, into ColDataDTO pairs. An absent or empty array returns
        // null, not an empty list, and an element that is not a JSON object makes getJSONObject
        // throw JSONException.
        JSONObject objColData;
        String colName;
        Object colData;

        int countSize = arrayListColData == null ? 0 : arrayListColData.length();
        // The list is only allocated when there are elements, which is why the loop below can add
        // to it without a null check.
        List<ColDataDTO> listColData = countSize == 0 ? null : new ArrayList<ColDataDTO>();
        for (int index = 0; index < countSize; index++) {
            objColData = arrayListColData.getJSONObject(index);
            colName = BeanJson.optString(objColData, "columnName");
            colData = BeanJson.optValue(objColData, "data");
            listColData.add(new ColDataDTO(colName, colData));
        }
        return listColData;
    }

    /**
     * пользователь по токену; исключение, если он не залогинен
     * 
     * @param reqAuthToken - заголовок Authorization
     * @return
     * @throws JSONException
     */
    private User loadUser(String reqAuthToken) throws JSONException {
        // Always asks for an exception path: an unknown token or an incomplete user ends the
        // request with the not-logged-in error from checkUserLoggedIn.
        return loadUserChecked(reqAuthToken, true);
    }

    /**
     * пользователь по токену; исключение, если он не залогинен
     * 
     * @param reqAuthToken - заголовок Authorization
     * @param exceptionOnNullToken
     * @return
     * @throws JSONException
     */
    private User loadUserChecked(String reqAuthToken, boolean exceptionOnNullToken) throws JSONException {
        // Looks up the session by the Authorization token value; the result goes through
        // checkUserLoggedIn, which throws instead of returning null.
        User user = SessionManager.getUserByToken(reqAuthToken);
        checkUserLoggedIn(user);
        return user;
    }

    /**
     * responseData в socket
     * 
     * @param outputStream - БЕЗ close
     * @param reqHttpVer - версия протокола ответа
     * @param listRespHeader
     * @param responseData
     * @param sbLog2Mem
     */
    private void writeResponse(OutputStream outputStream, String reqHttpVer, List<String> listRespHeader, //
            ResponseHttpDTO responseData, StringBuilder sbLog2Mem) {
        // Writes the reply by hand in this order: status line, extra headers, Content-Length,
        // Content-Type, blank line, body. Each line ends with "\n" only, and the caller still owns
        // the stream and closes it afterwards.
        try {
            /* status line */
            String strValue = reqHttpVer + " " + responseData.getHttpStatus() + " " + responseData.getHttpMsg();
            // The status line takes the version given by the caller plus the code and reason text
            // from responseData, e.g. "HTTP/1.1 200 OK" when those are the values set.
            outputStream.write(toUtf8Bytes(strValue + "\n"));
            if (AppConfig.isDev) {
                this.appendLog(sbLog2Mem, "=>" + strValue);
            }
            /* CORS и другие */
            int countSize = ValueConverter.sizeOf(listRespHeader);
            if (countSize > 0) {
                for (int i = 0; i < countSize; i++) {
                    outputStream.write(toUtf8Bytes(listRespHeader.get(i) + "\n"));
                }
                if (AppConfig.isDev) {
                    this.appendLog(sbLog2Mem, "=>countResponseHeader:" + countSize);
                }
            }

            /* responseBody */
            Object objectData = responseData.getRespBodyObj();
            // A byte[] body (static files) is sent unchanged and only its length is logged; any
            // other object is sent as UTF-8 of its toString, with a log preview cut to 1000
            // characters in dev and 100 otherwise.
            byte[] bBytes = null;
            String strBody;
            if (objectData != null) {
                if (objectData instanceof byte[]) {
                    bBytes = (byte[]) objectData;
                    strBody = "Bytes.Len: " + bBytes.length;
                } else {
                    strBody = objectData.toString();
                    bBytes = toUtf8Bytes(strBody);
                    int maxSize = AppConfig.isDev ? 1000 : 100;
                    strBody = "Text: " + ValueConverter.LINE_SEPARATOR + ValueConverter.abbreviate(strBody, maxSize);
                }
            } else {
                strBody = "NONE";
            }
            // Content-Length counts encoded bytes, not characters: a text body "é" is one
            // character but 2 UTF-8 bytes, so the header says 2. With no body it says 0.
            int respContentLength = bBytes == null ? 0 : bBytes.length;
            strValue = "Content-Length: " + respContentLength;
            outputStream.write(toUtf8Bytes(strValue + "\n"));
            if (AppConfig.isDev) {
                this.appendLog(sbLog2Mem, "=>" + strValue);
            }

            // The charset suffix is appended to every content type, including image and
            // octet-stream replies.
            strValue = "Content-Type: " + responseData.getRespContentType() + ";charset=UTF-8";
            // The double line break closes the header block, so the body bytes that follow are not
            // read as headers.
            outputStream.write(toUtf8Bytes(strValue + "\n\n"));
            if (AppConfig.isDev) {
                this.appendLog(sbLog2Mem, "=>" + strValue);
            }

            // An empty or absent body writes nothing after the blank line, which matches the
            // Content-Length of 0.
            if (respContentLength > 0) {
                /* responseBody */
                outputStream.write(bBytes);
            }

            this.appendLog(sbLog2Mem, "=>ResponseBody:" + strBody);
            // Flushing is needed because the stream is not closed here; ClientHandler closes it
            // later in processClient.
            outputStream.flush();
        } catch (Throwable ex) {
            // Write failures are only logged and passed to the handler, not rethrown, so
            // processClient still goes on to close the streams and the socket.
            String strValue = "!!!outputStreamWrite ERROR!!! " + ValueConverter.describeStack(ex);
            this.appendLog(sbLog2Mem, strValue);
            this.sendLog(strValue);
        }
    }

    /** here actual handling of Rest requests via http Socket/Context */
    private void handleSocketRequest(String socketClientStr, InputStream inputStream, OutputStream outputStream, // http
            StringBuilder sbLogOfSocketClient) { // нужен для threadSafe и в конце он выводится
        // Per-request pipeline: read raw text, parse it, add CORS headers, route, turn any error
        // into an error reply, then write the reply. sbLogOfSocketClient belongs to one
        // ClientHandler, so appending to it never mixes with other clients' logs.
        String strValue;

        RequestHttpDTO requestData;
        // Created before the try, so each catch block below can fill the same object and
        // writeResponse always has something to send.
        ResponseHttpDTO responseData = new ResponseHttpDTO();
        List<String> listRespHeader = null;

        try {
            if (AppConfig.isDev) {
                String strTitle = "requestAndResponseHttp." + socketClientStr;
                strValue = ValueConverter.repeatChar(strTitle.length(), '*');
                this.appendLog(sbLogOfSocketClient, ValueConverter.LINE_SEPARATOR + strValue //
                        + ValueConverter.LINE_SEPARATOR + strTitle //
                        + ValueConverter.LINE_SEPARATOR + strValue);
            }

            // The wait passed to StreamUtils.readInputStreamData is 8000 ms in dev and 10000 ms
            // otherwise. The read log builder is only passed in dev, and null is passed otherwise.
            int waitMaxMsec = AppConfig.isDev ? 8000 : 10000;
            StringBuilder sbLog = AppConfig.isDev ? sbLogOfSocketClient //
                    : null;
            strValue = StreamUtils.readInputStreamData(inputStream, waitMaxMsec, sbLog);

            if (AppConfig.isDev) {
                this.appendLog(sbLogOfSocketClient, "->REQUEST:" + ValueConverter.LINE_SEPARATOR //
                        + ValueConverter.abbreviate(strValue, 2000));
            }
            // parseRequest throws an ApiException for text shorter than 5 characters, which the
            // ApiException catch below turns into the error reply.
            requestData = this.parseRequest(strValue);
            /* VIA: CORS */
            boolean reqOriginPermitted = true;
            String reqOriginMode;
            reqOriginMode = requestData.getReqOrigin();
            // Only requests that carry an Origin header get CORS handling; requests without one
            // keep listRespHeader null and are routed directly.
            if (ValueConverter.isNotEmpty(reqOriginMode)) { // CORS Request
                if ((ValueConverter.isEqual("*", "*") || ValueConverter.isEqual("*", reqOriginMode))) {
                    // "*" - разрешено всем
                    listRespHeader = new ArrayList<String>();
                    listRespHeader.add("Access-Control-Allow-Origin: *");
                    listRespHeader.add("Access-Control-Allow-Credentials: true");
                    listRespHeader.add("Access-Control-Expose-Headers: ETag, Authorization");
                    listRespHeader.add("Access-Control-Allow-Methods: " //
                            + "HEAD, GET, POST, PUT, DELETE, PATCH, OPTIONS");
                    listRespHeader.add("Allow: GET, HEAD, POST, PUT, DELETE, TRACE, OPTIONS, PATCH");
                    listRespHeader.add("Access-Control-Allow-Headers: " //
                            + "*, Authorization, Cache-Control, Content-Type");
                    listRespHeader.add("Vary: Origin");
                    listRespHeader.add("Vary: Access-Control-Request-Method");
                    listRespHeader.add("Vary: Access-Control-Request-Headers");
                } else {
                    // PERMISSION-ERROR!
                    responseData.setHttpStatusFORBIDDEN();
                    reqOriginPermitted = false;
                }
                this.appendLog(sbLogOfSocketClient, "!!!check!!!" //
                        + "ReqOrigin:" + reqOriginMode //
                        + " PERMITTED:" + reqOriginPermitted //
                        + ", listRespHeader.size:" + (listRespHeader == null ? 0 : listRespHeader.size()));
            }

            /* here exe-request */
            if (reqOriginPermitted) {
                /* handleRequest */
                this.routeRequest(requestData, responseData, sbLogOfSocketClient);
            } else {
                this.appendLog(sbLogOfSocketClient, "!!!REQUEST" //
                        + "(" + requestData.getHttpUrlQuery() + ")" //
                        + " NOT PERMITTED!!!");
            }
        } catch (OutOfMemoryError ex) {
            /* here add Response-Error */
            String str = "OutOfMemory_Error";
            strValue = ex.getMessage();
            responseData.setHttpStatusINTERNAL_SERVER_ERROR();
            responseData.setHttpMsg("ISRV_OUTOFMEM_ERR");
            responseData.setRespContentTypeTEXT_PLAIN();
            strValue = str + "; " + strValue;
            responseData.setRespBodyObj(strValue);
            /* logServer */
            str = "!!! " + responseData.getHttpMsg() + " !!!" //
                    + ValueConverter.LINE_SEPARATOR + strValue; // newLine
            this.appendLog(sbLogOfSocketClient, str);
            DebugLog.error(this, str);
        } catch (ApiException ex) {
            /* here add Response-Error */
            responseData.setHttpStatus(ex.getCode());
            responseData.setHttpMsg(ex.getStatusText());
            responseData.setRespContentTypeTEXT_PLAIN();
            strValue = ex.getMessage();
            responseData.setRespBodyObj(strValue);
            /* logServer */
            String str = "!!! " + responseData.getHttpMsg() + " !!!" //
                    + ValueConverter.LINE_SEPARATOR + strValue; // newLine
            this.appendLog(sbLogOfSocketClient, str);
            DebugLog.warn(this, str);
            Throwable cause = ex.getCause();
            if (cause != null) {
                strValue = ValueConverter.abbreviate(ValueConverter.describeStack(cause), 1000);
                DebugLog.warn(this, "!!! CAUSE_ERR !!!" + ValueConverter.LINE_SEPARATOR + strValue);
            }
        } catch (Throwable ex) {
            /* here add Response-Error */
            responseData.setHttpStatusINTERNAL_SERVER_ERROR();
            responseData.setRespContentTypeTEXT_PLAIN();

            strValue = ValueConverter.abbreviate(ValueConverter.describeThrowable(ex), 500);
            responseData.setRespBodyObj(strValue);
            /* logServer */
            String str = "!!! " + responseData.getHttpMsg() + " !!!" //
                    + ValueConverter.LINE_SEPARATOR + strValue; // newLine
            this.appendLog(sbLogOfSocketClient, str);
            DebugLog.error(this, str);
            this.sendLog(str);
        }

        // MAIN:
        this.writeResponse(outputStream, "HTTP/1.1", listRespHeader, responseData, sbLogOfSocketClient);
    }

    /** for connectionTcp.responseContext.Static */
    private void serveResource(String relativePath, ResponseHttpDTO responseData, //
            String respContentType) throws IOException {
        // Resolves both the resource directory and the requested file to canonical paths and
        // serves the file only if it lies under that directory. Example: "../x" resolves outside
        // the base and is answered as not found.
        String resDir = SdaUtil.webResourceDir() + "/";
        String resPath = resDir + relativePath;
        String basePath = new File(resDir).getCanonicalPath();
        // The trailing separator makes the prefix test match whole directory names, so a sibling
        // such as "/web2/a.js" does not pass for the base "/web".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String targetPath = new File(resPath).getCanonicalPath();
        if (!targetPath.startsWith(basePath)) {
            throw ApiErrors.notFound("Resource not found!");
        }
        // A missing file gives the same not-found error as a path outside the base, so both cases
        // look alike to the client.
        File file = StreamUtils.getExistingFile(resPath);
        if (file == null) {
            throw ApiErrors.notFound("Resource not found!");
        }
        // The whole file is read into memory and stored as a byte[] body, which writeResponse
        // sends unchanged.
        byte[] resData = StreamUtils.readFileBytes(file);
        responseData.setRespBodyObj(resData);
        responseData.setRespContentType(respContentType);
    }

    /**
     * add newAppendLine
     * 
     * @param sb
     * @param strNote
     */
    private void appendLog(StringBuilder sb, String strNote) {
        /* add newAppendLine */
        sb.append(strNote + ValueConverter.LINE_SEPARATOR);
    }

    /**
     * преобразовать строки запроса: формат date
     * 
     * @param queryResponse - результаты выборки
     */
    private void convertQueryRows(QueryResponseDTO queryResponse) {
        // Rewrites every result row in place with convertDateValues before the response is
        // serialised; a null response or one with no rows returns at once.
        List<Object[]> listRowData = queryResponse == null ? null : queryResponse.getListRowColDatas();
        int rowsSize = ValueConverter.sizeOf(listRowData);
        if (rowsSize == 0) {
            return;
        }
        for (int rowIndex = 0; rowIndex < rowsSize; rowIndex++) {
            convertDateValues(listRowData.get(rowIndex));
        }
    }

    /**
     * проверка метода - должен быть POST
     * 
     * @param requestData
     */
    private void checkPostMethod(RequestHttpDTO requestData) {
        // Any method other than HttpMethod.POST's name, including GET and OPTIONS, is refused with
        // badRequest naming the method received.
        String reqMethod = requestData.getHttpMethod();
        if (!ValueConverter.isEqual(reqMethod, HttpMethod.POST.getName())) {
            throw ApiErrors.badRequest("RequestMethod:" + reqMethod + " not allowed!");
        }
    }

    /**
     * "/addRow"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleAddRow(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws SQLException, JSONException {
        // The method check and login check both run before the body is parsed, so a wrong method
        // or token fails before any JSON or database work.
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        // A body that is not a JSON object makes this constructor throw JSONException, which
        // handleSocketRequest reports as internal server error.
        JSONObject jsonObject = new JSONObject(requestBody);
        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        String reqTableName = BeanJson.optString(jsonObject, "tableName");
        // resolveDbName must precede getConnection, because it guarantees the user has an active
        // DbCon to take the Connection from.
        String currentDbName = this.resolveDbName(user, reqDbName);
        Connection connection = this.getConnection(user, currentDbName, reqTableName);
        List<ColDataDTO> listColData = parseColData(jsonObject);

        /* VIA: RowRequestDTO */
        RowRequestDTO rowRequest = new RowRequestDTO(currentDbName, reqTableName, listColData);
        /* VIA: TableCrudService */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        // insertRow gets the active connection and the column/value pairs; its returned row is
        // post-processed before serialisation.
        RowResponseDTO rowResponse = tableCrudService.insertRow(connection, rowRequest);

        // обработать date
        convertDateValues(rowResponse == null ? null : rowResponse.getRowColDatas());

        /* response */
        String respBody = BeanJson.beanToJson(rowResponse).toString();
        responseData.setRespBodyObj(respBody);
        // Unlike the other row handlers, a successful insert sets the BUILT status instead of
        // keeping the default.
        responseData.setHttpStatusBUILT();
    }

    /**
     * "/loginUser"
     * 
     * @param requestData
     * @param responseData
     * @param sbLog2Mem
     * @throws JSONException
     */
    private void handleLoginUser(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData, StringBuilder sbLog2Mem) throws JSONException {
        // Login succeeds when the body's "serverIp" is non-empty and equal to the IP this server
        // was built with. The accessCode is stored on the new User but not checked here.
        String str;
        checkPostMethod(requestData);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);
        String reqServerIp = BeanJson.optString(jsonObject, "serverIp");
        if (ValueConverter.isEmpty(reqServerIp)) {
            throw ApiErrors.unauthorized("ServerIp must be PROVIDED!");
        }
        if (ValueConverter.isNotEqual(reqServerIp, this.serverIp)) {
            throw ApiErrors.unauthorized("ServerIp is INVALID!");
        }

        /* SUCCESSFUL AUTHENTICATION */
        String accessCode = BeanJson.optString(jsonObject, "accessCode");
        List<String> listDbName = DbAdminHelper.listDatabaseNames();
        // Each login creates a new User with a fresh id from IdGenerator, so two logins never
        // share a session object.
        User user = new User(Long.valueOf(IdGenerator.nextId()), reqServerIp, accessCode);
        // The user's database name list is filled at login, which lets handleDatabaseList answer
        // from it without another lookup.
        user.replaceDbNames(listDbName); // инициализация
        Long userId = user.getId();

        this.appendLog(sbLog2Mem, "successfulAuthentication" //
                + ".userIdNew:" + userId + ", serverIp:" + reqServerIp);
        /* remove oldSession */
        SessionManager.removeSession(userId);
        /* responseToken */
        str = SessionManager.createToken(user);

        /* response */
        responseData.setRespBodyObj(str);
        responseData.setRespContentTypeTEXT_PLAIN();
    }

    /**
     * check is Logined
     * 
     * @param user - найден или нет - ошибки нет
     */
    private void checkUserLoggedIn(User user) {
        // A user counts as logged in only if it exists, has an id and has a non-empty serverIp;
        // any other case throws the not-logged-in error.
        Long userId = user == null ? null : user.getId();
        if (userId == null || ValueConverter.isNotEmpty(user.getServerIp()) == false) {
            throw ApiErrors.notLoggedIn();
        }
    }

    /**
     * Date -> миллисекунды, byte[] -> строка
     * 
     * @param rowColDatas
     */
    private void convertDateValues(Object[] rowColDatas) {
        // Changes a row array in place so BeanJson emits plain values: a Date becomes its
        // getTime() value as a Long, so a Date 1500 ms after the epoch becomes 1500. A byte[]
        // becomes the hex string from ByteUtil. Nulls and all other types stay as they are.
        int countSize = rowColDatas == null ? 0 : rowColDatas.length;
        if (countSize == 0) {
            return;
        }
        Object colData;
        String str;
        long milliSeconds;
        for (int i = 0; i < countSize; i++) {
            colData = rowColDatas[i];
            if (colData == null) {
                /* NOTHING for null */
                continue;
            }
            if (colData instanceof Date) {
                milliSeconds = ((Date) colData).getTime();
                rowColDatas[i] = Long.valueOf(milliSeconds);
                continue;
            }
            if (colData instanceof byte[]) {
                str = ByteUtil.toHexString((byte[]) colData);
                rowColDatas[i] = str;
            }
        }
    }

    /**
     * string[] list in json
     * 
     * @param listStr
     * @return
     */
    private String formatStringList(List<String> listStr) {
        // Same JSON string-array output as formatStringArray, but for a List; a list of size 0
        // yields "[]".
        String str = "";
        int countSize = ValueConverter.sizeOf(listStr);
        String tableName;
        for (int i = 0; i < countSize; i++) {
            tableName = listStr.get(i);
            str = ValueConverter.joinWithComma(str, ValueConverter.doubleQuote(tableName));
        }
        return "[" + str + "]";
    }

    /**
     * Parses the raw text into a RequestHttpDTO: the first line gives method, path and version,
     * and the following lines are checked against known header names. The text after the first
     * blank line becomes the trimmed body.
     */
    private RequestHttpDTO parseRequest(String request) {
        /* VIA: requestHttp */
        int requestLength = ValueConverter.length2(request);
        // Anything shorter than 5 characters is refused with noContent; only dev builds echo the
        // received text in the message.
        if (requestLength < 5) {
            throw ApiErrors.noContent( //
                    AppConfig.isDev ? ("Request is EMPTY! Request:" + request) : "Request is EMPTY!");
        }

        RequestHttpDTO requestData = new RequestHttpDTO();
        String strLine = null;
        StringBuilder sbLine = new StringBuilder();
        char chLs;
        String strLs;
        int countLs;
        // Only headers named in HttpHeaders.REQUEST_HEADERS are kept, and each must start exactly
        // with "Name: ". String.startsWith is case-sensitive, so other spellings are ignored.
        int countRequestReqHeader = HttpHeaders.REQUEST_HEADERS.length;
        String headerName, headerValue;
        //
        for (int i = 0; i < requestLength; i++) {
            chLs = request.charAt(i);
            if (chLs == '\n') {
                strLs = sbLine.toString();
                if (strLine == null) {
                    strLine = strLs;
                    /* requestLine: method, path, version */
                    String[] strSplit = strLine.split(" ");
                    countLs = strSplit.length;
                    if (countLs >= 1) {
                        requestData.setHttpMethod(strSplit[0]);
                    }
                    if (countLs >= 2) {
                        requestData.setHttpUrlQuery(strSplit[1]);
                    }
                    if (countLs >= 3) {
                        requestData.setHttpVer(strSplit[2]);
                    }
                } else {
                    /* пустая строка: дальше content-body */
                    if (ValueConverter.isEmpty(strLs)) {
                        countLs = this.skipNewlines(request, i + 1);
                        // When nothing but line breaks follows, skipNewlines returns -1, no body
                        // is set, and the empty line is simply checked against the header names,
                        // where it matches none.
                        if (countLs > i) {
                            strLine = request.substring(countLs);
                            strLine = ValueConverter.trimWhitespace(strLine);
                            requestData.setReqBody(strLine);
                            break;
                        }
                    }

                    /* header line */
                    for (int j = 0; j < countRequestReqHeader; j++) {
                        headerName = HttpHeaders.REQUEST_HEADERS[j];
                        headerValue = headerName + ": ";
                        if (strLs.startsWith(headerValue)) {
                            headerValue = strLs.substring(headerValue.length());
                            requestData.setReqHeaderValue(headerName, headerValue);
                        }
                    }
                }
                /* BUILT new Line */
                sbLine = new StringBuilder();
            } else if (chLs != '\r') {
                sbLine.append(chLs);
            }
        }
        return requestData;
    }

    /**
     * "/appVersion"
     * 
     * @param requestData
     * @param responseData
     */
    private void handleAppVersion(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) {
        // Fixed plain-text version answer; no token or method check is done.
        String appVerDef = "SSqlDbAdmin; CTXVer:3.51";
        responseData.setRespBodyObj(appVerDef);
        responseData.setRespContentTypeTEXT_PLAIN();
    }

    /**
     * handleRequest - exe requestHttp
     * 
     * @param requestData
     * @param responseData
     * @param sbLog2Mem
     */
    private void routeRequest(RequestHttpDTO requestData, ResponseHttpDTO responseData, StringBuilder sbLog2Mem) throws Exception {
        // Routes by path: strips the "/ssqldba/" prefix, turns empty, "/" and "login" into
        // index.html, sends "api/..." paths to handlers and all others to serveResource. OPTIONS
        // requests stop before any handler runs.
        String strValue;
        // MAIN:
        String httpMethod = requestData.getHttpMethod();
        String httpUrlQueryCtx = requestData.getHttpUrlQuery();
        if (AppConfig.isDev) {
            if (ValueConverter.isNotEmpty(requestData.getReqBody())) {
                this.appendLog(sbLog2Mem, ValueConverter.LINE_SEPARATOR);
            }
            this.appendLog(sbLog2Mem, "->RESPONSE/handleRequest:");
            strValue = "httpMethod:" + httpMethod //
                    + ", httpUrlQueryCtx:" + httpUrlQueryCtx;
            strValue += ValueConverter.LINE_SEPARATOR // newLine
                    + ValueConverter.repeatChar(strValue.length(), '-');
        } else {
            strValue = httpMethod + " " + httpUrlQueryCtx;
        }
        this.appendLog(sbLog2Mem, strValue);

        // A request line without a path leaves httpUrlQuery null, which is refused here as
        // badRequest.
        if (httpUrlQueryCtx == null) {
            throw ApiErrors.badRequest("Request CONTEXT is unknown!");
        }
        /* VIA: requestContext */
        if (httpUrlQueryCtx.startsWith("/ssqldba/")) {
            // 9 is the length of "/ssqldba/", so "/ssqldba/api/tableList" becomes "api/tableList"
            // and "/ssqldba/" becomes "", which then maps to index.html.
            httpUrlQueryCtx = httpUrlQueryCtx.substring(9);
        } else {
            // Outside the prefix only a favicon path is allowed through; "/sockjs-node/" paths get
            // not-found and everything else gets badRequest.
            if (httpUrlQueryCtx.endsWith("favicon.ico")) {
                // favicon допускается без контекста
            } else if (httpUrlQueryCtx.startsWith("/sockjs-node/")) {
                throw ApiErrors.notFound("Request RESOURCE is not found!");
            } else {
                throw ApiErrors.badRequest("Request CONTEXT is invalid!");
            }
        }
        /* VIA: routeRequest */
        boolean isPrefixApiContext;
        /* INDEX.html */
        if (ValueConverter.isEmpty(httpUrlQueryCtx)
                || httpUrlQueryCtx.equals("/")
                || httpUrlQueryCtx.equals("login")) {
            httpUrlQueryCtx = "index.html";
            isPrefixApiContext = false;
        } else {
            isPrefixApiContext = httpUrlQueryCtx.startsWith("api/");
        }
        if (AppConfig.isDev) { // DEBUG
            this.appendLog(sbLog2Mem, "=>httpUrlQuery:" + httpUrlQueryCtx);
            this.appendLog(sbLog2Mem, "=>httpUrlPrfAPI:" + isPrefixApiContext);
        }
        // Preflight OPTIONS requests return with the default reply plus the CORS headers already
        // gathered, without login or method checks.
        if (requestData.isHttpMethodOPTIONS()) {
            this.appendLog(sbLog2Mem, "!!!SKIP OPTIONS!!!");
            return;
        }
        // Dispatch uses contains in this fixed order and the first match wins, so extra segments
        // still match. Example: "api/dbConnectionActive/shop" reaches handleDbConnectionActive,
        // which reads "shop" from the path itself.
        if (isPrefixApiContext) {
            if (httpUrlQueryCtx.contains("/appVersion")) {
                this.handleAppVersion(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/curUser")) {
                this.handleCurUser(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/closeUser")) {
                this.handleCloseUser(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/loginUser")) {
                this.handleLoginUser(requestData, responseData, sbLog2Mem);
            } else if (httpUrlQueryCtx.contains("/serviceBackEndList")) {
                this.handleServiceBackEndList(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/databaseList")) {
                this.handleDatabaseList(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/dbConnectionActive")) {
                this.handleDbConnectionActive(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/dbConnectedBefore")) {
                this.handleDbConnectedBefore(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/tableList")) {
                this.handleTableList(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/tableColumnMetadataList")) {
                this.handleTableColumnMetadataList(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/tableIndexMetadataList")) {
                this.handleTableIndexMetadataList(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/tableIndexUniqueMetadataList")) {
                this.handleTableIndexUniqueMetadataList(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/queryTable")) {
                this.handleQueryTable(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/uniqueRow")) {
                this.handleUniqueRow(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/addRow")) {
                this.handleAddRow(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/updateUniqueRow")) {
                this.handleUpdateUniqueRow(requestData, responseData);
            } else if (httpUrlQueryCtx.contains("/deleteUniqueRow")) {
                this.handleDeleteUniqueRow(requestData, responseData);
            } else {
                throw ApiErrors.badRequest("RequestAPI invalid!");
            }
        } else {
            // Static content type comes only from the file extension; an unknown extension is sent
            // as octet-stream.
            ContentType respContentType;
            if (httpUrlQueryCtx.equals("index.html")) {
                respContentType = ContentType.TEXT_HTML;
            } else if (httpUrlQueryCtx.endsWith("favicon.ico")) {
                // Every favicon request, with or without the prefix, is served from
                // images/favicon.ico with the PNG content type.
                this.serveResource("images/favicon.ico", responseData, ContentType.IMAGE_PNG.getValue());
                return;
            } else if (httpUrlQueryCtx.endsWith(".css")) {
                respContentType = ContentType.TEXT_CSS;
            } else if (httpUrlQueryCtx.endsWith(".js")) {
                respContentType = ContentType.APPLICATION_JAVASCRIPT;
            } else if (httpUrlQueryCtx.endsWith(".png")) {
                respContentType = ContentType.IMAGE_PNG;
            } else if (httpUrlQueryCtx.endsWith(".json")) {
                respContentType = ContentType.APPLICATION_JSON;
            } else if (httpUrlQueryCtx.endsWith(".woff2")) {
                respContentType = ContentType.APPLICATION_FONT_WOFF2;
            } else {
                respContentType = ContentType.APPLICATION_OCTET_STREAM;
            }

            // The remaining path, with its prefix already removed, is looked up under the resource
            // directory by serveResource.
            this.serveResource(httpUrlQueryCtx, responseData, respContentType.getValue());
        } // if (isPrefixApiContext) {
    }

    /**
     * close/logout/exit user
     * 
     * @param requestData
     * @param responseData
     */
    private void handleCloseUser(RequestHttpDTO requestData, ResponseHttpDTO responseData) {
        // Needs no login: an unknown token answers "false", otherwise the answer is the boolean
        // from SessionManager.removeSession as text.
        String reqAuthToken = requestData.getReqAuthToken();
        User user = SessionManager.getUserByToken(reqAuthToken);
        Long userId = user == null ? null : user.getId();
        String respMsg;
        if (userId == null) {
            respMsg = "false";
        } else {
            boolean activeDbClosed = SessionManager.removeSession(userId);
            respMsg = Boolean.toString(activeDbClosed);
        }
        responseData.setRespBodyObj(respMsg);
    }

    /**
     * The charset is named by string, which declares UnsupportedEncodingException; UTF-8 is a
     * charset every Java platform must support.
     */
    private byte[] toUtf8Bytes(String inputStr) throws UnsupportedEncodingException {
        return inputStr.getBytes("UTF-8");
    }

    /**
     * инициализация глобальных переменных
     */
    private void init() {
        // Called from the constructor and from closeServerSocket; the null serverSocket is what
        // forceStop polls to see that a close has happened.
        this.serverSocket = null;
        this.clientCount = 0;
    }

    /**
     * "/curUser"
     * 
     * @param requestData
     * @param responseData
     */
    private void handleCurUser(RequestHttpDTO requestData, ResponseHttpDTO responseData) {
        /* VIA: checkAuthToken */
        User user = SessionManager.getUserByToken(requestData.getReqAuthToken());
        // An unknown token is not an error here: the method returns with no body, so the client
        // gets a Content-Length of 0 instead of the not-logged-in error.
        if (user == null) {
            return;
        }
        CurrentUserDTO currentUser = new CurrentUserDTO(user);
        String respBody = BeanJson.beanToJson(currentUser).toString();
        responseData.setRespBodyObj(respBody);
    }

    /**
     * send mesToHandler
     * 
     * @param message
     * @return
     */
    private boolean sendLog(String message) {
        // Returns false when no handler is set, otherwise the result of handler.sendMessage. Dev
        // builds also write the text to DebugLog.
        boolean messageSent = false;
        if (handler != null) {
            /* VIA: HANDLER-WAY */
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            msg.setData(bundle);
            messageSent = handler.sendMessage(msg);
            //
            if (AppConfig.isDev) {
                DebugLog.debug(this, message);
            }
        }
        return messageSent;
    }

    /**
     * "/databaseList"
     * 
     * @param requestData
     * @param responseData
     * @throws JSONException
     */
    private void handleDatabaseList(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws JSONException {
        // Answers from the user's cached database names; only when that list is null are names
        // loaded through DbAdminHelper and stored with setUserTables.
        String reqAuthToken = requestData.getReqAuthToken();
        User user = loadUser(reqAuthToken);

        List<String> listByUser = user.getDbNames();
        if (listByUser == null) {
            List<String> listDbName = DbAdminHelper.listDatabaseNames();
            UserConnectionService userConnectionService //
                    = UserConnectionManager.getInstance();
            userConnectionService.setUserTables(user, listDbName);
            listByUser = listDbName;
        }

        /* response */
        String respBody = this.formatStringList(listByUser);
        responseData.setRespBodyObj(respBody);
    }

    /**
     * "/dbConnectedBefore/" next
     * 
     * @param requestData
     * @param responseData
     * @throws JSONException
     */
    private void handleDbConnectedBefore(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws JSONException {
        // The database name is the text after the last "/dbConnectedBefore/" in the raw path, e.g.
        // "/ssqldba/api/dbConnectedBefore/shop" gives "shop". The answer is "true" or "false" from
        // isDbUsable, and any HTTP method is accepted.
        String reqAuthToken = requestData.getReqAuthToken();
        User user = loadUser(reqAuthToken);
        String httpUrlQueryCtx = requestData.getHttpUrlQuery();
        String dbName = ValueConverter.substringAfterLast(httpUrlQueryCtx, "/dbConnectedBefore/");
        if (ValueConverter.isEmpty(dbName)) {
            throw ApiErrors.badRequest("dbName is required!");
        }
        boolean valid = user.isDbUsable(dbName);
        String respMsg = Boolean.toString(valid);
        responseData.setRespBodyObj(respMsg);
    }

    /**
     * "/dbConnectionActive/" next
     * 
     * @param requestData
     * @param responseData
     * @throws JSONException
     */
    private void handleDbConnectionActive(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws JSONException {
        // Same path parsing as handleDbConnectedBefore, but the answer comes from isDbConnected,
        // using the segment after "/dbConnectionActive/".
        String reqAuthToken = requestData.getReqAuthToken();
        User user = loadUser(reqAuthToken);
        String httpUrlQueryCtx = requestData.getHttpUrlQuery();
        String dbName = ValueConverter.substringAfterLast(httpUrlQueryCtx, "/dbConnectionActive/");
        if (ValueConverter.isEmpty(dbName)) {
            throw ApiErrors.badRequest("dbName is required!");
        }
        boolean valid = user.isDbConnected(dbName);
        String respMsg = Boolean.toString(valid);
        responseData.setRespBodyObj(respMsg);
    }

    /**
     * "/deleteUniqueRow"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleDeleteUniqueRow(RequestHttpDTO requestData, ResponseHttpDTO responseData) //
            throws SQLException, JSONException {
        // Same order as the other row handlers: POST check, login, body parse, database
        // resolution, connection, then the column list naming the row to delete.
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);
        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        String reqTableName = BeanJson.optString(jsonObject, "tableName");
        String currentDbName = this.resolveDbName(user, reqDbName);
        Connection connection = this.getConnection(user, currentDbName, reqTableName);
        List<ColDataDTO> listColData = this.parseColData(jsonObject);

        /* VIA: RowRequestDTO */
        RowRequestDTO rowRequest = new RowRequestDTO(currentDbName, reqTableName, listColData);
        /* VIA: TableCrudService */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        // The boolean from deleteRow is sent as the text "true" or "false".
        boolean result = tableCrudService.deleteRow(connection, rowRequest);

        /* response */
        String respMsg = Boolean.toString(result);
        responseData.setRespBodyObj(respMsg);
    }

    /**
     * "/queryTable"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleQueryTable(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws SQLException, JSONException {
        // Builds a query from the body: optional select columns, where conditions and order
        // columns, plus pageIndex and pageSize. Page values are read as strings and converted with
        // ValueConverter.toInteger.
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);
        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        String reqTableName = BeanJson.optString(jsonObject, "tableName");
        Integer pageIndex = ValueConverter.toInteger(BeanJson.optString(jsonObject, "pageIndex"));
        Integer pageSize = ValueConverter.toInteger(BeanJson.optString(jsonObject, "pageSize"));
        String currentDbName = this.resolveDbName(user, reqDbName);
        Connection connection = this.getConnection(user, currentDbName, reqTableName);

        // ColSelectDTO
        JSONArray arrayListColSelect = jsonObject.optJSONArray("listColSelect");
        int countSize = arrayListColSelect == null ? 0 : arrayListColSelect.length();
        List<ColSelectDTO> listColSelect = countSize == 0 ? null : new ArrayList<ColSelectDTO>();
        String colName;
        JSONObject objColSelect;
        for (int index = 0; index < countSize; index++) {
            objColSelect = arrayListColSelect.getJSONObject(index);
            colName = BeanJson.optString(objColSelect, "columnName");
            listColSelect.add(new ColSelectDTO(colName));
        }

        // ColWhereDTO
        JSONArray arrayListColWhere = jsonObject.optJSONArray("listColWhere");
        String conExpression;
        Object conData;
        JSONObject objColWhere;
        countSize = arrayListColWhere == null ? 0 : arrayListColWhere.length();
        List<ColWhereDTO> listColWhere = countSize == 0 ? null : new ArrayList<ColWhereDTO>();
        for (int index = 0; index < countSize; index++) {
            objColWhere = arrayListColWhere.getJSONObject(index);
            colName = BeanJson.optString(objColWhere, "columnName");
            conExpression = BeanJson.optString(objColWhere, "conditionExpression");
            conData = BeanJson.optValue(objColWhere, "conditionData");
            listColWhere.add(new ColWhereDTO(colName, conExpression, conData));
        }

        // ColOrderByDTO
        JSONArray arrayListColOrder = jsonObject.optJSONArray("listColOrder");
        Boolean orderAsc;
        JSONObject objColOrder;
        countSize = arrayListColOrder == null ? 0 : arrayListColOrder.length();
        List<ColOrderByDTO> listColOrder = countSize == 0 ? null : new ArrayList<ColOrderByDTO>();
        for (int index = 0; index < countSize; index++) {
            objColOrder = arrayListColOrder.getJSONObject(index);
            colName = BeanJson.optString(objColOrder, "columnName");
            orderAsc = ValueConverter.toBoolean(BeanJson.optString(objColOrder, "asc"));
            listColOrder.add(new ColOrderByDTO(colName, orderAsc));
        }

        /* VIA: TableCrudService */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        // Null lists and page values are passed through unchanged to queryRows.
        QueryResponseDTO queryResponse = tableCrudService.queryRows(connection, //
                currentDbName, reqTableName, listColSelect, listColWhere, listColOrder, //
                pageIndex, pageSize);

        // обработать date
        convertQueryRows(queryResponse);

        /* response */
        String respBody = BeanJson.beanToJson(queryResponse).toString();
        responseData.setRespBodyObj(respBody);
    }

    /**
     * "/serviceBackEndList"
     * 
     * @param requestData
     * @param responseData
     * @throws JSONException
     */
    private void handleServiceBackEndList(RequestHttpDTO requestData,
            ResponseHttpDTO responseData) throws JSONException {
        // The loaded user is not used; the call exists to reject requests without a valid session
        // before the fixed list of four names is returned.
        String reqAuthToken = requestData.getReqAuthToken();
        loadUser(reqAuthToken);
        String[] servicesDef = new String[] { //
                "Tables", "EditTable", "Columns", "Indexes"
        };

        /* response */
        String respBody = formatStringArray(servicesDef);
        responseData.setRespBodyObj(respBody);
    }

    /**
     * "/tableColumnMetadataList"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleTableColumnMetadataList(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws SQLException, JSONException {
        // Lists column metadata for one table of the active database, serialised bean by bean
        // through formatList.
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        //
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);

        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        String reqTableName = BeanJson.optString(jsonObject, "tableName");
        String currentDbName = this.resolveDbName(user, reqDbName);
        Connection connection = this.getConnection(user, currentDbName, reqTableName);

        /* VIA: TableCrudService */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        List<?> listColumn = tableCrudService.listColumns(connection, currentDbName, //
                reqTableName);

        /* response */
        String respBody = formatList(listColumn);
        responseData.setRespBodyObj(respBody);
    }

    /**
     * "/tableIndexMetadataList"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleTableIndexMetadataList(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws SQLException, JSONException {
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        //
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);

        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        String reqTableName = BeanJson.optString(jsonObject, "tableName");
        String currentDbName = this.resolveDbName(user, reqDbName);
        Connection connection = this.getConnection(user, currentDbName, reqTableName);

        /* VIA: TableCrudService */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        // Passing null as the last argument asks listIndexes for all indexes; the unique variant
        // below passes TRUE instead.
        List<?> listIndex = tableCrudService.listIndexes(connection, currentDbName, //
                reqTableName, null);

        /* response */
        String respBody = formatList(listIndex);
        responseData.setRespBodyObj(respBody);
    }

    /**
     * "/tableIndexUniqueMetadataList"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleTableIndexUniqueMetadataList(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws SQLException, JSONException {
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        //
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);

        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        String reqTableName = BeanJson.optString(jsonObject, "tableName");
        String currentDbName = this.resolveDbName(user, reqDbName);
        Connection connection = this.getConnection(user, currentDbName, reqTableName);

        /* VIA: TableCrudService/unique */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        // TRUE limits listIndexes to unique indexes, the ones the row handlers identify rows by.
        Boolean unique = Boolean.TRUE;
        List<?> listIndex = tableCrudService.listIndexes(connection, //
                currentDbName, reqTableName, unique);

        /* response */
        String respBody = formatList(listIndex);
        responseData.setRespBodyObj(respBody);
    }

    /**
     * "/tableList"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleTableList(RequestHttpDTO requestData, ResponseHttpDTO responseData) throws SQLException, JSONException {
        // Connect step: unlike the other table handlers it does not call resolveDbName, because it
        // is the call that makes a database active for later requests.
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        //
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);

        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        if (ValueConverter.isEmpty(reqDbName)) {
            throw ApiErrors.badRequest("dbName is required!");
        }

        // Gets the user's DbCon for this name, creating it on first use, so stored credentials can
        // be reused on later calls.
        DbCon dbCon = user.getOrCreateDb(reqDbName);
        String conUserName = BeanJson.optString(jsonObject, "conUserName");
        String conUserPass = BeanJson.optString(jsonObject, "conUserPass");
        DbLoginDTO dbLogin = new DbLoginDTO(reqDbName, conUserName, conUserPass);

        UserConnectionService userConnectionService = UserConnectionManager.getInstance();
        /* новый логин: сбросить текущее соединение пользователя */
        if (ValueConverter.isNotEmpty(conUserName) && conUserPass != null) {
            userConnectionService.setUserDbCon(user, (DbCon) null);
        }

        // An empty user name falls back to the one stored on the DbCon; without a stored name the
        // request is refused.
        if (ValueConverter.isEmpty(conUserName)) {
            // из прежнего соединения
            conUserName = dbCon.getUserName();
            if (ValueConverter.isEmpty(conUserName)) {
                throw ApiErrors.badRequest("conUserName is required!");
            }
            dbLogin.setConUserName(conUserName);
        }
        // The password counts as missing only when null, so an empty password string is passed on,
        // while only a null one falls back to the stored password.
        if (conUserPass == null) {
            // из прежнего соединения
            conUserPass = dbCon.getPassword();
            if (conUserPass == null) {
                throw ApiErrors.badRequest("conUserPass is required!");
            }
            dbLogin.setConUserPass(conUserPass);
        }
        // set dbConUser
        dbLogin.setDbCon(dbCon);
        /* VIA: TableCrudService */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        // If listSchemas throws, the setUserDbCon call below is skipped, so the database is not
        // marked active for the user.
        List<String> listTableName = tableCrudService.listSchemas(dbLogin);
        //
        userConnectionService.setUserDbCon(user, dbCon);

        /* response */
        String respBody = formatStringList(listTableName);
        responseData.setRespBodyObj(respBody);
    }

    /**
     * "/uniqueRow"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleUniqueRow(RequestHttpDTO requestData, ResponseHttpDTO responseData) //
            throws SQLException, JSONException {
        // Fetches one row identified by the given unique column values; the result gets the same
        // date and byte conversion as insert and update.
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);
        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        String reqTableName = BeanJson.optString(jsonObject, "tableName");
        String currentDbName = this.resolveDbName(user, reqDbName);
        Connection connection = this.getConnection(user, currentDbName, reqTableName);
        List<ColDataDTO> listColData = this.parseColData(jsonObject);

        /* VIA: RowRequestDTO */
        RowRequestDTO rowRequest = new RowRequestDTO(currentDbName, reqTableName, listColData);
        /* VIA: TableCrudService */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        RowResponseDTO rowResponse = tableCrudService.selectRow(connection, rowRequest);

        // обработать date
        convertDateValues(rowResponse == null ? null : rowResponse.getRowColDatas());

        /* response */
        String respBody = BeanJson.beanToJson(rowResponse).toString();
        responseData.setRespBodyObj(respBody);
    }

    /**
     * "/updateUniqueRow"
     * 
     * @param requestData
     * @param responseData
     * @throws SQLException
     * @throws JSONException
     */
    private void handleUpdateUniqueRow(RequestHttpDTO requestData, //
            ResponseHttpDTO responseData) throws SQLException, JSONException {
        // Updates the row identified by the unique column values and returns the row from
        // updateRow, converted the same way as a fetched row.
        checkPostMethod(requestData);
        String reqAuthToken = requestData.getReqAuthToken();
        User user = loadUser(reqAuthToken);

        String requestBody = requestData.getReqBody();
        JSONObject jsonObject = new JSONObject(requestBody);
        String reqDbName = BeanJson.optString(jsonObject, "dbName");
        String reqTableName = BeanJson.optString(jsonObject, "tableName");
        String currentDbName = this.resolveDbName(user, reqDbName);
        Connection connection = this.getConnection(user, currentDbName, reqTableName);
        List<ColDataDTO> listColData = this.parseColData(jsonObject);

        /* VIA: RowRequestDTO */
        RowRequestDTO rowRequest = new RowRequestDTO(currentDbName, reqTableName, listColData);
        /* VIA: TableCrudService */
        TableCrudService tableCrudService = TableCrudService.getInstance();
        RowResponseDTO rowResponse = tableCrudService.updateRow(connection, rowRequest);

        // обработать date
        convertDateValues(rowResponse == null ? null : rowResponse.getRowColDatas());

        /* response */
        String respBody = BeanJson.beanToJson(rowResponse).toString();
        responseData.setRespBodyObj(respBody);
    }

    /**
     * остановить сервер: ждать освобождения клиентов и закрыть serverSocket
     * 
     * @return true, если serverSocket закрыт этим вызовом
     * @see #closeServerSocket()
     * @see #init()
     */
    public boolean forceStop() {
        /* BREAK running-thread */
        boolean result = false;
        // Clears the run flag first so the accept loop stops after its next accept; the closing
        // below is what wakes a thread blocked in accept.
        this.requestStop();
        try {
            // Polls up to 10 rounds of 500 ms, counting only rounds in which clients are still
            // busy. If clients stay busy through all 10 rounds, about 5 seconds, the socket is
            // closed anyway.
            int counter = 0;
            int timeWaitMsec = 500;
            boolean closeNeeded = true;
            while (counter < 10) {
                // A null socket means it was never opened or is already reset by
                // closeServerSocket, so there is nothing left to close.
                if (this.serverSocket == null) {
                    closeNeeded = false;
                    break;
                }
                if (AppConfig.isDev) {
                    this.sendLog("forceCloseByCheck.Wait " + timeWaitMsec + " msec for close!");
                }
                Thread.sleep(timeWaitMsec);
                // The accept thread may have closed the socket during the sleep through its own
                // finally block; then this call does not close it again.
                if (this.serverSocket == null || this.serverSocket.isClosed()) {
                    this.sendLog("ServerSocketRest has been stopped!");
                    closeNeeded = false;
                    break;
                }
                //
                if (this.clientCount > 0) {
                    /* клиенты еще работают: ждать дальше */
                    counter++;
                    continue;
                }
                if (AppConfig.isDev) {
                    this.sendLog("SocketClients are free. Go to forceClose!");
                }
                // No active clients remain, so the loop stops waiting and the close below runs at
                // once.
                break;
            }
            // Reached after a free-client break or after the 10 busy rounds; result is true only
            // when this call performed the close.
            if (closeNeeded) {
                if (AppConfig.isDev) {
                    this.sendLog("forceCloseByCheck.closeServerSocket!");
                }
                this.closeServerSocket();
                result = true;
            }
        } catch (Throwable ex) {
            this.sendLog("forceCloseByCheck !!!Error!!!" + ValueConverter.describeStack(ex));
        } finally {
            /* CLEAR SESSION */
            int countSize = SessionManager.clearSessions();
            this.sendLog("forceStopDbCount:" + countSize);
        }
        return result;
    }

    /**
     * Request close thread
     */
    public void requestStop() {
        // Only sets the flag; run notices it after the current accept returns, or ends when the
        // socket is closed under it.
        this.runningThread = false;
    }

    /**
     * обработка одного клиентского сокета в отдельном потоке
     * 
     */
    private class ClientHandler extends Thread {
        /**
         * примечание для LogServer
         */
        private String label;
        /**
         * socket из serverSocket.accept()
         */
        private Socket socket;
        /**
         * Both streams stay null until processClient opens them, and the close methods skip a null
         * stream.
         */
        private InputStream inputStream;
        private OutputStream outputStream;
        /**
         * Taken from the shared clientSeq, so ids start at 1 and increase in accept order.
         */
        private int clientId;
        /**
         * Start time of this handler; processClient subtracts it to report how long the client
         * took.
         */
        private long startMillis;
        /**
         * Time since the previous client arrived; for the very first client lastClientTimeMillis
         * is 0, so the gap equals the start time.
         */
        private long gapMillis;

        /**
         * Информационный логгер
         */
        private StringBuilder log;

        /**
         * конструктор
         * 
         * @param socket
         */
        public ClientHandler(Socket socket) {
            // Built on the accept thread inside run, so the updates of clientSeq and
            // lastClientTimeMillis happen there in accept order and not on the client threads.
            this.socket = socket;
            this.inputStream = null;
            this.outputStream = null;

            clientSeq = clientSeq + 1;
            clientId = clientSeq;
            label = "socketClient(" + clientId + ")";
            if (AppConfig.isDev) {
                // Dev builds add the socket's hashCode to the label, so log lines can be matched
                // to a socket.
                label += "(hashCode:" + socket.hashCode() + ")";
            }
            // Logging:
            log = new StringBuilder();
            // Each client keeps its own log builder, sent as one message at the end, so lines from
            // parallel clients do not interleave.
            this.startMillis = System.currentTimeMillis();
            this.gapMillis = this.startMillis - lastClientTimeMillis;
            lastClientTimeMillis = this.startMillis;
        }

        private void closeInputStream() {
            if (inputStream == null) {
                return;
            }
            // Close errors are logged and reported, not thrown, so closeSocket and the clientCount
            // decrement in processClient still run.
            try {
                inputStream.close();
                if (AppConfig.isDev) {
                    appendLog(log, label + ".inputStream(hashCode:" + inputStream.hashCode() + ")" //
                    + " CLOSED");
                }
            } catch (Throwable ex) {
                String strValue = label + ".inputStream close Error; " //
                        + ValueConverter.describeStack(ex);
                appendLog(log, "!!!ERROR!!!" + strValue);
                DebugLog.error(this, strValue);
                sendLog(strValue);
            }
        }

        private void closeOutputStream() {
            if (outputStream == null) {
                return;
            }
            // Same handling as closeInputStream: a failed close is logged and sent to the handler,
            // and the other cleanup steps still run.
            try {
                outputStream.close();
                if (AppConfig.isDev) {
                    appendLog(log, label + ".outputStream(hashCode:" + outputStream.hashCode() + ")" //
                    + " CLOSED");
                }
            } catch (Throwable ex) {
                String strValue = label + ".outputStream close_Error; " //
                        + ValueConverter.describeStack(ex);
                appendLog(log, "!!!ERROR!!!" + strValue);
                DebugLog.error(this, strValue);
                sendLog(strValue);
            }
        }

        private void closeSocket() {
            // Closing the socket after both streams ends the TCP connection; a failure is only
            // logged.
            try {
                this.socket.close();
                if (AppConfig.isDev) {
                    appendLog(log, label + " CLOSED");
                }
            } catch (Throwable ex) {
                String strValue = label + " close Error; " //
                        + ValueConverter.describeStack(ex);
                appendLog(log, "!!!ERROR!!!" + strValue);
                DebugLog.error(this, strValue);
                sendLog(strValue);
            }
        }

        /**
         * обработать запрос клиента, затем закрыть потоки и сокет
         */
        private void processClient() {
            // Opens both socket streams, hands them to handleSocketRequest and, in finally, closes
            // output, input and socket in that order, then lowers clientCount.
            String strValue;
            try {
                if (AppConfig.isDev) {
                    appendLog(log, label + " STARTED, " //
                            + "msecSTART:" + this.startMillis + ", msecDIF:" + this.gapMillis);
                }
                this.inputStream = socket.getInputStream();

                /* logClientStream */
                if (AppConfig.isDev) {
                    appendLog(log, label + ".inputStream(hashCode:" + this.inputStream.hashCode()
                    + ") OPENED; socketClientActiveCount:" + clientCount);
                }

                this.outputStream = socket.getOutputStream();
                if (AppConfig.isDev) {
                    appendLog(log, label + ".outputStream(hashCode:" + outputStream.hashCode() //
                    + ") OPENED");
                }
                // All request handling happens here, with this client's label and log builder.
                handleSocketRequest(label, inputStream, outputStream, log);

            } catch (Throwable ex) {
                // Errors from opening the streams, or any that escape handleSocketRequest, are
                // logged and reported, and cleanup still runs.
                strValue = label + "; responseSocketClientError; " + ValueConverter.describeStack(ex);
                appendLog(log, "!!!ERROR!!!" + strValue);
                DebugLog.error(this, strValue);
                sendLog(strValue);
            } finally {
                this.closeOutputStream();

                this.closeInputStream();

                this.closeSocket();

                // Matches the increment done in run right after accept; forceStop waits until this
                // count reaches 0.
                --clientCount;

                /* время обработки клиента */
                long msecFinished = System.currentTimeMillis() - startMillis;
                // Short runs are shown in ms, e.g. 850 gives "850msecs"; from 1000 on the seconds
                // value is rounded to one digit, e.g. 2340 ms is 2.34 seconds before rounding.
                String strFinished = msecFinished < 1000 //
                        ? (msecFinished + "msecs") //
                        : (ValueConverter.round(msecFinished / 1000D, 1) + "secs");

                appendLog(log, label + " FINISHED in " + strFinished + ValueConverter.LINE_SEPARATOR);
                // The whole per-client log goes to the handler as one message.
                sendLog(log.toString());
            }
        }

        @Override
        public void run() {
            this.processClient();
        }
    } // private class

    /**
     * СЕРВЕР-ЗАПУСК! цикл accept, пока не запрошена остановка
     */
    @Override
    public void run() {
        // Startup: BaseActivity is initialised and its message logged before the socket opens,
        // then the loop accepts clients until runningThread is false.
        try {
            BaseActivity baseActivity = new BaseActivity(activity);
            baseActivity.initialize();
            this.sendLog(baseActivity.getStartupMessage());

            // Binds only by port; the serverIp field plays no part in binding and is used only in
            // the login check.
            this.serverSocket = new ServerSocket(this.port);
            while (runningThread) {
                if (AppConfig.isDev) {
                    this.sendLog("Waiting for a new CLIENT SOCKET connection.. " //
                            + "SocketClientActiveCount:" + clientCount);
                }
                // Stops the loop if the socket was reset, for example by closeServerSocket from
                // forceStop.
                if (this.serverSocket == null) {
                    break;
                }

                // Blocks until a client connects; closing the socket from another thread makes
                // this throw SocketException.
                Socket socket = this.serverSocket.accept();
                // Counted before the handler thread starts, so forceStop sees the client as busy
                // from the moment it is accepted.
                ++clientCount;

                ClientHandler clientHandler = new ClientHandler(socket);
                clientHandler.start();
            }
        } catch (SocketException ex) {
            // Also covers the exception accept throws when forceStop closes the socket. Only a log
            // line is written, and run then ends through finally.
            String segStart = ValueConverter.repeatChar(15, '!');
            this.sendLog(segStart + "SocketException:" + ValueConverter.describeThrowable(ex) //
                    + segStart + "!!!RESTART-SERVERSOCKETREST-AND-ACCEPT-NEW-CLIENT!!!" //
                    + segStart);
        } catch (Throwable ex) {
            // Any other failure, such as the port being unavailable, is logged, the run flag is
            // cleared and run ends through finally.
            String strLog = "!!!SERVERSOCKETREST-STOPPED!!!" + ValueConverter.LINE_SEPARATOR //
                    + "Error:" + ValueConverter.describeThrowable(ex);
            this.sendLog(strLog);
            this.requestStop();
        } finally {
            // The socket is closed on every exit from run, and closeServerSocket also resets
            // serverSocket and clientCount through init.
            this.closeServerSocket();
        }
    }

    /**
     * закрыть serverSocket и сбросить состояние
     * 
     */
    private void closeServerSocket() {
        // Closes the socket if it is open and logs the result; a close failure is only logged.
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
                sendLog("ServerSocketRest closed");
            } catch (Throwable ex) {
                String err = "closeServerSocket.Error:" + ValueConverter.describeThrowable(ex);
                sendLog(err);
            }
        }
        // Runs even when close failed, so serverSocket becomes null and clientCount 0 in every
        // case.
        this.init();
    }
}
