package midavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import midavia.sdautil.DbAdminHelper;

@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    @Test
    public void editRecordsRunsTheDefaultSelectInPagesOf100() throws Exception {
        String db = ScreenDb.create(150);
        EditTableActivity screen = Robolectric.buildActivity(EditTableActivity.class, ScreenDb.tableIntent(EditTableActivity.class, db)).setup().get();
        EditText query = ScreenDb.dialog().findViewById(R.id.editTextMulti);
        assertEquals("Select * from T\n where ID >= 0\n and ID <= 1000", query.getText().toString());
        ScreenDb.ok();
        TableLayout table = screen.findViewById(R.id.tableLayoutEditTable);
        assertEquals(101, table.getChildCount());
        assertEquals("Row: 1 - 100 / 150", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imgBtnPgDn).performClick();
        assertEquals(51, table.getChildCount());
        assertEquals("Row: 101 - 150 / 150", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.imgBtnPgDn).getVisibility());
    }

    @Test
    public void recordsAreAddedShownUpdatedAndDeleted() throws Exception {
        String db = ScreenDb.create(2);
        EditTableActivity screen = Robolectric.buildActivity(EditTableActivity.class, ScreenDb.tableIntent(EditTableActivity.class, db)).setup().get();
        ScreenDb.ok();
        TableLayout table = screen.findViewById(R.id.tableLayoutEditTable);

        screen.findViewById(R.id.imgBtnAdd).performClick();
        EditRowActivity add = ScreenDb.next(screen, EditRowActivity.class);
        List<EditText> fields = ScreenDb.fields(add);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, fields.get(0).getInputType());
        add.findViewById(R.id.imgBtnSave).performClick();
        assertTrue(message().contains("ID"));
        fields.get(0).setText("7");
        fields.get(1).setText("seven");
        fields.get(2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ScreenDb.idle();
        add.findViewById(R.id.imgBtnSave).performClick();
        assertTrue(add.isFinishing());
        ScreenDb.back(screen, add);
        assertEquals(4, table.getChildCount());
        assertEquals("seven", cell(table, 3, 2));
        assertEquals("3/5/2024", cell(table, 3, 3));

        table.getChildAt(3).performClick();
        ScreenDb.pick(0);
        EditRowActivity show = ScreenDb.next(screen, EditRowActivity.class);
        assertEquals("seven", ScreenDb.fields(show).get(1).getText().toString());
        assertEquals(View.GONE, show.findViewById(R.id.imgBtnSave).getVisibility());

        table.getChildAt(3).performClick();
        ScreenDb.pick(2);
        EditRowActivity update = ScreenDb.next(screen, EditRowActivity.class);
        ScreenDb.fields(update).get(1).setText("seventh");
        update.findViewById(R.id.imgBtnSave).performClick();
        ScreenDb.back(screen, update);
        assertEquals("seventh", cell(table, 3, 2));

        table.getChildAt(3).performClick();
        ScreenDb.pick(1);
        EditRowActivity delete = ScreenDb.next(screen, EditRowActivity.class);
        delete.findViewById(R.id.imgBtnSave).performClick();
        ScreenDb.back(screen, delete);
        assertEquals(3, table.getChildCount());
        assertEquals(0, DbAdminHelper.queryAll("Select * from T where ID = 7").getRows().size());
    }

    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static String message() {
        return ((TextView) ScreenDb.dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
