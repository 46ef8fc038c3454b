/*
 * Lets the user design a list report over one table: choose columns, give some of them a sort
 * position and direction, and mark numeric or counted summaries. The user can then run it, which
 * returns the built SQL through the activity result, or save and reload it as tagged report text.
 * Each column is a HashMap row in columnRows that holds the column name and the row's live
 * widgets, so the widgets' texts and checkbox states are the design state that buildQuery reads.
 * onCreate creates the rows from column metadata in the session, builds the column and option
 * tables (restoring earlier settings from the session), and wires the load, save, run, return and
 * help buttons. Checking or unchecking a column copies row contents so that checked columns stay
 * together at the top.
 */
package midavia.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.schema.ColumnDef;
import app.sql2.SqlTypes;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.FileUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

/**
 * The rows in columnRows are the shared state for every handler below; each handler finds its row
 * through the row index stored as the clicked view's tag.
 */
public class RepListDesignActivity extends BaseActivity {
	// --- CONSTANTS ---
	private final String columnNameKey = "COLUMN_NAME";
	/**
	 * Keys inside each row map. The COLUMN_* keys hold the name label, the choose checkbox and the
	 * order, direction and summary text views, while columnNameKey holds the plain name string.
	 */
	private final String showTextKey = "COLUMN_SHOW_TV";
	private final String chooseCheckBoxKey = "COLUMN_CHOOSE_CB";
	private final String orderTextKey = "COLUMN_ORDER_TV";
	private final String ascendingTextKey = "COLUMN_ASCENDING_TV";
	private final String summaryTextKey = "COLUMN_SUMMARY_TV";

	/**
	 * Element names in the saved report text; they also prefix the numbered keys that buildQuery
	 * puts into its map ("name1", "order1"), key the values buildRowEntry adds, and suffix the
	 * session key prefix for the two option flags.
	 */
	private final String columnTag = "column";
	private final String nameTag = "name";
	private final String selectedTag = "selected";
	private final String orderTag = "order";
	private final String ascendingTag = "ascending";
	private final String summaryTag = "summary";
	private final String rowOrderSelectedTag = "rowOrderSelected";
	private final String subTotalsSelectedTag = "subTotalsSelected";

	private final short cellTextSize = 18;
	private final short labelTextSize = 16;
	private final short checkPaddingTop = 15;
	private final short checkPaddingBottom = 17;
	private final short minCellLines = 10;
	/**
	 * Used as a limit of 10. Columns at index 10 or more get no default entry in buildRowEntry,
	 * and onOrderClicked gives out no order number beyond 10.
	 */
	private final short maxCellLines = 10;
	/**
	 * Texts shown in the direction column. Only descendingMark changes the SQL, by adding " desc"
	 * to the column in Order By.
	 */
	private final String ascendingMark = "[+]";
	private final String descendingMark = "[-]";
	private final String loadedFileNameKey = "loadedFileName";
	/**
	 * Opaque ARGB backgrounds: the header and option rows use headerBackground, and data rows
	 * alternate between white and alternateRowColor.
	 */
	private final int headerBackground = 0xFFFFFF99;
	private final int whiteColor = 0xFFFFFFFF;
	private final int alternateRowColor = 0xFFFFEDFF;
	private final String columnsArrayKey = "REP_LIST_COLUMNS_ARRAY";

	// --- FIELDS ---
	private ArrayList<ColumnDef> keyListColumns = null;
	/**
	 * Taken from the "sqlWhere" extra. buildQuery appends it after " Where " and passes it on
	 * unchanged.
	 */
	private String whereClause = null;
	/**
	 * One HashMap per table column, in display order. refreshColumns replaces the array, and the
	 * save and run buttons read this field at click time, so they always see the current array.
	 */
	private Object[] columnRows = null;
	private TableLayout mainTable = null;
	private TableLayout bottomTable = null;
	private CheckBox rowOrderCheckBox = null;
	private CheckBox subTotalsCheckBox = null;
	private ImageButton loadButton;
	/**
	 * Cached report list used by the load dialog. saveReport sets it to null so the next load
	 * lists the folder again, including the new file.
	 */
	private List<String> reportFileNames = null;
	/**
	 * Base name of the loaded file or the last saved name. validateAndSave asks about overwriting
	 * only when the entered name differs from it.
	 */
	private String currentReportName = null;

	// --- HELPER METHODS ---

	/**
	 * Gets the current order from the order TextView of a row
	 */
	private int getOrder(HashMap<String, Object> row) {
		TextView view = (TextView) row.get(orderTextKey);
		// Returns -1 when the row has no order view (its name was null in buildColumnTable);
		// otherwise returns the shown text parsed by SdaUtil.toIntDefault.
		return (view == null) ? -1 : SdaUtil.toIntDefault(view.getText());
	}

	/**
	 * Finds the maximum order number among checked rows
	 */
	private int findMaxOrder(Object[] rows) {
		int rowCount;
		if (rows == null) {
			rowCount = 0;
		} else {
			rowCount = rows.length;
		}

		// Only checked rows count, and max starts at 0, so a design with no ordered columns gives
		// 0 and the next order handed out is 1.
		int max = 0;
		for (int i = 0; i < rowCount; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
			CheckBox checkbox = (CheckBox) row.get(chooseCheckBoxKey);

			if (checkbox != null && checkbox.isChecked()) {
				int order = getOrder(row);
				if (order > max) {
					max = order;
				}
			}
		}
		return max;
	}

	/**
	 * Finds the index of a row by checkbox checked state
	 */
	private int indexOfChecked(Object[] rows, boolean checkedState) {
		int rowCount;
		if (rows == null) {
			rowCount = 0;
		} else {
			rowCount = rows.length;
		}

		// Returns the first row whose checkbox state equals checkedState. With false this is the
		// first unchecked row, which is the end of the checked block at the top.
		for (int i = 0; i < rowCount; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
			CheckBox cb = (CheckBox) row.get(chooseCheckBoxKey);

			if (cb != null && checkedState == cb.isChecked()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Creates a standard text view with consistent styling
	 */
	private TextView createCellView(String text, float textSize) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(textSize);
		// Checkboxes in buildColumnTable get the same padding, so text cells and checkboxes in a
		// row line up vertically.
		view.setPadding(10, checkPaddingTop, 10, checkPaddingBottom);
		view.setMinLines(1);
		return view;
	}

	/**
	 * Gets text value from a TextView for a given key
	 */
	private String getTextValue(HashMap<String, Object> row, String key) {
		TextView view = (TextView) row.get(key);
		return (view == null) ? null : SdaUtil.toText(view.getText());
	}

	/**
	 * Finds a row by column name in the rows array
	 */
	private HashMap<String, Object> findRowByName(String columnName, Object[] rows) {
		int rowCount;
		if (rows == null) {
			rowCount = 0;
		} else {
			rowCount = rows.length;
		}
		if (rowCount == 0) {
			return null;
		}

		for (int i = 0; i < rowCount; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
			if (row != null) {
				String rowName = (String) row.get(columnNameKey);
				// Compares against the stored plain name, not the label text. The first match
				// wins, so a duplicate name only ever finds its first row.
				if (SdaUtil.equalsNullSafe((Object) columnName, (Object) rowName)) {
					return row;
				}
			}
		}
		return null;
	}

	/**
	 * Builds row entry information from a saved row
	 */
	private HashMap<String, Object> buildRowEntry(HashMap<String, Object> savedRow, short index) {
		// There are three outcomes. A saved row with an unchecked box gives null. A checked saved
		// row gets its shown order, direction and summary copied into itself and is returned. With
		// no saved checkbox, a fresh default entry is returned, or null for index 10 and above.
		CheckBox checkbox;
		if (savedRow == null) {
			checkbox = null;
		} else {
			checkbox = (CheckBox) savedRow.get(chooseCheckBoxKey);
		}

		if (checkbox != null) {
			if (!checkbox.isChecked()) {
				return null;
			}

			int order = getOrder(savedRow);
			String ascending = getTextValue(savedRow, ascendingTextKey);
			String summary = getTextValue(savedRow, summaryTextKey);

			// The saved row map is updated in place and returned, so the values buildColumnTable
			// reads come from the old widgets of an earlier build.
			savedRow.put(orderTag, order);
			savedRow.put(ascendingTag, ascending);
			savedRow.put(summaryTag, summary);
			return savedRow;
		}

		if (index >= maxCellLines) {
			return null;
		}

		HashMap<String, Object> newEntry = new HashMap<String, Object>();
		newEntry.put(orderTag, null);

		String ascending;
		// Only the first five default columns start with the ascending mark. buildColumnTable then
		// numbers these as sort columns, while indexes 5 to 9 are checked without an order.
		if (index < 5) {
			ascending = ascendingMark;
		} else {
			ascending = null;
		}
		newEntry.put(ascendingTag, ascending);
		return newEntry;
	}

	/**
	 * Toggles ascending/descending order for a row
	 */
	private boolean toggleAscending(View clickedView, Object[] rows) {
		if (clickedView == null || !(clickedView instanceof TextView) || rows == null) {
			return false;
		}

		// The tag is the row index that buildColumnTable set on the view. A missing or non-numeric
		// tag gives -1 and is rejected.
		int index = SdaUtil.toIntOr(clickedView.getTag(), -1);
		if (index < 0 || index >= rows.length) {
			return false;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> row = (HashMap<String, Object>) rows[index];
		int order = getOrder(row);
		// Direction only means something for ordered columns, so clicks on rows without a positive
		// order do nothing.
		if (order <= 0) {
			return false;
		}

		TextView ascendingView = (TextView) row.get(ascendingTextKey);
		String currentValue = SdaUtil.toText(ascendingView.getText());
		String newValue;
		// Any text other than the ascending mark, empty included, becomes ascending, so the column
		// alternates between [+] and [-].
		if (SdaUtil.equalsNullSafe((Object) currentValue, (Object) ascendingMark)) {
			newValue = descendingMark;
		} else {
			newValue = ascendingMark;
		}
		ascendingView.setText(newValue);
		return true;
	}

	/**
	 * Shows the report load dialog with available reports
	 */
	private boolean showLoadDialog(final String dbName, final String tableName) {
		try {
			List<String> fileList = getReportFileList(dbName, tableName);
			int count = SdaUtil.sizeOf(fileList);
			// With no files, the load button is disabled and the message is thrown so that the
			// catch block below shows it. No dialog opens.
			if (count == 0) {
				if (loadButton != null) {
					loadButton.setEnabled(false);
				}

				String dbKey = DbAdminHelper.reportsFolder(dbName);
				String dbNameQuoted = SdaUtil.quoteSingle(dbName);
				String tableNameQuoted = SdaUtil.quoteSingle(tableName);
				String dbKeyQuoted = SdaUtil.quoteSingle(dbKey);
				String message = Messages.format("There.is.no.saved.report.file.for.database.table", dbNameQuoted, tableNameQuoted, dbKeyQuoted);
				throw new Exception(message);
			}

			String title = Messages.getMessageOrKey("List Type Reports");
			// which is the clicked position in fileList. loadReport uses it as an index into
			// reportFileNames, the same list that getReportFileList cached and returned.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loadReport(dbName, tableName, which);
				}
			};

			ListDialog dialog = new ListDialog(this, title, fileList, listener);
			dialog.show();
			return true;
		} catch (Exception e) {
			String errorMessage = SdaUtil.describeError(e);
			Dialogs.showDefaultMessage(this, errorMessage);
			return false;
		}
	}

	/**
	 * Loads a report configuration from file
	 */
	private boolean loadReport(final String dbName, final String tableName, int index) {
		try {
			String fileName;
			// The "?" name keeps a file lookup going when no list is cached; an empty result is
			// reported by the check below.
			if (reportFileNames == null) {
				fileName = "?";
			} else {
				fileName = reportFileNames.get(index);
			}

			String specText = DbAdminHelper.readFormWrapped(dbName, fileName);
			if (StringUtil.isEmpty(specText)) {
				String fileNameQuoted = SdaUtil.quoteSingle(fileName);
				throw new Exception(Messages.format("No.data.for.report.file", fileNameQuoted));
			}

			// Remembering the loaded name lets a later save under the same name skip the overwrite
			// question.
			currentReportName = SdaUtil.baseName(fileName);

			boolean hasError = false;
			int rowCount;
			if (columnRows == null) {
				rowCount = 0;
			} else {
				rowCount = columnRows.length;
			}

			int loadedColumns = 0;
			short i = 0;
			// Column elements are read 1-based with extractNth until one has an empty name. The
			// short counter keeps the loop below Short.MAX_VALUE.
			while (i < Short.MAX_VALUE) {
				int savedIndex = i + 1;
				String columnXml = SdaUtil.extractNth(specText, columnTag, savedIndex);
				String columnName = SdaUtil.extractTrimmed(columnXml, nameTag);
				if (StringUtil.isEmpty(columnName)) {
					break;
				}

				int columnIndex = DbAdminHelper.indexOfColumn(keyListColumns, columnName);
				// A name that is not in the current column metadata marks the load as faulty, and
				// the row shows "?" instead.
				if (columnIndex < 0) {
					hasError = true;
					columnName = "?";
				}

				// Rows are filled by position in the file, not matched by name. Elements beyond
				// the table's row count are read but not counted. For example, a file with 4
				// columns for a 6-column table gives loadedColumns 4, which triggers the adapt
				// prompt below.
				if (i < rowCount) {
					boolean selected = StringUtil.isTrue(SdaUtil.extractTrimmed(columnXml, selectedTag));
					String orderText = SdaUtil.extractTrimmed(columnXml, orderTag);
					String ascendingText = SdaUtil.extractTrimmed(columnXml, ascendingTag);

					String ascending;
					// Parsed through StringUtil.isTrue and isFalse, so the "yes"/"no" style values
					// written by StringUtil.toYesNo map back to the two marks. A missing element
					// leaves the direction empty.
					if (StringUtil.isTrue(ascendingText)) {
						ascending = ascendingMark;
					} else if (StringUtil.isFalse(ascendingText)) {
						ascending = descendingMark;
					} else {
						ascending = null;
					}

					String summary = SdaUtil.extractTrimmed(columnXml, summaryTag);
					// The saved summary code ("SUM" or "COUNT") is turned into its shown label,
					// which is the form onSummaryClicked and toSummaryType expect.
					summary = Messages.getMessageOrKey(summary);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> row = (HashMap<String, Object>) columnRows[i];
					// The column name is used as the display name as well, so labels show the raw
					// name from the file.
					fillRow(columnName, columnName, selected, orderText, ascending, summary, row);
					loadedColumns++;
				}

				i = (short) savedIndex;
			}

			if (rowOrderCheckBox != null) {
				String rowOrderValue = SdaUtil.extractTrimmed(specText, rowOrderSelectedTag);
				boolean rowOrderSelected = StringUtil.isTrue(rowOrderValue);
				rowOrderCheckBox.setChecked(rowOrderSelected);
			}

			if (subTotalsCheckBox != null) {
				String subTotalsValue = SdaUtil.extractTrimmed(specText, subTotalsSelectedTag);
				boolean subTotalsSelected = StringUtil.isTrue(subTotalsValue);
				subTotalsCheckBox.setChecked(subTotalsSelected);
			}

			// Stored so that showSaveDialog can offer this name after the activity is recreated.
			String key = buildColumnsKeyPrefix(dbName, tableName) + loadedFileNameKey;
			DbAdminHelper.putSession(key, (Object) currentReportName);

			// Check for errors
			if (hasError || loadedColumns != rowCount) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						refreshColumns(dbName, tableName);
					}
				};

				String message = Messages.getMessage("Please.adapt.your.private.report.to.new.version");
				Dialogs.showErrorConfirm(this, message, listener);
				return false;
			}
			return true;
		} catch (Exception e) {
			String errorMessage = SdaUtil.describeError(e);
			Dialogs.showDefaultMessage(this, errorMessage);
			return false;
		}
	}

	/**
	 * Builds the options table with row order and subtotals controls
	 */
	private boolean buildOptionsTable(String dbName, String tableName, TableLayout optionsTable, boolean loadFromDb) {
		if (optionsTable == null) {
			return false;
		}
		// The table is cleared first so a rebuild does not stack rows. The checkbox fields then
		// point to the new widgets, which buildQuery and saveSettings read.
		optionsTable.removeAllViews();

		String spaces = SdaUtil.repeatSpaces(2);
		TableRow optionsRow = new TableRow(this);
		optionsRow.setBackgroundColor(headerBackground);

		TextView rowOrderLabel = createCellView(Messages.getMessageOrKey("Row Order"), 16.0F);
		rowOrderLabel.setGravity(Gravity.RIGHT);
		optionsRow.addView(rowOrderLabel);
		rowOrderCheckBox = new CheckBox(this);
		// The defaults are row order on and sub totals off. Session values below override them
		// only when a Boolean was stored.
		rowOrderCheckBox.setChecked(true);
		optionsRow.addView(rowOrderCheckBox);
		optionsRow.addView(createLabel(spaces));

		TextView subTotalsLabel = createCellView(Messages.getMessage("Sub.Totals"), 16.0F);
		subTotalsLabel.setGravity(Gravity.RIGHT);
		optionsRow.addView(subTotalsLabel);
		subTotalsCheckBox = new CheckBox(this);
		subTotalsCheckBox.setChecked(false);
		optionsRow.addView(subTotalsCheckBox);
		optionsRow.addView(createLabel(spaces));
		optionsTable.addView(optionsRow);

		if (loadFromDb) {
			// Reads the flags that saveSettings stored under the same prefix plus tag suffixes
			// during an earlier run.
			String savedArrayKey = buildColumnsKeyPrefix(dbName, tableName);
			String rowOrderKey = savedArrayKey + rowOrderSelectedTag;
			Boolean rowOrderValue = (Boolean) DbAdminHelper.sessionValue(rowOrderKey);
			if (rowOrderValue != null) {
				rowOrderCheckBox.setChecked(rowOrderValue.booleanValue());
			}

			String subTotalsKey = savedArrayKey + subTotalsSelectedTag;
			Boolean subTotalsValue = (Boolean) DbAdminHelper.sessionValue(subTotalsKey);
			if (subTotalsValue != null) {
				subTotalsCheckBox.setChecked(subTotalsValue.booleanValue());
			}
		}
		return true;
	}

	/**
	 * Validates and saves the report configuration
	 */
	private boolean validateAndSave(final String dbName, final String tableName, final String reportName, HashMap<String, Object> reportMap) {
		// A name must be 1 to 30 characters. Longer names are refused here rather than shortened.
		int nameLength = StringUtil.length(reportName);
		if (nameLength == 0) {
			String message = Messages.getMessage("Report.file.name.is.unknown");
			Dialogs.showDefaultError(this, message);
			return false;
		}
		if (nameLength > 30) {
			String message2 = Messages.getMessage("Report.file.name.is.too.long");
			Dialogs.showDefaultError(this, message2);
			return false;
		}

		// The overwrite question comes up only for a name different from the current report whose
		// file already exists. Choosing yes saves; the no button has a null listener and does
		// nothing.
		boolean nameChanged = SdaUtil.notEqualsNullSafe((Object) currentReportName, (Object) reportName);
		if (nameChanged) {
			String reportFilePath = DbAdminHelper.reportPath(dbName, reportName);
			boolean fileExists = FileUtils.exists(reportFilePath);
			if (fileExists) {
				String reportNameQuoted = SdaUtil.quoteSingle(reportName);
				String messageText = Messages.format("ReportFileName.already.exist", reportNameQuoted) + SdaUtil.LINE_SEPARATOR + Messages.getMessage("Write.over.the.file");
				String yesText = Messages.getYes();
				String noText = Messages.getNo();
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveReport(dbName, tableName, reportName, reportMap);
					}
				};

				Dialogs.showChoiceDialog(this, Messages.getWarning(), messageText, yesText, listener, noText, null);
				// Returns true although nothing has been saved yet; saving happens later in the
				// yes listener.
				return true;
			}
		}

		return saveReport(dbName, tableName, reportName, reportMap);
	}

	/**
	 * Fills a row with data
	 */
	private boolean fillRow(String columnName, String displayName, boolean checked, String order, String ascending, String summary, HashMap<String, Object> row) {
		// Writes the name into the map and texts into whichever widgets exist. A null order,
		// direction or summary clears that view.
		if (row == null) {
			return false;
		}

		row.put(columnNameKey, columnName);
		TextView showTextView = (TextView) row.get(showTextKey);
		if (showTextView != null) {
			showTextView.setText(displayName);
		}

		CheckBox checkbox = (CheckBox) row.get(chooseCheckBoxKey);
		if (checkbox != null) {
			checkbox.setChecked(checked);
		}

		TextView orderView = (TextView) row.get(orderTextKey);
		if (orderView != null) {
			orderView.setText(order);
		}

		TextView ascendingView = (TextView) row.get(ascendingTextKey);
		if (ascendingView != null) {
			ascendingView.setText(ascending);
		}

		TextView summaryView = (TextView) row.get(summaryTextKey);
		if (summaryView != null) {
			summaryView.setText(summary);
		}
		return true;
	}

	/**
	 * Runs the report query
	 */
	private boolean runReport(String dbName, String tableName, Object[] rows) {
		HashMap<String, Object> queryInfo = buildQuery(tableName, rows);
		if (queryInfo == null) {
			return false;
		}

		// Settings are stored before returning, so reopening the designer for this table restores
		// the design through the loadFromDb path.
		String prefix = buildColumnsKeyPrefix(dbName, tableName);
		saveSettings(prefix, rows);

		String sql = (String) queryInfo.get("sql");
		String whereClause = (String) queryInfo.get("sqlWhere");
		String summaryColumns = (String) queryInfo.get("summaryColumns");

		Intent resultIntent = new Intent();
		resultIntent.putExtra("sql", sql);
		resultIntent.putExtra("sqlWhere", whereClause);
		resultIntent.putExtra("summaryColumns", summaryColumns);
		// returnResult gets the full SQL, the where clause and the summary spec. The summary spec
		// is null unless sub totals are checked, because buildQuery only sets it then.
		return returnResult(resultIntent);
	}

	/**
	 * Builds the main column table with all controls
	 */
	private boolean buildColumnTable(final String dbName, final String tableName, final Object[] rows, TableLayout mainTable, boolean loadFromDb) {
		// Both the row array and the target table are required. Nothing is built and false is
		// returned if either is missing.
		if (rows == null || mainTable == null) {
			return false;
		}

		// Build header row
		String[] headers = new String[] { "List.Column", "Choose", "ColOrder", "Asc.Desc", "Summary" };
		TableRow headerRow = new TableRow(this);
		headerRow.setBackgroundColor(headerBackground);
		for (short i = 0; i < headers.length; i = (short) (i + 1)) {
			TextView headerView = createLabel(Messages.getMessageOrKey(headers[i]));
			headerView.setTypeface(Typeface.DEFAULT_BOLD);
			headerRow.addView(headerView);
		}
		mainTable.removeAllViews();
		mainTable.addView(headerRow);
		// The listeners capture this rows array, so their handlers work on the array the table was
		// built from even if the field is later replaced.
		View.OnClickListener checkBoxListener = new View.OnClickListener() {
			public void onClick(View v) {
				onCheckBoxClicked(v, rows);
			}
		};

		View.OnClickListener orderListener = new View.OnClickListener() {
			public void onClick(View v) {
				onOrderClicked(v, rows);
			}
		};

		View.OnClickListener ascendingListener = new View.OnClickListener() {
			public void onClick(View v) {
				toggleAscending(v, rows);
			}
		};

		View.OnClickListener summaryListener = new View.OnClickListener() {
			public void onClick(View v) {
				onSummaryClicked(v, rows);
			}
		};

		// The session array is the rows array that saveSettings stored during an earlier run, with
		// the widgets of that earlier screen still inside.
		Object[] savedArray = null;
		if (loadFromDb) {
			String savedArrayKey = buildColumnsKeyPrefix(dbName, tableName);
			savedArray = (Object[]) DbAdminHelper.sessionValue(savedArrayKey);
		}

		// Build column rows
		int rowCount = rows.length;
		int savedArrayLength;
		if (savedArray == null) {
			savedArrayLength = 0;
		} else {
			savedArrayLength = savedArray.length;
		}
		// When saved settings exist, only as many rows as both arrays hold are shown. For example,
		// 8 columns and 6 saved rows show 6 rows.
		if (savedArrayLength > 0) {
			rowCount = Math.min(savedArrayLength, rowCount);
		}

		// Saved names overwrite the fresh rows' names position by position, which restores the
		// column order arranged in the earlier run.
		if (savedArrayLength > 0) {
			short i = 0;
			while (i < rowCount) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> savedRow = (HashMap<String, Object>) savedArray[i];
				String columnName = SdaUtil.bracketContentOr((String) savedRow.get(columnNameKey));
				savedRow.put(columnNameKey, columnName);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
				row.put(columnNameKey, columnName);
				i = (short) (i + 1);
			}
		}

		short orderCounter = 0;
		short i = 0;
		while (i < rowCount) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
			String columnName;
			if (row == null) {
				columnName = null;
			} else {
				columnName = (String) row.get(columnNameKey);
			}

			// A row whose name is null gets no widgets. Handlers that reach such a row find a null
			// checkbox and stop.
			if (columnName != null) {
				int backgroundColor;
				if (i % 2 == 0) {
					backgroundColor = whiteColor;
				} else {
					backgroundColor = alternateRowColor;
				}

				TableRow dataRow = new TableRow(this);
				dataRow.setBackgroundColor(backgroundColor);

				TextView nameLabel = createLabel(columnName);
				// Every view in the row carries index i as its tag, which the click handlers use
				// to find the row map.
				nameLabel.setTag(i);
				dataRow.addView(nameLabel);
				row.put(showTextKey, nameLabel);

				CheckBox checkbox = new CheckBox(this);
				checkbox.setChecked(false);
				checkbox.setPadding(10, checkPaddingTop, 10, checkPaddingBottom);
				checkbox.setTag(i);
				checkbox.setOnClickListener(checkBoxListener);
				dataRow.addView(checkbox);
				row.put(chooseCheckBoxKey, checkbox);

				TextView orderView = createLabel(null);
				orderView.setGravity(Gravity.CENTER);
				orderView.setTag(i);
				orderView.setOnClickListener(orderListener);
				dataRow.addView(orderView);
				row.put(orderTextKey, orderView);

				TextView ascendingView = createLabel(null);
				ascendingView.setGravity(Gravity.CENTER);
				ascendingView.setTag(i);
				ascendingView.setOnClickListener(ascendingListener);
				dataRow.addView(ascendingView);
				row.put(ascendingTextKey, ascendingView);

				TextView summaryView = createLabel(null);
				summaryView.setGravity(Gravity.CENTER);
				summaryView.setTag(i);
				summaryView.setOnClickListener(summaryListener);
				dataRow.addView(summaryView);
				row.put(summaryTextKey, summaryView);
				mainTable.addView(dataRow);

				// Looks up the saved state by name, so a column keeps its settings even if its
				// position changed.
				if (loadFromDb) {
					HashMap<String, Object> matchingRow = findRowByName(columnName, savedArray);
					HashMap<String, Object> rowEntry = buildRowEntry(matchingRow, i);
					if (rowEntry != null) {
						checkbox.setChecked(true);

						int order = SdaUtil.toIntDefault(rowEntry.get(orderTag));
						String ascending = SdaUtil.toText(rowEntry.get(ascendingTag));
						// A positive stored order is shown with its direction. Otherwise, when a
						// direction is present, the row gets the next number from orderCounter.
						// For example, fresh entries for rows 0 to 4 carry the ascending mark and,
						// when their null order reads as non-positive, are numbered 1 to 5. Rows 5
						// to 9 have no mark and stay checked but unordered.
						if (order > 0 || StringUtil.isEmpty(ascending)) {
							if (order > 0) {
								orderView.setText(Integer.toString(order));
								ascendingView.setText(ascending);
							}
						} else {
							int nextOrder = orderCounter + 1;
							orderCounter = (short) nextOrder;
							orderView.setText(Integer.toString(nextOrder));
							ascendingView.setText(ascending);
						}

						String summary = SdaUtil.toText(rowEntry.get(summaryTag));
						if (StringUtil.isNotEmpty(summary)) {
							summaryView.setText(summary);
						}
					}
				}
			}
			i = (short) (i + 1);
		}
		return true;
	}

	/**
	 * Copies data from source row to destination row
	 */
	private boolean copyRow(HashMap<String, Object> source, HashMap<String, Object> destination) {
		// Copies the contents shown in source's widgets into destination's widgets. The widget
		// objects stay in their own rows and table rows; only names, states and texts move.
		if (source == null) {
			return false;
		}

		String columnName = (String) source.get(columnNameKey);
		String displayName = getTextValue(source, showTextKey);
		CheckBox checkbox = (CheckBox) source.get(chooseCheckBoxKey);
		boolean checked = checkbox.isChecked();
		String order = getTextValue(source, orderTextKey);
		String ascending = getTextValue(source, ascendingTextKey);
		String summary = getTextValue(source, summaryTextKey);
		return fillRow(columnName, displayName, checked, order, ascending, summary, destination);
	}

	/**
	 * Creates initial rows from column definitions
	 */
	private Object[] createRows(String tableName, ArrayList<ColumnDef> columns) {
		// One row per column definition, holding only the name shortened to 30 characters.
		// buildColumnTable adds the widgets later.
		int columnCount = SdaUtil.sizeOf(columns);
		Object[] rows = new Object[columnCount];

		for (int i = 0; i < columnCount; i++) {
			ColumnDef column = columns.get(i);
			String columnName = column.getName();
			columnName = StringUtil.abbreviateTrimmed(columnName, 30);

			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put(columnNameKey, columnName);
			rows[i] = row;
		}
		return rows;
	}

	/**
	 * Finds the index of the last checked or unchecked row
	 */
	private int indexOfLastChecked(Object[] rows, boolean checkedState) {
		int rowCount;
		if (rows == null) {
			rowCount = 0;
		} else {
			rowCount = rows.length;
		}

		// Scans from the end, so with true it finds the last row of the checked block.
		for (int i = rowCount - 1; i >= 0; i--) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
			CheckBox checkbox = (CheckBox) row.get(chooseCheckBoxKey);
			if (checkbox != null && checkedState == checkbox.isChecked()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Creates a label view (standard cell view)
	 */
	private TextView createLabel(String text) {
		return createCellView(text, 18.0F);
	}

	/**
	 * Shows the run advice for the first few runs
	 */
	private boolean connectDbIfPossible() {
		// Shows the run advice toast at most three times, counting shows in the session key
		// "RepDesign_Run". This happens only when DbAdminHelper.isInstalledOverThirty is true.
		// Returns true only when the toast was shown.
		if (!DbAdminHelper.isInstalledOverThirty()) {
			return false;
		}

		// Track usage count
		int runCount = SdaUtil.toIntDefault(DbAdminHelper.sessionValue("RepDesign_Run"));
		if (runCount >= 3) {
			return false;
		}

		DbAdminHelper.putSession("RepDesign_Run", Integer.valueOf(runCount + 1));
		Dialogs.showErrorToast(this, Messages.getMessage("advise.click.run.for.continue"));
		return true;
	}

	/**
	 * Main screen initialization
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// The screen depends on its extras for the database, table and metadata key, so
			// without them it shows a message and closes.
			if (extras == null) {
				String message = "No bundle extras!";
				Dialogs.showDefaultMessage(this, message);
				finish();
				return;
			}

			String dbName = extras.getString("dbName");
			setCaption(dbName);

			String tableName = extras.getString("tableName");
			setHint(tableName);

			String metadataKey = extras.getString("keyListTableColumnMetadata");
			// The column metadata is not passed in the intent itself; the extra only names the
			// session key under which it is stored.
			this.keyListColumns = (ArrayList<ColumnDef>) DbAdminHelper.sessionValue(metadataKey);

			this.whereClause = extras.getString("sqlWhere");
			setContentView(R.layout.replistdesign);

			TextView titleView = (TextView) findViewById(R.id.tvTitle);
			String title = Messages.getMessageOrKey("List Type Private Report");
			titleView.setText(title);

			ImageButton returnButton = (ImageButton) findViewById(R.id.imgBtnReturn);
			returnButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finishCancelled();
				}
			});

			ImageButton helpButton = (ImageButton) findViewById(R.id.imgBtnHelp);
			helpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showHelp(tableName);
				}
			});

			this.mainTable = (TableLayout) findViewById(R.id.tableLayoutMain);
			this.bottomTable = (TableLayout) findViewById(R.id.tableLayoutBottom);
			// Attaches the ad banner; the result is ignored.
			isSupported();
			// Rows are created before the buttons are wired. The listeners read the columnRows
			// field when clicked, so they also pick up arrays that refreshColumns creates later.
			this.columnRows = createRows(tableName, this.keyListColumns);
			this.loadButton = (ImageButton) findViewById(R.id.imgBtnLoad);
			this.loadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showLoadDialog(dbName, tableName);
				}
			});

			ImageButton saveButton = (ImageButton) findViewById(R.id.imgBtnSave);
			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSaveDialog(dbName, tableName, columnRows);
				}
			});

			ImageButton runButton = (ImageButton) findViewById(R.id.imgBtnRun);
			runButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					runReport(dbName, tableName, columnRows);
				}
			});

			// The column table is built before the option table, and both restore session state;
			// the advice toast comes last.
			buildColumnTable(dbName, tableName, this.columnRows, this.mainTable, true);
			buildOptionsTable(dbName, tableName, this.bottomTable, true);
			connectDbIfPossible();
		} catch (Exception e) {
			String errorDetails = SdaUtil.describeError(e);
			// Any setup failure is shown in a message titled "rlonc" instead of closing the
			// screen.
			Dialogs.showMessage(this, "rlonc", errorDetails);
		}
	}

	/**
	 * Attaches the ad banner to the ad layout
	 */
	@Override
	public boolean isSupported() {
		// Passes this activity and the adLayout container to DbAdminHelper.attachAdBanner and
		// returns its result.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		return DbAdminHelper.attachAdBanner(this, adLayout);
	}

	/**
	 * Builds the SQL plus a map of the design, shared by runReport and saveReport. It returns null
	 * after showing an error when no column is chosen, or when sub totals are on but no summary
	 * exists.
	 */
	private HashMap<String, Object> buildQuery(String tableName, Object[] rows) {
		HashMap<String, Object> queryInfo = new HashMap<String, Object>();
		int columnCount;
		if (rows == null) {
			columnCount = 0;
		} else {
			columnCount = rows.length;
		}

		String summaryColumns = null;
		String selectColumns = null;
		HashMap<String, String> orderColumns = new HashMap<String, String>();
		int maxOrder = 0;
		String finalSelect = null;
		// Keys are numbered from 1 by row position, for example name1 and selected1. saveReport
		// walks them until a nameN is missing, so every row gets a name entry.
		for (short i = 0; i < columnCount; i = (short) (i + 1)) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) rows[i];
			String columnName = SdaUtil.bracketContentOr((String) row.get(columnNameKey));
			int columnNumber = i + 1;
			String columnNumberText = Integer.toString(columnNumber);
			queryInfo.put("name" + columnNumberText, columnName);
			CheckBox checkbox = (CheckBox) row.get(chooseCheckBoxKey);
			boolean checked = checkbox.isChecked();
			queryInfo.put("selected" + columnNumberText, checked);

			if (checked) {
				// Selected columns are joined with ", " in row order, which is the arrangement
				// kept by the checkbox handler.
				selectColumns = SdaUtil.joinWith(selectColumns, ", ", columnName);

				int order = getOrder(row);
				if (order >= 1) {
					String orderedColumn;
					boolean ascending;
					String ascendingText = getTextValue(row, ascendingTextKey);
					if (SdaUtil.equalsNullSafe((Object) ascendingText, (Object) descendingMark)) {
						orderedColumn = columnName + " desc";
						ascending = false;
					} else {
						orderedColumn = columnName;
						ascending = true;
					}

					String orderText = Integer.toString(order);
					// Ordered columns are keyed by their order number. If two rows share a number,
					// the later row replaces the earlier one in Order By.
					orderColumns.put(orderText, orderedColumn);
					if (order > maxOrder) {
						maxOrder = order;
					}

					queryInfo.put("order" + columnNumberText, orderText);
					queryInfo.put("ascending" + columnNumberText, ascending);
				}

				String summaryValue = getTextValue(row, summaryTextKey);
				if (StringUtil.isNotEmpty(summaryValue)) {
					String summaryCode = toSummaryType(summaryValue);
					queryInfo.put("summary" + columnNumberText, summaryCode);
					// Builds a spec such as "Price=SUM;Name=COUNT", one "column=code" pair per
					// summarised column.
					summaryColumns = SdaUtil.joinWith(summaryColumns, ";", columnName + "=" + summaryCode);
				}
			}
		}

		if (selectColumns == null) {
			String message = Messages.getMessage("At.least.one.column.must.be.choosen.for.report");
			Dialogs.showDefaultError(this, message);
			return null;
		}

		boolean subTotals = (subTotalsCheckBox != null && subTotalsCheckBox.isChecked());
		if (subTotals && summaryColumns == null) {
			String message2 = Messages.getMessage("At.least.one.summary.column.must.be.choosen.for.showing.the.sub.totals");
			Dialogs.showDefaultError(this, message2);
			return null;
		}

		String orderByColumns = null;
		queryInfo.put("subTotalsSelected", subTotals);
		// Order By is assembled by rising order number, and gaps are skipped. For example, A with
		// order 2 [-] and B with order 1 give "B, A desc".
		for (short order = 1; order <= maxOrder; order = (short) (order + 1)) {
			String orderText = Short.toString(order);
			String orderedColumn = orderColumns.get(orderText);
			if (StringUtil.isNotEmpty(orderedColumn)) {
				orderByColumns = SdaUtil.joinWith(orderByColumns, ", ", orderedColumn);
			}
		}

		boolean rowOrderSelected = (rowOrderCheckBox != null && rowOrderCheckBox.isChecked());
		if (rowOrderSelected) {
			// A constant RowOrder column is put first when row order is checked, and it is also
			// part of the saved Select.
			selectColumns = "0 as RowOrder, " + selectColumns;
		}

		queryInfo.put("rowOrderSelected", rowOrderSelected);
		// For example: "Select 0 as RowOrder, A, B From T Where x > 1 Order By B, A desc".
		finalSelect = "Select " + selectColumns + " From " + tableName;
		queryInfo.put("Select", selectColumns);
		queryInfo.put("From", tableName);
		if (this.whereClause != null) {
			finalSelect = finalSelect + " Where " + this.whereClause;
			queryInfo.put("Where", this.whereClause);
		}

		if (orderByColumns != null) {
			finalSelect = finalSelect + " Order By " + orderByColumns;
			queryInfo.put("OrderBy", orderByColumns);
		}

		queryInfo.put("sql", finalSelect);
		queryInfo.put("sqlWhere", this.whereClause);
		if (subTotals) {
			queryInfo.put("summaryColumns", summaryColumns);
		}
		return queryInfo;
	}

	private List<String> getReportFileList(String dbName, String tableName) {
		// The list is fetched once and kept until saveReport clears it.
		if (this.reportFileNames != null) {
			return this.reportFileNames;
		}
		this.reportFileNames = DbAdminHelper.listFormTables(dbName, tableName);
		return this.reportFileNames;
	}

	/**
	 * Handles checkbox click events
	 */
	private boolean onCheckBoxClicked(View clickedView, Object[] rows) {
		if (clickedView == null || !(clickedView instanceof CheckBox) || rows == null) {
			return false;
		}

		// The tag is the row index set in buildColumnTable. Indexes outside the array are ignored.
		int index = SdaUtil.toIntOr(clickedView.getTag(), -1);
		if (index < 0 || index >= rows.length) {
			return false;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> row = (HashMap<String, Object>) rows[index];
		CheckBox checkbox = (CheckBox) row.get(chooseCheckBoxKey);
		if (checkbox == null) {
			return false;
		}

		// The click has already toggled the box, so true means the user just checked this column.
		boolean checked = checkbox.isChecked();
		String columnName = (String) row.get(columnNameKey);
		String displayName = getTextValue(row, showTextKey);
		if (checked) {
			// Move checked row to proper position
			int checkedIndex = indexOfChecked(rows, false);
			if (checkedIndex < 0 || checkedIndex >= index) {
				checkedIndex = index;
			}

			int maxOrder = findMaxOrder(rows);
			String order;
			// Only the first three ordered columns get a sort position and the ascending mark
			// automatically; later ones start unordered.
			if (maxOrder < 3) {
				order = Integer.toString(maxOrder + 1);
			} else {
				order = null;
			}

			String ascending;
			if (maxOrder < 3) {
				ascending = ascendingMark;
			} else {
				ascending = null;
			}

			// Shift rows down
			for (int i = index - 1; i >= checkedIndex; i--) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> sourceRow = (HashMap<String, Object>) rows[i];
				@SuppressWarnings("unchecked")
				HashMap<String, Object> destRow = (HashMap<String, Object>) rows[i + 1];
				copyRow(sourceRow, destRow);
			}

			@SuppressWarnings("unchecked")
			HashMap<String, Object> targetRow = (HashMap<String, Object>) rows[checkedIndex];
			fillRow(columnName, displayName, checked, order, ascending, null, targetRow);
		} else {
			// Unchecking moves the column to the last row of the checked block. For example, with
			// rows 0 to 3 checked, unchecking row 1 copies rows 2 and 3 up to 1 and 2 and puts the
			// column in row 3.
			int lastChecked = indexOfLastChecked(rows, true);
			if (lastChecked < 0 || lastChecked <= index) {
				lastChecked = index;
			}

			// The order is read before the shift, because the copies overwrite this row's order
			// view.
			int uncheckedOrder = getOrder(row);

			// Shift rows up
			for (int i = index + 1; i <= lastChecked; i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> sourceRow = (HashMap<String, Object>) rows[i];
				@SuppressWarnings("unchecked")
				HashMap<String, Object> destRow = (HashMap<String, Object>) rows[i - 1];
				copyRow(sourceRow, destRow);
			}

			@SuppressWarnings("unchecked")
			HashMap<String, Object> targetRow = (HashMap<String, Object>) rows[lastChecked];
			fillRow(columnName, displayName, checked, null, null, null, targetRow);

			// Renumber order values
			for (short i = 0; i <= lastChecked; i = (short) (i + 1)) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> checkRow = (HashMap<String, Object>) rows[i];
				TextView orderView = (TextView) checkRow.get(orderTextKey);
				int currentOrder = SdaUtil.toIntDefault(orderView.getText());
				if (uncheckedOrder <= currentOrder && uncheckedOrder > 0 && currentOrder > 1) {
					currentOrder--;
					orderView.setText(Integer.toString(currentOrder));
				}
			}
		}
		return true;
	}

	/**
	 * Writes the report definition to the report file
	 */
	private boolean saveReport(String dbName, String tableName, String reportName, HashMap<String, Object> reportMap) {
		// Without the map from buildQuery there is nothing to write.
		if (reportMap == null) {
			return false;
		}

		try {
			StringBuilder builder = new StringBuilder();
			// The text is built from REPORT, dbName, tableName, Select and From elements, then
			// Where and OrderBy only when present; loadReport later reads the column and option
			// elements back from it.
			builder.append(SdaUtil.openingTag("REPORT") + SdaUtil.LINE_SEPARATOR);
			builder.append(SdaUtil.openingTag("dbName") + dbName + SdaUtil.closingTag("dbName") + SdaUtil.LINE_SEPARATOR);
			builder.append(SdaUtil.openingTag("tableName") + tableName + SdaUtil.closingTag("tableName") + SdaUtil.LINE_SEPARATOR);
			builder.append(SdaUtil.openingTag("Select") + reportMap.get("Select") + SdaUtil.closingTag("Select") + SdaUtil.LINE_SEPARATOR);
			builder.append(SdaUtil.openingTag("From") + reportMap.get("From") + SdaUtil.closingTag("From") + SdaUtil.LINE_SEPARATOR);

			String where = SdaUtil.toText(reportMap.get("Where"));
			if (StringUtil.isNotEmpty(where)) {
				builder.append(SdaUtil.openingTag("Where") + where + SdaUtil.closingTag("Where") + SdaUtil.LINE_SEPARATOR);
			}

			String orderBy = SdaUtil.toText(reportMap.get("OrderBy"));
			if (StringUtil.isNotEmpty(orderBy)) {
				builder.append(SdaUtil.openingTag("OrderBy") + orderBy + SdaUtil.closingTag("OrderBy") + SdaUtil.LINE_SEPARATOR);
			}
			builder.append(SdaUtil.LINE_SEPARATOR);

			// One column element per numbered entry, stopping at the first missing nameN. Order
			// and direction are written only for ordered columns.
			for (short i = 1; i <= Short.MAX_VALUE; i = (short) (i + 1)) {
				String columnName = (String) reportMap.get("name" + i);
				if (columnName == null) {
					break;
				}

				builder.append(SdaUtil.openingTag(columnTag) + SdaUtil.LINE_SEPARATOR);
				builder.append(" " + SdaUtil.openingTag(nameTag) + columnName + SdaUtil.closingTag(nameTag) + SdaUtil.LINE_SEPARATOR);
				Boolean selected = (Boolean) reportMap.get("selected" + i);
				builder.append(" " + SdaUtil.openingTag(selectedTag) + StringUtil.toYesNo(selected) + SdaUtil.closingTag(selectedTag) + SdaUtil.LINE_SEPARATOR);

				String order = (String) reportMap.get("order" + i);
				if (order != null) {
					builder.append(" " + SdaUtil.openingTag(orderTag) + order + SdaUtil.closingTag(orderTag) + SdaUtil.LINE_SEPARATOR);
					Boolean ascending = (Boolean) reportMap.get("ascending" + i);
					if (ascending != null) {
						builder.append(" " + SdaUtil.openingTag(ascendingTag) + StringUtil.toYesNo(ascending) + SdaUtil.closingTag(ascendingTag) + SdaUtil.LINE_SEPARATOR);
					}
				}

				String summary = (String) reportMap.get("summary" + i);
				if (summary != null) {
					builder.append(" " + SdaUtil.openingTag(summaryTag) + summary + SdaUtil.closingTag(summaryTag) + SdaUtil.LINE_SEPARATOR);
				}
				builder.append(SdaUtil.closingTag(columnTag) + SdaUtil.LINE_SEPARATOR);
			}

			// The option flags are written through toYesNo, and loadReport reads them back with
			// StringUtil.isTrue.
			builder.append(SdaUtil.LINE_SEPARATOR)
					.append(SdaUtil.openingTag(rowOrderSelectedTag) + StringUtil.toYesNo((Boolean) reportMap.get("rowOrderSelected"))
							+ SdaUtil.closingTag(rowOrderSelectedTag) + SdaUtil.LINE_SEPARATOR)
					.append(SdaUtil.openingTag(subTotalsSelectedTag) + StringUtil.toYesNo((Boolean) reportMap.get("subTotalsSelected"))
							+ SdaUtil.closingTag(subTotalsSelectedTag) + SdaUtil.LINE_SEPARATOR)
					.append(SdaUtil.closingTag("REPORT"));

			// A non-null result from DbAdminHelper.getFormFolder counts as saved. The list cache
			// is then dropped, loading is enabled again, and the name is kept in the field and the
			// session.
			boolean saved = DbAdminHelper.getFormFolder(dbName, reportName, builder.toString()) != null;
			if (saved) {
				reportFileNames = null;
				currentReportName = reportName;
				Dialogs.showDefaultInput(this, Messages.format("ReportFileName.saved", SdaUtil.quoteSingle(reportName)));
				if (loadButton != null) {
					loadButton.setEnabled(true);
				}
				DbAdminHelper.putSession(buildColumnsKeyPrefix(dbName, tableName) + loadedFileNameKey, (Object) currentReportName);
			}
			return saved;
		} catch (Exception e) {
			Dialogs.showDefaultMessage(this, SdaUtil.describeError(e));
			return false;
		}
	}

	/**
	 * Shows the save dialog for report
	 */
	private boolean showSaveDialog(final String dbName, final String tableName, Object[] rows) {
		// buildQuery checks the design before the dialog opens. The map saved later is this
		// snapshot, so changes made while the dialog is open are not included.
		HashMap<String, Object> reportMap = buildQuery(tableName, rows);
		if (reportMap == null) {
			return false;
		}

		// The default name is the current report name, then the name stored in the session, then
		// the table's message text plus "_" and the RepList message, folded to ASCII.
		String reportName = this.currentReportName;
		if (StringUtil.isEmpty(reportName)) {
			String key = buildColumnsKeyPrefix(dbName, tableName) + loadedFileNameKey;
			reportName = (String) DbAdminHelper.sessionValue(key);
			if (StringUtil.isEmpty(reportName)) {
				String tableDisplayName = Messages.getMessageOrKey(tableName);
				String reportTypeName = Messages.getMessage("RepList");
				reportName = tableDisplayName + "_" + reportTypeName;
				reportName = SdaUtil.asciiFold(reportName);
			}
		}

		String title = Messages.getMessageOrKey("Save Report");
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The name actually used is the one typed into the dialog, which may differ from
				// the suggested one.
				String reportName = Dialogs.getInputText();
				validateAndSave(dbName, tableName, reportName, reportMap);
			}
		};

		Dialogs.showPlainConfirm(this, title, reportName, listener);
		return true;
	}

	/**
	 * Handles order text click events
	 */
	private boolean onOrderClicked(View clickedView, Object[] rows) {
		if (clickedView == null || !(clickedView instanceof TextView)) {
			return false;
		}

		int index = SdaUtil.toIntOr(clickedView.getTag(), -1);
		int rowCount;
		if (rows == null) {
			rowCount = 0;
		} else {
			rowCount = rows.length;
		}
		if (index < 0 || index >= rowCount) {
			return false;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> row = (HashMap<String, Object>) rows[index];
		CheckBox checkbox = (CheckBox) row.get(chooseCheckBoxKey);
		// Only checked columns can be ordered.
		if (checkbox == null || !checkbox.isChecked()) {
			return false;
		}

		TextView orderView = (TextView) row.get(orderTextKey);
		int clickedOrder = SdaUtil.toIntDefault(orderView.getText());
		// A click on an ordered row removes its order and lowers the higher orders by one. For
		// example, orders 1, 2 and 3 with a click on 2 give empty, 1 and 2. A click on an
		// unordered row appends the next number after the current maximum.
		boolean hasOrder = clickedOrder >= 1;
		int maxOrder = 0;
		for (short i = 0; i < rowCount; i = (short) (i + 1)) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> currentRow = (HashMap<String, Object>) rows[i];
			TextView currentOrderView = (TextView) currentRow.get(orderTextKey);
			int currentOrder = SdaUtil.toIntDefault(currentOrderView.getText());
			if (hasOrder && currentOrder > clickedOrder) {
				currentOrder--;
				currentOrderView.setText(Integer.toString(currentOrder));
			} else if (!hasOrder && currentOrder > maxOrder) {
				maxOrder = currentOrder;
			}
		}

		TextView ascendingView = (TextView) row.get(ascendingTextKey);
		String ascendingValue;
		if (hasOrder) {
			ascendingValue = null;
			orderView.setText((CharSequence) null);
		} else {
			// No new order is given when the maximum already reaches 10; the click is still
			// reported as handled.
			if (maxOrder >= maxCellLines) {
				return true;
			}
			orderView.setText(Integer.toString(maxOrder + 1));
			ascendingValue = ascendingMark;
		}
		ascendingView.setText(ascendingValue);
		return true;
	}

	/**
	 * Shows help information
	 */
	private void showHelp(String tableName) {
		// The table name is shown in angle brackets inside the table advice, followed by one line
		// each for the load, save and run buttons.
		String helpText = "<" + tableName + ">";
		StringBuilder sb = new StringBuilder();
		String tableInfo = Messages.format("advise.reportlist.table", helpText);
		sb.append(tableInfo);
		sb.append(SdaUtil.newlines(2));
		String loadHelp = Messages.getMessage("advise.file.directory.iconed.button.for.load");
		sb.append(loadHelp);
		sb.append(SdaUtil.LINE_SEPARATOR);
		String saveHelp = Messages.getMessage("advise.diskette.iconed.button.for.saving.report");
		sb.append(saveHelp);
		sb.append(SdaUtil.LINE_SEPARATOR);
		String runHelp = Messages.getMessage("advise.notched.iconed.button.for.run.report");
		sb.append(runHelp);

		String message = sb.toString();

		Dialogs.showDefaultInput(this, message);
	}

	/**
	 * Handles summary text click events
	 */
	private boolean onSummaryClicked(final View clickedView, final Object[] rows) {
		if (clickedView == null || !(clickedView instanceof TextView) || rows == null) {
			return false;
		}

		int index = SdaUtil.toIntOr(clickedView.getTag(), -1);
		if (index < 0 || index >= rows.length) {
			return false;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> row = (HashMap<String, Object>) rows[index];
		CheckBox checkbox = (CheckBox) row.get(chooseCheckBoxKey);
		// Summaries apply only to checked columns.
		if (checkbox == null || !checkbox.isChecked()) {
			return false;
		}

		TextView summaryView = (TextView) row.get(summaryTextKey);
		String currentSummary = SdaUtil.toText(summaryView.getText());
		String newSummary;
		// The summary cycles. Numeric columns go empty, then SUM, then COUNT, then empty; other
		// columns go empty, then COUNT, then empty. Setting a first summary also checks sub
		// totals.
		if (StringUtil.isEmpty(currentSummary)) {
			String columnName = (String) row.get(columnNameKey);
			columnName = SdaUtil.bracketContentOr(columnName);
			// The column's type is looked up in the metadata by its bracket-stripped name, and
			// SqlTypes.isNumericType decides between SUM and COUNT.
			ColumnDef columnDef = DbAdminHelper.findColumn(this.keyListColumns, columnName);
			String typeName = columnDef.getTypeName();
			boolean isNumeric = SqlTypes.isNumericType(typeName);
			if (isNumeric) {
				newSummary = Messages.getMessageOrKey("SUM");
			} else {
				newSummary = Messages.getMessageOrKey("COUNT");
			}

			if (subTotalsCheckBox != null) {
				subTotalsCheckBox.setChecked(true);
			}
		} else if (SdaUtil.equalsNullSafe((Object) currentSummary, (Object) Messages.getMessageOrKey("SUM"))) {
			newSummary = Messages.getMessageOrKey("COUNT");
		} else {
			newSummary = null;
		}

		summaryView.setText(newSummary);
		return true;
	}

	/**
	 * Refreshes the column table
	 */
	private boolean refreshColumns(String dbName, String tableName) {
		// Rebuilds default rows and tables without session data, so earlier choices and loaded
		// settings are dropped.
		this.columnRows = createRows(tableName, this.keyListColumns);
		boolean success = buildColumnTable(dbName, tableName, this.columnRows, this.mainTable, false);
		buildOptionsTable(dbName, tableName, this.bottomTable, false);
		return success;
	}

	/**
	 * Converts summary text to summary type
	 */
	private String toSummaryType(String summaryText) {
		// Maps the shown label back to the fixed code, ignoring case. Any other text gives null.
		if (SdaUtil.equalsIgnoreCaseNullSafe(summaryText, Messages.getMessageOrKey("SUM"))) {
			return "SUM";
		}
		if (SdaUtil.equalsIgnoreCaseNullSafe(summaryText, Messages.getMessageOrKey("COUNT"))) {
			return "COUNT";
		}
		return null;
	}

	/**
	 * Builds the key prefix for saving column settings
	 */
	private String buildColumnsKeyPrefix(String dbName, String tableName) {
		// For example, database "shop" and table "items" give
		// "REP_LIST_COLUMNS_ARRAY_shop_items_". The row array is stored under this key, and the
		// option flags and loaded file name are stored under it plus a suffix.
		return "REP_LIST_COLUMNS_ARRAY_" + dbName + "_" + tableName + "_";
	}

	/**
	 * Saves current settings under the given key prefix
	 */
	private void saveSettings(String keyPrefix, Object[] rows) {
		// Save column array
		DbAdminHelper.putSession(keyPrefix, rows);

		// Save row order checkbox state
		Boolean rowOrderValue;
		// A missing checkbox stores null. buildOptionsTable skips null values and keeps its
		// defaults.
		if (rowOrderCheckBox == null) {
			rowOrderValue = null;
		} else {
			rowOrderValue = Boolean.valueOf(rowOrderCheckBox.isChecked());
		}
		String rowOrderKey = keyPrefix + rowOrderSelectedTag;
		DbAdminHelper.putSession(rowOrderKey, rowOrderValue);

		// Save subtotals checkbox state
		Boolean subTotalsValue;
		if (subTotalsCheckBox == null) {
			subTotalsValue = null;
		} else {
			subTotalsValue = Boolean.valueOf(subTotalsCheckBox.isChecked());
		}
		String subTotalsKey = keyPrefix + subTotalsSelectedTag;
		DbAdminHelper.putSession(subTotalsKey, subTotalsValue);
	}
}
