/*
 * Wraps a java.util.logging Logger configured from a properties file and prefixes each message
 * with the owner name. Construction loads the properties, preferring a file on disk over a bundled
 * resource, sets the logger level, and stores the logger and properties in static fields. Handlers
 * are built on the first log call, when ensureReady runs setupHandlers and caches the outcome in
 * readyForHandling; closeHandlers removes them and clears that flag so the next log call builds
 * them again. Without ready handlers, messages go to standard output tagged with their level.
 */
package midavia.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class SqlLogger {
  private static final boolean DEBUG = false;
  private final String logOwner;
  private static Logger logger;
  /**
   * Null means handler setup has not been tried; TRUE or FALSE is the cached result of the last
   * attempt.
   */
  private static Boolean readyForHandling;
  private static Properties logProperties;
  private static SqlLogger me;

  private SqlLogger(Class<?> claszOwner, String logOwner) {
    this.logOwner = logOwner;
    if (logger == null) {
      logger = initLogger(logOwner);
    }
  }

  /**
   * Reads a comma-separated list of handler names under key and returns how many handlers were
   * actually attached; each name's options live under keys such as name.level and name.formatter.
   */
  private int addHandlers(Logger logger, Properties prop, String key) throws SecurityException, IOException {
    String hStrs = prop.getProperty(key);
    final String[] handlerNames = ValueUtil.splitComma(hStrs);
    final int sz = handlerNames == null ? 0 : handlerNames.length;
    int validItemCount = 0, i, isFileHandler;
    for (i = 0; i < sz; i++) {
      String hName = handlerNames[i];
      String hKey;
      Level hLevel = parseLevel(prop.getProperty(hKey = hName + ".level"));
      if (hLevel == null) {
        hLevel = Level.ALL;
      }
      Formatter hFormatter = null;
      hKey = hName + ".formatter";
      if (ValueUtil.isNotEmpty(hStrs = prop.getProperty(hKey))) {
        // Any formatter name containing "LogFormatter" uses that class directly; others are loaded
        // by reflection, and a failed load falls back to SimpleFormatter below.
        if (hStrs.contains("LogFormatter")) {
          hFormatter = new LogFormatter();
        } else {
          hFormatter = (Formatter) instantiate(hStrs);
        }
      }
      if (hFormatter == null) {
        hFormatter = new SimpleFormatter();
      }

      Handler hItem = null;
      // Names containing "FileHandler" are built from name.pattern, name.limit, name.count and
      // name.append; a limit of 50 is raised to 100, a count of 0 becomes 1, and append defaults
      // to true.
      if ((isFileHandler = (hName != null && hName.contains("FileHandler")) ? 1 : 0) != 0) {
        String fn = prop.getProperty(hName + ".pattern");
        if (ValueUtil.isEmpty(fn)) {
          fn = ValueUtil.getLogFilePath();
        }
        int limit = ValueUtil.toInt(prop.getProperty(hName + ".limit"));
        if (limit < 100) {
          limit = 100;
        }
        int count = ValueUtil.toInt(prop.getProperty(hName + ".count"));
        if (count <= 0) {
          count = 1;
        }
        boolean append = true;
        hKey = hName + ".append";
        if (!ValueUtil.isEmpty(hStrs = prop.getProperty(hKey))) {
          append = ValueUtil.isTrueText(hStrs);
        }
        createDirectory(fn);
        hItem = createFileHandler(fn, limit, count, append);
      } else {
        // Any other name is treated as a class name; if it cannot be created the entry is skipped
        // and not counted.
        hItem = (Handler) instantiate(hName);
      }
      if (hItem != null) {
        hItem.setLevel(hLevel);
        hItem.setFormatter(hFormatter);
        logger.addHandler(hItem);
        validItemCount++;
      }
    }
    return validItemCount;
  }

  // Retries with a numbered file name when the file cannot be opened
  private FileHandler createFileHandler(String fileName, int limit, int count, boolean append) throws IOException {
    String nm = fileName;
    int attempt = 1;
    while (true) {
      try {
        return new FileHandler(nm, limit, count, append);
      } catch (IOException e) {
        // Resets to the base name so numbers do not pile up; with attempt counting from 1, at most
        // nine names are tried before the last error is thrown.
        nm = fileName;
        if (++attempt >= 10) {
          throw e;
        }
      }
      nm = ValueUtil.stripExtension(nm) + Integer.toString(attempt);
      String ename = ValueUtil.extensionOf(fileName);
      if (ValueUtil.isNotEmpty(ename)) {
        nm += "." + ename;
      }
      // When a separator is detected, the parent path of fileName and that separator are put in
      // front of the numbered name.
      String sep = ValueUtil.detectSeparator(fileName);
      if (sep != null) {
        nm = ValueUtil.parentPath(fileName) + sep + nm;
      }
    }
  }

  private boolean setupHandlers(Logger logger, Properties prop) {
    try {
      // Zero attached handlers counts as failure; the error is printed and false is cached until
      // closeHandlers clears it.
      if (addHandlers(logger, prop, "handlers") == 0) {
        throw new IllegalArgumentException("handlers ABSENT!");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  private void configureLevel(Logger logger, Properties prop) {
    Level level = null;
    // The ".level" key sets the logger's own level, defaulting to INFO when absent or unreadable.
    level = parseLevel(prop.getProperty(".level"));
    if (level == null) {
      level = Level.INFO;
    }
    logger.setLevel(level);
  }

  public static int closeHandlers() {
    Logger logger = me.logger;
    Handler[] hs = logger == null ? null : logger.getHandlers();
    int i, sz = hs == null ? 0 : hs.length;
    for (i = 0; i < sz; i++) {
      Handler h = hs[i];
      h.close();
      logger.removeHandler(h);
    }
    readyForHandling = null;
    return sz;
  }

  private boolean ensureReady() {
    if (readyForHandling == null) {
      Logger instanceLogger = me.logger;
      if (instanceLogger != null) {
        readyForHandling = setupHandlers(instanceLogger, logProperties);
      }
    }
    return readyForHandling != null && readyForHandling;
  }

  /**
   * Returns null for empty or unparseable text so callers can apply their own default.
   */
  private Level parseLevel(String strval) {
    Level level = null;
    try {
      if (ValueUtil.isNotEmpty(strval)) {
        level = Level.parse(strval);
      }
    } catch (Exception e) {
    }
    return level;
  }

  public static SqlLogger getInstance() {
    if (me == null) {
      me = forName("SSqlDrv");
    }
    return me;
  }

  private Properties loadProperties() throws IOException {
    Properties prop = null;
    InputStream ins = null;
    String staticLogPropFileName = null;
    do {

      // The do/while(false) lets break jump past the resource fallback once a file on disk is
      // opened.
      staticLogPropFileName = ValueUtil.encodeText("logPropertyFile");
      if (ValueUtil.isEmpty(staticLogPropFileName)) {
        staticLogPropFileName = ValueUtil.getLogPropsPath();
      }
      File staticLogPropFile = new File(staticLogPropFileName);
      ins = staticLogPropFile.exists() ? new FileInputStream(staticLogPropFile) : null;
      if (ins != null) {
        break;
      }

      String logResourceName = "/midavia/dbres/midaViaLog.properties";
      ins = SqlLogger.class.getResourceAsStream(logResourceName);
      // With no file and no bundled resource, construction fails with an unchecked exception.
      if (ins == null) {
        throw new RuntimeException("logResourceName:" + logResourceName + " is UNKNOWN!");
      }
    } while (false);
    prop = new Properties();
    IOException err = null;
    try {
      prop.load(new InputStreamReader(ins, Charset.forName("UTF-8")));
    } catch (IOException e) {
      err = e;
    } finally {
      // The stream is closed before any load error is rethrown.
      if (ins != null) {
        try {
          ins.close();
          ins = null;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (err != null) {
        throw err;
      }
    }

    return prop;
  }

  public static SqlLogger forName(String loggerName) {
    return create(null, loggerName);
  }

  private static SqlLogger create(Class<?> claszOwner, String loggerName) {
    // A null name falls back to the owner class's name; both null is rejected.
    if (loggerName == null) {
      if (claszOwner == null) {
        throw new NullPointerException("claszOwner and logOwner is unknown!");
      }
      loggerName = claszOwner.getName();
    }
    return new SqlLogger(claszOwner, loggerName);
  }

  /**
   * Returns false when the path has no parent or the directories cannot be created, swallowing the
   * error.
   */
  private boolean createDirectory(String fileName) {
    final String parentName = ValueUtil.parentPath(fileName);
    if (ValueUtil.isEmpty(parentName)) {
      return false;
    }
    boolean result = false;
    try {
      result = FileUtils.createDirectories(parentName);
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Returns the existing static logger if one is set; otherwise any failure to load properties is
   * printed and rethrown unchecked.
   */
  private synchronized Logger initLogger(String loggerName) {
    if (logger != null) {
      return logger;
    }
    Logger newLogger = null;
    Properties prop = null;
    try {
      newLogger = Logger.getLogger(loggerName);
      prop = loadProperties();
      configureLevel(newLogger, prop);
      me.logger = newLogger;
      logProperties = prop;
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }
    return newLogger;
  }

  /**
   * Uses the system class loader and a no-argument constructor, returning null on any failure.
   */
  private Object instantiate(String className) {
    Class<?> clasz = null;
    Object value = null;
    try {
      clasz = ClassLoader.getSystemClassLoader().loadClass(className);
      value = clasz.newInstance();
    } catch (Exception e) {
    }
    clasz = null;
    return value;
  }

  public void logFine(String msg) {
    msg = "[" + logOwner + "] " + msg;
    if (ensureReady()) {
      logger.fine(msg);
      return;
    }
    System.out.println("[LogNotReady:Debug]" + msg);
  }

  /**
   * Checks the logger's level without triggering handler setup, so it may return true before
   * handlers exist.
   */
  public boolean isFineLoggable() {
    Logger log = logger;
    return log != null && log.isLoggable(Level.FINE);
  }

  public void logSevere(String msg) {
    msg = "[" + logOwner + "] " + msg;
    if (ensureReady()) {
      logger.severe(msg);
      return;
    }
    System.out.println("[LogNotReady:Error]" + msg);
  }

  public boolean isInfoLoggable() {
    Logger log = logger;
    return log != null && log.isLoggable(Level.INFO);
  }

  public void logInfo(String msg) {
    msg = "[" + logOwner + "] " + msg;
    if (ensureReady()) {
      logger.info(msg);
      return;
    }
    System.out.println("[LogNotReady:Info]" + msg);
  }

  public void logWarning(String msg) {
    msg = "[" + logOwner + "] " + msg;
    if (ensureReady()) {
      logger.warning(msg);
      return;
    }
    System.out.println("[LogNotReady:Warn]" + msg);
  }
}
