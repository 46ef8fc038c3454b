/*
 * Starts and stops a RestServer on the device's local network address, with a port picked from a
 * spinner, and shows its status and a running log. The server object and its IP are kept in
 * DbAdminHelper's session, so a newly created screen picks up a server that is still running.
 * Messages the server posts go through messageHandler to the static current instance and are added
 * to the log. A single-item options dialog starts or stops the server, depending on whether one
 * exists. Leaving the screen while a server runs asks for confirmation first.
 */
package midavia.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.server.RestServer;
import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DebugLog;
import midavia.sdautil.LocaleUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.StringUtil;
import midavia.sdautil.SdaUtil;

public class RestHttpActivity extends BaseActivity {

  private final String serverIpKey = "DbSrv_serverIp";
  private RestServer server;
  private String serverIp;
  private TextView statusView;
  private int requestCount = 0;
  private EditText logView;
  private Handler messageHandler;
  private static RestHttpActivity current;
  private Spinner portSpinner;

  public RestHttpActivity() {
    super();
    // Restores the server and IP from the session. An IP with no server left is cleared.
    server = (RestServer) DbAdminHelper.sessionValue("SSqlAdmin_ServerSocketRest");
    serverIp = (String) DbAdminHelper.sessionValue(serverIpKey);
    if (server == null && serverIp != null)  {
      serverIp = null;
      DbAdminHelper.putSession(serverIpKey, null);
    }
    // Stays null until onCreate creates the handler. startServer passes it to the server, so a
    // server can only be started once onCreate has run.
    messageHandler = null;

  }

  private void saveServer(RestServer server) {
    DbAdminHelper.putSession("SSqlAdmin_ServerSocketRest", server);
  }

  private void appendLine(StringBuilder sb, String txt) {
    sb.append(txt + SdaUtil.LINE_SEPARATOR);
  }

  private boolean showStatus(String txt) {
    if (statusView == null) return false;

    String msg = Messages.format("Web.Server.IpX", txt);
    statusView.setText(msg);

    return true;
  }

  /**
   * Puts the newest entry, numbered by requestCount, in front of the old log text. The result is
   * then limited with StringUtil.left to 3000 characters, or 5000 when AppConfig.isDev. The method
   * does nothing until logView is bound.
   */
  private void appendLog(String txt) {
    if (logView == null) return;

    requestCount++;
    Editable log = logView.getText();
    String log2 = SdaUtil.toText(log);
    String log3 = "---[" + requestCount + "]---" + SdaUtil.LINE_SEPARATOR + txt + SdaUtil.LINE_SEPARATOR + log2;
    int len = AppConfig.isDev ? 5000 : 3000;
    log3 = StringUtil.left(log3, len);
    logView.setText(log3);
  }

  private DialogInterface.OnClickListener optionsListener = null;
  /**
   * Creates the dialog listener once and reuses it on later calls.
   */
  private DialogInterface.OnClickListener getOptionsListener() {
    DialogInterface.OnClickListener res = optionsListener;
    if (res != null) return res;

    res = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dlgif, int index) {
        onOptionSelected(index);
      }
    };

    optionsListener = res;
    return res;
  }

  /**
   * Acts on the caption of the chosen entry in items, which showOptionsDialog set last. It starts
   * the server on a match with the start label and stops it on a match with the stop label. Any
   * other index or caption returns false.
   */
  private boolean onOptionSelected(int index) {
    int C = SdaUtil.sizeOf(items);
    if (C > 0 && index < C) {
      Object itemData = items.get(index);
      String caption = SdaUtil.firstValueText(itemData);
      if (SdaUtil.equalsNullSafe(caption, getStartLabel())) {
        startServer();
        return true;
      } else if (SdaUtil.equalsNullSafe(caption, getStopLabel())) {
        return stopServer();
      }
    }
    return false;
  }

  private boolean showOptionsDialog() {
    String title = Messages.getOptions();

    // Assigns the field that onOptionSelected later reads, so the list must be set before the
    // dialog opens.
    items = buildOptionLabels();

    DialogInterface.OnClickListener listener = getOptionsListener();

    ListDialog optionsDialog = new ListDialog(this, title, items, listener);
    optionsDialog.show();
    return true;
  }

  private String getWifiMessage() {
    return Messages.getMessageOrKey("Please connect your device to WIFI or HOTSPOT INTERNET");
  }

  /**
   * Always returns one label: the start label when no server exists, otherwise the stop label.
   */
  private List<Object> buildOptionLabels() {
    List<Object> items = new ArrayList<Object>();

    String caption = server == null ? getStartLabel() : getStopLabel();
    items.add(caption);

    return items;
  }

  /**
   * Runs the base back handling first, then stops the server. finishCancelled is posted after 5000
   * ms if a server was stopped, otherwise after 2000 ms. The method always returns false.
   */
  private boolean stopAndExit() {
    super.onBackPressed();
    boolean stopped = stopServer();
    long remaining = stopped ? 5000 : 2000;
    DbAdminHelper.postDelayed(new Runnable() {
      @Override
      public void  run() {
        RestHttpActivity.this.finishCancelled();
      }
    }, remaining);
    return false;
  }

  private String getStartLabel() {
    return Messages.getMessageOrKey("Start Web Server");
  }

  private String getStopLabel() {
    return Messages.getMessageOrKey("Stop Web Server");
  }

  /**
   * Returns false without doing anything if a server already exists.
   */
  private boolean startServer() {
    if (server != null) return false;

    try {
      InetAddress ipAddress = DbAdminHelper.getLocalIpAddress();
      serverIp = ipAddress == null ? null : ipAddress.getHostAddress();
      boolean error = false;
      // No address gives "?", and an address outside 192. gives "(!)" before it. Either way the
      // marked value is stored in the session and shown in the status line, the WIFI message
      // appears and nothing starts.
      if (StringUtil.isEmpty(serverIp)) {

        serverIp = "?";
        error = true;

      } else if (!serverIp.startsWith("192.")) {
        // Only an address in the 192.x range is accepted as a local network address
        serverIp = "(!)" + serverIp;
        error = true;
      }

      DbAdminHelper.putSession(serverIpKey, serverIp);

      if (error) {
        Dialogs.showDefaultError(this, getWifiMessage());
        showStatus(serverIp);
        return false;
      }
      // The port is the value selected in the spinner, 9901 to 9910.
      int port = SdaUtil.toIntDefault(portSpinner.getSelectedItem());

      StringBuilder sb = new StringBuilder();

      appendLine(sb, Messages.getMessageOrKey("Host Address") + ": " + serverIp);
      appendLine(sb, Messages.getMessageOrKey("Host Port") + ": " + port);
      appendLine(sb, Messages.getMessageOrKey("Host Name") + ": " + ipAddress.getHostName());

      appendLog(sb.toString());

      server = new RestServer(this, messageHandler, serverIp, port);
      // The server is saved to the session before start, so stopServer can still reach it if start
      // throws.
      saveServer(server);
      server.start();

      sb = new StringBuilder();
      String hostUrlLabel = Messages.getMessageOrKey("Host URL");
      String hostUrl = "http://" + serverIp + ":" + port + "/ssqldba/";
      appendLine(sb, hostUrlLabel + ": " + hostUrl);
      String txt2 = Messages.getMessageOrKey("WebServer has been started");
      // The dashes match the length of the message, so they frame it above and below.
      String txt = SdaUtil.repeatChar(txt2.length(), '-');
      appendLine(sb, txt);
      appendLine(sb, txt2);
      appendLine(sb, txt);
      txt = sb.toString();
      if (AppConfig.isDev) DebugLog.info(this, txt);
      appendLog(txt);
      showStatus(serverIp +", " + Messages.getMessageOrKey("Server is WORKING"));
      txt2 = hostUrlLabel + ":" + SdaUtil.LINE_SEPARATOR + hostUrl;
      txt  = Messages.format("This.Server.IpX.You.can.connect.to.this.server.from.another.device", serverIp) + SdaUtil.newlines(2) + txt2;
      Dialogs.showDefaultInput(this, txt);
      // The port cannot be changed while the server runs. stopServer enables the spinner again.
      portSpinner.setEnabled(false);
      return true;
    } catch (Throwable einner) {
      String emsg = SdaUtil.describeError(einner);
      String emsg2 = emsg;
      // A SocketException whose text contains "socket closed", in any letter case, gets the marker
      // SER:sclosed added in the log.
      if (einner instanceof SocketException && emsg2 != null) {
        String lowerMessage = LocaleUtils.toLowerCaseEnglish(emsg2);
        String socketClosedText = "socket closed";
        if (lowerMessage.indexOf(socketClosedText) >= 0)  emsg2 += SdaUtil.LINE_SEPARATOR + "SER:sclosed";
      }
      appendLog("Error:" +  emsg2);
      DebugLog.error(this, emsg2);
      // Any failure clears the server from the field and the session through stopServer.
      stopServer();
      return false;
    }
  }

  private boolean stopServer() {
    RestServer server2 = server;
    if (server2 == null) return false;

    // Asks the server to stop, writes the log line and then forces the stop. Afterwards the field
    // and the session entry are cleared, and the status and port spinner are reset.
    server2.requestStop();
    String msg = Messages.getMessageOrKey("RestHttpServer has been stopped");
    String msg2 = msg + SdaUtil.LINE_SEPARATOR + "--------------------";
    appendLog(msg2);
    server2.forceStop();
    server = null;
    saveServer(null);
    if (AppConfig.isDev) DebugLog.info(this, msg2);
    showStatus(msg);
    portSpinner.setEnabled(true);
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.resthttp);

      statusView = (TextView) findViewById(R.id.tvTitle);
      // A server restored from the session shows as working straight away. Otherwise the status is
      // "-".
      String serverIp2 = server == null ? "-" : serverIp + ", " + Messages.getMessage("Server.is.WORKING");
      showStatus(serverIp2);

      // Appends the "msg" string from each message's bundle to the log of the current screen.
      messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String txt = data.getString("msg");
            RestHttpActivity target = current;
            if (target != null) target.appendLog(txt);
        }
      };
      current = this;

      ImageButton button = (ImageButton) findViewById(R.id.imgBtnReturn);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View src) {
          onBackPressed();
        }
      });

      // The spinner offers ten ports, 9901 through 9910.
      int port = 9901;
      portSpinner  = (Spinner) findViewById(R.id.spinnerPort);

      List<Integer> items = new ArrayList<Integer>();
      for (int i = 0; i < 10; i++) {
        int pval = port + i;
        items.add(pval);
      }

      ArrayAdapter<Integer> listAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, items);
      listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      portSpinner.setAdapter(listAdapter);
      // The spinner is disabled when a restored server is already running.
      portSpinner.setEnabled(server == null);

      button = (ImageButton) findViewById(R.id.imgBtnOptions);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View src) {
          showOptionsDialog();
        }
      });

      // The log view is bound last, so appendLog calls made earlier in onCreate are dropped.
      logView = (EditText) findViewById(R.id.etInfo);
      isSupported();
    } catch (Exception ex) {
      Dialogs.showMessage(this, "rhonc", SdaUtil.describeError(ex));
    }
  }
  
  @Override
  public void onDestroy() {
    // The static reference is cleared only if no newer instance has replaced it.
    if (current == this) current = null;
    super.onDestroy();
  }

  @Override
  public boolean isSupported() {
    LinearLayout adWrapper = (LinearLayout) findViewById(R.id.adLayout);
    return DbAdminHelper.attachAdBanner(this, adWrapper);
  }

  @Override
  public void onBackPressed() {
    // With no server running, the screen exits straight away. Otherwise a yes/no dialog asks
    // first, and yes calls stopAndExit.
    if (server == null) {
      stopAndExit();
      return;
    }
    String msg = Messages.getMessageOrKey("Do you want to stop the web server");
    DialogInterface.OnClickListener listener = null;

    listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        stopAndExit();
      }
    };

    Dialogs.showYesNoDialog(this, msg, listener);
  }
}
