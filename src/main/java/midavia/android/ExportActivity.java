/*
 * Turns a table of column definitions and row arrays into an HTML, tab-separated text or CSV file,
 * then lets the user open it, send it by email or get a browser. The usual path starts at
 * showExportTypes, whose list position becomes exportType. selectExportType may first show an
 * upgrade dialog for large row counts, then showSaveDialog asks for a file name, and startExport
 * and writeExportFile build the whole file in memory and pass it to shareFile. showExportChooser
 * writes the file to the download directory and keeps its path and any attachment paths in fields.
 * Its list sends the user's choice through handleShareChoice to openFile, askEmailAddress or the
 * Chrome store page. The email path runs through askEmailAddress, the send listener, sendEmail and
 * sendMail, and reuses the stored exportPath and attachmentPaths, so it needs a prior
 * showExportChooser call.
 */
package midavia.android;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.schema.ColumnDef;
import app.sql2.SqlTypes;
import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DebugLog;
import midavia.sdautil.FileUtils;
import midavia.sdautil.IniFile;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class ExportActivity extends BaseActivity
{
	/**
	 * Type codes match positions in getExportTypes: 1 is tab text, 2 comma CSV and 3 semicolon
	 * CSV; position 0, HTML, has no constant and is the fallback branch in writeExportFile.
	 */
	private final byte TYPE_TEXT = 1;
	private final byte TYPE_CSV_COMMA = 2;
	private final byte TYPE_CSV_SEMICOLON = 3;
	/**
	 * Background of the HTML header row; accentColor shades each odd-indexed data row.
	 */
	private final String headerColor = "#BDFEFF";
	private final String accentColor = "#BDFEFF";
	
	protected final String lastFileNameKey = "exportFileNameThatLastInput";
	protected ImageButton imageButton = null;
	
	/**
	 * Table written by startExport; selectExportType also uses the row count to decide whether an
	 * upgrade dialog comes first.
	 */
	protected ArrayList<ColumnDef> 		columns = null;
	protected ArrayList<Object[]> 				rows = null;
	/**
	 * Labels for the export type dialog, built once by getExportTypes.
	 */
	private ArrayList<Object> exportTypes = null;

	//dialog listeners {{
	private DialogInterface.OnClickListener exportTypeListener = null;
	private DialogInterface.OnClickListener saveListener = null;
	private DialogInterface.OnClickListener sendListener = null;
	//dialog listeners }}

	private byte exportType;
	/**
	 * Name typed in the save dialog; together with exportType it is read by both startExport and
	 * prepareExport.
	 */
	private String exportFileName = null;
	/**
	 * Path returned by writeToDownloadDir in showExportChooser; openFile and sendMail act on this
	 * stored path.
	 */
	private String exportPath = null;
	/**
	 * Attachment paths after cameraFolderPath mapping, or null when none were given; sendEmail
	 * passes them on to sendMail.
	 */
	private ArrayList<String> attachmentPaths = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Session key for the last base file name per caption and hint, so each screen proposes its
	 * own earlier name in showSaveDialog.
	 */
	protected String getPreferenceKey() {
		return getCaption() + "." + getHint() + ".exportFileNameThatLastInput";
	}

	
	/**
	 * handleShareChoice compares the clicked item's text with this label, so the list item and the
	 * match use the same text.
	 */
	private String shareLabel() {
	    return Messages.getMessageOrKey("Share");
	}

	private String shareDescription() {
	    return Messages.findMessage("Share.ExportDesc");
	}

	/**
	 * Used for COUNT totals: for three rows holding 5, null and 0 in the column the result is 2;
	 * an empty list gives 0.
	 */
	private int countNonNull(int columnIndex, ArrayList<Object[]> rows) 
	{
	    int n = SdaUtil.sizeOf(rows);
	    int count = 0;
	    Object v;
	    for (int i = 0; i < n; i++) {
	        v = rows.get(i)[columnIndex];
	        if (v != null) {
	            count++;
	        }
	    }
	    return count;
	}

	/**
	 * Turns the text flag kept in the align array into an HTML align value: text columns left,
	 * numeric ones right.
	 */
	private String alignment(boolean isText) 
	{
	    return isText ? "left" : "right";
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;; null stays null and other characters are copied unchanged.
	 */
	private static String escapeHtml(String text)
	{
	    if (text == null) {
	        return null;
	    }
	    StringBuilder sb = new StringBuilder(text.length());
	    for (int i = 0; i < text.length(); i++) {
	        char ch = text.charAt(i);
	        switch (ch) {
	            case '<': sb.append("&lt;"); break;
	            case '>': sb.append("&gt;"); break;
	            case '&': sb.append("&amp;"); break;
	            case '"': sb.append("&quot;"); break;
	            case '\'': sb.append("&#39;"); break;
	            default: sb.append(ch);
	        }
	    }
	    return sb.toString();
	}
	
	
	/**
	 * Builds the whole export in one StringBuilder and returns the result of shareFile, or false
	 * when there are no columns or an error is caught.
	 */
	private boolean writeExportFile(
	        byte exportType, 
	        ArrayList<ColumnDef> columns,  
	        ArrayList<Object[]> rows, String exportFileName)
	{
		boolean comma = false;
		boolean semicolon = false;
		boolean tab = false;
		boolean html = false;
		String extension = ".csv";
	    Object value = null;

		if (exportType == TYPE_CSV_COMMA) {
			comma = true;
		}
		else if (exportType == TYPE_CSV_SEMICOLON) {
			semicolon = true;
		}
		else if (exportType == TYPE_TEXT) {
		    extension = ".txt";
			tab = true;
		}
		else {
		    extension = ".html";
			html = true;
		}
		
		// The base name is stored before any check, so even an export that stops for lack of
		// columns remembers the typed name.
		final String baseName = SdaUtil.baseName(exportFileName);
		// remember the last file name for the next export
		DbAdminHelper.putSession(getPreferenceKey(), baseName);

		boolean isTextCol;
		ColumnDef col;
		String s, separator = null, colText, colName;
		final String lineSeparator = SdaUtil.LINE_SEPARATOR;
		try {
			int n = SdaUtil.sizeOf(columns);
			if (n <= 0) {
				return false;
			}
			
			StringBuilder builder = new StringBuilder();
			
			if (comma) {
				separator = ",";
			}
			else if (semicolon) {
				separator = ";";
			}
			else if (tab) {
				separator = "\t";
			}
			else if (html) {
				// The head carries the escaped file name and current date as title and declares
				// UTF-8; the header row's tr stays open for the th cells added in the column loop.
				builder.append("<html>").append(lineSeparator);
				builder.append("<head>").append(lineSeparator);
				builder.append(" <title>").append(escapeHtml(baseName)).append(", ").append(Messages.getMessage("Date")).append(":").append(SdaUtil.currentDateString()).append("</title>").append(lineSeparator);
				builder.append(" <meta http-equiv='content-type' content='text/html; charset=UTF-8'/>").append(lineSeparator);
				builder.append("</head>").append(lineSeparator).append(lineSeparator);
				builder.append("<body>").append(lineSeparator);
				builder.append("<table cellpadding='3' cellspacing='0' border='1'>").append(lineSeparator);
				builder.append("<tr style='background-color:" + headerColor + "'>").append(lineSeparator);
			}
			
			// true for text columns, false for numeric ones
			boolean[] align = null;
			// align is only allocated for HTML and comma CSV, the only formats that read it; in
			// the row loop the comma check short-circuits before align is indexed.
			if (html || comma) {
			    align = new boolean[n];
			}
			for (int i = 0; i < n; i++) 
			{
				col = columns.get(i);
				colName = col.getName();
				// Only a first column named RowOrder gets a translated header; other header names
				// are written verbatim and, in CSV, unquoted.
				if (i == 0 && SdaUtil.equalsNullSafe(colName, "RowOrder")) {
				    colText = Messages.getMessageOrKey(colName);
				}
				else {
				    colText = colName;
				}
				if (html || comma) {
				    // A column counts as text when its SQL type name is not numeric; the flag
				    // drives HTML alignment and the decimal comma replacement.
				    isTextCol = !SqlTypes.isNumericType(col.getTypeName());
				    align[i] = isTextCol;
				    if (html) {
			              builder.append("<th align='" + alignment(isTextCol) + "'>")
	                      .append(escapeHtml(colText)).append("</th>").append(lineSeparator);
				    }
				}
				if (!html) {
					if (i > 0) {
						builder.append(separator);
					}
					builder.append(colText);
				}
			}
			// Closes the header row: the tr for HTML, a line break for the other formats.
			s = (html) ? "</tr>" + lineSeparator : lineSeparator;
			builder.append(s); 
			
			int rowCount = SdaUtil.sizeOf(rows);
			Object[] rowValues;
			for (int i = 0; i < rowCount;  i++) 
			{
				if (html) {
					// Even row indexes stay plain and odd ones get the accent color, so rows 0, 1,
					// 2 come out plain, shaded, plain.
					if (i % 2 == 0) {
					    builder.append("<tr>");
					} else {
                        builder.append("<tr style='background-color:" + accentColor + "'>");
					}
					builder.append(lineSeparator);
				}
				
				rowValues = rows.get(i);
				for (int j = 0; j < n;  j++) 
				{
					value = rowValues[j];
					colText = SdaUtil.formatValue(value);
					if (html) {
                    	// Empty cells become a non-breaking space so the cell still renders with
                    	// its border; other text is escaped first.
                    	if (StringUtil.isEmpty(colText)) {
	                		colText = "&nbsp;";
                    	}
                    	else {
                    		colText = escapeHtml(colText);
                    	}
					   builder.append(align[j] ? "<td>" : ("<td align='" + alignment(false) + "'>")).append(colText).append("</td>" + lineSeparator);
					} else {
						if (StringUtil.isEmpty(colText)) {
							colText = "";
						}
						if (j > 0) {
							builder.append(separator);
						}
						if (comma && !align[j]) {	// replace decimal sign in numeric columns of comma separated files
							// Only the first comma is replaced, so 1,5 becomes 1.5 and no longer
							// splits the field.
							colText = StringUtil.replaceFirst(colText, ",", ".");
						}
						// Fields holding the separator, a double quote, CR or LF are quoted with
						// inner quotes doubled, so say "hi" becomes "say ""hi"""; tab text is
						// never quoted.
						if ((comma || semicolon) && (colText.indexOf(separator) >= 0 || colText.indexOf('"') >= 0
								|| colText.indexOf('\n') >= 0 || colText.indexOf('\r') >= 0)) {
							colText = "\"" + colText.replace("\"", "\"\"") + "\"";
						}
						builder.append(colText);
					}
				}

				builder.append((html) ? "</tr>" + lineSeparator : lineSeparator);
			}
			if (html) {
				builder.append("</table>" + lineSeparator); 
				builder.append("</body>" + lineSeparator);
				builder.append("</html>");
			}
			// The name passed on is the base name plus the format's extension, and the result is
			// whatever shareFile reports.
			return shareFile(baseName + extension, builder.toString());
		}
		catch (OutOfMemoryError oome) {
			Dialogs.showMessage(this, "expom",
					"ExportActivity-OutOfMemoryError:" + SdaUtil.nullToEmpty(oome.getMessage()) + SdaUtil.LINE_SEPARATOR + 
					"May be, export file too big!");
			return false;
		}
		catch (Exception e) {
		    // Other failures show the error text and fall through to return false.
		    Dialogs.showMessage(this, "expr", SdaUtil.describeError(e));
		}
		return false;
	}
	
    private String chromeLabel() {
        return Messages.getMessageOrKey("Chrome");
    }

    private String chromeDescription() {
        return Messages.findMessage("Chrome.ExportDesc");
    }

    private String contentLabel() {
        return Messages.getMessageOrKey("Content");
    }

    private String contentDescription() {
        return Messages.findMessage("Content.ExportDesc");
    }

    
	/**
	 * Matches the clicked item by its first value text instead of by position, because the
	 * optional Chrome row shifts later items; an out-of-range position or unknown label returns
	 * false.
	 */
	private boolean handleShareChoice(int position, List<Object> items)
	{
		final int n = SdaUtil.sizeOf(items);
		if (n > 0 && position < n) 
		{
		    final String v = SdaUtil.firstValueText(items.get(position));
		    if (SdaUtil.equalsNullSafe(v, contentLabel())) {
		    	return openFile(exportPath);
		    }
		    else if (SdaUtil.equalsNullSafe(v, shareLabel())) {
		    	// The email dialog is pre-filled with the address that sendMail saved under the
		    	// same ini key.
		    	return askEmailAddress(IniFile.getValue("SSqlDbAdminSendEmailToAddress"));
		    }
		    else if (SdaUtil.equalsNullSafe(v, chromeLabel())) {
		    	return DbAdminHelper.openChromeInStore(this);
		    }
		}
		return false;
    }

	
	/**
	 * column-wise summation of given rows
	 */
	private BigDecimal sumColumn(int columnIndex, ArrayList<Object[]> rows) 
	{
	    // Values for which toDecimal returns null are skipped, so 2, null, 3.5 sums to 5.5; no
	    // rows give ZERO_DECIMAL.
	    int n = SdaUtil.sizeOf(rows);
	    BigDecimal sum = SdaUtil.ZERO_DECIMAL;
	    BigDecimal d;
	    for (int i = 0; i < n; i++) {
	        d = SdaUtil.toDecimal(rows.get(i)[columnIndex]);
	        if (d != null) {
	            sum = sum.add(d);
	        }
	    }
	    return sum;
	}
	
	
	// large exports need an upgrade, or once a day a confirmation
	private boolean selectExportType(int position)
	{
		// The list position is the type code, relying on the order in getExportTypes.
		this.exportType = (byte) position;
		
		// Without ads every export goes straight to the save dialog; otherwise the row count picks
		// one of three paths.
		if (!DbAdminHelper.adsEnabled) {
			return showSaveDialog();
		}
		final int n = SdaUtil.sizeOf(rows);
		if (n <= DbAdminHelper.tinyDpSizeFor(this)) {
			return showSaveDialog();
		}

		String cancelMessage;
		DialogInterface.OnClickListener listener;
		// Between the tiny and small sizes only tablets see the upgrade dialog, once per caption
		// and hint in a session; its later button then goes on to the save dialog.
		if (n <= DbAdminHelper.smallDpSizeFor(this)) {
			if (!DbAdminHelper.isDeviceTablet(this)) {
				return showSaveDialog();
			}
			String key = getCaption() + "_" + getHint() + "_supportForAppExportDaily";
			if (DbAdminHelper.sessionValue(key) != null) {
				return showSaveDialog();
			}
			DbAdminHelper.putSession(key, "+");
			cancelMessage = Messages.getLater();
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					showSaveDialog();
				}
			};
		}
		else {
			// Above the small size the cancel button has no listener, so cancelling does not reach
			// the save dialog.
			cancelMessage = Messages.getCancel();
			listener = null;
		}
		return showUpgradeDialog(cancelMessage, listener);
	}

	
	/**
	 * Every comma-separated address is checked first; an invalid one throws and ends in the error
	 * dialog with false.
	 */
	private boolean sendMail(String exportPath, String csvEmailAddresses, ArrayList<String> fileAttachments)
	{
		try 
		{
			String emails[] = SdaUtil.splitComma(csvEmailAddresses);
			final int n = SdaUtil.arrayLength(emails);
			if (AppConfig.isDev) {
			    DebugLog.debug(this, "doSendMailTo.countEMail:" + n);
			}
            for (int i = 0; i < n; i++) 
			{
                String email = emails[i];
				if (!DbAdminHelper.isValidEmail(email)) 
				{
                    throw new Exception(Messages.format("X.data.is.invalid", Messages.getMessage("Email") + "(" + email + ")"));
				}
			}
			
			// The accepted address list goes to the ini file so the next askEmailAddress call
			// proposes it.
			IniFile ini = IniFile.getInstance();
			ini.put("SSqlDbAdminSendEmailToAddress", csvEmailAddresses);
			if (ini.isModified()) {
				ini.reload();	// store the new email address in the ini file
			}
			
			ArrayList<Uri> attachments = null;
			int c = SdaUtil.sizeOf(fileAttachments);
			if (AppConfig.isDev) {
			    DebugLog.debug(this, "doSendMailTo.extraFileCount:" + c);
			}
			// Only paths that getExistingFile resolves become URIs, and c is recounted so the send
			// action reflects the files actually found.
			if (c > 0)
			{
                attachments = new ArrayList<Uri>();
                File f;
				for (int i = 0; i < c; i++) 
				{
                    f = FileUtils.getExistingFile(fileAttachments.get(i));
					if (f != null) {
						attachments.add(getFileUri(f));
					}
				}
                c = SdaUtil.sizeOf(attachments);
			}
			
			String action = (c == 0) ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE;
			Intent intent = new Intent(action);
			
			String text, fileName = SdaUtil.baseName(exportPath);
			
			// The subject falls back to the export file's base name when getSubject gives nothing.
			text = getSubject();
			if (StringUtil.isEmpty(text)) {
			    text = fileName;
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, text);
			intent.putExtra(Intent.EXTRA_EMAIL, emails);

			// mail body
			text = Messages.format("X.named.file.attached", SdaUtil.quoteSingle(fileName));
			intent.putExtra(Intent.EXTRA_TEXT, text);
			
			// The export file is attached, and the MIME type set, only if the file exists; with
			// extra attachments it goes first in the list.
			File existingFile = FileUtils.getExistingFile(exportPath);
			if (existingFile != null)
			{
				Uri uri = getFileUri(existingFile);
				intent.setType(mimeType(exportPath));
				if (c == 0) {
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				else 
				{
                    attachments.add(0, uri);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);		
				}
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			startActivity(Intent.createChooser(intent, shareDescription()));
			return true;
		}
		catch (Exception e) {
		    String message = SdaUtil.describeError(e);
			// A missing handler app adds a hint line to the error dialog.
			if (e instanceof ActivityNotFoundException) {
			    message += SdaUtil.LINE_SEPARATOR + Messages.getMessage("You.must.have.an.application.to.view.this.file.content");
			}
			Dialogs.showMessage(this, "exsma", message);
			return false;
		}
	}

      
	private boolean openFile(String fePath)
	{
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = getFileUri(FileUtils.getExistingFile(fePath));
			
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String mimeType = mimeType(fePath);	

			intent.setDataAndType(uri, mimeType);
			
		    boolean isHtml = SdaUtil.isHtmlType(mimeType);
		    boolean isPlain = SdaUtil.isPlainText(mimeType);
		     
		    // HTML and plain text get a chooser listing available browsers; other types open with
		    // the plain view intent.
		    if (isHtml || isPlain) // offer known browsers first in the chooser
            {
                ArrayList<Intent> intents = new ArrayList<Intent>();
                Intent browserIntent;
                
                browserIntent = DbAdminHelper.openExplorerIntent(this);
                if (browserIntent != null) {
                    intents.add(browserIntent);
                }
                
                browserIntent = DbAdminHelper.openChromeIntent(this);
                if (browserIntent != null) {
                    intents.add(browserIntent);
                }
                
                // The further browsers are offered only for HTML; plain text gets just the
                // Explorer and Chrome intents.
                if (isHtml) {
                    browserIntent = DbAdminHelper.openFirefoxIntent(this);
                    if (browserIntent != null) {
                        intents.add(browserIntent);
                    }

                    browserIntent = DbAdminHelper.openYandexIntent(this);
                    if (browserIntent != null) {
                        intents.add(browserIntent);
                    }

                    browserIntent = DbAdminHelper.openOperaIntent(this);
                    if (browserIntent != null) {
                        intents.add(browserIntent);
                    }

                    browserIntent = DbAdminHelper.openOperaMiniIntent(this);
                    if (browserIntent != null) {
                        intents.add(browserIntent);
                    }

                    browserIntent = DbAdminHelper.openUcBrowserIntent(this);
                    if (browserIntent != null) {
                        intents.add(browserIntent);
                    }
                }
                
                int n = SdaUtil.sizeOf(intents);
                // With no browser intent available, the view intent is started without a chooser.
                if (n > 0)
                {
                    // Each browser intent gets the same URI, type and read grant as the main
                    // intent, since it is launched on its own.
                    Intent[] array = new Intent[n];
                    for (int i = 0; i < n; i++) {
                        browserIntent = intents.get(i);
                        
						browserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						browserIntent.setDataAndType(uri, mimeType);
						
                        array[i] = browserIntent;
                    }
                    intent = Intent.createChooser(intent, Messages.getMessageOrKey("Open As"));
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, array);
                }
			}
    
			startActivity(intent);
			return true;
		}
		catch (Exception e) {
		    String message = SdaUtil.describeError(e);
			if (e instanceof ActivityNotFoundException) {
			    message += SdaUtil.LINE_SEPARATOR + Messages.getMessage("You.must.have.an.application.to.view.this.file.content");
			}
            Dialogs.showMessage(this, "exsfc", message);
			return false;
		}
	}

	/**
	 * txt gives text/plain, csv the Excel type, and any other extension, html included, gives
	 * text/html.
	 */
	private String mimeType(String path) {
		String mimeType = SdaUtil.extensionOf(path);
		if (SdaUtil.equalsNullSafe(mimeType, "txt")) {
			mimeType = "text/plain";
		}		
		else if (SdaUtil.equalsNullSafe(mimeType, "csv")) {
			mimeType = "application/vnd.ms-excel";
		}		
		else {
			mimeType = "text/html";
		}
		return mimeType;
	}
	
	
	//showSaveDialog {{
		private boolean showSaveDialog()
		{
			// Proposes the name stored under getPreferenceKey; without one it uses the translated
			// default, prefixed by the hint and ASCII-folded when a hint exists.
			String exportFileName = DbAdminHelper.sessionText(getPreferenceKey());
			if (StringUtil.isEmpty(exportFileName))
			{
				exportFileName = Messages.getMessage("ExportDefault");
				String hint = getHint();
				if (hint != null) {
				    exportFileName = SdaUtil.asciiFold(hint + "_" + exportFileName);
				}
			}

			Dialogs.showPlainConfirm(this, Messages.getMessage("Export.File.Name"), exportFileName, getSaveListener());
			return true;
		}
		
		
		/**
		 * Item order fixes the type codes, because selectExportType casts the clicked position
		 * straight to exportType; reordering changes which format each label produces.
		 */
		private ArrayList<Object> getExportTypes()
		{
			if (exportTypes != null) {
				return this.exportTypes;
			}
			
			ArrayList<Object> types = new ArrayList<Object>();
			types.add(Messages.getMessage("export.HTML"));
			types.add(Messages.getMessage("export.Text.TAB"));
			types.add(Messages.getMessage("export.Excel.CSV.Comma"));
			types.add(Messages.getMessage("export.Excel.CSV.Semicolon"));
			exportTypes = types;
			return types;
		}
		
		
		private DialogInterface.OnClickListener getSaveListener()
		{
			if (saveListener != null) {
				return saveListener;
			}

			return saveListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The input becomes the name for the next write; startExport then writes
					// with the currently selected export type.
					exportFileName = Dialogs.getInputText();
					startExport();
				}
			};
		}
	//}}

		
	//showExportTypes {{
		private DialogInterface.OnClickListener getExportTypeListener()
		{
			// Created once; each click passes the list position to selectExportType.
			if (exportTypeListener != null) {
				return exportTypeListener;
			}
			
			return exportTypeListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
					selectExportType(position);
				}
			};
		}
	//}}
		
		
	//askSendToEmail {{
		private DialogInterface.OnClickListener getSendListener()
		{
			// Created once; reads the typed address and sends the current export.
			if (sendListener != null) {
				return sendListener;
			}
			
			return sendListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
				    String emailAdress = Dialogs.getInputText();
					sendEmail(emailAdress);
				}
			};
		}
	//askSendToEmail }}
	
	/** Writes the content to an export file and offers what to do with it. */
	public boolean shareFile(String author, String content) {
		// The author argument is the file name, base name plus extension, passed with the content
		// to writeToDownloadDir; no extra attachments are added.
		return showExportChooser(author, content, null);
	}

    public boolean showExportChooser(String author, String content, ArrayList<String> fileAttachments)
	{
		try {
            exportPath = DbAdminHelper.writeToDownloadDir(author, content);
			if (exportPath == null) {
				return false;
			}
			
			// Attachment paths are reset on each call, so a call without attachments clears those
			// of an earlier export.
			int c = SdaUtil.sizeOf(fileAttachments);
			if (c > 0)
			{
                attachmentPaths = new ArrayList<String>();
                String path; 
				for (int i = 0; i < c; i++) 
				{
                    path = fileAttachments.get(i);
                    path = DbAdminHelper.cameraFolderPath(path);
					attachmentPaths.add(path);
				}
			}
			else {
			    attachmentPaths = null;
			}
			
			String title = Messages.getMessageOrKey("Export Result");
			ArrayList<Object> items = new ArrayList<Object>();
			{
				// Each item is a label and description pair; the content description shows the
				// written path.
				items.add(new Object[]{contentLabel(), contentDescription() + SdaUtil.LINE_SEPARATOR + "(" + exportPath + ")"});

				// propose Chrome once, if it is not installed
				boolean proposeChrome = DbAdminHelper.sessionValue("proposeLoadGoogleChrome") == null
						&& DbAdminHelper.isDeviceTablet(this)
						&& DbAdminHelper.openChromeIntent(this) == null;
				// The type comes from the name passed as author, so CSV exports never get the
				// Chrome item.
				String mimeType = mimeType(author);
				boolean isPlain = SdaUtil.isPlainText(mimeType);
				if (proposeChrome && (isPlain || SdaUtil.isHtmlType(mimeType))) 
				{
					items.add(new Object[]{chromeLabel(), chromeDescription()});
					DbAdminHelper.putSession("proposeLoadGoogleChrome", "+");
				}

				items.add(new Object[]{shareLabel(), shareDescription()});
			}

            // The click handler reads this field when clicked, not the local list.
            // showExportTypes assigns the same field, so whatever list it holds at click time
            // is the one indexed.
            this.items = items;
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					handleShareChoice(position, ExportActivity.this.items);
				}
			};
			
			ListDialog dialog = new ListDialog(this, title, items, listener);
			dialog.show();
			return true;
		}
		catch (Exception e) 
		{
			Dialogs.showMessage(this, "exsfs", SdaUtil.describeError(e));
		}
		return false;
	}
	
	public String getHtmlRowStyle() {
		return "HtmlRow";
	}
	
	public String getTextRowStyle() {
		return "TextRow";
	}

    
    /**
     * Writes the given lists instead of the columns and rows fields, using the type and file name
     * already chosen in the dialogs.
     */
    protected boolean prepareExport(ArrayList<ColumnDef> columns, ArrayList<Object[]> rows)
	{
        if (AppConfig.isDev) {
            DebugLog.debug(this, "doExportPrepare_PRM, exportTypeSelected:" + exportType + SdaUtil.LINE_SEPARATOR + ", exportFileName:" + exportFileName);
        }
		return writeExportFile(exportType, columns, rows, exportFileName);
	}

    
    /** Appends a row with the totals defined as "column=SUM" or "column=COUNT", separated by semicolons. */
    protected boolean addTotalsRow(boolean numberRows, String countedColumns, ArrayList<ColumnDef> columns, ArrayList<Object[]> rows) 
    {
        // A RowOrder column counts only when it is first, and then it is numbered before totals
        // are computed.
        int rowOrderIndex = DbAdminHelper.indexOfColumn(columns, "RowOrder");
        boolean hasRowOrder = rowOrderIndex == 0;
        if (hasRowOrder) {
            numberRows(rowOrderIndex, rows);
        }
        
        // Definitions look like Amount=SUM;Id=COUNT; an empty string yields none and no row is
        // added.
        List<String> definitions = SdaUtil.splitSemicolon(countedColumns);
        int k = SdaUtil.sizeOf(definitions);
        if (k == 0) {
            return false;
        }
        
        int n = SdaUtil.sizeOf(columns);
        Object totalsRow[] = new Object[n];
        for (int i = 0; i < n; i++) {
            totalsRow[i] = null;
        }
        
        // index of the first column that gets a total
        int firstTotalIndex = n;
        int columnIndex;
        String column;
        String definition;
        String function;
        for (int i = 0; i < k; i++)
        {
            definition = definitions.get(i);
            column = StringUtil.beforeEquals(definition);
            if (StringUtil.isEmpty(column)) {
                continue;
            }
            function = StringUtil.afterEquals(definition);
            if (StringUtil.isEmpty(function)) {
                continue;
            }
            
            // Unknown column names are ignored; a known column with a function other than SUM or
            // COUNT still moves firstTotalIndex but keeps a null cell.
            columnIndex = DbAdminHelper.indexOfColumn(columns, column);
            if (columnIndex >= 0) 
            {
                if (columnIndex < firstTotalIndex) {
                    firstTotalIndex = columnIndex;
                }
                
                if (function.equals("SUM")) {
                    totalsRow[columnIndex] = sumColumn(columnIndex, rows);
                }
                else if (function.equals("COUNT")) {
                    totalsRow[columnIndex] = countNonNull(columnIndex, rows);
                }
            }
        } 
        if (firstTotalIndex >= n) {
            return false;
        }
        
        final String totalsCaption = Messages.getMessageOrKey("Totals");
        // The caption goes left of the totals: with RowOrder first and the first total at 4 it
        // lands in column 2, without RowOrder and the first total at 3 in column 1, and with the
        // first total at 0 there is none.
        if (firstTotalIndex >= 3 && hasRowOrder) {
            totalsRow[2] = totalsCaption;
        }
        else if (firstTotalIndex >= 2) {
            totalsRow[1] = totalsCaption;                       
        }
        else if (firstTotalIndex == 1) {
            totalsRow[0] = totalsCaption;                       
        }
        // Appended to the caller's list, so it is exported as the last row.
        rows.add(totalsRow);
        return true;
    } 
    
    
    /**
     * Numbers the rows in the given column, unless a row already has a value there.
     */
    private boolean numberRows(int column, ArrayList<Object[]> rows) {
        // Writes 1, 2, 3 and so on, but stops with false at the first row whose value
        // toLongDefault reads as nonzero, leaving earlier rows already numbered.
        int n = SdaUtil.sizeOf(rows);
        if (n <= 0) {
            return false;
        }
        Object[] rowValues;
        for (int i = 0; i < n; i++) {
            rowValues = rows.get(i);
            if (SdaUtil.toLongDefault(rowValues[column]) != 0L) {
                return false;
            }
            rowValues[column] = i + 1;
        }
        return true;
    }
    
    
	public boolean askEmailAddress(String defaultEmailAddress)
	{
        String title = Messages.getMessageOrKey("Target Email Address");
		DialogInterface.OnClickListener listener = getSendListener();
        
        Dialogs.showInputDialog(this, title, defaultEmailAddress, DbAdminHelper.inputTypeEmail(), listener);
		return true;
	}

    /**
     * Uses the path and attachments stored by the last showExportChooser call.
     */
    public boolean sendEmail(String emailAdress) {
        return sendMail(exportPath, emailAdress, attachmentPaths);
    }


	protected boolean showExportTypes()
	{
		String dialogTitle = Messages.getMessage("Export.Types");
		// Puts the type labels into the items field that the share dialog's click handler also
		// reads.
		items = getExportTypes();
		DialogInterface.OnClickListener listener = getExportTypeListener();
		new ListDialog(this, dialogTitle, items, listener).show();
		return true;
	}


	/**
	 * Called by the save listener; writes the columns and rows fields with the chosen type and
	 * name.
	 */
	protected boolean startExport()
	{
        if (AppConfig.isDev) {
            DebugLog.debug(this, "doExportPrepare_NP, exportTypeSelected:" + exportType + SdaUtil.LINE_SEPARATOR + ", exportFileName:" + exportFileName);
        }
		return writeExportFile(exportType, columns, rows, exportFileName);
	}

	
	/**
	 * Returning null makes sendMail use the export file's base name as subject.
	 */
	public String getSubject() {
		return null;
	}

}
