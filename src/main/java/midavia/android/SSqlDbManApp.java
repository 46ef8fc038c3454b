/*
 * Application subclass whose onCreate does nothing, not calling super.
 */
package midavia.android;

import android.app.Application;

public class SSqlDbManApp extends Application {

  @Override
  public void onCreate() {
  }
}
