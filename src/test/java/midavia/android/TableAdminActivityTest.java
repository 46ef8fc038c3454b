/*
 * Drives the tables screen and the table structure screen under Robolectric by clicking their
 * views and dialogs, then reads the database back through DbAdminHelper to check the result. Each
 * test starts with open(), which connects and selects a database, runs its setup statements and
 * starts TableAdminActivity. TableStructureActivity is reached either through ScreenDb.next after
 * a menu choice or directly with structure() and a request id. Dialog steps go through tap() and
 * ok(), which idle through ScreenDb before taking the latest dialog and again after clicking, so
 * each step sees the dialog the previous step opened. rows() and indexes() flatten query cells and
 * index definitions into strings that the assertions compare.
 */
package midavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.schema.IndexDef;
import midavia.common.TestAppDir;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.SdaUtil;

/** The jobs of the tables screen and the table structure screen, driven as the user would. */
@RunWith(RobolectricTestRunner.class)
public class TableAdminActivityTest {

    /**
     * Runs once before any test of the class, so the app folder is set before connectAndSelect or
     * appStorageDir first use it.
     */
    @BeforeClass
    public static void storage() throws Exception {
        TestAppDir.init();
    }

    @Test
    public void tableListShowsTheTablesAndALongPressTheDetail() throws Exception {
        TableAdminActivity taa = open("ListDb", "BUILD TABLE ITEM(ID INTEGER NOT NULL, NAME VARCHAR(20))");
        ListView list = taa.findViewById(R.id.listViewTable);
        assertEquals("ITEM", list.getItemAtPosition(0));
        // A long press on position 0 expands that row. A fresh row view is then built with a null
        // convertView, so the visible detail must come from state kept by the adapter and not by
        // an old view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The second child of a row view, at index 1, holds the table's column definitions.
        TextView detail = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertTrue(detail.getText().toString(), detail.getText().toString().contains("NAME VARCHAR(20)"));
    }

    @Test
    public void newTableBuildsTheTableAndItsIndexes() throws Exception {
        TableAdminActivity taa = open("NewDb");
        // The operations button opens a list dialog, and "New table" starts the structure screen,
        // which ScreenDb.next returns.
        taa.findViewById(R.id.imgBtnTableOperations).performClick();
        tap("New table");
        Activity tsa = ScreenDb.next(taa, TableStructureActivity.class);
        ((EditText) tsa.findViewById(R.id.etTableName)).setText("PERSON");
        // Row 0 of each grid is the header, and its first child is the add button. The new column
        // lands at row 3 because a new table already has two column rows, which the expected
        // result shows as ID and Column2.
        grid(tsa, R.id.tbLayoutColumns, 0).getChildAt(0).performClick(); // [+] adds a column
        // In a column row, child 1 is the name and child 2 opens the type list. Child 4 is the
        // not-null box, so clearing it makes BORN nullable.
        field(tsa, R.id.tbLayoutColumns, 3, 1).setText("BORN");
        field(tsa, R.id.tbLayoutColumns, 3, 2).performClick();
        tap("DATE");
        ((CheckBox) grid(tsa, R.id.tbLayoutColumns, 3).getChildAt(4)).setChecked(false);
        // The new index lands at row 2, below the unique index on ID that a new table starts with.
        grid(tsa, R.id.tbLayoutIndexes, 0).getChildAt(0).performClick(); // [+] adds an index
        // Child 1 of an index row opens the list of columns to index.
        field(tsa, R.id.tbLayoutIndexes, 2, 1).performClick();
        tap("Column2");
        tsa.findViewById(R.id.imgBtnSave).performClick();

        // Definitions are joined by the line separator, and every line but the last ends with a
        // comma.
        assertEquals(String.join(SdaUtil.LINE_SEPARATOR, "ID INTEGER NOT NULL,", "Column2 VARCHAR(20) NOT NULL,", "BORN DATE"),
                DbAdminHelper.columnDefinitions(DbAdminHelper.listColumnsSelected("PERSON")));
        // The unique index is named PERSONUIdx. The added one is named from table, column and its
        // place: PERSON + Column2 + Idx2.
        assertEquals("[PERSONUIdx true ID, PERSONColumn2Idx2 false Column2]", indexes("PERSON"));
    }

    @Test
    public void tableStructureAltersTheTableKeepingItsRowsAndRenamesIt() throws Exception {
        TableAdminActivity taa = open("AlterDb", "BUILD TABLE ITEM(ID INTEGER NOT NULL, NAME VARCHAR(20), PRICE DECIMAL)",
                "BUILD UNIQUE INDEX ITEMUIdx ON ITEM(ID)", "Insert into ITEM values(1, 'pen', 2.5)", "Insert into ITEM values(2, 'ink', 4)");
        menu(taa, "ITEM", "Table columns and indexes");
        Activity tsa = ScreenDb.next(taa, TableStructureActivity.class);
        // Row 3 is PRICE, and its first child opens the row menu. Deleting it leaves NAME at row 2
        // and ID at row 1.
        grid(tsa, R.id.tbLayoutColumns, 3).getChildAt(0).performClick();
        tap("Delete column");
        // Moving NAME up makes the order NAME, ID. The column added next then lands at row 3.
        grid(tsa, R.id.tbLayoutColumns, 2).getChildAt(0).performClick();
        tap("Move up");
        grid(tsa, R.id.tbLayoutColumns, 0).getChildAt(0).performClick();
        field(tsa, R.id.tbLayoutColumns, 3, 1).setText("QTY");
        field(tsa, R.id.tbLayoutColumns, 3, 2).performClick();
        tap("INTEGER");
        ((CheckBox) grid(tsa, R.id.tbLayoutColumns, 3).getChildAt(4)).setChecked(false);
        tsa.findViewById(R.id.imgBtnSave).performClick();
        // Saving an existing table first shows the list of changes, and pressing OK applies them.
        ok(null); // the list of changes

        assertEquals(String.join(SdaUtil.LINE_SEPARATOR, "NAME VARCHAR(20),", "ID INTEGER NOT NULL,", "QTY INTEGER"),
                DbAdminHelper.columnDefinitions(DbAdminHelper.listColumnsSelected("ITEM")));
        // The existing rows keep their values in the new column order. PRICE is gone, and the
        // added QTY column is null in each row.
        assertEquals("[pen, 1, null, ink, 2, null]", rows("Select * from ITEM order by ID"));

        // Reopens the structure screen for ITEM directly, with request id 1102, and this time
        // changes only the table name.
        tsa = structure(1102, "AlterDb", "ITEM");
        ((EditText) tsa.findViewById(R.id.etTableName)).setText("GOODS");
        tsa.findViewById(R.id.imgBtnSave).performClick();
        ok(null);
        // After the rename only GOODS is listed, and its rows are those of ITEM.
        assertEquals("[GOODS]", String.valueOf(DbAdminHelper.listTablesOfSelected(tsa)));
        assertEquals("[pen, 1, null, ink, 2, null]", rows("Select * from GOODS order by ID"));
    }

    @Test
    public void newIndexDropIndexAndDropTableRunFromTheTableMenu() throws Exception {
        TableAdminActivity taa = open("IndexDb", "BUILD TABLE ITEM(ID INTEGER NOT NULL, NAME VARCHAR(20))");
        menu(taa, "ITEM", "New index");
        // The text put into the new index dialog replaces whatever statement it proposes and is
        // run as given.
        ok("BUILD INDEX ITEMIdx ON ITEM(NAME)");
        assertEquals("[ITEMIdx false NAME]", indexes("ITEM"));
        menu(taa, "ITEM", "Drop index");
        ok(null);
        // The helper reports null, not an empty list, once the table has no index left.
        assertEquals("null", indexes("ITEM"));
        menu(taa, "ITEM", "Drop table");
        ok(null);
        assertEquals("[]", String.valueOf(DbAdminHelper.listTablesOfSelected(taa)));
    }

    @Test
    public void importDataInsertsTheFileRowsInBatches() throws Exception {
        TableAdminActivity taa = open("CsvDb", "BUILD TABLE ITEM(ID INTEGER NOT NULL, NAME VARCHAR(20))");
        // The file has a header line and then 60 rows separated by semicolons, with IDs 1 to 60.
        StringBuilder csv = new StringBuilder("ID;NAME\n");
        for (int i = 1; i <= 60; i++) csv.append(i).append(";name").append(i).append('\n');
        File file = new File(SdaUtil.appStorageDir(), "ITEM.csv");
        Files.write(file.toPath(), csv.toString().getBytes());
        menu(taa, "ITEM", "Import data");
        ok(null); // where to copy the file
        ok(file.getPath());
        ok("1"); // starting row
        ok("1000"); // row count
        // Advances the main looper by ten seconds of simulated time so every batch runs. With 50
        // rows per batch, the 60 rows go in two batches of 50 and 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // batches of 50 rows
        // A count of 60 with a maximum ID of 60 shows that the second, partial batch was inserted
        // too.
        assertEquals("[60, 60]", rows("Select count(1), max(ID) from ITEM"));
    }

    @Test
    public void importSqliteDbCreatesAndFillsTheChosenTables() throws Exception {
        TableAdminActivity taa = open("SqliteDb");
        File file = new File(SdaUtil.appStorageDir(), "shop.db");
        // Builds a real SQLite file in the app folder holding one table of three rows. The screen
        // then offers this file for import.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table fruit(id integer primary key, name text, price real)");
        db.execSQL("insert into fruit values(1, 'apple', 1.5), (2, 'pear', 2.25), (3, 'plum', 0.5)");
        db.close();
        taa.findViewById(R.id.imgBtnTableOperations).performClick();
        tap("Import SQLite database");
        tap("shop.db");
        tap("fruit"); // checks the table
        tap("OK");
        // Lets the tables chosen in the dialog be read before the starting-row dialog is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ok("1"); // starting row
        ok(null); // the rest of the rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Integer, text and real values come back unchanged, in the SQLite column order.
        assertEquals("[1, apple, 1.5, 2, pear, 2.25, 3, plum, 0.5]", rows("Select * from fruit order by id"));
    }

    @Test
    public void databaseOperationCommandRunsFreeSqlAndRemembersIt() throws Exception {
        TableAdminActivity taa = open("CommandDb", "BUILD TABLE ITEM(ID INTEGER NOT NULL, NAME VARCHAR(20))");
        String sql = "Insert into ITEM values(7, 'seven')";
        taa.findViewById(R.id.imgBtnTableOperations).performClick();
        tap("Database operation command");
        ok(sql);
        assertEquals("[7, seven]", rows("Select * from ITEM"));
        taa.findViewById(R.id.imgBtnTableOperations).performClick();
        tap("Database operation command");
        // Opening the command dialog a second time shows the last command already filled in.
        assertEquals(sql, ((EditText) dialog().findViewById(R.id.editTextMulti)).getText().toString());
    }

    @Test
    public void newTableRefusesABadNameADuplicateColumnAndAFifthIndex() {
        // Request id 1101 with no database or table name gives the screen for a new table.
        Activity tsa = structure(1101, null, null);
        ((EditText) tsa.findViewById(R.id.etTableName)).setText("BAD-NAME");
        tsa.findViewById(R.id.imgBtnSave).performClick();
        assertEquals("Name BAD-NAME has an invalid character: -", ScreenDb.message());

        ((EditText) tsa.findViewById(R.id.etTableName)).setText("PERSON");
        // Renames the second column row to ID, so two columns share that name.
        field(tsa, R.id.tbLayoutColumns, 2, 1).setText("ID");
        tsa.findViewById(R.id.imgBtnSave).performClick();
        // Only the end of the message is compared, since it may carry more text in front.
        assertTrue(ScreenDb.message().endsWith("Column ID is defined more than once."));

        // A new table starts with one index row, so of the four clicks three add a row and the
        // fourth is refused. That gives 5 children: the header plus 4 index rows.
        for (int i = 0; i < 4; i++) grid(tsa, R.id.tbLayoutIndexes, 0).getChildAt(0).performClick();
        assertEquals(5, ((TableLayout) tsa.findViewById(R.id.tbLayoutIndexes)).getChildCount());
        assertEquals("A table can have at most 4 indexes.", ScreenDb.message());
    }

    @Test
    public void aFailedRenameKeepsTheScreenOpen() throws Exception {
        open("RenameDb", "BUILD TABLE A(ID INTEGER NOT NULL)", "BUILD UNIQUE INDEX AU ON A(ID)", "BUILD TABLE B(ID INTEGER NOT NULL)");
        Activity tsa = structure(1102, "RenameDb", "A");
        ((EditText) tsa.findViewById(R.id.etTableName)).setText("B");
        tsa.findViewById(R.id.imgBtnSave).performClick();
        ok(null);
        // Renaming A to the name of the existing table B fails. The screen stays open, and both
        // tables remain.
        assertTrue(ScreenDb.message().endsWith("Table B already exists"));
        assertFalse(tsa.isFinishing());
        assertEquals("[A, B]", String.valueOf(DbAdminHelper.listTablesOfSelected(tsa)));
    }

    @Test
    public void queryTablesOpensTheQueryScreen() throws Exception {
        TableAdminActivity taa = open("QueryDb");
        taa.findViewById(R.id.imgBtnTableOperations).performClick();
        tap("Query tables");
        // Query tables is started for a result with request code 1002. The test builds that
        // activity from the same intent to check what it shows.
        ShadowActivity.IntentForResult started = shadowOf(taa).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        Activity qta = Robolectric.buildActivity(QueryTablesActivity.class, started.intent).setup().get();
        assertEquals("Query tables of QueryDb", ((TextView) qta.findViewById(R.id.tvTitle)).getText().toString());
    }

    private static TableAdminActivity open(String dbName, String... sqls) throws Exception {
        // The connection must succeed, or every later step would run against no database.
        assertTrue(DbAdminHelper.connectAndSelect(RuntimeEnvironment.getApplication(), null, dbName));
        for (String sql : sqls) DbAdminHelper.executeUpdateDefault(sql);
        // setup() takes the activity through create, start and resume, so its list is filled
        // before the test reads it.
        return Robolectric.buildActivity(TableAdminActivity.class).setup().get();
    }

    /** The cells of a query's rows, read back from the database. */
    private static String rows(String sql) throws Exception {
        List<Object> cells = new ArrayList<>();
        // Flattens every row cell by cell into one list. For example, two rows of three cells give
        // six entries in row order.
        for (Object[] row : DbAdminHelper.queryCurrent(sql).getRows()) cells.addAll(Arrays.asList(row));
        return cells.toString();
    }

    private static String indexes(String table) throws Exception {
        List<IndexDef> list = DbAdminHelper.listMergedIndexes(table);
        // Keeps the helper's null distinct from an empty list. Each index is written as name,
        // unique flag and columns.
        if (list == null) return "null";
        List<String> texts = new ArrayList<>();
        for (IndexDef index : list) texts.add(index.getName() + " " + index.getUnique() + " " + index.getColumns());
        return texts.toString();
    }

    /** Taps a table of the list, then an item of its menu. */
    private static void menu(Activity taa, String table, String item) {
        ListView list = taa.findViewById(R.id.listViewTable);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks each position whose item equals the table name. With distinct table names
            // that is a single click, which opens the table's menu.
            if (table.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, 0);
        }
        tap(item);
    }

    private static TableRow grid(Activity a, int grid, int row) {
        // Row 0 is the header, so data rows start at index 1.
        return (TableRow) ((TableLayout) a.findViewById(grid)).getChildAt(row);
    }

    private static Activity structure(int requestId, String dbName, String tableName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableStructureActivity.class);
        // Null names are put as null extras, which is how a new-table screen is opened.
        intent.putExtra("requestId", requestId).putExtra("dbName", dbName).putExtra("tableName", tableName);
        return Robolectric.buildActivity(TableStructureActivity.class, intent).setup().get();
    }

    /** The text field at a row and position of the columns or indexes grid (row 0 is the header). */
    private static EditText field(Activity a, int grid, int row, int child) {
        return (EditText) grid(a, grid, row).getChildAt(child);
    }

    private static Dialog dialog() {
        // Idles first so a dialog shown by a posted task exists before the latest one is taken.
        ScreenDb.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the open list dialog that shows the text. */
    private static void tap(String text) {
        View v = find(dialog().getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        ScreenDb.idle();
    }

    private static View find(View root, String text) {
        // Matching is by prefix, depth first, and the first match wins, so a short text can hit an
        // earlier, longer entry that starts with it.
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).startsWith(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Presses OK on the open alert dialog, after putting the text in its input field when given. */
    private static void ok(String input) {
        AlertDialog d = (AlertDialog) dialog();
        if (input != null) {
            EditText field = d.findViewById(R.id.editTextMulti);
            // Multi-line dialogs use editTextMulti, and single-line ones use editText, so this
            // tries them in that order.
            if (field == null) field = d.findViewById(R.id.editText);
            field.setText(input);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenDb.idle();
    }
}
