/*
 * Lists the tables of the selected database and offers two list dialogs, one per tapped table and
 * one for the whole database, where each choice is matched by its localized label text. Choices
 * either start another activity with a request code or open an input dialog whose confirmed SQL
 * runs through executeSql. Importing a delimited file is a chain of dialogs (folder, file name,
 * start row, row count) that builds a HashMap of import state. continueImport consumes that map in
 * batches of at most 50 lines and reschedules itself. The tapped table name travels through
 * setHint and getHint.
 */
package midavia.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.dialog.SqliteImporter;
import app.schema.ColumnDef;
import app.sql2.SqlTypes;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.FileUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class TableAdminActivity extends BaseActivity {
	/**
	 * Session key under which startImportFile stores the folder of the last existing import file,
	 * so promptCopyImportFile can suggest that folder next time.
	 */
	private final String importDirKey = "importFileDirThatLastInput";
	private final String separator = ",";
	/**
	 * Labels of the database-wide menu, built once by getOperationItems and reused for every later
	 * dialog.
	 */
	private ArrayList<Object> operationItems = null;
	private DialogInterface.OnClickListener operationListener = null;
	/**
	 * Labels of the per-table menu, built once by getTableMenuItems; onTableMenuItem compares text
	 * rather than position, so order is free as long as each label stays distinct.
	 */
	private ArrayList<Object> tableMenuItems = null;
	private DialogInterface.OnClickListener tableMenuListener = null;
	/**
	 * Shared listener for the create-index, drop-index and drop-table input dialogs; it executes
	 * whatever multi-line text the user confirmed.
	 */
	private DialogInterface.OnClickListener commandListener = null;
	private ListView tableList;

	private String getImportSqliteLabel() {
		return Messages.getMessage("ImportSQLiteDb");
	} // method

	private String getNewIndexLabel() {
		return Messages.getMessageOrKey("New Index");
	} // method

	private String getNewTableLabel() {
		return Messages.getMessageOrKey("New Table");
	} // method

	private String getQueryTablesLabel() {
		return Messages.getMessage("Query.Tables");
	} // method

	private String getTableColumnsLabel() {
		return Messages.getMessageOrKey("Table Columns and Indexes");
	} // method

	/**
	 * Imports one batch of lines into sTableName and returns how many rows were inserted. The
	 * header must name exactly the table's columns in order (ASCII-folded, case-insensitive);
	 * otherwise an error dialog is shown and 0 is returned before any insert. Each line then
	 * becomes one INSERT whose values are converted by column type. The first failing line stops
	 * the batch, so the result counts only the leading lines inserted, which continueImport
	 * compares with the batch size.
	 */
	private int importRows(String sTableName, String sHeader,
			List<String> listTemp, ArrayList<ColumnDef> listColumn) {
		String sSeparator = ",";
		String sPatternSeparator = sSeparator, sErrorMessage;
		String[] aSeparator = { ",", ";", "\t", };
		short n = StringUtil.isEmpty(sHeader) ? ((short) 0)
				: ((short) aSeparator.length), i;
		// Picks the first of comma, semicolon and tab that occurs in the header: "id;name" yields
		// a semicolon, while "a,b;c" yields a comma. An empty header skips the loop (n is 0), and
		// a header with none of them leaves null, so both fall back to a comma.
		for (i = 0; i < n; i++) {
			sPatternSeparator = aSeparator[i];
			if (sHeader.indexOf(sPatternSeparator) < 0) {
				sPatternSeparator = null;
				continue;
			}
			break;
		} // for i
		if (sPatternSeparator == null)
			sPatternSeparator = sSeparator;
		sSeparator = sPatternSeparator;
		int nColCount = SdaUtil.sizeOf(listColumn), nHeaderCount;
		String sColNamePrev, sColNameCurrent;
		String[] aTypeName;
		String[] aColName = SdaUtil.splitTrimmed(sHeader, sSeparator);
		nHeaderCount = SdaUtil.arrayLength(aColName);
		// A header that splits to nothing, or to a different number of names than the table has
		// columns, rejects the whole file and shows a sample of the expected layout.
		if (nHeaderCount == 0 || nHeaderCount != nColCount) {
			sErrorMessage = Messages
					.getMessage("File.content.is.unsuitable.with.table.columns")
					+ SdaUtil.newlines(2) + buildContentSample(listColumn);
			Dialogs.showDefaultError(this, sErrorMessage);
			return 0;
		} // if
		aTypeName = new String[nColCount];
		// Header names are matched to columns by position, not searched, so a file with the right
		// names in another order is rejected; the types collected here drive the literal
		// conversion below.
		for (i = 0; i < nColCount; i++) {
			ColumnDef cd = listColumn.get(i);
			sColNamePrev = cd.getName();
			sColNamePrev = SdaUtil.asciiFold(sColNamePrev);
			sColNameCurrent = aColName[i];
			sColNameCurrent = SdaUtil.asciiFold(sColNameCurrent);
			if (!SdaUtil.equalsIgnoreCaseNullSafe(sColNamePrev,
					sColNameCurrent)) {
				sErrorMessage = Messages.format(
						"File.column.name.is.different", sColNamePrev,
						sColNameCurrent);
				sErrorMessage += SdaUtil.newlines(2)
						+ buildContentSample(listColumn);
				Dialogs.showDefaultError(this, sErrorMessage);
				return 0;
			} // if
			aTypeName[i] = cd.getTypeName();
		} // for i
		int nRowCount = SdaUtil.sizeOf(listTemp), j, nColCountCurrent;
		StringBuilder sb = new StringBuilder();
		short k;
		String sCurrentLine, insertSql = null, sCol;
		int nCount = 0;
		try {
			for (j = 0; j < nRowCount; j++) {
				// Reset for each line so that a column-count error reports a null statement rather
				// than the previous line's INSERT.
				insertSql = null;
				sCurrentLine = listTemp.get(j);
				sCurrentLine = SdaUtil.toText(sCurrentLine);
				List<String> listCurrent = SdaUtil.splitByString(sCurrentLine,
						sSeparator);
				nColCountCurrent = SdaUtil.sizeOf(listCurrent);
				// j is the index within this batch, not the line number in the file, so the
				// message counts from 0 for the first line read.
				if (nColCountCurrent != nColCount) {
					sErrorMessage = Messages.format(
							"File.rowX.col.numberY.invalid",
							Integer.toString(j), Integer
									.toString(nColCountCurrent));
					sErrorMessage += SdaUtil.newlines(2)
							+ buildContentSample(listColumn);
					throw new Exception(sErrorMessage);
				} // if
				// The builder is reused across lines; clearing it keeps the previous line's values
				// out of this statement.
				sb.setLength(0);
				for (k = 0; k < nColCount; k++) {
					if (k > 0) {
						sb.append(", ");
					} // if
					sCol = listCurrent.get(k);
					sCol = StringUtil.trim(sCol);
					// toSqlLiteral turns the trimmed text into a literal for the column's declared
					// type taken from the table metadata.
					sCol = SqlTypes.toSqlLiteral(sCol, aTypeName[k]);
					sb.append(sCol);
				} // for k
				// No column list is given, so the values must cover every table column in table
				// order, which the header checks above ensure.
				insertSql = "Insert into " + sTableName + " values(" + sb.toString() + ")";
				DbAdminHelper.executeUpdateDefault(insertSql);
				nCount++;
			} // for j
		} catch (Exception e) {
			// the first failing row stops the import
			DbAdminHelper.reportError(this, e, insertSql);
		} // try
		// Counts only successful inserts; a thrown error leaves nCount at the rows done before it.
		return nCount;
	} // method

	/**
	 * Builds the example layout shown with import errors: a line of up to five ASCII-folded column
	 * names, a line of numbered placeholders and a closing "...". For columns a and b it gives the
	 * sample label, then "a,b", then the Data label with 1 and with 2 appended, comma-separated.
	 * Returns null when there are no columns, and callers concatenate that result into their
	 * message.
	 */
	private String buildContentSample(ArrayList<ColumnDef> listColumn) {
		int nColCount = SdaUtil.sizeOf(listColumn);
		if (nColCount <= 0)
			return null;
		String sData = Messages.getMessage("Data");
		StringBuilder sb = new StringBuilder();
		String sFileSample = Messages.getMessage("File.Content.Sample");
		sb.append(sFileSample + ":" + SdaUtil.LINE_SEPARATOR);
		// Reused to build the placeholder line once the label has been written into sb.
		sFileSample = "";
		short i;
		String sCol;
		for (i = 0; i < nColCount; i++) {
			if (i > 0) {
				sb.append(",");
				sFileSample += (",");
			} // if
			// From the sixth column on, only "..." is added, after the comma appended above, so
			// seven columns give "c1,c2,c3,c4,c5,...".
			if (i >= 5) {
				sb.append("...");
				sFileSample += ("...");
				break;
			}
			ColumnDef cd = listColumn.get(i);
			sCol = cd.getName();
			sCol = SdaUtil.asciiFold(sCol);
			sb.append(sCol);
			sFileSample += (sData + Integer.toString(i + 1));
		} // for i
		String sLN = SdaUtil.LINE_SEPARATOR;
		sb.append(sLN + sFileSample + sLN + "...");
		return sb.toString();
	} // method

	/**
	 * Stores the tapped table name through setHint, then points the shared items field at the
	 * table menu before showing it, because onTableMenuItem reads items at click time.
	 */
	private boolean onTableSelected(AdapterView<?> arg0, int position) {
		String sTableName = SdaUtil.toText(arg0.getItemAtPosition(position));
		setHint(sTableName);
		items = this.getTableMenuItems();
		DialogInterface.OnClickListener listener = getTableMenuListener();
		ListDialog dlg = new ListDialog(this, sTableName, items, listener);
		dlg.show();
		return true;
	} // method

	/**
	 * Opens the row editor in add mode. The column metadata list is not put in the intent: it is
	 * stored in the session under the table name plus a suffix, and only that key travels as an
	 * extra. Returns false without opening anything when the columns cannot be listed.
	 */
	private boolean openAddRecord(String sDatabaseName, String sTableName) {
		ArrayList<ColumnDef> list = DbAdminHelper.listColumnsFor(this,
				sTableName);
		if (list == null)
			return false;
		Intent intent = new Intent(this, EditRowActivity.class);
		// onActivityResult does not handle request code 1301, so returning from this screen does
		// not reload the table list.
		int oid = 1301;
		intent.putExtra("requestId", oid);
		intent.putExtra("dbName", sDatabaseName);
		intent.putExtra("tableName", sTableName);
		intent.putExtra("recordOperationKeyHeader", Messages
				.getMessageOrKey("Add Record"));
		String sRecordOperationKeyHeader = sTableName + "+ListTableColumnMetadata";
		intent.putExtra("keyListTableColumnMetadata",
				sRecordOperationKeyHeader);
		DbAdminHelper.putSession(sRecordOperationKeyHeader, list);
		startActivityForResult(intent, oid);
		return true;
	} // openAddRecord

	/**
	 * Once a positive start row is known, asks how many rows to transfer (default 1000), then
	 * packs the import state into a map and schedules the first batch 1500 ms later. A start row
	 * of 0 or less stops the chain without a dialog.
	 */
	private boolean promptTransferRowCount(String sTableName, String sFileName,
			int nStartRowOrder) {
		if (nStartRowOrder <= 0)
			return false;
		final int n = nStartRowOrder;
		String sMessage = Messages.getMessageOrKey("Transfer Row Count");
		String sDefault = "1000";
		final String finalTableName = sTableName, sFileFullName = sFileName;
		Dialogs.showPlainConfirm(this, sMessage, sDefault,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						String _sRowCount = Dialogs.getInputText();
						String sMessage = Messages.format("Import.operation"
								+ ".is.starting.for.Xrecord.Please.wait",
								_sRowCount);
						Dialogs.showErrorToast(__returnActivity(), sMessage);
						Integer idStartRowOrder = new Integer(n);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("tableName", finalTableName);
						map.put("importFileFullName", sFileFullName);
						map.put("startRowOrder", idStartRowOrder);
						// The count is stored as the entered text; continueImport converts it and
						// stops at once if the result is not positive.
						map.put("transferRowCount", _sRowCount);
						scheduleImport(map, 1500);
					} // x
				});
		return true;
	} // method

	/**
	 * Runs one SQL statement as an update and reports success with the statement cut to 250
	 * characters, adding the affected count when it is above 0. With canChange the table list is
	 * reloaded first, because the statement may have created or dropped tables. Any exception is
	 * shown with its description and the method returns false.
	 */
	private boolean executeSql(String sql, boolean canChange) {
		int nAffectedCount;
		try {
			nAffectedCount = DbAdminHelper.executeUpdateDefault(sql);
			if (canChange)
				reloadTables(); // refresh the table list
			sql = StringUtil.abbreviateTrimmed(sql, 250);
			String sMessage = Messages.format(
					"Database.command.has.been.executed.successfully", sql);
			if (nAffectedCount > 0) {
				sMessage += SdaUtil.newlines(2)
						+ Messages.format("Affected.row.count", Integer
								.toString(nAffectedCount));
			} // if
			Dialogs.showDefaultInput(this, sMessage);
		} catch (Exception e) {
			sql = SdaUtil.describeError(e);
			Dialogs.showMessage(this, "taeus", sql);
			return false;
		} // catch
		return true;
	} // method

	private boolean continueImport(final HashMap<String, Object> map) {
		if (map == null)
			return false;
		Object o = map.get("transferRowCount");
		int n = SdaUtil.toIntDefault(o);
		if (n <= 0)
			return false;
		String sFileFullName = SdaUtil.toText(map.get("importFileFullName"));
		o = map.get("startRowOrder");
		int nStartRowOrder = SdaUtil.toIntDefault(o);
		String sTableName = SdaUtil.toText(map.get("tableName"));
		@SuppressWarnings("unchecked")
		ArrayList<ColumnDef> listColumn = (ArrayList<ColumnDef>) (ArrayList<?>) map
				.get("listTableColumnMetadata");
		// Column metadata is fetched once and cached in the map so that later batches skip the
		// lookup.
		if (listColumn == null) {
			listColumn = DbAdminHelper.listColumnsFor(this, sTableName);
			if (listColumn == null)
				return false;
			map.put("listTableColumnMetadata", listColumn);
		} // if
		// Caps each batch at 50 lines, or fewer when fewer rows remain to transfer.
		int nRowRead = (n > 50 ? 50 : n), nCount;
		String sFileHeader = SdaUtil.toText(map.get("rowHeader"));
		List<String> listTemp;
		try {
			if (sFileHeader == null) {
				listTemp = FileUtils.readFileLinesRange(sFileFullName, 1, 1);
				nCount = SdaUtil.sizeOf(listTemp);
				if (nCount == 0) {
					String sErrorMessage = Messages
							.getMessage("File.content.is.invalid")
							+ SdaUtil.newlines(2)
							+ buildContentSample(listColumn);
					Dialogs.showDefaultError(this, sErrorMessage);
					return false;
				}
				sFileHeader = listTemp.get(0);
				map.put("rowHeader", sFileHeader);
			} // if !=null
			listTemp = FileUtils.readFileLinesRange(sFileFullName,
					nStartRowOrder + 1, nStartRowOrder + nRowRead);
		} catch (Exception e) {
			String sError = SdaUtil.describeError(e);
			Dialogs.showMessage(this, "taiop", sError);
			return false;
		} // catch
		int nLineCount = SdaUtil.sizeOf(listTemp);
		long nStartTimeMsn = System.currentTimeMillis();
		int nRowProcessedTotal = importRows(sTableName, sFileHeader, listTemp,
				listColumn);
		nStartTimeMsn = System.currentTimeMillis() - nStartTimeMsn;
		long nRemainingTimeMsn = SdaUtil.toLongDefault(map
				.get("elapsedTimeMsn"));
		final int nRecommendedMaxTimeMinute = 1;
		// Adds the batch's run time plus 2000 ms (10 * 1 * 200), the same as the delay before the
		// next batch, to the running total. With batches of 500 ms each adding 2500, the 25th
		// batch passes 60000 ms and triggers the continue prompt.
		nRemainingTimeMsn += nStartTimeMsn + 10 * nRecommendedMaxTimeMinute * 200;
		map.put("elapsedTimeMsn", nRemainingTimeMsn);
		nCount = SdaUtil.toIntDefault(map.get("importedRowTotal"))
				+ nRowProcessedTotal;
		n -= nRowProcessedTotal;
		nStartRowOrder += nRowProcessedTotal;
		String sMessage = Messages.format(
				"X.record.has.been.imported.successfully",
				Integer.toString(nCount));
		// Fewer rows imported than lines read means a line failed. The message reports
		// startRowOrder, already advanced past the imported rows, and the chain stops.
		if (nRowProcessedTotal != nLineCount) {
			sMessage += SdaUtil.LINE_SEPARATOR
					+ Messages.format("Row.order.in.the.wrong", Integer
							.toString(nStartRowOrder));
			Dialogs.showDefaultError(this, sMessage);
			return nCount > 0;
		} // if
		// A batch that read no lines, or a transfer count used up, ends the import with a summary.
		if (nRowProcessedTotal <= 0 || n <= 0) {
			Dialogs.showDefaultInput(this, sMessage);
			return nCount > 0;
		}
		map.put("importedRowTotal", nCount);
		map.put("startRowOrder", nStartRowOrder);
		map.put("transferRowCount", n);
		o = map.get("importContinueAsk");
		int nAskCount = SdaUtil.toIntOr(o, 1);
		// The limit grows with each answer: 60 s before the first prompt and 120 s before the
		// second, because the running total is cleared after each prompt.
		if (nRemainingTimeMsn <= 60000 * nAskCount) { // minute
			sMessage += SdaUtil.LINE_SEPARATOR
					+ Messages.getMessageOrKey("Please wait");
			Dialogs.showErrorToast(this, sMessage);
			nCount = 2000;
			return scheduleImport(map, nCount); // wait 2 sn
		} // if
		// Stores the next limit multiplier and clears the total, so the user is asked again only
		// after a longer run.
		map.put("importContinueAsk", ++nAskCount);
		map.put("elapsedTimeMsn", null); // reset
		String sTitle = getImportDataLabel();
		sMessage += SdaUtil.newlines(2)
				+ Messages.getMessage("Do.you.want.to.continue");
		// Confirming resumes with the same map, whose start row, remaining count and total were
		// updated above.
		Dialogs.showDefaultConfirm(this, sTitle, sMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				continueImport(map);
			} // method
		} // class
		); // method
		return true;
	} // method

	/**
	 * Posts continueImport with the same map after nDelayMsec through DbAdminHelper.postDelayed
	 * and returns that call's result; a null map schedules nothing.
	 */
	private boolean scheduleImport(final HashMap<String, Object> map, int nDelayMsec) {
		if (map == null)
			return false;
		return DbAdminHelper.postDelayed(new Runnable() {
			public void run() {
				continueImport(map);
			} // method
		}, nDelayMsec);
	} // method

	/**
	 * Dispatches a per-table menu click. The position is looked up in the shared items list and
	 * its text is compared with each label, which works only while items still holds the table
	 * menu set by onTableSelected. A missing table hint, for example after reloadTables cleared
	 * it, or an unmatched label returns false.
	 */
	private boolean onTableMenuItem(int position) {
		int n = SdaUtil.sizeOf(items);
		if (n <= 0 || position >= n) {
			return false;
		} // if
		String sTableName = getHint();
		if (sTableName == null)
			return false;
		String sItem = SdaUtil.firstValueText(items.get(position));
		if (SdaUtil.equalsNullSafe(sItem, getEditRecordsLabel())) {
			return openEditTable(getCaption(), sTableName);
		} // if editRecord
		if (SdaUtil.equalsNullSafe(sItem, getAddRecordLabel())) {
			return openAddRecord(getCaption(), sTableName);
		} // if
		if (SdaUtil.equalsNullSafe(sItem, getTableColumnsLabel())) {
			return openTableStructure(getCaption(), sTableName);
		} // if
		if (SdaUtil.equalsNullSafe(sItem, getImportDataLabel())) {
			return promptCopyImportFile(sTableName);
		} // if
		if (SdaUtil.equalsNullSafe(sItem, getNewIndexLabel())) {
			return confirmCreateIndex(sTableName);
		} // if
		if (SdaUtil.equalsNullSafe(sItem, getDropIndexLabel())) {
			return confirmDropIndex(sTableName);
		} // if Drop Index
		if (SdaUtil.equalsNullSafe(sItem, getDropTableLabel())) {
			return confirmDropTable(sTableName);
		} // if Drop Table
		return false;
	} // method

	/**
	 * Opens the structure screen for an existing table with request code 1102; a confirmed result
	 * reloads the table list.
	 */
	private boolean openTableStructure(String sDatabaseName, String sTableName) {
		Intent intent = createStructureIntent();
		intent.putExtra("requestId", 1102);
		intent.putExtra("dbName", sDatabaseName);
		intent.putExtra("tableName", sTableName);
		startActivityForResult(intent, 1102);
		return true;
	} // method

	/**
	 * Dispatches a database-menu click by comparing the chosen label text; the SQLite import
	 * reloads the table list through its completion Runnable.
	 */
	private boolean onOperationMenuItem(int position) {
		int n = SdaUtil.sizeOf(items);
		if (n <= 0 || position >= n) {
			return false;
		} // if
		String sItem = SdaUtil.firstValueText(items.get(position));
		if (SdaUtil.equalsNullSafe(sItem, getQueryTablesLabel())) {
			return openQueryTables(getCaption());
		} // if
		if (SdaUtil.equalsNullSafe(sItem, getNewTableLabel())) {
			return openNewTable(getCaption());
		} // if New Table
		if (SdaUtil.equalsNullSafe(sItem, getImportSqliteLabel())) {
			return SqliteImporter.start(this, new Runnable() {
				public void run() {
					reloadTables();
				}
			});
		}
		if (SdaUtil.equalsNullSafe(sItem, getDatabaseOperationLabel())) {
			return askDatabaseCommand();
		} // if Database Operation Command
		return false;
	} // method

	/**
	 * Opens the record editor for the table with request code 1201, which onActivityResult
	 * ignores.
	 */
	private boolean openEditTable(String sDatabaseName, String sTableName) {
		Intent intent = new Intent(this, EditTableActivity.class);
		int oid = 1201;
		intent.putExtra("requestId", oid);
		intent.putExtra("dbName", sDatabaseName);
		intent.putExtra("tableName", sTableName);
		startActivityForResult(intent, oid);
		return true;
	} // openEditTable

	/**
	 * Offers an editable DROP INDEX statement for the name formed from the table name plus "Idx";
	 * the shared command listener runs the confirmed text, so the user can change the name first.
	 */
	private boolean confirmDropIndex(String sTableName) {
		String name = sTableName + "Idx";
		String sMessage = Messages.getMessageOrKey("Drop Index");
		String sDefault = "DROP INDEX " + name;
		Dialogs.showInputConfirm(this, sMessage, sDefault, getCommandListener());
		return true;
	} // method

	/**
	 * Suggests dirName/tableName.txt when such a file exists, otherwise the .csv name, in an input
	 * dialog; the confirmed text, edited or not, goes to startImportFile.
	 */
	private boolean askImportFileName(String tableName, String dirName) {
		String sTitle = Messages.getMessage("Import.File.Name");
		String sFileName = dirName + SdaUtil.pathSeparatorOf(dirName)
				+ tableName;
		if (FileUtils.exists(sFileName + ".txt"))
			sFileName += ".txt";
		else
			sFileName += ".csv";
		final String sTableName = tableName;
		Dialogs.showPlainConfirm(this, sTitle, sFileName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				String sFullName = Dialogs.getInputText();
				startImportFile(sTableName, sFullName);
			}
		});
		return true;
	} // method

	/**
	 * Offers an editable DROP TABLE statement; running it through the command listener reloads the
	 * table list.
	 */
	private boolean confirmDropTable(String sTableName) {
		String sMessage = Messages.getMessageOrKey("Drop Table");
		String sDefault = "DROP TABLE " + sTableName;
		Dialogs.showInputConfirm(this, sMessage, sDefault, getCommandListener());
		return true;
	} // method

	/**
	 * Checks the chosen file, remembers its folder in the session and asks for the starting row
	 * (default 1). A missing file and an oversize file each show an error and return false.
	 */
	private boolean startImportFile(String sTableName, String sFullName) {
		String sMessage;
		File file = FileUtils.getExistingFile(sFullName);
		if (file == null) {
			sMessage = Messages.format("X.named.file.absent", sFullName);
		} else {
			// The folder is saved before the size check, so a file rejected for its size still
			// updates the suggested folder.
			DbAdminHelper.putSession(importDirKey, SdaUtil
					.parentPath(sFullName));
			if (file.length() > 1024000000L) {
				sMessage = Messages.format(
						"File.size.is.too.big.Max.size.can.be.X", Long
								.toString(1000000L));
				Dialogs.showDefaultError(this, sMessage);
				return false;
			} // if
			String sTitle = Messages.getMessageOrKey("Starting Row Order");
			String sDefault = "1";
			final String finalTableName = sTableName, sFileName = sFullName;
			Dialogs.showPlainConfirm(this, sTitle, sDefault,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							int nStartRowOrder;
							String _sStartRowOrder = Dialogs.getInputText();
							nStartRowOrder = SdaUtil
									.toIntDefault(_sStartRowOrder);
							promptTransferRowCount(finalTableName, sFileName,
									nStartRowOrder);
						} // x
					});
			return true;
		} // if
		Dialogs.showDefaultError(this, sMessage);
		return false;
	} // method

	/**
	 * Tells the user which folder to copy the file into: the folder remembered from the last
	 * import, or the download folder when none is stored. Confirming moves on to the file name
	 * prompt.
	 */
	private boolean promptCopyImportFile(String sTableName) {
		String sTitle = getImportDataLabel();
		final String tableName = sTableName;
		String sMessage, sFolderName = DbAdminHelper.sessionText(importDirKey);
		if (!StringUtil.isNotEmpty(sFolderName))
			sFolderName = DbAdminHelper.getDownloadFolder();
		sMessage = Messages.format("Copy.your.import.file.into.directory",
				SdaUtil.quoteDouble(sFolderName));
		final String sDirName = sFolderName;
		Dialogs.showConfirmDialog(this, sTitle, sMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				askImportFileName(tableName, sDirName);
			}
		});
		return true;
	} // method

	/**
	 * Offers a CREATE INDEX template with a placeholder column list that the user must replace
	 * before confirming.
	 */
	private boolean confirmCreateIndex(String sTableName) {
		String name = sTableName + "Idx";
		String sMessage = Messages.getMessageOrKey("New Index");
		String sDefault = "CREATE INDEX " + name + SdaUtil.LINE_SEPARATOR + " ON "
				+ sTableName + "(col1,..)";
		Dialogs.showInputConfirm(this, sMessage, sDefault, getCommandListener());
		return true;
	} // method

	/**
	 * Opens the structure screen without a table name, to define a new table, with request code
	 * 1101.
	 */
	private boolean openNewTable(String sDatabaseName) {
		Intent intent = createStructureIntent();
		int oid = 1101;
		intent.putExtra("requestId", oid);
		intent.putExtra("dbName", sDatabaseName);
		startActivityForResult(intent, oid);
		return true;
	} // method

	/**
	 * Opens the query screen with request code 1002, which onActivityResult does not handle.
	 */
	private boolean openQueryTables(String sDatabase) {
		Intent intent = new Intent(this, QueryTablesActivity.class);
		int oid = 1002;
		intent.putExtra("requestId", oid);
		intent.putExtra("dbName", sDatabase);
		startActivityForResult(intent, oid);
		return true;
	} // method

	private String getAddRecordLabel() {
		return Messages.getMessageOrKey("Add Record");
	} // method

	/**
	 * Prefills the command dialog with the last command stored in the session, or with an example
	 * when none was stored. The entered text is saved before it runs, so the next dialog shows it
	 * even if it fails.
	 */
	private boolean askDatabaseCommand() {
		String sMessage = getDatabaseOperationLabel();
		String sDefault = (String)DbAdminHelper.sessionValue("dbOpCommandLast");
		if (sDefault == null) {
			String sExample = Messages.getMessage("Example") + ":"
					+ SdaUtil.LINE_SEPARATOR + "update TableX "
					+ "set ColumnY = 'ABC' where ColumnY = null";
			sDefault = sExample + SdaUtil.newlines(2)
					+ Messages.getMessage("Write.your.command.by."
							+ "replacing.this.example");
		}
		Dialogs.showInputConfirm(this, sMessage,
				sDefault, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				String sSql = Dialogs.getMultiLineText();
				DbAdminHelper.putSession("dbOpCommandLast", sSql);
				executeSql(sSql, true);
			} // method
		});
		return true;
	} // method

	/**
	 * Points items at the database menu before showing it, because onOperationMenuItem reads items
	 * when clicked.
	 */
	private boolean showDatabaseOperations() {
		String sMessage = Messages.getMessage("Database.Operations");
		items = getOperationItems();
		DialogInterface.OnClickListener listener = getOperationListener();
		ListDialog dlg = new ListDialog(this, sMessage, items, listener);
		dlg.show();
		return true;
	} // method

	/**
	 * Rebuilds the list adapter from the selected database's tables and clears the table hint.
	 * When the tables cannot be listed, the old list and hint stay; when the view is not yet
	 * bound, the hint is cleared but nothing is shown.
	 */
	private boolean reloadTables() {
		List<String> listTable = DbAdminHelper
				.listTablesOfSelected(this);
		if (listTable == null)
			return false;
		setHint(null); // reset table hint
		if (tableList == null)
			return false;
		CheckableListAdapter<String> adapter = new CheckableListAdapter<String>(this,
				android.R.layout.simple_list_item_1, listTable);
		tableList.setAdapter(adapter);
		return true;
	} // method

	/**
	 * Lazily creates the shared listener; it reads the dialog's multi-line text at click time and
	 * executes it with a table reload.
	 */
	private DialogInterface.OnClickListener getCommandListener() {
		if (commandListener != null)
			return commandListener;
		commandListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				String sSql = Dialogs.getMultiLineText();
				executeSql(sSql, true);
			} // method
		}; // listener
		return commandListener;
	} // method

	/**
	 * Lazily created; the click index is passed on as a position into the items list.
	 */
	private DialogInterface.OnClickListener getTableMenuListener() {
		if (tableMenuListener != null)
			return tableMenuListener;
		tableMenuListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				onTableMenuItem(arg1);
			} // method
		}; // listener
		return tableMenuListener;
	} // method

	/**
	 * Lazily created; the click index is passed on as a position into the items list.
	 */
	private DialogInterface.OnClickListener getOperationListener() {
		if (operationListener != null)
			return operationListener;
		operationListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				onOperationMenuItem(arg1);
			} // method
		}; // listener
		return operationListener;
	} // method

	/**
	 * Built once, so the labels keep the text Messages returned at first use.
	 */
	private ArrayList<Object> getTableMenuItems() {
		if (tableMenuItems != null)
			return tableMenuItems;
		tableMenuItems = new ArrayList<Object>();
		ArrayList<Object> list = tableMenuItems;
		list.add(getEditRecordsLabel());
		list.add(getAddRecordLabel());
		list.add(getTableColumnsLabel());
		list.add(getImportDataLabel());
		list.add(getNewIndexLabel());
		list.add(getDropIndexLabel());
		list.add(getDropTableLabel());
		return list;
	} // method

	private ArrayList<Object> getOperationItems() {
		if (operationItems != null)
			return operationItems;
		operationItems = new ArrayList<Object>();
		ArrayList<Object> list = operationItems;
		list.add(getQueryTablesLabel());
		list.add(getNewTableLabel());
		list.add(getImportSqliteLabel());
		list.add(getDatabaseOperationLabel());
		return list;
	} // method

	private Intent createStructureIntent() {
		return new Intent(this, TableStructureActivity.class);
	} // method

	private String getDatabaseOperationLabel() {
		return Messages.getMessageOrKey("Database Operation Command");
	} // method

	private String getDropIndexLabel() {
		return Messages.getMessageOrKey("Drop Index");
	} // getDropIndexLabel

	private String getDropTableLabel() {
		return Messages.getMessageOrKey("Drop Table");
	} // method

	private String getEditRecordsLabel() {
		return Messages.getMessageOrKey("Edit Records");
	} // method

	private String getImportDataLabel() {
		return Messages.getMessageOrKey("Import Data");
	} // method

	/**
	 * Attaches the ad banner into the adLayout container and returns the helper's result; onCreate
	 * calls it only for that side effect.
	 */
	@Override
	public boolean isSupported() {
		final LinearLayout layoutAd = (LinearLayout) findViewById(R.id.adLayout);
		return DbAdminHelper.attachAdBanner(this, layoutAd);
	} // method

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 1101:
		case 1102:
			reloadTables();
			break;
		default:
			break;
		} // switch
	} // onActivityResult

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String sMessage;
		try {
			super.onCreate(savedInstanceState);
			String sDatabaseName = DbAdminHelper.getSelectedDbName();
			setCaption(sDatabaseName);
			setContentView(R.layout.tables);
			sMessage = Messages.getDatabase() + ": " + sDatabaseName;
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(sMessage);
			ImageButton imgBtn = (ImageButton) findViewById(R.id.imgBtnReturn);
			imgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finishCancelled();
				}
			});
			TextView tvList = (TextView) findViewById(R.id.tvTableList);
			tvList.setText(Messages.getMessage("Table.List"));
			tableList = (ListView) findViewById(R.id.listViewTable);
			tableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					onTableSelected(arg0, arg2);
				}
			});
			tableList
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// A long press toggles expansion of the row in the adapter that
							// reloadTables installed; returning true consumes the long press, so
							// the normal click does not also fire.
							CheckableListAdapter<?> adapter = (CheckableListAdapter<?>) tableList
									.getAdapter();
							adapter.toggleExpanded(arg2);
							return true;
						} // method
					});
			imgBtn = (ImageButton) findViewById(R.id.imgBtnTableOperations);
			imgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDatabaseOperations();
				}
			});
			isSupported();
			reloadTables();
		} catch (Exception e) {
			sMessage = SdaUtil.describeError(e);
			Dialogs.showMessage(this, "taonc", sMessage);
		} // catch
	} // method
} // class
