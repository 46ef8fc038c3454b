/*
 * Exercises the record screens under Robolectric. EditTableActivity lists a ScreenDb table in
 * pages, and EditRowActivity adds, shows, updates and deletes a row. The PHOTO blob is filled from
 * a picked image, a camera photo or a file of the picture folder. RepListDesignActivity designs,
 * saves, loads and runs a report. Each test confirms the opening query dialog, taps views and
 * answers dialogs through ScreenDb, and brings a finished record screen back to the list with
 * ScreenDb.back before checking the table or the database.
 */
package midavia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    @Test
    public void editRecordsRunsTheDefaultSelectInPagesOf100() throws Exception {
        // 150 rows, more than one page of 100.
        String db = ScreenDb.create(150);
        EditTableActivity screen = Robolectric.buildActivity(EditTableActivity.class, ScreenDb.tableIntent(EditTableActivity.class, db)).setup().get();
        // Opening the screen first shows the default query in an editable dialog.
        EditText query = ScreenDb.dialog().findViewById(R.id.editTextMulti);
        assertEquals("Select * from T\n where ID >= 0\n and ID <= 1000", query.getText().toString());
        ScreenDb.ok();
        TableLayout table = screen.findViewById(R.id.tableLayoutEditTable);
        // A header row plus 100 data rows.
        assertEquals(101, table.getChildCount());
        assertEquals("Row: 1 - 100 / 150", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imgBtnPgDn).performClick();
        // The second page holds rows 101 to 150: the header plus 50.
        assertEquals(51, table.getChildCount());
        assertEquals("Row: 101 - 150 / 150", ShadowToast.getTextOfLatestToast());
        // On the last page the page-down button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.imgBtnPgDn).getVisibility());
    }

    @Test
    public void recordsAreAddedShownUpdatedAndDeleted() throws Exception {
        // Two rows, so the table starts with a header and two data rows, and the added record
        // becomes child 3.
        String db = ScreenDb.create(2);
        EditTableActivity screen = Robolectric.buildActivity(EditTableActivity.class, ScreenDb.tableIntent(EditTableActivity.class, db)).setup().get();
        ScreenDb.ok();
        TableLayout table = screen.findViewById(R.id.tableLayoutEditTable);

        screen.findViewById(R.id.imgBtnAdd).performClick();
        EditRowActivity add = ScreenDb.next(screen, EditRowActivity.class);
        List<EditText> fields = ScreenDb.fields(add);
        // ID is an INTEGER column, so its field takes signed numbers only.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, fields.get(0).getInputType());
        // Saving with ID still empty must show a message naming ID, and the screen stays open.
        add.findViewById(R.id.imgBtnSave).performClick();
        assertTrue(ScreenDb.message().contains("ID"));
        fields.get(0).setText("7");
        fields.get(1).setText("seven");
        // The third field is the date column; tapping it opens a DatePickerDialog.
        fields.get(2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker counts months from 0, so month 2 shows as 3 in the cell checked below.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the date chosen through the positive button reach the field before saving.
        ScreenDb.idle();
        add.findViewById(R.id.imgBtnSave).performClick();
        // A valid save finishes the record screen, and the list it returns to must show the new
        // row.
        assertTrue(add.isFinishing());
        ScreenDb.back(screen, add);
        assertEquals(4, table.getChildCount());
        assertEquals("seven", cell(table, 3, 2));
        assertEquals("3/5/2024", cell(table, 3, 3));

        table.getChildAt(3).performClick();
        // Operation 0 opens the record read-only: the fields are filled and Save is hidden.
        ScreenDb.pick(0);
        EditRowActivity show = ScreenDb.next(screen, EditRowActivity.class);
        assertEquals("seven", ScreenDb.fields(show).get(1).getText().toString());
        assertEquals(View.GONE, show.findViewById(R.id.imgBtnSave).getVisibility());

        table.getChildAt(3).performClick();
        // Operation 2 opens it for update; after saving, the list cell must show the new name.
        ScreenDb.pick(2);
        EditRowActivity update = ScreenDb.next(screen, EditRowActivity.class);
        ScreenDb.fields(update).get(1).setText("seventh");
        update.findViewById(R.id.imgBtnSave).performClick();
        ScreenDb.back(screen, update);
        assertEquals("seventh", cell(table, 3, 2));

        table.getChildAt(3).performClick();
        // Operation 1 opens it for delete, where Save removes the row; the table drops back to
        // three children and T no longer holds ID 7.
        ScreenDb.pick(1);
        EditRowActivity delete = ScreenDb.next(screen, EditRowActivity.class);
        delete.findViewById(R.id.imgBtnSave).performClick();
        ScreenDb.back(screen, delete);
        assertEquals(3, table.getChildCount());
        assertEquals(0, DbAdminHelper.queryAll("Select * from T where ID = 7").getRows().size());
    }

    @Test
    public void blobFieldsTakeThePickedImageThePhotoAndAPictureFolderFile() throws Exception {
        String db = ScreenDb.create(1);
        EditTableActivity screen = Robolectric.buildActivity(EditTableActivity.class, ScreenDb.tableIntent(EditTableActivity.class, db)).setup().get();
        ScreenDb.ok();

        // Each source gets a PNG of a different size, so equal bytes show which one was stored.
        byte[] image = png(40, 30);
        EditRowActivity update = openRecord(screen, 2);
        // Field 3 is the PHOTO blob; tapping it in update mode offers a list of sources.
        ScreenDb.fields(update).get(3).performClick();
        ScreenDb.pick(1);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(update.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        // A result that carries a data Uri is read from that Uri, which the content resolver
        // serves from the registered stream.
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        save(screen, update);
        assertArrayEquals(image, storedPhoto());

        // In show mode, the second child of the fifth child of linearLayoutMain previews the
        // stored image, 40 pixels wide as saved.
        EditRowActivity show = openRecord(screen, 0);
        ImageView shown = (ImageView) ((LinearLayout) ((LinearLayout) show.findViewById(R.id.linearLayoutMain)).getChildAt(4)).getChildAt(1);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // Tapping the blob in show mode starts a chooser whose inner intent views the image.
        ScreenDb.fields(show).get(3).performClick();
        Intent open = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " image/*", open.getAction() + " " + open.getType());

        byte[] photo = png(20, 10);
        update = openRecord(screen, 2);
        ScreenDb.fields(update).get(3).performClick();
        ScreenDb.pick(1);
        // The same choice hands the camera an EXTRA_OUTPUT Uri inside the chooser; a result
        // without data is read from that Uri.
        Intent camera = shadowOf(update).getNextStartedActivityForResult().intent;
        Uri output = ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(update.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(photo));
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);
        save(screen, update);
        assertArrayEquals(photo, storedPhoto());

        byte[] file = png(30, 30);
        // A PNG placed in the app's picture directory is then offered by choice 3.
        File folder = new File(DbAdminHelper.getPictureDirectory());
        folder.mkdirs();
        Files.write(new File(folder, "pic.png").toPath(), file);
        update = openRecord(screen, 2);
        ScreenDb.fields(update).get(3).performClick();
        ScreenDb.pick(3);
        // Each entry of items lines up with its name in listItems, and its element 1 is a Bitmap
        // preview of the file.
        int entry = update.listItems.indexOf("pic.png");
        assertTrue(((Object[]) update.items.get(entry))[1] instanceof Bitmap);
        ScreenDb.pick(entry);
        save(screen, update);
        assertArrayEquals(file, storedPhoto());

        // The record screen is recreated while the camera runs, and the camera returns no address.
        update = openRecord(screen, 2);
        ScreenDb.fields(update).get(3).performClick();
        ScreenDb.pick(1);
        camera = shadowOf(update).getNextStartedActivityForResult().intent;
        output = ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The fresh instance gets only this saved state and the same intent, so the output Uri it
        // reports must have come through the state.
        Bundle state = new Bundle();
        update.onSaveInstanceState(state);
        EditRowActivity recreated = Robolectric.buildActivity(EditRowActivity.class, update.getIntent()).setup(state).get();
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        // With no data in the result, the recreated screen reports the remembered output file in a
        // toast.
        assertEquals("DataInfo:" + output.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportDesignedFromEditRecordsIsSavedLoadedAndExportedWithItsTotals() throws Exception {
        // Three rows with IDs 1 to 3, so the report total of ID is 6.
        String db = ScreenDb.create(3);
        EditTableActivity screen = Robolectric.buildActivity(EditTableActivity.class, ScreenDb.tableIntent(EditTableActivity.class, db)).setup().get();
        ScreenDb.ok();
        // Export with choice 0 is expected to lead to the report designer.
        screen.findViewById(R.id.imgBtnExport).performClick();
        ScreenDb.pick(0);
        ScreenDb.ok();
        RepListDesignActivity design = ScreenDb.next(screen, RepListDesignActivity.class);
        TableLayout columns = design.findViewById(R.id.tableLayoutMain);
        // These taps set the per-column options; the expected text shows ID marked [-] with Sum
        // and NAME marked [+].
        designCell(columns, 4, 1).performClick();
        designCell(columns, 3, 1).performClick();
        designCell(columns, 1, 3).performClick();
        designCell(columns, 1, 4).performClick();
        assertEquals("ID 1 [-] Sum|NAME 2 [+] |D   |PHOTO   ", designText(columns));

        design.findViewById(R.id.imgBtnSave).performClick();
        ((EditText) ScreenDb.dialog().findViewById(R.id.editText)).setText("r1");
        ScreenDb.ok();
        // Changes the design after saving, so the load below has to restore r1 for the text to
        // match again.
        designCell(columns, 1, 3).performClick();
        design.findViewById(R.id.imgBtnLoad).performClick();
        ScreenDb.pick(0);
        assertEquals("ID 1 [-] Sum|NAME 2 [+] |D   |PHOTO   ", designText(columns));

        // Running the report returns to the list screen, which then offers the file actions;
        // choice 0 views the HTML.
        design.findViewById(R.id.imgBtnRun).performClick();
        ScreenDb.back(screen, design);
        ScreenDb.pick(0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        String html = ScreenDb.fileText(view.getData());
        // The [-] on ID puts row 3 before row 1, and the Sum gives 1 + 2 + 3 = 6 on the totals
        // row.
        assertTrue(html, html.indexOf("<td align='right'>3</td>\n<td>n3</td>") < html.indexOf("<td align='right'>1</td>\n<td>n1</td>"));
        assertTrue(html, html.contains("Totals</td>\n<td align='right'>6</td>"));
    }

    /**
     * Row 0 of the designer table is its header; the following rows stand for the table's columns.
     */
    private static View designCell(TableLayout columns, int row, int column) {
        return ((TableRow) columns.getChildAt(row)).getChildAt(column);
    }

    /**
     * Renders each column row as cell 0 followed by cells 2 to 4, separated by spaces, with rows
     * joined by '|'.
     */
    private static String designText(TableLayout columns) {
        String text = "";
        for (int row = 1; row < columns.getChildCount(); row++) {
            text += (row > 1 ? "|" : "") + ((TextView) designCell(columns, row, 0)).getText();
            for (int column = 2; column < 5; column++) text += " " + ((TextView) designCell(columns, row, column)).getText();
        }
        return text;
    }

    /** Taps the first row of the records and the given operation: 0 show, 1 delete, 2 update. */
    private static EditRowActivity openRecord(EditTableActivity screen, int operation) {
        ((TableLayout) screen.findViewById(R.id.tableLayoutEditTable)).getChildAt(1).performClick();
        // Child 1 is the first data row; tapping it opens the operation list answered here.
        ScreenDb.pick(operation);
        return ScreenDb.next(screen, EditRowActivity.class);
    }

    /**
     * Saves, then brings the finished record screen back to the list with ScreenDb.back.
     */
    private static void save(EditTableActivity screen, EditRowActivity record) {
        record.findViewById(R.id.imgBtnSave).performClick();
        ScreenDb.back(screen, record);
    }

    /**
     * Reads PHOTO of the first row, returned as an InputStream, taking at most 100000 bytes.
     */
    private static byte[] storedPhoto() throws Exception {
        return FileUtils.readAllBytes((InputStream) DbAdminHelper.queryAll("Select PHOTO from T").getRows().get(0)[0], 100000);
    }

    /**
     * Encodes an all-black RGB image of the given size as PNG, so only the size makes the bytes
     * differ.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Reads a cell's text; row 0 is the header, and the column index counts every view of the row.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }
}
