/*
 * Edits a database table's definition on a screen with two TableLayouts: a column grid (name,
 * type, size, not-null) and an index grid (columns, unique, name). Each grid holds a header row at
 * child 0 and data rows from child 1. In new-table mode the grids start with a default row-id
 * column, a second column and a unique index. Otherwise the table's columns and indexes are
 * loaded, and each loaded value is recorded in its field's tag map under origValueKey. Row menus,
 * pickers and focus listeners edit the grids and set dirty; the pickers hand the target field and
 * the item list (inputField, items) from the opening call to the click callback. Saving validates
 * every row and builds BUILD TABLE and index SQL; for an existing table it compares against the
 * recorded originals and then rebuilds through a temporary table, changes only indexes, or
 * renames.
 */
package midavia.android;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.schema.ColumnDef;
import app.schema.IndexDef;
import app.sql2.SqlKeywords;
import app.sql2.SqlTypes;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class TableStructureActivity extends EditTableActivity {
    /**
     * Keys into the HashMap each field keeps as its view tag. The value stored under idKey names
     * the field's role (colNameKey, colTypeKey and so on), and findRowChildByTag uses it to find a
     * field inside a row.
     */
    private final String idKey = "ID";
    /**
     * Holds a column name as it was when its field gained focus, so on focus loss
     * onColumnNameFocusChange can tell whether it was renamed and from what.
     */
    private final String entryValueKey = "ENTRYVALUE";
    /**
     * Holds the value loaded from the existing table; saveTable compares it with the current value
     * to list changes. Fields in rows added in the editor lack it, which marks them as new.
     */
    private final String origValueKey = "ORIGVALUE";
    /**
     * Stores the 1-based position of a loaded column. It travels with the field's tag when rows
     * are swapped, so saveTable detects a reorder by comparing it with the row's current position.
     */
    private final String rowOrderKey = "COL_ROWORDER";
    private final String colNameKey = "colName";
    private final String colTypeKey = "colType";
    private final String colSizeKey = "colSize";
    private final String notNullKey = "notNull";
    private final String indexNameKey = "indexName";
    private final String uniqueKey = "unique";
    private final String indexColumnsKey = "indexColumns";
    /**
     * Placeholders in index names, which readIndexRow replaces with the table name and the first
     * index column.
     */
    private final String tableXPlaceholder = "[TableX]";
    private final String colXPlaceholder = "[ColX]";
    /**
     * Database names for the spinner, filled once by getDbNames.
     */
    private String[] dbNames = null;
    private Spinner dbSpinner = null;
    private EditText tableNameEdit = null;
    private TableLayout columnsLayout = null;
    private TableLayout indexesLayout = null;
    /**
     * Cached column row menu, reused by columnMenuItemsFor while its length still fits the row
     * being clicked.
     */
    private List<Object> columnMenuItems = null;
    private View.OnClickListener columnMenuListener = null, indexMenuListener = null;
    private View.OnClickListener columnTypeListener = null, indexColumnListener = null;
    private DialogInterface.OnClickListener pickerListener = null;
    /**
     * Index definitions loaded for an existing table. They are passed to saveTable so that
     * originals no longer matched by a row get dropped.
     */
    private ArrayList<IndexDef> indexes = null;
    /**
     * Set by each grid edit and by the pickers. Cleared after a successful create, index change,
     * rebuild or rename. While it is true, confirmExit asks before leaving.
     */
    private boolean dirty = false;

    public TableStructureActivity() {
        // No field is being picked for until a picker opens and sets inputField.
        inputField = null;
    }

    private View.OnClickListener indexColumnClickListener() {
        // Created once and shared by every index row, so rows added later reuse the same listener.
        if (indexColumnListener != null) return indexColumnListener;

        return indexColumnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndexColumnPicker(v);
            }
        };
    }

    private View.OnClickListener columnTypeClickListener() {
        // Shared by every column type field, created on first use.
        if (columnTypeListener != null) return columnTypeListener;

        return columnTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnTypePicker(v);
            }
        };
    }

    private DialogInterface.OnClickListener getPickerListener() {
        // A single dialog listener serves both the column type picker and the index column picker;
        // inputField at click time decides which field it writes to.
        if (pickerListener != null) return pickerListener;

        return pickerListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onItemPicked(which);
            }
        };
    }

    // applies the picked item to the column type field or to the index columns field
    private void onItemPicked(int which) {
        // The target field and items both come from the picker that opened the dialog. A choice
        // index outside the current list is ignored.
        if (inputField == null) return;
        int len = SdaUtil.sizeOf(items);
        if (len <= 0 || which >= len) return;
        String what = SdaUtil.firstValueText(items.get(which));
        String currentText = SdaUtil.toText(inputField.getText());

        // The field's idKey tells the two pickers apart: colTypeKey means a type was picked, and
        // anything else is an index columns field.
        boolean isColType = SdaUtil.equalsNullSafe(getTagValue(inputField, idKey), colTypeKey);
        String colSize = null;
        // An empty field takes the pick as is, while a non-empty one is extended. Example:
        // "ID,NAME" plus "CODE" becomes "ID,NAME,CODE"; picking "NAME" again leaves the text
        // unchanged; picking the empty command sets what to null, which clears the field.
        if (!isColType && !StringUtil.isEmpty(currentText)) {
            if (SdaUtil.equalsNullSafe(what, Messages.getEmptyCommand())) what = null;
            else {
                String[] cols = SdaUtil.splitTrimmed(currentText, ",");
                int indexSize = SdaUtil.arrayLength(cols);
                if (!SdaUtil.containsString(cols, what)) {
                    // At most four columns per index: with four already listed, the pick is
                    // refused and the current text is kept.
                    int max = 4;
                    if (indexSize < max) what = currentText + "," + what;
                    else {
                        Dialogs.showDefaultError(this, Messages.format("Index.may.contain.max.Xcolumns", Short.toString((short) max)));
                        what = currentText;
                    }
                } else what = currentText;
            }
        } else if (isColType) {
            // The size field sits in the same row as the type field, so it is found through the
            // parent row.
            EditText sizeField = (EditText) findRowChildByTag((TableRow) inputField.getParent(), colSizeKey);
            if (sizeField != null) {
                // Text types need a size, so an empty size becomes 10. For any other type colSize
                // is still null here, so the size text is cleared and the field disabled.
                boolean sized = SqlTypes.isTextType(toColumnType(what));
                if (sized) {
                    if (StringUtil.isEmpty(SdaUtil.toText(sizeField.getText()))) sizeField.setText(colSize = "10");
                } else sizeField.setText(colSize);
                sizeField.setEnabled(sized);
            }
        }

        // Any pick, even one that leaves the text unchanged, marks the screen as edited.
        dirty = true;
        inputField.setText(what);
    }//onItemPicked

    /**
     * Runs on every focus change of a column name field, with the index grid passed in so renames
     * can be carried into index column lists.
     */
    private boolean onColumnNameFocusChange(View view, boolean hasFocus, TableLayout indexTable) {
        if (view == null || indexTable == null) return false;
        EditText field = (EditText) view;
        String newValue = StringUtil.trim(SdaUtil.toText(field.getText()));
        // Focus gain only records the starting name; the rest of the method runs on focus loss.
        if (hasFocus) {
            putTagValue(field, entryValueKey, newValue);
            return true;
        }
        String entryValue = SdaUtil.toText(getTagValue(field, entryValueKey));
        // Nothing is propagated when the column had no name at focus gain or still has the same
        // one.
        if (StringUtil.isEmpty(entryValue) || SdaUtil.equalsNullSafe(entryValue, newValue)) return false;

        // check column name
        String err = DbAdminHelper.invalidCharMessage(newValue);
        if (err != null) {
            Dialogs.showDefaultError(this, err);
            // The name is replaced by its ASCII-folded form, and index columns are left as they
            // were.
            field.setText(SdaUtil.asciiFold(newValue));
            return false;
        }

        // change index columns
        String oldValue = entryValue;

        int rows = indexTable.getChildCount();
        // A grid holding only the header has no indexes to update.
        if (rows <= 1) return false;
        dirty = true;
        for (short row = 1; row < rows; row++) {
            TableRow iRow = (TableRow) indexTable.getChildAt(row);
            EditText iField = (EditText) findRowChildByTag(iRow, indexColumnsKey);
            String indexColumns = null;
            if (iField != null) indexColumns = SdaUtil.toText(iField.getText());
            if (StringUtil.isEmpty(indexColumns)) continue;
            String[] cols = SdaUtil.splitTrimmed(indexColumns, ",");
            // The trimmed old name must match an entry exactly; indexes that do not use the column
            // are skipped.
            int ix = SdaUtil.indexOfString(cols, oldValue);
            if (ix < 0) continue;

            // update it; an emptied column name clears the index columns
            String newColumns = null;
            // The list is rebuilt in order with the renamed entry swapped in. Example: renaming
            // NAME to TITLE turns "ID,NAME" into "ID,TITLE". If the new name is empty, newColumns
            // stays null and the field is cleared.
            if (!StringUtil.isEmpty(newValue)) {
                int cLen = SdaUtil.arrayLength(cols);
                for (short j = 0; j < cLen; j++) {
                    newColumns = SdaUtil.joinComma(newColumns, j == ix ? newValue : cols[j]);
                }
            }
            // Because the index columns text now differs from the loaded one, saveTable reports
            // this index as changed.
            iField.setText(newColumns); // orig value is not changed
        }//for
        return true;
    }//onColumnNameFocusChange

    private boolean putTagValue(View view, String keyName, Object value) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
        // The tag map is created on the first write to a view; later writes add to the same map.
        if (map == null) {
            map = new HashMap<String, Object>();
            view.setTag(map);
        }
        map.put(keyName, value);
        return true;
    }//putTagValue

    private String deleteColumnLabel() {
        return Messages.getMessage("Delete.Column");
    }

    private List<Object> columnMenuItemsFor(int size) {
        if (columnMenuItems != null) {
            int ilen = columnMenuItems.size();
            // The first data row (size 0) gets only delete, and later rows also get move up. The
            // cached list is reused when its length matches the case; otherwise it is rebuilt and
            // re-cached.
            boolean cachedListFits = ((size == 0) && (ilen == 1)) || (size >= 1 && ilen >= 2);
            if (cachedListFits) return columnMenuItems;
        }
        List<Object> list = new ArrayList<Object>();
        list.add(deleteColumnLabel());
        if (size > 0) {
            list.add(moveUpLabel());
        }

        return columnMenuItems = list;
    }//columnMenuItemsFor

    private String deleteIndexLabel() {
        return Messages.getMessage("Delete.Index");
    }

    private boolean showColumnTypePicker(View view) {
        if (view == null || !(view instanceof EditText)) return false;

        // Stored for onItemPicked, which runs when the dialog reports a choice.
        inputField = (EditText) view;
        String currentType = SdaUtil.toText(inputField.getText());
        String title = Messages.getMessageOrKey("Select Column Type");
        String[] types = SqlKeywords.SUPPORTED_TYPE_NAMES;
        int len = types.length;
        List<Object> list = new ArrayList<Object>();
        Integer defIndex = null;
        // defIndex preselects the first supported type equal to the field's current text and stays
        // null when none matches. Items hold the bracketed display forms, and onItemPicked reads
        // the chosen one back through SdaUtil.firstValueText.
        for (int i = 0; i < len; i = (short) (i + 1)) {
            String curType = types[i];
            if (defIndex == null && SdaUtil.equalsNullSafe(currentType, curType)) defIndex = Integer.valueOf(i);
            curType = DbAdminHelper.formatWithBrackets(curType);
            list.add(curType);
        }//for
        // items must be set before the dialog opens, because the shared listener indexes into it.
        items = list;
        DialogInterface.OnClickListener listener = getPickerListener();
        new ListDialog(this, title, list, defIndex, listener).show();
        return true;
    }//showColumnTypePicker

    private boolean showIndexColumnPicker(View view) {
        if (view == null || !(view instanceof EditText)) return false;

        inputField = (EditText) view;
        // A clear entry is offered only when the field already holds columns.
        boolean addClear = StringUtil.isNotEmpty(SdaUtil.toText(inputField.getText()));
        items = collectColumnNames(columnsLayout, addClear);
        // When there are no usable columns, no dialog opens.
        if (SdaUtil.sizeOf(items) == 0) return false;
        String title = Messages.getMessage("Select.Index.Column");
        DialogInterface.OnClickListener listener = getPickerListener();
        new ListDialog(this, title, items, listener).show();
        return true;
    }//showIndexColumnPicker

    private String moveUpLabel() {
        return Messages.getMessage("Move.Up");
    }

    private View.OnClickListener columnRowClickListener(final TableLayout table) {
        // The listener is created on the first call and captures that table; later calls return it
        // unchanged, whatever table they pass.
        if (columnMenuListener != null) return columnMenuListener;

        return columnMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnRowMenu(v, table);
            }
        };
    }

    private View.OnClickListener indexRowClickListener(final TableLayout table) {
        if (indexMenuListener != null) return indexMenuListener;

        return indexMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndexRowMenu(v, table);
            }
        };
    }

    private boolean swapTags(View view, View _view) {
        // Swaps the whole tag maps, including their origValueKey and rowOrderKey entries, along
        // with the enabled state. The original values and the size field's enabling therefore
        // follow the moved content.
        Object viewTag = view.getTag();
        view.setTag(_view.getTag());
        _view.setTag(viewTag);
        boolean viewEnabled = view.isEnabled();
        view.setEnabled(_view.isEnabled());
        _view.setEnabled(viewEnabled);
        return true;
    }

    private boolean swapColumnRows(TableRow row1, TableRow row2) {
        // Only the contents and field tags move. The TableRow views, their background colours and
        // the row-order tags on their buttons stay in place.
        swapEditTexts(row1, row2, colNameKey);
        swapEditTexts(row1, row2, colTypeKey);
        swapEditTexts(row1, row2, colSizeKey);
        swapCheckBoxes(row1, row2, notNullKey);
        dirty = true;
        return true;
    }//swapColumnRows

    private boolean swapIndexRows(TableRow row1, TableRow row2) {
        swapEditTexts(row1, row2, indexNameKey);
        swapEditTexts(row1, row2, indexColumnsKey);
        swapCheckBoxes(row1, row2, uniqueKey);
        dirty = true;
        return true;
    }//swapIndexRows

    private boolean swapCheckBoxes(TableRow row1, TableRow row2, Object tag) {
        // If either row lacks the check box, both stay unchanged.
        CheckBox box1 = (CheckBox) findRowChildByTag(row1, tag), box2 = (CheckBox) findRowChildByTag(row2, tag);
        if (box1 == null || box2 == null) return false;
        boolean b1 = box1.isChecked();
        box1.setChecked(box2.isChecked());
        box2.setChecked(b1);
        swapTags(box1, box2);
        return true;
    }//swapCheckBoxes

    private boolean swapEditTexts(TableRow row1, TableRow row2, Object tag) {
        EditText field1 = (EditText) findRowChildByTag(row1, tag), field2 = (EditText) findRowChildByTag(row2, tag);
        if (field1 == null || field2 == null) return false;

        // The Editable is kept before field1 is overwritten so that field2 can receive the old
        // text.
        Editable t1 = field1.getText();
        field1.setText(field2.getText());
        field2.setText(t1);
        swapTags(field1, field2);

        return true;
    }//swapEditTexts

    private boolean showColumnRowMenu(View view, final TableLayout table) {
        if (view == null) return false;
        // Row buttons carry their row order 1..n as tag, while the header button's tag is null. A
        // non-positive value adds a new row instead of opening a menu.
        int tag = SdaUtil.toIntDefault(view.getTag());
        if (tag <= 0) return addColumnRow(table);
        TableRow row = (TableRow) view.getParent();
        String colName = null;
        EditText colField = (EditText) findRowChildByTag(row, colNameKey);
        if (colField != null) colName = StringUtil.trim(SdaUtil.toText(colField.getText()));
        // Final copies for the listener, which runs after this method has returned.
        final int col = tag;
        final TableRow row$ = row;
        String message = Messages.getMessage("Column") + Integer.toString(col) + ": " + SdaUtil.orDefault(colName, "-");

        // Row order minus one is zero for the first data row, which therefore gets no move up
        // item.
        items = columnMenuItemsFor(col - 1);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onColumnMenuChoice(table, col, row$, which);
            }
        };

        new ListDialog(this, message, items, listener).show();

        return true;
    }//showColumnRowMenu


    /**
     * Index rows only offer deletion, whatever their position.
     */
    private List<Object> indexMenuItemsFor(int indexSize) {
        String deleteLabel = deleteIndexLabel();
        List<Object> list = new ArrayList<Object>();
        list.add(deleteLabel);
        return list;
    }

    private boolean showIndexRowMenu(View view, final TableLayout table) {
        if (view == null) return false;
        int tag = SdaUtil.toIntDefault(view.getTag());
        if (tag <= 0) return addIndexRow(table);
        String indexName = null;
        TableRow row = (TableRow) view.getParent();
        EditText field = (EditText) findRowChildByTag(row, indexNameKey);
        if (field != null) indexName = StringUtil.trim(SdaUtil.toText(field.getText()));
        final int col = tag;

        String message = Messages.getMessage("Index") + Integer.toString(col) + ": " + SdaUtil.orDefault(indexName, "-");

        items = indexMenuItemsFor(col - 1);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onIndexMenuChoice(table, col, which);
            }
        };

        new ListDialog(this, message, items, listener).show();

        return true;
    }//showIndexRowMenu

    private boolean onColumnMenuChoice(TableLayout table, int col, TableRow toRow, int which) {
        // items is read again at click time, and a choice beyond the current list is ignored.
        if (SdaUtil.sizeOf(items) <= 0 || which >= SdaUtil.sizeOf(items)) return false;
        String what = SdaUtil.firstValueText(items.get(which));
        // Choices are matched by their label text, not by their position in the list.
        if (SdaUtil.equalsNullSafe(what, deleteColumnLabel())) return removeColumnRow(table, col);
        // Move up swaps this row's contents with the row above. That row is never the header,
        // because the first data row has no move up item. Example: choosing it on row 3 swaps rows
        // 3 and 2.
        if (SdaUtil.equalsNullSafe(what, moveUpLabel())) return swapColumnRows(toRow, (TableRow) table.getChildAt(col - 1));

        return false;
    }

    private boolean onIndexMenuChoice(TableLayout table, int col, int which) {
        if (SdaUtil.sizeOf(items) <= 0 || which >= SdaUtil.sizeOf(items)) return false;
        String what = SdaUtil.firstValueText(items.get(which));
        if (SdaUtil.equalsNullSafe(what, deleteIndexLabel())) return removeIndexRow(table, col);

        return false;
    }

    private boolean addColumnRow(TableLayout table) {
        if (table == null) return false;
        // The header counts as a child, so the child count is the new row's order: with a header
        // and two rows, the new one is row 3.
        int rowOrder = table.getChildCount();
        table.addView(createColumnRow(table, rowOrder, null, "VARCHAR", Integer.valueOf(20), true));
        dirty = true;
        return true;
    }

    private boolean addIndexRow(TableLayout table) {
        if (table == null) return false;
        // The child count includes the header, so four index rows is the limit; with five children
        // the add is refused.
        int rows = table.getChildCount(), indexCount = rows;
        if (indexCount > 4) {
            Dialogs.showDefaultError(this, Messages.format("Table.maximum.index.number.is.limited.toX", Short.toString((short) 4)));
            return false;
        }
        // The default name is numbered by the child count and keeps both placeholders for
        // readIndexRow to fill, so the second index gets "[TableX][ColX]Idx2".
        table.addView(createIndexRow(table, indexCount, null, false, "[TableX][ColX]Idx" + Integer.toString(indexCount)));
        dirty = true;
        return true;
    }//addIndexRow

    private boolean removeColumnRow(TableLayout table, int rowOrder) {
        int count = (table == null ? 0 : table.getChildCount());
        // Nothing is removed when only the header exists or the row order is past the end.
        if (count <= 1 || rowOrder >= count) return false;
        TableRow toRow = (TableRow) table.getChildAt(rowOrder);
        // Each later row's contents shift up one place through swaps until the deleted content
        // reaches the last row, which is then removed. The swaps set dirty. Example: with a header
        // and rows 1..3, deleting row 1 moves row 2 into 1 and row 3 into 2, then removes child 3.
        for (int i = rowOrder + 1; i < count; i = (short) (i + 1)) {
            TableRow fromRow = (TableRow) table.getChildAt(i);
            swapColumnRows(fromRow, toRow);
            toRow = fromRow;
        }//for
        table.removeViewAt(count - 1);
        return true;
    }//removeColumnRow

    private boolean removeIndexRow(TableLayout table, int rowOrder) {
        int count = (table == null ? 0 : table.getChildCount());
        if (count <= 1 || rowOrder >= count) return false;
        // Same bubble-to-the-end removal as removeColumnRow, using index row swaps.
        TableRow toRow = (TableRow) table.getChildAt(rowOrder);
        for (int i = rowOrder + 1; i < count; i = (short) (i + 1)) {
            TableRow fromRow = (TableRow) table.getChildAt(i);
            swapIndexRows(fromRow, toRow);
            toRow = fromRow;
        }//for
        table.removeViewAt(count - 1);
        return true;
    }//removeIndexRow

    private List<Object> collectColumnNames(TableLayout table, boolean addClear) {
        try {
            int len = table == null ? 0 : table.getChildCount();
            // The exception only carries the message to the catch below, which shows it and
            // returns null.
            if (len <= 1) throw (new Exception(Messages.getMessage("You.must.enter.at.least.one.column")));
            List<Object> columns = new ArrayList<Object>();
            for (short rowOrder = 1; rowOrder < len; rowOrder = (short) (rowOrder + 1)) {
                TableRow row = (TableRow) table.getChildAt(rowOrder);
                // A non-strict read skips incomplete rows instead of failing, but an invalid name
                // still throws into the catch.
                ColumnDef cd = readColumnRow(row, null, false);
                if (cd == null) continue;
                String type = cd.getTypeName();
                // Long text and binary columns are not offered as index columns.
                if (SqlTypes.isLongTextType(type) || SqlTypes.isBinaryType(type)) continue;
                columns.add(cd.getName());
            }//for
            // Appended last, and onItemPicked recognizes it by comparing with the same empty
            // command.
            if (addClear) columns.add(Messages.getEmptyCommand());
            return columns;
        } catch (Exception ee) {
            Dialogs.showDefaultMessage(this, SdaUtil.describeError(ee));
            return null;
        }
    }//collectColumnNames

    private boolean buildHeaders(TableLayout columnTable, TableLayout indexTable) {
        if (columnTable == null || indexTable == null) return false;
        // Both tables are emptied first so the header always ends up at child 0, which every other
        // loop skips by starting at 1.
        columnTable.removeAllViews();
        indexTable.removeAllViews();

        // columns
        TableRow row = new TableRow(this);
        row.setBackgroundColor(-87);
        columnTable.addView(row);
        TextView button = createTextView("[+]", 20.0F, -16777131, 16, 8, 5, 8);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        // The null tag makes showColumnRowMenu and showIndexRowMenu add a row instead of opening a
        // menu.
        button.setTag(null);
        button.setOnClickListener(columnRowClickListener(columnTable));
        row.addView(button);
        TextView labelField = createCellView(Messages.getMessage("Column.Name"));
        labelField.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(labelField);
        TextView textField = createCellView(Messages.getMessage("Column.Type"));
        textField.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(textField);
        textField = createCellView(Messages.getMessage("Size"));
        textField.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(textField);
        labelField = createCellView(Messages.getMessage("NotNull"));
        labelField.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(labelField);
        // indexes
        row = new TableRow(this);
        row.setBackgroundColor(-87);
        indexTable.addView(row);
        button = createTextView("[+]", 20.0F, -16777131, 16, 8, 5, 8);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTag(null);
        button.setOnClickListener(indexRowClickListener(indexTable));
        row.addView(button);
        labelField = createCellView(Messages.getMessage("Index.Columns"));
        labelField.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(labelField);
        labelField = createCellView(Messages.getMessage("Unique"));
        labelField.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(labelField);
        labelField = createCellView(Messages.getMessage("Index.Name"));
        labelField.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(labelField);

        return true;
    }//buildHeaders

    private EditText createEditText(String text, int width, int iType, View.OnClickListener clickListener, float textSize, int textColor, Typeface tf) {
        EditText field = new EditText(this);
        field.setText(text);
        field.setWidth(width);
        field.setHeight(-2);
        field.setInputType(iType);
        field.setTextSize(textSize);
        field.setTextColor(textColor);
        field.setTypeface(tf);
        field.setPadding(5, 0, 5, 5);
        // Without a click listener the field goes through configureReadOnlyField. With one it is
        // made non-focusable, so a tap reaches the listener and opens a picker instead of text
        // entry.
        if (clickListener == null) {
            configureReadOnlyField(field);
        } else {
            field.setFocusable(false);
            field.setOnClickListener(clickListener);
        }
        return field;
    }

    private CheckBox createCheckBox(boolean checked) {
        CheckBox field = new CheckBox(this);
        field.setChecked(checked);
        field.setPadding(8, 8, 5, 8);
        return field;
    }

    /**
     * Returns false after showing a message when any check fails. Otherwise it hands off to a
     * confirmation or creation path whose dialogs carry out the work.
     */
    private boolean saveTable(EditText tableNameField, TableLayout columnTable, TableLayout indexTable, ArrayList<IndexDef> oIndexes) {
        if (tableNameField == null) return false;

        // ------------------ SAVING TABLE ------------------ /
        try {
            String tableName = StringUtil.trim(SdaUtil.toText(tableNameField.getText()));
            int tLen = StringUtil.length(tableName);
            // After trimming, table names must be 1 to 20 characters long.
            if (tLen < 1 || tLen > 20) {
                tableNameField.requestFocus();
                throw (new Exception(Messages.getMessage("Table.name") + " " + Messages.getMessageOrKey("required")));
            }
            String err = DbAdminHelper.invalidCharMessage(tableName);
            if (err != null) {
                Dialogs.showDefaultError(this, err);
                // Invalid characters are replaced by their ASCII-folded form, and the user must
                // save again.
                tableNameField.setText(SdaUtil.asciiFold(tableName));
                return false;
            }
            int rows = columnTable == null ? 0 : columnTable.getChildCount();
            if (rows <= 1) throw (new Exception(Messages.getMessage("You.must.enter.at.least.one.column")));
            String dbName = SdaUtil.toText(dbSpinner.getSelectedItem());
            // Change tracking is needed only for an existing table; oColumns gets one copy
            // expression per column row, in grid order.
            boolean existingTable = !isNewTableMode();
            ArrayList<String> columnChanges = null;
            String oColumns[] = null;
            if (existingTable) {
                columnChanges = new ArrayList<String>();
                oColumns = new String[rows - 1];
            }
            ArrayList<ColumnDef> colDefs = new ArrayList<ColumnDef>();
            // Column definitions are joined with a comma and line separator. For two columns the
            // text is "BUILD TABLE T(", the first definition, a comma, the second definition, and
            // then the ")" appended after the loop.
            StringBuilder sb = new StringBuilder("BUILD TABLE " + tableName + "(" + SdaUtil.LINE_SEPARATOR);
            for (short rowOrder = 1; rowOrder < rows; rowOrder = (short) (rowOrder + 1)) {
                TableRow row = (TableRow) columnTable.getChildAt(rowOrder);
                // Passing the growing colDefs lets readColumnRow reject a name already used by an
                // earlier row.
                ColumnDef cd = readColumnRow(row, colDefs, true);
                // With strict true, readColumnRow throws for invalid rows. A null here means a row
                // lacked one of its fields, and saving stops without a message.
                if (cd == null) return false;
                colDefs.add(cd);
                String colSql = cd.getFullDefinition();
                if (rowOrder > 1) sb.append("," + SdaUtil.LINE_SEPARATOR);
                sb.append(colSql);

                // A new table needs only the SQL.
                if (columnChanges == null) continue;

                String newColName = cd.getName();
                EditText nameField = (EditText) findRowChildByTag(row, colNameKey);
                String oldColName = SdaUtil.toText(getTagValue(nameField, origValueKey));

                // A column without an original name was added in the editor, so the literal NULL
                // becomes its value when existing rows are copied.
                if (oldColName == null) {
                    columnChanges.add(Messages.format("ColumnNameX.will.be.added", SdaUtil.quoteSingle(newColName)));
                    oldColName = "NULL";
                } else if (SdaUtil.notEqualsNullSafe(oldColName, newColName)) {
                    columnChanges.add(Messages.format("ColumnNameX.will.be.updated.asY", SdaUtil.quoteSingle(oldColName), SdaUtil.quoteSingle(newColName)));
                } else {
                    // _start records the list size so the reorder check below knows whether this
                    // column already produced a change.
                    int _start = columnChanges.size();
                    String newColType = cd.getTypeName();
                    EditText typeField = (EditText) findRowChildByTag(row, colTypeKey);
                    String oldColType = SdaUtil.toText(getTagValue(typeField, origValueKey));
                    if (SdaUtil.notEqualsNullSafe(oldColType, newColType)) {
                        columnChanges.add(Messages.format("ColumnNameX.ColumnTypeY.will.be.updated.asY", SdaUtil.quoteSingle(oldColName), SdaUtil.quoteSingle(oldColType), SdaUtil.quoteSingle(newColType)));
                    }

                    int newColSize = SdaUtil.toIntDefault(cd.getLength());
                    EditText sizeField = (EditText) findRowChildByTag(row, colSizeKey);
                    int oldColSize = SdaUtil.toIntDefault(getTagValue(sizeField, origValueKey));
                    // expression used to copy the old column into the rebuilt table
                    String selectExpr = oldColName;
                    if (oldColSize != newColSize) {
                        columnChanges.add(Messages.format("ColumnNameX.ColumnSizeY.will.be.updated.asY", SdaUtil.quoteSingle(oldColName), SdaUtil.quoteSingle(Integer.toString(oldColSize)), SdaUtil.quoteSingle(Integer.toString(newColSize))));
                        // Shrinking a VARCHAR truncates the copied values. Example: old size 50
                        // and new size 20 on column NAME give "SubStr(NAME, 1, 20)".
                        if (SdaUtil.equalsNullSafe(newColType, "VARCHAR") && oldColSize > newColSize) {
                            selectExpr = "SubStr(" + oldColName + ", 1, " + newColSize + ")";
                        }
                    }
                    Boolean newNotNull = cd.getNotNull();
                    CheckBox notNullField = (CheckBox) findRowChildByTag(row, notNullKey);
                    Boolean oldNotNull = (Boolean) getTagValue(notNullField, origValueKey);
                    if (SdaUtil.notEqualsNullSafe(oldNotNull, newNotNull)) columnChanges.add(Messages.format("ColumnNameX.ColumnMandatoryY.will.be.updated.asY", SdaUtil.quoteSingle(oldColName), SdaUtil.quoteSingle(yesNo(oldNotNull)), SdaUtil.quoteSingle(yesNo(newNotNull))));

                    int _end = columnChanges.size();
                    int oldColRowOrder = SdaUtil.toIntDefault(getTagValue(nameField, rowOrderKey));
                    // A move alone is reported only when no type, size or not-null change was
                    // listed for this column.
                    if (_start == _end && oldColRowOrder != rowOrder) columnChanges.add(Messages.format("ColumnNameX.row.order.will.be.updated", SdaUtil.quoteSingle(oldColName)));
                    oldColName = selectExpr;
                }//else update

                // One entry per column, in the new column order, used as the SELECT list when rows
                // are copied into the rebuilt table.
                oColumns[rowOrder - 1] = oldColName;
            }//for
            sb.append(")");
            // Any column change means a full rebuild, in which every index is built again on the
            // new table; otherwise indexes are compared one by one.
            boolean rebuild = existingTable && SdaUtil.sizeOf(columnChanges) != 0;
            ArrayList<String> indexChanges = null;
            String oIndexNames[] = null;
            int oIndexCount = 0;
            // Original index names are collected only when there is no rebuild. Names matched in
            // the loop below are cleared, and the remaining ones are dropped.
            if (!rebuild) {
                indexChanges = new ArrayList<String>();
                oIndexCount = SdaUtil.sizeOf(oIndexes);
                if (oIndexCount > 0) {
                    oIndexNames = new String[oIndexCount];
                    for (short i = 0; i < oIndexCount; i = (short) (i + 1)) {
                        IndexDef index0 = oIndexes.get(i);
                        oIndexNames[i] = index0.getName();
                    }//for
                }
            }
            int indexCount = indexTable.getChildCount();
            ArrayList<String> indexSqls = new ArrayList<String>();
            ArrayList<IndexDef> indexDefs = new ArrayList<IndexDef>();
            int uCount = 0;
            for (short row = 1; row < indexCount; row = (short) (row + 1)) {
                TableRow iRow = (TableRow) indexTable.getChildAt(row);
                // Throws for invalid or duplicate index rows; indexDefs holds the rows read so far
                // for the duplicate check.
                IndexDef id = readIndexRow(tableName, iRow, indexDefs);
                indexDefs.add(id);
                String name = id.getName();
                Boolean isUnique = id.getUnique();
                String columns = id.getColumns();
                boolean unique = false;
                if (isUnique != null && isUnique) unique = true;
                // Each listed column must exist, and for a unique index it must also be not null.
                String sql = "BUILD ", columns$[] = SdaUtil.splitTrimmed(columns, ",");
                int len = SdaUtil.arrayLength(columns$);
                for (short i = 0; i < len; i = (short) (i + 1)) {
                    ensureIndexColumnExists(columns$[i], colDefs, unique);
                }
                // uCount counts unique indexes, and saving requires at least one.
                if (unique) {
                    sql += "UNIQUE ";
                    uCount = (short) (uCount + 1);
                }
                sql += "INDEX " + name + " ON " + tableName + "(" + columns + ")";
                // For a new table, every index statement is simply collected.
                if (!existingTable) {
                    indexSqls.add(sql);
                    continue;
                }
                boolean addIndex = false, dropIndex = false;
                EditText indexField = (EditText) findRowChildByTag(iRow, indexNameKey);
                String oldName = SdaUtil.toText(getTagValue(indexField, origValueKey));
                // Outside a rebuild, an index with an original name is dropped and built again
                // when its name, columns or uniqueness changed. An index without one is only
                // added.
                if (oldName != null) {
                    if (SdaUtil.notEqualsNullSafe(oldName, name)) {
                        addIndex = true;
                        if (indexChanges != null) {
                            indexChanges.add(Messages.format("IndexNameX.will.be.updated.asY", SdaUtil.quoteSingle(oldName), SdaUtil.quoteSingle(name)));
                            dropIndex = true;
                        }
                    } else {
                        EditText columnField = (EditText) findRowChildByTag(iRow, indexColumnsKey);
                        String oldColumns = SdaUtil.toText(getTagValue(columnField, origValueKey));
                        if (SdaUtil.notEqualsNullSafe(oldColumns, columns)) {
                            addIndex = true;
                            if (indexChanges != null) {
                                indexChanges.add(Messages.format("IndexColumnsX.will.be.updated.asY", SdaUtil.quoteSingle(oldColumns), SdaUtil.quoteSingle(columns)));
                                dropIndex = true;
                            }
                        }
                        CheckBox uniqueField = (CheckBox) findRowChildByTag(iRow, uniqueKey);
                        Boolean oldUnique = (Boolean) getTagValue(uniqueField, origValueKey);
                        if (SdaUtil.notEqualsNullSafe(oldUnique, isUnique)) {
                            addIndex = true;
                            if (indexChanges != null) {
                                indexChanges.add(Messages.format("IndexNameX.IndexUniqueY.will.be.updated.asY", SdaUtil.quoteSingle(oldName), SdaUtil.quoteSingle(yesNo(oldUnique)), SdaUtil.quoteSingle(yesNo(isUnique))));
                                dropIndex = true;
                            }
                        }
                    }
                } else {
                    addIndex = true;
                    if (indexChanges != null) {
                        indexChanges.add(Messages.format("IndexNameX.will.be.added", SdaUtil.quoteSingle(name)));
                    }
                }
                // Clearing a matched name keeps it out of the drop list built after the loop.
                if (oldName != null) {
                    int k = SdaUtil.indexOfStringCase(oIndexNames, oldName, true);
                    if (k >= 0) oIndexNames[k] = null; // remove from old list
                }
                if (dropIndex) indexSqls.add("DROP INDEX " + oldName);
                // During a rebuild every index statement is kept, because the table is created
                // anew.
                if (addIndex || rebuild) indexSqls.add(sql);
            }//for
            if (uCount <= 0) {
                // The message goes to the catch at the end, and saving stops.
                throw (new Exception(Messages.format("There.is.no.unique.index.for.table", tableName)));
            }
            String cmds = sb.toString();
            if (existingTable) {
                // The hint holds the table name the screen was opened with.
                String oldTableName = getHint();
                // table name changed
                if (SdaUtil.notEqualsIgnoreCase(oldTableName, tableName)) {
                    return confirmRenameTable(dbName, oldTableName, tableName);
                }
                // Original indexes that no row matched are dropped; each DROP is inserted at the
                // front so drops run before any index is built.
                for (short i = 0; i < oIndexCount; i = (short) (i + 1)) {
                    String preExisting = oIndexNames[i];
                    if (preExisting != null) {
                        if (indexChanges != null) indexChanges.add(0, Messages.format("IndexNameX.will.be.dropped", SdaUtil.quoteSingle(preExisting)));
                        indexSqls.add(0, "DROP INDEX " + preExisting);
                    }
                }//for
                return confirmAlterTable(oldTableName, columnChanges, indexChanges, cmds, indexSqls, oColumns);
            }
            // The spinner's "new" entry first asks for a database name. A different database is
            // connected before the table is created; otherwise the table is created in the current
            // one.
            if (SdaUtil.equalsNullSafe(dbName, Messages.getNewCommand())) {
                return askNewDatabaseName(tableName, cmds, indexSqls);
            }
            if (SdaUtil.notEqualsNullSafe(dbName, DbAdminHelper.getCurrentDbName())) {
                return connectWithTask(dbName, tableName, cmds, indexSqls);
            }
            return createTable(tableName, cmds, indexSqls);
        } catch (Exception ee) {
            Dialogs.showDefaultMessage(this, SdaUtil.describeError(ee));
            return false;
        }
    }//saveTable

    /**
     * Reads one column row into a ColumnDef. With strict true every problem throws with a user
     * message. With strict false an incomplete row is skipped by returning null, which is how the
     * index-column picker lists only usable columns. A name failing validateName throws in both
     * modes.
     */
    private ColumnDef readColumnRow(TableRow row, ArrayList<ColumnDef> colDefs, boolean strict) throws Exception {
        EditText nameField = (EditText) findRowChildByTag(row, colNameKey);
        // A row without a name field is not treated as a column row.
        if (nameField == null) return null;

        String colName = StringUtil.trim(SdaUtil.toText(nameField.getText()));
        if (StringUtil.isEmpty(colName)) {
            if (strict) {
                throw (new Exception(Messages.getMessage("Column.name") + " " + Messages.getMessageOrKey("required")));
            }
            return null;
        }
        String err = DbAdminHelper.invalidCharMessage(colName);
        if (err != null) {
            // The folded name is written back so the user can save again; this throws even when
            // strict is false.
            nameField.setText(SdaUtil.asciiFold(colName));
            throw (new Exception(err));
        }
        // colDefs holds earlier rows only, so of two rows with the same name the first passes and
        // the second fails.
        if (DbAdminHelper.indexOfColumn(colDefs, colName) >= 0) {
            if (strict) throw (new Exception(Messages.format("Column.defined.more.than.one", colName)));
            return null;
        }

        EditText colTypeField = (EditText) findRowChildByTag(row, colTypeKey);
        String type = readColumnType(colTypeField);
        if (type == null) return null;

        EditText colSizeField = (EditText) findRowChildByTag(row, colSizeKey);
        if (colSizeField == null) return null;
        String sizeStr = SdaUtil.toText(colSizeField.getText());
        // Any text type is normalized by its size: above 4000 it becomes LONGCHAR, otherwise
        // VARCHAR. Example: size 5000 gives LONGCHAR and size 100 gives VARCHAR.
        if (SqlTypes.isTextType(type)) {
            int size = SdaUtil.toIntDefault((Object) sizeStr);
            if (size <= 0) {
                if (strict) {
                    throw (new Exception("(" + colName + ")" + Messages.getMessage("Column.size") + " " + Messages.getMessageOrKey("required")));
                }
                return null;
            } else {
                if (size > 4000) type = "LONGCHAR";
                else type = "VARCHAR";
            }
        }

        // Long text and BLOB types are refused when DbAdminHelper.isServerOld reports an old
        // server.
        if (SqlTypes.isLongTextType(type) && DbAdminHelper.isServerOld()) {
            if (strict) {
                throw (new Exception("(" + colName + ")LONGTEXT column type invalid for OLD Dd version!"));
            }
            return null;
        }

        if (SqlTypes.isBlobType(type) && DbAdminHelper.isServerOld()) {
            if (strict) {
                throw (new Exception("(" + colName + ")BLOB column type invalid for OLD Dd version!"));
            }
            return null;
        }

        // Only VARCHAR keeps a length; for other types the size field and the length are cleared.
        if (SdaUtil.notEqualsNullSafe(type, "VARCHAR")) {
            colSizeField.setText(null);
            sizeStr = null;
        }
        CheckBox mendatoryField = (CheckBox) findRowChildByTag(row, notNullKey);
        if (mendatoryField == null) return null;
        boolean notNull = mendatoryField.isChecked();
        ColumnDef cd = new ColumnDef();
        cd.setName(colName);
        cd.setTypeName(type);
        // sizeStr survives only for VARCHAR, which already passed the positive-size check above.
        cd.setLength(StringUtil.isEmpty(sizeStr) ? null : Integer.valueOf(sizeStr));
        cd.setNotNull(Boolean.valueOf(notNull));
        return cd;
    }// readColumnRow

    private IndexDef readIndexRow(String tableName, TableRow row, ArrayList<IndexDef> indexDefs) throws Exception {
        EditText field = null;
        String indexColumns = null;
        field = (EditText) findRowChildByTag(row, indexColumnsKey);
        if (field != null) indexColumns = SdaUtil.toText(field.getText());
        // Each check throws with a user message, which saveTable shows.
        if (StringUtil.isEmpty(indexColumns)) throw (new Exception(Messages.getMessage("Index.Columns") + " " + Messages.getMessageOrKey("required")));

        // Commas are removed first so the column list is checked like a single name.
        String err = DbAdminHelper.invalidCharMessage(StringUtil.replaceAll(indexColumns, ",", ""));
        if (err != null) throw (new Exception(err));
        CheckBox uniqueField = (CheckBox) findRowChildByTag(row, uniqueKey);
        if (uniqueField == null) throw (new Exception(Messages.getMessage("Column") + ":" + Messages.getMessage("Unique") + " " + Messages.getMessageOrKey("required")));

        EditText nameField = (EditText) findRowChildByTag(row, indexNameKey);
        String indexName = null;
        if (nameField != null) indexName = StringUtil.trim(SdaUtil.toText(nameField.getText()));
        if (StringUtil.isEmpty(indexName)) throw (new Exception(Messages.getMessage("Index.Name") + " " + Messages.getMessageOrKey("required")));

        // Placeholders are filled before the length and character checks, and only the first
        // occurrence of each is replaced. Example: table ORDERS, columns "CUST,DATE" and name
        // "[TableX][ColX]Idx2" give "ORDERSCUSTIdx2".
        indexName = StringUtil.replaceFirst(indexName, tableXPlaceholder, tableName);
        if (indexName.indexOf(colXPlaceholder) >= 0) indexName = StringUtil.replaceFirst(indexName, colXPlaceholder, indexColumns.split(",")[0]);
        int maxLen = 30;
        // Names longer than 30 characters after substitution are refused.
        if (StringUtil.length(indexName) > maxLen) {
            throw (new Exception(Messages.format("IndexNameX.can.be.maximumY.characters", indexName, Short.toString((short) maxLen))));
        }
        err = DbAdminHelper.invalidCharMessage(indexName);
        if (err != null) throw (new Exception(err));
        int len = SdaUtil.sizeOf(indexDefs);
        // Each earlier row is compared ignoring case; the same name or exactly the same column
        // text is refused.
        for (short i = 0; i < len; i = (short) (i + 1)) {
            IndexDef id0 = indexDefs.get(i);
            String iName = id0.getName();
            String columns0 = id0.getColumns();
            if (SdaUtil.equalsIgnoreCaseNullSafe(iName, indexName)) {
                throw (new Exception(Messages.format("IndexName.defined.more.than.one", iName)));
            }
            if (SdaUtil.equalsIgnoreCaseNullSafe(columns0, indexColumns)) {
                throw (new Exception(Messages.format("IndexColumns.defined.more.than.one", columns0)));
            }
        }//for
        boolean unique = uniqueField.isChecked();
        return new IndexDef(indexName, Boolean.valueOf(unique), indexColumns);
    }// readIndexRow

    private boolean loadTableStructure(TableLayout columnTable, TableLayout indexTable) throws Exception {
        if (!buildHeaders(columnTable, indexTable)) return false;
        // A new table starts with a not-null INTEGER row-id column, a VARCHAR(20) column and a
        // unique index on the row-id column named "[TableX]UIdx".
        if (isNewTableMode()) {
            String cname0 = Messages.getMessage("ColName.RowId");
            columnTable.addView(createColumnRow(columnTable, 1, cname0, "INTEGER", null, true));
            columnTable.addView(createColumnRow(columnTable, 2, Messages.getMessage("Column") + "2", "VARCHAR", Integer.valueOf(20), true));
            indexTable.addView(createIndexRow(indexTable, 1, cname0, true, "[TableX]UIdx"));
            return true;
        }//isNewTableMode

        String tableName = getHint();
        // getHint returns the table name that onCreate stored.
        ArrayList<ColumnDef> colDefs = DbAdminHelper.listColumnsSelected(tableName);
        int cCount = SdaUtil.sizeOf(colDefs);
        for (short i = 0; i < cCount; i = (short) (i + 1)) {
            ColumnDef cd = colDefs.get(i);
            String colName = cd.getName();
            String colType = cd.getTypeName();
            // Sizes are shown only for text types.
            Integer colSize = SqlTypes.isTextType(colType) ? cd.getLength() : null;
            boolean notNull = cd.isNotNull();
            TableRow colRow = createColumnRow(columnTable, i + 1, colName, colType, colSize, notNull);
            EditText field = (EditText) findRowChildByTag(colRow, colNameKey);
            // Original values go into each field's tag map, and saveTable compares them to detect
            // renames and changes of type, size, not-null and order.
            putTagValue(field, rowOrderKey, Integer.valueOf(i + 1));
            putTagValue(field, origValueKey, colName);

            field = (EditText) findRowChildByTag(colRow, colTypeKey);
            putTagValue(field, origValueKey, colType);

            field = (EditText) findRowChildByTag(colRow, colSizeKey);
            putTagValue(field, origValueKey, colSize);

            CheckBox oCheck = (CheckBox) findRowChildByTag(colRow, notNullKey);
            putTagValue(oCheck, origValueKey, Boolean.valueOf(notNull));
            columnTable.addView(colRow);
        }//for

        ArrayList<IndexDef> indexes = DbAdminHelper.listMergedIndexes(tableName);

        int iCount = SdaUtil.sizeOf(indexes);
        for (short i = 0; i < iCount; i = (short) (i + 1)) {
            IndexDef index = indexes.get(i);
            String name = index.getName(), columns = index.getColumns();
            Boolean unique = index.getUnique();
            boolean isUnique = unique != null && unique;
            // Index rows record the loaded name, uniqueness and columns in the same way.
            TableRow iRow = createIndexRow(indexTable, i + 1, columns, isUnique, name);

            // orig data
            EditText oField = (EditText) findRowChildByTag(iRow, indexNameKey);
            putTagValue(oField, origValueKey, name);
            CheckBox oCheck = (CheckBox) findRowChildByTag(iRow, uniqueKey);
            putTagValue(oCheck, origValueKey, unique);

            oField = (EditText) findRowChildByTag(iRow, indexColumnsKey);
            putTagValue(oField, origValueKey, columns);
            indexTable.addView(iRow);
        }//for
        // Kept for saveTable, which drops any of these whose name no longer appears in the grid.
        this.indexes = indexes; // may be null

        return true;
    }//loadTableStructure

    private View findRowChildByTag(TableRow toRow, Object tag) {
        // Returns the first child whose tag map holds the tag under idKey. Children whose tag is
        // not a map, such as the row button, never match, and a null row gives null.
        int len = toRow == null ? 0 : toRow.getChildCount();
        for (short i = 0; i < len; i++) {
            View field = toRow.getChildAt(i);
            if (SdaUtil.equalsNullSafe(getTagValue(field, idKey), tag)) return field;
        }
        return null;
    }

    private TableRow createColumnRow(TableLayout columnTable, int rowOrder, String colName, String colType, Integer colSize, boolean notNull) {
        if (columnTable == null) return null;

        // Odd and even row orders get different backgrounds; moved contents take on the colour of
        // the row they land in.
        int bgColor = (rowOrder % 2 == 1) ? -1 : -4390913;
        int padding = 5;

        TableRow row = new TableRow(this);
        row.setPadding(0, padding, 0, padding);

        row.setBackgroundColor(bgColor);
        // The row and its button carry the row order, which the row menu uses as the row's
        // position.
        Integer rowTag = rowOrder;
        row.setTag(rowTag);

        TextView button = createTextView("[..]", 20.0F, -16777131, 16, 8, 5, 8);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTag(rowTag);
        button.setOnClickListener(columnRowClickListener(columnTable));
        row.addView(button);

        EditText cField = createEditText(colName, 140, DbAdminHelper.inputTypeCapSentences(), null, 18.0F, DbAdminHelper.COLOR_BLUE, Typeface.DEFAULT);
        // Each name field reports focus changes so that a rename is carried into indexesLayout.
        cField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onColumnNameFocusChange(view, hasFocus, indexesLayout);
            }
        });
        putTagValue(cField, idKey, colNameKey);
        row.addView(cField);

        // The type field opens the type picker when tapped.
        cField = createEditText(colType, 110, 0, columnTypeClickListener(), 14.0F, DbAdminHelper.COLOR_BLUE, Typeface.DEFAULT);
        putTagValue(cField, idKey, colTypeKey);
        row.addView(cField);

        cField = createEditText(SdaUtil.toText(colSize), 40, DbAdminHelper.inputTypeSignedDecimal(), null, 18.0F, DbAdminHelper.COLOR_BLUE, Typeface.DEFAULT);
        putTagValue(cField, idKey, colSizeKey);
        // Size is editable only for text types, matching what onItemPicked does after a type pick.
        cField.setEnabled(SqlTypes.isTextType(colType));
        row.addView(cField);

        CheckBox notNullField = createCheckBox(notNull);
        notNullField.setGravity(17);
        putTagValue(notNullField, idKey, notNullKey);
        row.addView(notNullField);

        return row;
    }//createColumnRow

    private TableRow createIndexRow(TableLayout indexTable, int rowOrder, String indexColumns, boolean unique, String indexName) {
        if (indexTable == null) return null;

        int bgColor = (rowOrder % 2 == 1) ? -1 : -4390913;
        int padding = 5;

        TableRow row = new TableRow(this);
        row.setPadding(0, padding, 0, padding);

        row.setBackgroundColor(bgColor);
        Integer rowTag = rowOrder;
        row.setTag(rowTag);

        TextView button = createTextView("[..]", 20.0F, -16777131, 16, 8, 5, 8);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTag(rowTag);
        button.setOnClickListener(indexRowClickListener(indexTable));
        row.addView(button);

        // Index columns are chosen through the picker, not typed.
        EditText indexField = createEditText(indexColumns, 140, 0, indexColumnClickListener(), 18.0F, DbAdminHelper.COLOR_BLUE, Typeface.DEFAULT);
        putTagValue(indexField, idKey, indexColumnsKey);

        row.addView(indexField);

        CheckBox uniqueField = createCheckBox(unique);
        uniqueField.setGravity(17);
        putTagValue(uniqueField, idKey, uniqueKey);
        row.addView(uniqueField);

        // The name is typed and may contain the placeholders.
        EditText nameField = createEditText(indexName, 160, DbAdminHelper.inputTypeCapSentences(), null, 18.0F, DbAdminHelper.COLOR_BLUE, Typeface.DEFAULT);
        putTagValue(nameField, idKey, indexNameKey);

        row.addView(nameField);

        return row;
    }//createIndexRow

    private Object getTagValue(View field, String keyName) {
        Object tag = field.getTag();
        // Tags that are not maps, including the Integer row-order tags, give null.
        if (tag == null || !(tag instanceof HashMap)) return null;
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) tag;
        tag = map.get(keyName);
        return tag;
    }

    private String yesNo(Boolean bool_) {
        // A null flag reads as No.
        return Messages.getMessage(bool_ != null && bool_.booleanValue() ? "Yes" : "No");
    }

    private String joinWithDash(ArrayList<String> list) {
        int size = SdaUtil.sizeOf(list);
        String joined = null;
        // Each entry goes on its own line prefixed by "-"; two entries give "-a", a line separator
        // and "-b". An empty list gives null.
        for (int i = 0; i < size; i++) joined = SdaUtil.joinWith(joined, SdaUtil.LINE_SEPARATOR, "-" + list.get(i));
        return joined;
    }

    private String readColumnType(EditText field) {
        return toColumnType(field == null ? null : SdaUtil.toText(field.getText()));
    }

    private String[] getDbNames() {
        if (dbNames != null) return dbNames;
        // Loaded once and cached.
        return dbNames = DbAdminHelper.dbNamesWithActions(this, (byte) 2);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private boolean confirmExit() {
        // Without edits the screen closes at once. Otherwise the user chooses between saving and
        // leaving without saving.
        boolean saved = !dirty;
        if (saved) return finishCancelled();
        String title = Messages.getInfo(), message = Messages.getMessage("Your.table.has.been.updated");
        String negative = Messages.getMessageOrKey("Save Table"), neutral = Messages.getMessage("Exit.Without.Save");
        Dialogs.showChoiceDialog(this, title, message, negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If validation fails, the screen stays open with its error message.
                saveTable(tableNameEdit, columnsLayout, indexesLayout, indexes);
            }
        }, neutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishCancelled();
            }
        });

        return true;
    }

    private boolean alterIndexes(final String tableName, ArrayList<String> indexSqls) {
        try {
            // Statements run in list order, so the drops that saveTable placed first run before
            // the builds. The first failure stops the loop and shows its error.
            int len = SdaUtil.sizeOf(indexSqls);
            for (short i = 0; i < len; i = (short) (i + 1)) DbAdminHelper.executeUpdateDefault(indexSqls.get(i));
            // Reset only after every statement succeeded.
            dirty = false;
            String title = Messages.getMessage("Alter.Indexes");
            String message = Messages.getMessage("Operation.is.successful");
            return confirmProposeTable(DbAdminHelper.getCurrentDbName(), tableName, title, message);
        } catch (Exception ee) {
            Dialogs.showDefaultMessage(this, SdaUtil.describeError(ee));
            return false;
        }
    }//alterIndexes

    private boolean confirmAlterTable(final String tableName, ArrayList<String> columnChanges, ArrayList<String> indexChanges, final String cmds, final ArrayList<String> indexSqls, final String oColumns[]) {
        int cmds0Size = SdaUtil.sizeOf(columnChanges), indexes0Size = SdaUtil.sizeOf(indexChanges);
        // When both lists are empty there is nothing to apply.
        if (cmds0Size == 0 && indexes0Size == 0) {
            String message = Messages.getMessage("No.data.is.changed.for.update");
            Dialogs.showDefaultMessage(this, message);
            return false;
        }
        DialogInterface.OnClickListener listener = null;
        final int count;
        String title = null, message = null, explanation = null;
        try {
            // The row count decides the warning: 1000 or more warns of a very long run, 1 or more
            // of some delay, and zero adds none. rebuildTable also receives the count and skips
            // copying rows when it is zero.
            count = SdaUtil.toIntDefault(DbAdminHelper.scalarValue("Select count(1) from " + tableName, 1000));
            if (count >= 1000) explanation = Messages.format("TableX.has.too.many.rows.So.altering.table.may.take.VERY.LONG.TIME", SdaUtil.quoteSingle(tableName));
            else if (count >= 1) explanation = Messages.format("TableX.has.many.rows.So.altering.table.may.take.a.bit.time", SdaUtil.quoteSingle(tableName));
        } catch (Exception ee) {
            message = SdaUtil.describeError(ee);
            Dialogs.showDefaultMessage(this, message);
            return false;
        }//catch
        // ------------------ MODIFY TABLE ------------------ /
        if (cmds0Size > 0) {
            title = Messages.getMessage("Alter.Table");
            message = joinWithDash(columnChanges);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rebuildTable(tableName, cmds, indexSqls, count, oColumns);
                }
            };
        }// column changes not empty
        else if (indexes0Size > 0) {
            title = Messages.getMessage("Alter.Indexes");
            message = joinWithDash(indexChanges);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alterIndexes(tableName, indexSqls);
                }
            };
        }// index changes not empty
        // With a warning, the dialog shows it above the change list, separated by two line breaks.
        Dialogs.showConfirmDialog(this, title, explanation != null ? (Messages.getMessage("Attention") + ":" + SdaUtil.LINE_SEPARATOR + explanation + SdaUtil.newlines(2) + message) : message, listener);

        return true;
    }//confirmAlterTable

    private boolean ensureIndexColumnExists(String colName, ArrayList<ColumnDef> colDefs, boolean unique) throws Exception {
        int len = SdaUtil.sizeOf(colDefs);
        for (short i = 0; i < len; i = (short) (i + 1)) {
            ColumnDef cd = colDefs.get(i);
            // Names match ignoring case, and the first matching column decides.
            if (SdaUtil.notEqualsIgnoreCase(colName, cd.getName())) continue;
            if (unique) {
                Boolean notNull = cd.getNotNull();
                if (notNull == null || !notNull) {
                    throw (new Exception(Messages.format("Unique.index.column.must.be.mandatory", SdaUtil.quoteSingle(colName))));
                }
            }
            return true;
        } //for
        // Reached only when no column matches.
        throw (new Exception(Messages.format("IndexColumnNameX.must.be.one.of.the.table.columns", SdaUtil.quoteSingle(colName))));
    } //ensureIndexColumnExists

    private boolean renameTable(String dbName, String oldTableName, String newTableName) {
        try {
            // On success, onRenameDone resets dirty and closes the screen.
            DbAdminHelper.executeUpdateDefault("RENAME TABLE " + oldTableName + " TO " + newTableName);
        } catch (Exception ee) {
            Dialogs.showDefaultMessage(this, SdaUtil.describeError(ee));
            return false;
        }
        return onRenameDone();
    }//renameTable

    // builds the new structure as a temporary table, copies the rows and renames it to the table name
    private boolean rebuildTable(final String tableName, String cmds, ArrayList<String> indexSqls, int count, final String oColumns[]) {
        // Example: table ORDERS is built as tempXORDERS.
        String newName = "tempX" + tableName;
        try {
            // Only the first " ORDERS(" in the BUILD TABLE text is replaced, and that occurrence
            // is the table name at its start.
            String cm$ = StringUtil.replaceFirst(cmds, " " + tableName + "(", " " + newName + "(");
            DbAdminHelper.executeUpdateDefault(cm$);
        } catch (Exception ee) {
            Dialogs.showDefaultMessage(this, SdaUtil.describeError(ee));
            return false;
        }

        try {
            int indexSize = SdaUtil.sizeOf(indexSqls);
            for (short i = 0; i < indexSize; i = (short) (i + 1)) {
                // In a rebuild, indexSqls holds only BUILD statements. Each is pointed at the
                // temporary table, and its index name gets the tempX prefix: "BUILD INDEX
                // ORDERSIdx2 ON ORDERS(CUST)" becomes "BUILD INDEX tempXORDERSIdx2 ON
                // tempXORDERS(CUST)".
                String indexSql = indexSqls.get(i), indexSql$ = StringUtil.replaceFirst(indexSql, "INDEX ", "INDEX tempX");
                indexSql$ = StringUtil.replaceFirst(indexSql$, "ON " + tableName + "(", "ON " + newName + "(");
                DbAdminHelper.executeUpdateDefault(indexSql$);
            }//for

            // Rows are copied only when the count was positive. The SELECT list comes from
            // oColumns, whose entries are old names, NULL or SubStr expressions.
            if (count > 0) {
                String columnNames = SdaUtil.joinAll(oColumns);
                if (columnNames != null) DbAdminHelper.executeUpdateDefault("Insert Into " + newName + " " + SdaUtil.LINE_SEPARATOR + "SELECT " + columnNames + " FROM " + tableName);
            }
            // The old table is dropped only after the copy succeeded.
            DbAdminHelper.executeUpdateDefault("DROP TABLE " + tableName);
        } catch (Exception ee) {
            Dialogs.showDefaultMessage(this, SdaUtil.describeError(ee));
            // The temporary table is removed on any failure in this block. The original table is
            // still in place, since its DROP is the block's last step.
            DbAdminHelper.executeUpdateOrError(this, "DROP TABLE " + newName);
            return false;
        }

        try {
            // The temporary table takes the original name.
            DbAdminHelper.executeUpdateDefault("RENAME TABLE " + newName + " TO " + tableName);
            dirty = false; // reset
            String title = Messages.getMessage("Alter.Table");
            String message = Messages.getMessage("Operation.is.successful");
            return confirmProposeTable(DbAdminHelper.getCurrentDbName(), tableName, title, message);
        } catch (Exception ee) {
            Dialogs.showDefaultMessage(this, SdaUtil.describeError(ee));
            return false;
        }
    } //rebuildTable

    private boolean showAdviceOnce(String adviceId) {
        if (isFinishing()) return false;
        // Marks the advice as shown in the session, so scheduleNewTableAdvice does not post it
        // again.
        DbAdminHelper.putSession(adviceId, Integer.valueOf(1));
        return showNewTableHelp();
    }

    private String toColumnType(String text) {
        // Returns the text unchanged; onItemPicked and readColumnType both pass type text through
        // it.
        return text;
    }

    private boolean confirmRenameTable(final String dbName, final String oldTableName, final String newTableName) {
        String title = Messages.getMessage("Rename.Table");
        String msg = Messages.format("TableNameX.will.be.renamed.toY", SdaUtil.quoteSingle(oldTableName), SdaUtil.quoteSingle(newTableName));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                renameTable(dbName, oldTableName, newTableName);
            }
        };
        // The rename runs only when the dialog's confirm listener fires.
        Dialogs.showConfirmDialog(this, title, msg, listener);
        return true;
    }//confirmRenameTable

    private boolean confirmProposeTable(final String dbName, final String tableName, String title, final String message) {
        // Confirming opens the mail chooser through sendMail; the other button finishes the screen
        // without result data.
        Dialogs.showDefaultConfirm(this, title, message + SdaUtil.newlines(2) + Messages.format("Question.do.you.want.to.propose.this.table.structure", SdaUtil.quoteSingle(tableName)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMail(dbName, tableName);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithoutData();
            }
        });
        return true;
    }//confirmProposeTable


    private boolean runCreateWithMap(HashMap<String, Object> map, String tableName, String cmds, ArrayList<String> indexSqls) {
        // The table is created only after connecting with the map's settings succeeded.
        boolean ok = DbAdminHelper.connectFromMap(this, map);
        if (!ok) return false;
        return createTable(tableName, cmds, indexSqls);
    }//runCreateWithMap


    private boolean connectWithTask(final String dbName, final String tableName, final String cmds, final ArrayList<String> indexSqls) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("serverIpConnect", DbAdminHelper.getServerIp());
        map.put("dbName", dbName);
        // The map carries the server address, the target database and a follow-up task. That task
        // receives the same map, connects with it and then creates the table.
        map.put("taskAfter", new Runnable() {
            @Override
            public void run() {
                runCreateWithMap(map, tableName, cmds, indexSqls);
            }
        });
        return DbAdminHelper.connectWithPrompt(this, map);
    }//connectWithTask

    private boolean createNewDatabase(String dbName, String tableName, String cmds, ArrayList<String> indexSqls) {
        try {
            // connectAndSelect reports whether the database was made, and only then is the table
            // created in it.
            boolean created = DbAdminHelper.connectAndSelect(this, DbAdminHelper.getServerIp(), dbName);
            if (created) {
                String message = Messages.format("NewDatabase.has.been.generated", SdaUtil.quoteSingle(dbName));
                Dialogs.showDefaultInput(this, message);
                createTable(tableName, cmds, indexSqls);
            }
            return created;
        } catch (Exception ee) {
            Dialogs.showDefaultMessage(this, SdaUtil.describeError(ee));
            return false;
        }//catch
    }//createNewDatabase


    private boolean showNewTableHelp() {
        Dialogs.showDefaultInput(this, Messages.getMessage("advise.new.table"));
        return true;
    }

    private boolean onRenameDone() {
        Dialogs.showDefaultInput(this, Messages.getMessage("Operation.is.successful"));
        dirty = false;
        return finishWithoutData();
    }

    private boolean askNewDatabaseName(final String tableName, final String cmds, final ArrayList<String> indexSqls) {
        String message = Messages.getMessageOrKey("New Database Name");
        String defaultName = Messages.getMessage("MyDbDefault");
        Dialogs.showPlainConfirm(this, message, defaultName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed name is read when the user confirms.
                String dbName = Dialogs.getInputText();
                createNewDatabase(dbName, tableName, cmds, indexSqls);
            }// onClick
        });
        return true;
    }

    private boolean sendMail(String dbName, String tableName) {
        try {
            String subjectLine = null;
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            // The subject is built from the app name, "+" when ads are disabled, "_" and the table
            // structure label, with all spaces removed.
            subjectLine = Messages.getAppName();
            if (!DbAdminHelper.adsEnabled) subjectLine += "+";
            subjectLine += "_" + Messages.getMessageOrKey("Table Structure");
            String mailto = "support@mail.example";
            subjectLine = StringUtil.replaceAll(subjectLine, " ", "");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectLine);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
            // The body holds the database and table names, then DbAdminHelper.describeTable's
            // text, then a prompt for the user's own message.
            String text = Messages.getDatabase() + ": " + dbName + SdaUtil.LINE_SEPARATOR;
            text += Messages.getDbTable() + ": " + tableName + SdaUtil.newlines(2);
            text += DbAdminHelper.describeTable(tableName);
            text += SdaUtil.newlines(3);
            text += Messages.getMessage("If.you.want.you.can.add.your.message.here") + SdaUtil.newlines(2);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(emailIntent, Messages.getMessageOrKey("Send Email")));

            // The screen finishes right after the chooser is launched.
            return finishWithoutData();

        } catch (Exception _e) {
            String emsg = SdaUtil.describeError(_e);
            // A missing mail handler adds a hint to the error text.
            if (_e instanceof ActivityNotFoundException) emsg += SdaUtil.LINE_SEPARATOR + Messages.getMessage("You.must.have.an.application.to.view.this.file.content");
            Dialogs.showDefaultMessage(this, emsg);
        }

        return false;
    }//sendMail

    private boolean createTable(final String tableName, String sql, ArrayList<String> additionalCmds) {
        // additionalCmd always holds the statement being run, so reportError receives the SQL that
        // failed.
        String additionalCmd = sql, message0 = null;
        try {
            DbAdminHelper.executeUpdateDefault(additionalCmd);
            int size = SdaUtil.sizeOf(additionalCmds);
            message0 = Messages.format("Data.tableX.has.been.built", SdaUtil.quoteSingle(tableName));

            for (short i = 0; i < size; i = (short) (i + 1)) {
                additionalCmd = additionalCmds.get(i);
                DbAdminHelper.executeUpdateDefault(additionalCmd);
                // One success line is appended for each index statement.
                message0 += SdaUtil.newlines(2) + Messages.getMessage("Data.table.unique.index.has.been.built");
            } // for index

            Dialogs.showDefaultInput(this, message0);
            dirty = false; // reset
            String title = Messages.getMessageOrKey("New Table");
            return confirmProposeTable(DbAdminHelper.getCurrentDbName(), tableName, title, message0);

        } catch (Exception _e) {
            DbAdminHelper.reportError(this, _e, additionalCmd);
        }
        return false;
    }//createTable

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Bundle extras = getIntent().getExtras();
            // Without extras the screen cannot know its mode or table, so it closes.
            if (extras == null) {
                Dialogs.showDefaultMessage(this, "No bundle extras!");
                finish();
                return;
            }

            int refId = extras.getInt("requestId");
            // requestId sets the mode; isNewTableMode treats 1101 as new-table mode.
            setMode(refId);

            String dbName = extras.getString("dbName");
            setCaption(dbName);
            String tableName = extras.getString("tableName");
            // The table name is kept as the hint, which later calls read back as the name the
            // table had when opened.
            setHint(tableName);

            setContentView(R.layout.tablestructure);
            boolean newTableMode = isNewTableMode();
            String title = Messages.getMessageOrKey(newTableMode ? "New Table" : "Table Structure");
            TextView titleField = (TextView) findViewById(R.id.tvTitle);
            titleField.setText(title);

            // Both layouts are also stored in fields for the listeners and the save path.
            final TableLayout columnTable = columnsLayout = (TableLayout) findViewById(R.id.tbLayoutColumns), indexTable = indexesLayout = (TableLayout) findViewById(R.id.tbLayoutIndexes);
            ImageButton button = (ImageButton) findViewById(R.id.imgBtnReturn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmExit();
                }//onClick
            });

            button = (ImageButton) findViewById(R.id.imgBtnHelp);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // help
                    showNewTableHelp();
                }//onClick
            });

            button = (ImageButton) findViewById(R.id.imgBtnSave);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveTable(tableNameEdit, columnsLayout, indexesLayout, indexes);
                }//onClick
            });

            TextView field = (TextView) findViewById(R.id.tvDbName);
            field.setText(Messages.getDatabase());

            String[] dbNames = getDbNames();
            Spinner dbSpinner = this.dbSpinner = (Spinner) findViewById(R.id.spinnerDbName);
            ArrayAdapter<?> spinnerAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, dbNames);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dbSpinner.setAdapter(spinnerAdapter);
            dbSpinner.setPrompt(Messages.getMessage("Select.Database"));
            // An empty dbName selects the first entry.
            int dbIndex = StringUtil.isNotEmpty(dbName) ? SdaUtil.indexOfString(dbNames, dbName) : 0;
            dbSpinner.setSelection(dbIndex);
            // The database can be chosen only for a new table.
            dbSpinner.setEnabled(newTableMode);

            field = (TextView) findViewById(R.id.tvTableName);
            field.setText(Messages.getMessage("Table.Name"));
            EditText tableNameField = this.tableNameEdit = (EditText) findViewById(R.id.etTableName);
            configureReadOnlyField(tableNameField);
            tableNameField.setText(tableName);

            // Exceptions from loading are caught below and shown in a message.
            loadTableStructure(columnTable, indexTable);
            scheduleNewTableAdvice();
        } catch (Exception ee) {
            Dialogs.showMessage(this, "tsonc", SdaUtil.describeError(ee));
        }
    }//onCreate

    private boolean scheduleNewTableAdvice() {
        // The advice is posted 3 seconds later, and only when isInstalledOverThirty is true and
        // the session has no record of it.
        if (!DbAdminHelper.isInstalledOverThirty()) return false;
        final String adviceId = TableStructureActivity.class.getSimpleName() + ".NewTable";
        Object o = DbAdminHelper.sessionValue(adviceId);
        if (o != null) return false;

        // show after some time
        long delayMillis = 3000L;
        return DbAdminHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdviceOnce(adviceId);
            }
        }, delayMillis);
    }//scheduleNewTableAdvice

    private boolean isNewTableMode() {
        // Mode 1101 selects new-table mode, which seeds default rows instead of loading a table.
        return getMode() == 1101;
    }
}//TableStructureActivity
