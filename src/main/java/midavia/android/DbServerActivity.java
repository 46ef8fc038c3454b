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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.server.DbServer;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DbConstants;
import midavia.sdautil.Messages;
import midavia.sdautil.StringUtil;
import midavia.sdautil.SdaUtil;

/**
 * Uses this app as the database server: opening the screen starts a DbServer on port 9933, leaving
 * it stops the server. The server is kept in the DbAdminHelper session, as RestHttpActivity keeps
 * its web server. Each request served is added to the log.
 */
public class DbServerActivity extends BaseActivity {

  private final int port = DbConstants.DEFAULT_PORT;
  private DbServer server;
  private TextView statusView;
  private int requestCount = 0;
  private EditText logView;
  private Handler messageHandler;
  private static DbServerActivity current;

  public DbServerActivity() {
    super();
    server = (DbServer) DbAdminHelper.sessionValue(DbAdminHelper.serverSocketDbKey);
  }

  private void saveServer(DbServer server) {
    DbAdminHelper.putSession(DbAdminHelper.serverSocketDbKey, server);
  }

  private void showStatus(String txt) {
    statusView.setText(Messages.getMessage("Database.Server.Ip") + ": " + txt);
  }

  /**
   * Newest entry goes first, the whole text is kept to 3000 characters.
   */
  private void appendLog(String txt) {
    requestCount++;
    Editable log = logView.getText();
    String log3 = "---[" + requestCount + "]---" + SdaUtil.LINE_SEPARATOR + txt + SdaUtil.LINE_SEPARATOR + SdaUtil.toText(log);
    logView.setText(StringUtil.left(log3, 3000));
  }

  private String getStartLabel() {
    return Messages.getMessageOrKey("Start Database Server");
  }

  private String getStopLabel() {
    return Messages.getMessageOrKey("Stop Database Server");
  }

  private boolean showOptionsDialog() {
    items = new ArrayList<Object>();
    items.add(server == null ? getStartLabel() : getStopLabel());
    new ListDialog(this, Messages.getOptions(), items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dlgif, int index) {
        if (server == null) startServer(); else stopServer();
      }
    }).show();
    return true;
  }

  private boolean startServer() {
    if (server != null) return false;
    try {
      server = new DbServer(messageHandler, port);
      server.start();
      saveServer(server);
      InetAddress ipAddress = DbAdminHelper.getLocalIpAddress();
      String serverIp = ipAddress == null ? "?" : ipAddress.getHostAddress();
      appendLog(Messages.format("This.Server.IpX.You.can.connect.to.this.server.from.another.device", serverIp)
          + SdaUtil.LINE_SEPARATOR + Messages.getMessageOrKey("Host Port") + ": " + port);
      showStatus(serverIp + ", " + Messages.getMessage("Server.is.WORKING"));
      return true;
    } catch (Exception ex) {
      // A port in use fails in the DbServer constructor, so no server is kept.
      appendLog("Error:" + SdaUtil.describeError(ex));
      return false;
    }
  }

  /**
   * Closes the port and the clients' connections; what they left uncommitted is rolled back.
   */
  private boolean stopServer() {
    if (server == null) return false;
    server.forceStop();
    server = null;
    saveServer(null);
    String msg = Messages.getMessageOrKey("Database Server has been stopped");
    appendLog(msg);
    showStatus(msg);
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.resthttp);

      statusView = (TextView) findViewById(R.id.tvTitle);
      logView = (EditText) findViewById(R.id.etInfo);

      // Adds the "msg" string of each message the server sends to the log of the current screen.
      messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          DbServerActivity target = current;
          if (target != null) target.appendLog(msg.getData().getString("msg"));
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
      button = (ImageButton) findViewById(R.id.imgBtnOptions);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View src) {
          showOptionsDialog();
        }
      });

      // Clients always connect to 9933, so the port is shown but not offered.
      Spinner portSpinner = (Spinner) findViewById(R.id.spinnerPort);
      List<Integer> ports = Collections.singletonList(port);
      portSpinner.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, ports));
      portSpinner.setEnabled(false);

      if (server == null) startServer();
      else showStatus(Messages.getMessage("Server.is.WORKING"));
      isSupported();
    } catch (Exception ex) {
      Dialogs.showMessage(this, "dsonc", SdaUtil.describeError(ex));
    }
  }

  @Override
  public void onDestroy() {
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
    // Leaves directly without a server; otherwise asks before it stops the server.
    if (server == null) {
      super.onBackPressed();
      return;
    }
    Dialogs.showYesNoDialog(this, Messages.getMessageOrKey("Do you want to stop the database server?"), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        stopServer();
        DbServerActivity.super.onBackPressed();
      }
    });
  }
}
