/*
 * Drives the query screens under Robolectric against a database built by ScreenDb. The first test
 * exports a cached result in four formats, then opens or mails the file. The second builds a join
 * through the picker dialogs of QueryTablesActivity, runs it into QueryResultActivity with paging
 * and grouping, and saves and reloads it. The third checks the row limits of an unpaid install.
 * Each test taps views, answers the dialog that follows through ScreenDb, and checks the intents
 * the screens start or the text they show.
 */
package midavia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.schema.TableDef;
import midavia.sdautil.DbAdminHelper;

@RunWith(RobolectricTestRunner.class)
public class QueryScreensTest {

    @Test
    public void queryResultsAreExportedAsHtmlTabAndCsvThenOpenedOrMailed() throws Exception {
        String db = ScreenDb.create(3);
        // Gives row 2 a name holding a comma and double quotes, which the CSV export has to quote
        // and escape.
        DbAdminHelper.executeUpdateDefault("Update T set NAME = 'n2, \"two\"' where ID = 2");
        TableDef result = DbAdminHelper.queryAll("Select ID, NAME from T");
        // The exported rows come from these caches; the intent below names only the database and a
        // query file.
        DbAdminHelper.setColumnsCache(result.getColumns());
        DbAdminHelper.setRowsCache(result.getRows());
        QueryResultActivity screen = Robolectric.buildActivity(QueryResultActivity.class,
            new Intent().putExtra("dbName", db).putExtra("queryFileName", "q1")).setup().get();
        screen.findViewById(R.id.imgBtnExport).performClick();
        // Choosing type 0, confirming, then the second follow-up item is expected to start a
        // market link instead of a view intent.
        ScreenDb.pick(0);
        ScreenDb.ok();
        ScreenDb.pick(1);
        assertEquals("market://details?id=com.android.chrome", shadowOf(screen).getNextStartedActivity().getDataString());
        // One expected fragment per export type, in pick order: an HTML cell, a tab-separated
        // header, a semicolon-separated header, and the CSV row for ID 2, where 'n2, "two"' gains
        // outer quotes and doubled inner quotes.
        String[] expected = {"<td>n3</td>", "ID\tNAME", "2,\"n2, \"\"two\"\"\"", "ID;NAME"};
        for (int type = 0; type < 4; type++) {
            screen.findViewById(R.id.imgBtnExport).performClick();
            ScreenDb.pick(type);
            ScreenDb.ok();
            // The first follow-up item opens the written file with ACTION_VIEW, whose content is
            // read back through its Uri.
            ScreenDb.pick(0);
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            String text = ScreenDb.fileText(view.getData());
            assertTrue(text, text.contains(expected[type]) && text.contains("n1"));
        }
        screen.findViewById(R.id.imgBtnExport).performClick();
        ScreenDb.pick(0);
        ScreenDb.ok();
        // The last follow-up item is the mail option, which asks for an address in a text dialog.
        ScreenDb.pick(screen.items.size() - 1);
        ((EditText) ScreenDb.dialog().findViewById(R.id.editText)).setText("me@example.com");
        ScreenDb.ok();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does; the
        // attachment ends in .html because type 0 was picked.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".html"));
    }

    @Test
    public void queryTablesBuildsRunsSavesAndLoadsAQuery() throws Exception {
        // T gets 15 rows, and U is built beside it with IDs 1 to 15, so the join below has a known
        // size.
        String db = ScreenDb.create(15);
        DbAdminHelper.executeUpdateDefault("BUILD TABLE U(ID INTEGER, CITY VARCHAR(10))");
        for (int i = 1; i <= 15; i++) {
            DbAdminHelper.executeUpdate("Insert into U(ID, CITY) values(?, ?)", new ArrayList<Object>(Arrays.asList(i, "c" + i)));
        }
        QueryTablesActivity screen = Robolectric.buildActivity(QueryTablesActivity.class, new Intent().putExtra("dbName", db)).setup().get();
        // Items 0 and 1 of the multi-choice list are T and U, which the fields then show aliased
        // as t and u.
        screen.findViewById(R.id.btnFromTables).performClick();
        shadowOf(ScreenDb.dialog()).clickOnItem(0);
        shadowOf(ScreenDb.dialog()).clickOnItem(1);
        ScreenDb.ok();
        // Items 2 and 6 of the column list are expected to give t.ID and u.ID.
        screen.findViewById(R.id.btnSelectColumns).performClick();
        shadowOf(ScreenDb.dialog()).clickOnItem(2);
        shadowOf(ScreenDb.dialog()).clickOnItem(6);
        ScreenDb.ok();
        // The where clause is built from a column, a symbol and a column pick, giving t.ID, >= and
        // u.ID as the expected string shows.
        screen.findViewById(R.id.btnWhereColumns).performClick();
        ScreenDb.pick(0);
        screen.findViewById(R.id.btnWhereSymbols).performClick();
        ScreenDb.pick(4);
        screen.findViewById(R.id.btnWhereColumns).performClick();
        ScreenDb.pick(4);
        screen.findViewById(R.id.btnOrderColumns).performClick();
        ScreenDb.pick(0);
        screen.findViewById(R.id.btnOrderSymbols).performClick();
        ScreenDb.pick(1);
        // With 15 rows on each side, t.ID >= u.ID keeps 15 + 14 + ... + 1 = 120 pairs, shown in
        // pages of 100.
        assertEquals("T t, U u|t.ID, u.ID|t.ID>= u.ID|t.ID DESC", fields(screen));
        QueryResultActivity result = run(screen);
        assertEquals("Row: 1 - 100 / 120", text(result, R.id.tvRowInfo));
        // The second page covers the remaining 20 rows.
        result.findViewById(R.id.imgBtnPgDn).performClick();
        assertEquals("Row: 101 - 120 / 120", text(result, R.id.tvRowInfo));

        ((EditText) screen.findViewById(R.id.editSelect)).setText("t.ID, COUNT(u.ID)");
        ((EditText) screen.findViewById(R.id.editGroupBy)).setText("t.ID");
        ((EditText) screen.findViewById(R.id.editMaxRow)).setText("5");
        // Grouping by t.ID gives 15 rows, cut to 5 by the max-row field; with the order still t.ID
        // DESC, the first row is ID 15, which pairs with all 15 rows of U.
        result = run(screen);
        assertEquals("Row count: 5", text(result, R.id.tvRowInfo));
        // Child 0 of the table is the header, so child 1 is the first data row.
        TableRow first = (TableRow) ((TableLayout) result.findViewById(R.id.tableLayoutQueryResult)).getChildAt(1);
        assertEquals("15", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("15", ((TextView) first.getChildAt(2)).getText().toString());

        // Saved as q1; a fresh screen for the same database then loads the first saved query and
        // must show the same fields, Group By included.
        screen.findViewById(R.id.imgBtnSave).performClick();
        ((EditText) ScreenDb.dialog().findViewById(R.id.editText)).setText("q1");
        ScreenDb.ok();
        String saved = fields(screen);
        QueryTablesActivity again = Robolectric.buildActivity(QueryTablesActivity.class, new Intent().putExtra("dbName", db)).setup().get();
        again.findViewById(R.id.imgBtnLoad).performClick();
        ScreenDb.pick(0);
        assertEquals(saved, fields(again));
    }

    @Test
    public void unpaidResultsAndExportsAboveTheLimitsAskForTheUpgrade() throws Exception {
        // 41 rows, so the self-join below gives 41 × 41 = 1681 rows.
        String db = ScreenDb.create(41);
        assertFalse(DbAdminHelper.loadPaidState());
        QueryTablesActivity screen = Robolectric.buildActivity(QueryTablesActivity.class, new Intent().putExtra("dbName", db)).setup().get();
        ((EditText) screen.findViewById(R.id.editFrom)).setText("T a, T b");
        ((EditText) screen.findViewById(R.id.editSelect)).setText("a.ID, b.ID");
        screen.findViewById(R.id.imgBtnRun).performClick();
        // Idling the main looper for a second lets the work posted by Run finish, so the limit
        // dialog is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 1681 rows the dialog's negative button is Cancel, and no result screen is started
        // after it.
        Button cancel = ScreenDb.dialog().getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        ScreenDb.idle();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        ((EditText) screen.findViewById(R.id.editWhere)).setText("a.ID <= 30");
        // a.ID <= 30 cuts the join to 30 × 41 = 1230 rows, where the dialog offers Later and the
        // result screen still opens.
        screen.findViewById(R.id.imgBtnRun).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Button later = ScreenDb.dialog().getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Later", later.getText().toString());
        later.performClick();
        ScreenDb.idle();
        QueryResultActivity result = ScreenDb.next(screen, QueryResultActivity.class);
        assertEquals("Row: 1 - 100 / 1230", text(result, R.id.tvRowInfo));
        // Exporting the 1230-row result as type 0 is expected to meet the export limit, whose
        // dialog again offers Cancel.
        result.findViewById(R.id.imgBtnExport).performClick();
        ScreenDb.pick(0);
        assertEquals("Cancel", ScreenDb.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /** Taps Run and starts the result screen that it asks for. */
    private static QueryResultActivity run(QueryTablesActivity screen) {
        // Idling lets the run post the start of the result screen before ScreenDb.next is asked
        // for it.
        screen.findViewById(R.id.imgBtnRun).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ScreenDb.next(screen, QueryResultActivity.class);
    }

    /**
     * Joins From, Select, Where and Order By with '|', adding Group By only when it is filled, so
     * a query without grouping compares as four parts.
     */
    private static String fields(QueryTablesActivity screen) {
        return text(screen, R.id.editFrom) + "|" + text(screen, R.id.editSelect) + "|" + text(screen, R.id.editWhere)
            + "|" + text(screen, R.id.editOrderBy) + (text(screen, R.id.editGroupBy).isEmpty() ? "" : "|" + text(screen, R.id.editGroupBy));
    }

    /**
     * Reads the shown text of any TextView, EditText included, by its id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
