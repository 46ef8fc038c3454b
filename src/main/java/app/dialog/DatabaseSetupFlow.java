/*
 * Walks the user through adding sample tables to a database as a chain of dialogs: a sector list,
 * a sub-sector list (skipped when there is only one), a checklist of tables, then a database
 * choice. The lists come from localized messages split on commas, and each step's listener calls
 * the next private method. Instance fields carry state between steps; items is replaced at each
 * list step, so listeners read it at click time. The last step either prompts for a new database,
 * connects to another one first, or updates the current one, and all three paths reach
 * updateTables.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import midavia.android.SSqlDbAdminActivity;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class DatabaseSetupFlow {
    private SSqlDbAdminActivity context;
    /**
     * Sector key chosen in the first list; generateDatabase runs the extra query file only when it
     * equals "Service".
     */
    private String sector;
    /**
     * The list currently on screen. Each list step replaces it, so a listener created earlier sees
     * the newest list.
     */
    private ArrayList<Object> items;
    /**
     * Starts as the sector key and is then overwritten with the sub-sector key. It names the asset
     * scripts in updateTables and is the preset for a new database name.
     */
    private String selectedDbName;
    /**
     * Cached by getItemClickListener so the sector list always gets the same listener object.
     */
    private DialogInterface.OnClickListener listener1;

    /**
     * Only start creates an instance; every field starts null and is filled step by step.
     */
    private DatabaseSetupFlow(SSqlDbAdminActivity context1) {
        this.context = context1;
        this.sector = null;
        this.items = null;
        this.selectedDbName = null;
        this.listener1 = null;
    }

    // Runs the bundled "queryFiles/<path>.sql" asset against the given database.
    private int runQueryFile(String path, final String dbName) throws Exception {
        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open("queryFiles/" + path + ".sql");
            return DbAdminHelper.importFiles(context, dbName, inputStream);
        } finally {
            // The stream is closed whether or not the import throws. A close failure is only
            // printed, so it neither replaces the returned value nor hides an exception from the
            // import.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean showSectorList() {
        String title = Messages.getMessage("SectorDataTables");
        String sectors = Messages.findMessage("Sample.Sectors");
        // Sector keys come from the comma-separated "Sample.Sectors" message. A key that has its
        // own message becomes a {key, display name} pair, which the list shows as two cells and
        // from which selectSector takes the first value.
        String[] sectorArray = SdaUtil.splitTrimmed(sectors, ",");
        items = new ArrayList<Object>();
        int len = SdaUtil.arrayLength(sectorArray);
        for (short i = 0; i < len; i++) {
            String sector = sectorArray[i];
            Object item = sector;
            String secName = Messages.findMessage(sector);
            if (secName != null)
                item = new Object[]{item, secName};
            items.add(item);
        }

        DialogInterface.OnClickListener listener = getItemClickListener();
        ListDialog dialog = new ListDialog(context, title, items, listener);
        dialog.show();
        return true;
    }

    /**
     * Reads the chosen sector's "<sector>.SubSectors" message. With none it returns false and
     * shows nothing; with exactly one it jumps straight to selectSubSector(0); otherwise it shows
     * a list whose clicks go to selectSubSector.
     */
    private boolean selectSector(int which, ArrayList<Object> items) {
        int len = SdaUtil.sizeOf(items);
        if (len <= 0 || which >= len)
            return false;
        Object item = items.get(which);
        String sector = SdaUtil.firstValueText(item);
        if (sector == null)
            return false;

        this.sector = sector;
        // The sector key serves as the default database name until a sub-sector replaces it.
        this.selectedDbName = sector;

        String title = Messages.format("SectorX", sector);
        String subSectors = Messages.findMessage(sector + ".SubSectors");
        String[] subSectorArray = SdaUtil.splitTrimmed(subSectors, ",");


        int len2 = SdaUtil.arrayLength(subSectorArray);
        if (len2 == 0) {
            return false;
        } else if (len2 == 1) {
            this.items = new ArrayList<Object>();
            for (short i = 0; i < len2; i++) {
                String section = subSectorArray[i];
                Object item2 = section;
                String title2 = Messages.findMessage(section);
                if (title2 != null)
                    item2 = new Object[]{item2, title2};
                this.items.add(item2);
            }
            return selectSubSector(0, this.items);
        } else {
            this.items = new ArrayList<Object>();
            for (short i = 0; i < len2; i++) {
                String section = subSectorArray[i];
                Object item2 = section;
                String title2 = Messages.findMessage(section);
                if (title2 != null)
                    item2 = new Object[]{item2, title2};
                this.items.add(item2);
            }
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Reads this.items at click time, which is then the sub-sector list built just
                    // above.
                    selectSubSector(which, DatabaseSetupFlow.this.items);
                }
            };
            final ListDialog dialog = new ListDialog(context, title, this.items, listener);
            dialog.show();
            return true;
        }
    }

    /**
     * Routes the chosen database entry. The "new" command asks for a name, a database other than
     * the selected one is connected first through buildDatabase, and the already selected one gets
     * its tables directly. An index outside dbNames returns false.
     */
    private boolean handleSelection(int which, String[] dbNames, String[] tableNames, boolean[] tableChecked) {
        int n = SdaUtil.arrayLength(dbNames);
        if (which < 0 || which >= n)
            return false;
        String dbName = dbNames[which];
        if (SdaUtil.equalsNullSafe(dbName, Messages.getNewCommand())) {
            return promptNewDatabaseName(dbName, tableNames, tableChecked);
        }
        final String dbName2 = DbAdminHelper.getSelectedDbName();
        if (SdaUtil.notEqualsNullSafe(dbName, dbName2))
            return buildDatabase(dbName, tableNames, tableChecked);

        return updateTables(dbName, tableNames, tableChecked);
    }

    /**
     * Builds each checked table that the selected database lacks, writing one "-" line per checked
     * table, then shows the report and reloads the database list. Table names and flags must be
     * non-empty and of equal length, otherwise it returns false.
     */
    private boolean updateTables(final String dbName, String[] tableNames, boolean[] tableChecked) {
        int total = SdaUtil.arrayLength(tableNames);
        int len = (tableChecked == null ? 0 : tableChecked.length);
        if (total == 0 || total != len)
            return false;
        // Existing names are matched case-insensitively, so "patient" counts as present when
        // "Patient" exists.
        List<String> lst = DbAdminHelper.listTablesOfSelected((Context) context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < total; i++) {
            boolean checked = tableChecked[i];
            if (!checked) continue;
            String table = tableNames[i];
            String err = null;
            try {
                String tableName = SdaUtil.bracketContentOr(table);
                int index = SdaUtil.indexOfIgnoreCase(lst, tableName);
                if (index >= 0) {
                    err = Messages.format("Data.tableX.is.already.exist.in.database", DbAdminHelper.formatWithBrackets(tableName));
                } else {
                    // The sample script is the asset "dbTablesBuild/<subSector>_<table>.xml", whatever the database is named.
                    int n = DbAdminHelper.runAssetScript(context, selectedDbName, tableName);
                    if (n > 0)
                        err = Messages.format("Data.tableX.has.been.built", DbAdminHelper.formatWithBrackets(tableName));
                }
            } catch (Exception e) {
                // A failure on one table is reported, and the loop moves on to the next table.
                DbAdminHelper.reportError(context, e, null);
            }
            // A line is appended for every checked table, even when no message was set, so the
            // report is empty only when nothing was checked, for example 3 tables with flags
            // {false, false, false}.
            sb.append("-" + err + SdaUtil.LINE_SEPARATOR);
        }
        String errMsg = sb.toString();
        if (StringUtil.isEmpty(errMsg)) {
            errMsg = Messages.getMessage("No.data.is.changed.for.update");
            Dialogs.showDefaultError(context, errMsg);
            return false;
        }

        Dialogs.showDefaultInput(context, errMsg);

        // Reached only when at least one table was checked, after the report has been shown.
        context.reloadDatabaseList();
        return true;
    }

    /**
     * Body of the runnable stored by buildDatabase: if connecting with the session's values fails
     * it returns false, otherwise it updates the tables.
     */
    private boolean ensureDatabaseThen(HashMap<String, Object> session, String dbName, String[] tableNames, boolean[] tableChecked) {
        boolean yes = DbAdminHelper.connectFromSession(context, session);
        if (!yes)
            return false;
        return updateTables(dbName, tableNames, tableChecked);
    }

    /**
     * Entry point: builds a fresh flow for the activity and shows the sector list, always
     * returning true.
     */
    public static boolean start(SSqlDbAdminActivity context) {
        app.dialog.DatabaseSetupFlow c = new DatabaseSetupFlow(context);
        return c.showSectorList();
    }

    /**
     * Lists databases together with their action entries and lets the user pick one. With at most
     * one entry it goes straight to handleSelection(0), which returns false when the list is
     * empty.
     */
    private boolean selectDatabase(String[] tableNames, boolean[] tableChecked) {
        int total = SdaUtil.arrayLength(tableNames);
        int len = (tableChecked == null ? 0 : tableChecked.length);
        if (total == 0 || total != len)
            return false;

        String[] dbNames = DbAdminHelper.dbNamesWithActions((Context) context, (byte) 1);

        int n = SdaUtil.arrayLength(dbNames);
        if (n <= 1) {
            return handleSelection(0, dbNames, tableNames, tableChecked);
        }

        String title = Messages.getMessage("Select.Database");

        // The list preselects the "new" command entry if present, else the first entry; names
        // {"A", "B", new} preselect index 2.
        int index = SdaUtil.indexOfString(dbNames, Messages.getNewCommand());
        if (index < 0)
            index = 0;

        items = new ArrayList<Object>();
        for (short i = 0; i < n; i++) {
            String dbName = dbNames[i];
            Object dispName = DbAdminHelper.messageWithKey(dbName);
            items.add(dispName);
        }

        // The captured arrays are the ones passed in, so the flags read from the checklist reach
        // handleSelection unchanged.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleSelection(which, dbNames, tableNames, tableChecked);
            }
        };
        ListDialog dialog = new ListDialog(context, title, items, index, listener);
        dialog.show();
        return true;
    }

    /**
     * Creates the sector listener only once. It passes the field items, so it follows whatever
     * list the field holds at click time.
     */
    private DialogInterface.OnClickListener getItemClickListener() {
        if (listener1 != null)
            return listener1;

        listener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectSector(which, items);
            }
        };

        return listener1;
    }

    /**
     * Records the sub-sector as the database name and shows its table entries as a checklist whose
     * OK leads to selectDatabase. Returns false when the index is out of range or the entry lists
     * no tables.
     */
    private boolean selectSubSector(int which, ArrayList<Object> items) {
        int len = SdaUtil.sizeOf(items);
        if (len <= 0 || which >= len)
            return false;
        Object item = items.get(which);
        String subSector = SdaUtil.firstValueText(item);
        if (subSector == null)
            return false;

        this.selectedDbName = subSector;

        String title = Messages.format("SubSectorX", subSector);

        // Entries come from "<subSector>.Tables.Checked". An entry whose bracketed prefix is "+", as
        // in "[+]Patient", starts out checked.
        String sTableNames = Messages.findMessage(subSector + ".Tables.Checked");

        String[] tableNames = SdaUtil.splitTrimmed(sTableNames, ",");

        int len2 = SdaUtil.arrayLength(tableNames);

        if (len2 == 0)
            return false;

        this.items = new ArrayList<Object>();

        // Each entry whose extracted name is non-null replaces its raw text in tableNames, and
        // only those entries are added to the list; the later steps receive this rewritten array.
        boolean[] tableChecked = new boolean[len2];
        for (short i = 0; i < len2; i++) {
            String tableName = tableNames[i];
            String indexChecked = SdaUtil.bracketContent(tableName);
            tableChecked[i] = SdaUtil.equalsNullSafe(indexChecked, "+");
            String str = DbAdminHelper.extractBracketed(tableName);
            if (str != null) {
                tableNames[i] = str;
                Object item2 = DbAdminHelper.messageWithKey(str);
                this.items.add(item2);
            }
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cast holds because CheckListDialog passes itself to this listener, and the
                // states read here replace the initial flags.
                CheckListDialog dialog2 = (CheckListDialog) dialog;
                boolean[] tableChecked = dialog2.getCheckedStates();
                selectDatabase(tableNames, tableChecked);
            }
        };
        CheckListDialog dialog = new CheckListDialog(context, title, this.items, tableChecked, listener);
        dialog.show();
        return true;
    }


    /**
     * Packs the server address, the chosen name and a follow-up runnable into a session map,
     * passes it to connectWithPrompt and returns its result; the runnable captures this same map.
     */
    private boolean buildDatabase(final String dbName, final String[] tableNames, final boolean[] tableChecked) {
        HashMap<String, Object> session = new HashMap<String, Object>();
        session.put("serverIpConnect", DbAdminHelper.getServerIp());
        session.put("dbName", dbName);
        session.put("taskAfter", new Runnable() {
            public void run() {
                ensureDatabaseThen(session, dbName, tableNames, tableChecked);
            }
        });
        return DbAdminHelper.connectWithPrompt(context, session);
    }

    private boolean promptNewDatabaseName(String dbName, final String[] tableNames, final boolean[] tableChecked) {
        String dialogTitle = Messages.getMessageOrKey("New Database Name");
        // The prompt is preset with the current sub-sector or sector key, or with the
        // "MyDbDefault" message when neither was chosen.
        String preset = (selectedDbName == null) ? Messages.getMessage("MyDbDefault") : selectedDbName;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming creates the database under whatever text was entered, not the dbName
                // argument.
                final String newDbName = Dialogs.getInputText();
                generateDatabase(newDbName, tableNames, tableChecked);
            }
        };
        Dialogs.showPlainConfirm(context, dialogTitle, preset, listener);

        return true;
    }

    /**
     * Connects to the server and selects dbName, then reports it and adds the checked tables. Only
     * for the "Service" sector, and only when updateTables returned true, it also imports
     * "queryFiles/Service.sql". Any exception, including one from that file, is shown as a message
     * and returns false.
     */
    private boolean generateDatabase(final String dbName, String[] tableNames, boolean[] tableChecked) {
        try {
            final String serverIp = DbAdminHelper.getServerIp();
            boolean yes = DbAdminHelper.connectAndSelect(context, serverIp, dbName);
            if (yes) {
                String msg = Messages.format("NewDatabase.has.been.generated", SdaUtil.quoteSingle(DbAdminHelper.formatWithBrackets(dbName)));
                Dialogs.showDefaultInput(context, msg);
                boolean updated = updateTables(dbName, tableNames, tableChecked);
                final boolean isService = updated && SdaUtil.equalsNullSafe(this.sector, "Service");
                if (isService)
                    runQueryFile(this.sector, dbName);
            }
            return yes;
        } catch (Exception e) {
            String msg = SdaUtil.describeError(e);
            Dialogs.showDefaultMessage(context, msg);
            return false;
        }
    }
}
