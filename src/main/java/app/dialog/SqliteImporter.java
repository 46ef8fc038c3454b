/*
 * Imports chosen tables from an SQLite database file into the application's database. It runs as a
 * chain of asynchronous steps: a file browser leads to a table check list, then to a step machine
 * driven by dispatchImportStep. All state for a run lives in one metadata map, whose
 * "operationStep" value picks the next handler, and each handler rewrites that value before
 * rescheduling itself or waiting on a dialog. Each table passes through importStart, importCheck,
 * importInsertStart (skipped for tables with at most one row) and importInsertTransfer. Rows are
 * copied in chunks of chunkSize per step, and onFinished is posted after the last table.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.schema.ColumnDef;
import app.schema.IndexDef;
import app.sql2.SqlTypes;

import java.util.ArrayList;
import java.util.HashMap;

import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

/**
 * SQLite veritabanı tablolarını mevcut veritabanına aktaran yardımcı sınıf
 */
public class SqliteImporter {
    /**
     * Android context used for every dialog, toast and target-database call in the import chain.
     */
    private Context context;
    /**
     * Callback posted with a one-second delay after the last selected table has been transferred;
     * it may be null.
     */
    private Runnable onFinished;
    /**
     * Kept as a field so the file browser's callback can read the selected path after the browser
     * is created.
     */
    private FileBrowser fileChooser;
    /**
     * Assigned in openDatabase and used by the table check-list listener; each later step reads
     * the helper from the metadata map instead.
     */
    private SqliteDbHelper dbHelper;

    /**
     * Batch size passed to updateTextColumnSizes while measuring text column lengths;
     * AppConfig.isDev selects the smaller value of 1000 instead of 100000.
     */
    private final int batchSize = AppConfig.isDev ? 1000 : 100000;
    /**
     * Largest number of rows copied in one transferRows step; larger requests are split across
     * scheduled steps.
     */
    private final short chunkSize = 100;


    /**
     * Only reachable through start, so every run begins with no file browser and no database
     * helper.
     */
    private SqliteImporter(Context context, Runnable onFinished) {
        this.context = context;
        this.onFinished = onFinished;
        this.fileChooser = null;
        this.dbHelper = null;
    }

    /**
     * Splits a comma list, passes each trimmed name through SdaUtil.asciiFold and rejoins the
     * results; joinComma starts from null, so an empty input returns whatever joinComma yields for
     * a null start.
     */
    private String quoteColumns(String commaListColumns) {
        String[] columns = SdaUtil.splitTrimmed(commaListColumns, ",");
        int columnSize = SdaUtil.arrayLength(columns); String sqlQuotedColumns = null;
        for(short i = 0 ; i < columnSize; i++) {
            sqlQuotedColumns = SdaUtil.joinComma( sqlQuotedColumns, SdaUtil.asciiFold(columns[i]));
        }
        return sqlQuotedColumns;
    }

    /**
     * Marks each listed column found in the metadata as NOT NULL and returns how many were
     * changed. Columns that are missing or already NOT NULL are not counted.
     */
    private short selectColumns(String commaListColumns, ArrayList<ColumnDef> targetColumnMetadata) {
        String[] columns = SdaUtil.splitTrimmed(commaListColumns, ",");
        int columnSize = SdaUtil.arrayLength(columns);    short selectedColumnCount = 0;
        for(short i = 0 ; i < columnSize; i++) {
            ColumnDef columnDef = DbAdminHelper.findColumn(targetColumnMetadata, columns[i] );
            if( columnDef != null && columnDef.isNotNull()==false) {
                columnDef.setNotNull(Boolean.TRUE);
                selectedColumnCount++;
            }
        }
        return selectedColumnCount;
    }

    /**
     * Throws when an existing target table cannot take the SQLite rows: the column counts must
     * match, and the type names must match position by position.
     */
    private void checkColumnCompatibility(String tableName, ArrayList<ColumnDef> targetColumns, ArrayList<ColumnDef> sqliteColumns) throws Exception {
        // Tablolar aynı olması gerekmektedir.
        int columnSize = SdaUtil.sizeOf(targetColumns);
        if( columnSize != SdaUtil.sizeOf(sqliteColumns)) {
            String emsg = Messages.format("Target.tableX.field.number.is.different", tableName);
            throw new Exception(emsg);
        }
        // Sıra sıra aynı tip olması gerekmektedir.
        for (short j = 0 ; j < columnSize ; j++) {
            ColumnDef tcd = targetColumns.get(j);
            ColumnDef scd = sqliteColumns.get(j);
            String targetTypeName = tcd.getTypeName();
            String sqliteTypeName = scd.getTypeName();
            String targetColumnName = tcd.getName();
            if (SdaUtil.notEqualsNullSafe(targetTypeName, sqliteTypeName) ) {
                String emsg = Messages.format("TableX.ColumnNameY.ColumnTypeZ.is.different.from.SQLiteColumnTypeX",
                        tableName, targetColumnName, targetTypeName, sqliteTypeName);
                throw new Exception(emsg);
            }
            // Lengths are compared only when both sides are varchar. For example, a target
            // VARCHAR(50) against a source VARCHAR(80) throws, while a target of 80 against a
            // source of 50 passes.
            if( SqlTypes.isVarcharType(targetTypeName) && SqlTypes.isVarcharType(sqliteTypeName)) {
                int targetSize = SdaUtil.toIntDefault(tcd.getLength());
                int sqliteSize = SdaUtil.toIntDefault(scd.getLength());
                if( targetSize < sqliteSize) {
                    String emsg = Messages.format("TableX.ColumnNameY.ColumnTypeZ.ColTypeSizeSSql.is.smaller.than.SQLiteColumnType.colTypeNameSqlite.ColTypeSizeSqlite",
                            tableName, targetColumnName, targetTypeName + "(" + targetSize + ")", sqliteTypeName + "(" + sqliteSize + ")");
                    throw new Exception(emsg);
                }
            }
        }
    }

    /**
     * Opens the file browser filtered to db and sqlite files, starting in the last saved SQLite
     * directory. It returns true as soon as the browser is shown, before any file is chosen.
     */
    private boolean chooseDatabaseFile() {
        // Dosya seçildiğinde veritabanını aç
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // Runs after the user picks a file; the fileChooser field read here has been
                // assigned below by then.
                openDatabase(fileChooser);
            }
        };

        String title = Messages.getMessageOrKey("Select SQLite Database File");
        fileChooser = new FileBrowser(
                context,
                title,
                "db,sqlite",
                false,
                callback
        );

        // Kayıtlı dizini al
        String lastPath = DbAdminHelper.getSqliteDbDirectory();
        fileChooser.showDirectory(lastPath);

        return true;
    }

    /**
     * Opens the selected file, lists its tables and shows them in a check list with none ticked.
     * It returns false with no dialog when no path was chosen or the file holds no tables.
     */
    private boolean openDatabase(FileBrowser fileChooser) {
        String databasePath = fileChooser == null ? null : fileChooser.getSelectedPath();
        if( StringUtil.isEmpty(databasePath)) {
            return false;
        }
        // dbhelper nesne oluştur.
        dbHelper = new SqliteDbHelper(context, databasePath);
        // SQLite veritabanındaki tabloları al
        ArrayList<Object> tables = dbHelper.listTablesAndVersion();
        int nrtables = SdaUtil.sizeOf(tables);
        if( nrtables == 0) {
            return false;
        }

        // En son kaydedilen dizini güncelle
        String dbdir = SdaUtil.parentPath(databasePath);
        // The directory is saved only after the file has yielded at least one table, so a failed
        // pick leaves the stored directory as it was.
        DbAdminHelper.setSqliteDirectory(context, dbdir );

        String title =  Messages.getMessageOrKey("Select SQLite Database Tables")
                + SdaUtil.LINE_SEPARATOR
                + "("
                + Messages.getMessageOrKey("Database") + ":" + dbHelper.getNormalizedPath()
                + ", "
                + Messages.getMessageOrKey("Version") + ":" + dbHelper.getSchemaVersion()
                + ")";

        boolean[] checkedDefaults = new boolean[nrtables];
        for (short i = 0 ; i < nrtables ; i++) {
            checkedDefaults[i] = false;
        }

        // The checked flags arrive in the same order as the tables list, and startImport relies on
        // that index match.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override    public void onClick(DialogInterface dialog, int which) {
                    CheckListDialog cld = (CheckListDialog) dialog;
                    boolean[] checkeds = cld.getCheckedStates();
                    startImport( dbHelper, tables, checkeds );
                }
        };

        CheckListDialog clbs = new CheckListDialog( context, title, tables, checkedDefaults, listener);
        clbs.show();

        return true;
    }

    // import işlemini başlatan metot
    private boolean startImport( SqliteDbHelper dbHelper,  ArrayList<Object> tables, boolean[] checkeds) {
        String emsg;   // mesaj
        int tableSize = SdaUtil.sizeOf(tables);  // import listesi boyutu
        int checkedSize = checkeds == null ? 0 : checkeds.length;  // işaretli liste boyutu
        // Metot parametrelerini kontrol et
        if( dbHelper == null || tableSize == 0 || tableSize != checkedSize) {
            return false;
        }
        // Import listesini oluştur.
        ArrayList<String> listTbImport = new ArrayList<String>();
        for(short i =0 ; i < checkedSize; i++) {
            if( checkeds[i] ==  false) {
                continue;
            }
            Object listItem = tables.get(i);
            String listItemText = SdaUtil.firstValueText(listItem);
            String listData = SdaUtil.joinFromSecond(listItem);
            // Only ticked items whose data after the first value starts with "[+]" are imported;
            // other ticked items are dropped without a message.
            if( listData == null || listData.startsWith("[+]") == false) {
                continue;
            }
            listTbImport.add( listItemText );
        }
        // Seçili listedeki kalem sayısını kontrol et.
        if( listTbImport.size() == 0) {
            emsg = Messages.getMessage("At.least.one.valid.table.must.be.choosen.for.import");
            Dialogs.showDefaultError(context, emsg);
            return false;
        }
        HashMap<String,Object> metadata = new HashMap<String,Object>();
        // Import işleminin başlatmak için metadata bilgilerini oluştur
        metadata.put("operationStep", "importStart");
        metadata.put("sqliteDbHelper", dbHelper );
        metadata.put("listTbImport", listTbImport );
        // İmport işlemine başla
        return dispatchImportStep(metadata);
    }


    /**
     * SQLite veritabanını seçmek için dosya tarayıcısını açar
     */
    public static boolean start(Context context, Runnable onFinished) {
        // Entry point: the instance lives only through the callbacks it registers, and the result
        // reflects only whether the file browser was opened.
        return new SqliteImporter(context, onFinished).chooseDatabaseFile();
    }

    /**
     * Import işleminin bir adımını işler.
     * 1. Import adımını başlatır.
     * 2. Tablo import kontrollerini yaptırır.
     * 3. Tablo satır sayısı girilmesi ister.
     * 4. Bir sonraki tablo için geridönerek adımı başlatır.
     */
    private boolean dispatchImportStep( final HashMap<String,Object> metadata) {
        // Routes on "operationStep" to the handler for the current table, which is chosen by
        // "indexTbImport". Handlers return here either directly or through scheduleStep.
        ArrayList<String> listTbImport = metadata == null ? null : (ArrayList<String>) metadata.get("listTbImport");
        if( listTbImport == null) {    return false;  }
        // Import listesindeki sıradaki tabloyu işle.
        int indexTbImport = SdaUtil.toIntDefault( metadata.get("indexTbImport") );
        // Dizin geçerli değilse, işlem yapmamak için dön.
        if ( indexTbImport < 0 || indexTbImport >= listTbImport.size()) {
            return false;
        }
        // import adım operasyonu
        String operationStep = SdaUtil.toText( metadata.get("operationStep") );
        // İşlenen tablo  metni
        String tableName = listTbImport.get(indexTbImport);
        // İşlem sonucu metni tablo için.
        String importResult = SdaUtil.toText( metadata.get("importResult"));
        // Each branch passes the accumulated "importResult" text so that messages list the outcome
        // of earlier tables.
        if( SdaUtil.equalsNullSafe(operationStep , "importStart") ) {
            return beginTableCheck(metadata, tableName, importResult);
        }
        if( SdaUtil.equalsNullSafe(operationStep , "importCheck") ) {
            return prepareTableImport(metadata, tableName, importResult );
        }
        if( SdaUtil.equalsNullSafe(operationStep , "importInsertStart") ) {
            return askTransferRowCount(metadata, tableName, importResult );
        }
        if( SdaUtil.equalsNullSafe(operationStep , "importInsertTransfer") ) {
            return transferRows(metadata, tableName, importResult, indexTbImport, listTbImport);
        }
        // An unknown step name stops the chain.
        return false;
    } // function dispatchImportStep

    /**
     * Re-enters dispatchImportStep after the delay with the same map instance, so all changes made
     * before scheduling are seen by the next step. It returns the result of
     * DbAdminHelper.postDelayed.
     */
    private boolean scheduleStep( final HashMap<String,Object> metadata, int delay) {
        return  DbAdminHelper.postDelayed( new Runnable() {
            @Override
            public void run() {
                dispatchImportStep(metadata);
            }
        } , delay);
   }


    // Tablo import kontrollerini yapar.
    private boolean prepareTableImport(HashMap<String,Object> metadata, String tableName, String importResult) {
        // Reads the SQLite table structure, then either creates the target table with its indexes
        // or checks an existing one for compatibility. It stores the row count and column
        // metadata, and then either schedules the transfer or asks for a starting row.
        String emsg;            // hata mesajı
        boolean success = true; // işlem sonucu.
        // sqlite yardımcı sınıfını al.
        SqliteDbHelper dbHelper = (SqliteDbHelper) ( metadata == null ? null : metadata.get("sqliteDbHelper"));
        if(dbHelper == null) {
            return false;
        }
        // veritabanını aç
        if( dbHelper.ensureOpen() == false ) {
            return false;
        }
        // Any failure inside, including a compatibility mismatch, is shown as a message and
        // returns false. The chain stops there because no further step is scheduled.
        try {
            // SQLite tablo bilgilerini al.
            HashMap<String, Object> sqliteMetadata = dbHelper.describeTable(tableName);
            @SuppressWarnings("unchecked")
            ArrayList<ColumnDef> sqliteColumns = sqliteMetadata == null ? null : (ArrayList<ColumnDef>) sqliteMetadata.get("listColumnMetadata");
            // SQLite tablosundaki alan sayısı yanlış mı ?
            int columnSize = SdaUtil.sizeOf(sqliteColumns);
            if( columnSize == 0) {
                emsg = Messages.format("TableX.column.structure.is.unsuitable.for.import", tableName);
                throw new Exception(emsg);
            }
            @SuppressWarnings("unchecked")
            ArrayList<IndexDef> sqliteIndexMetadata = sqliteMetadata == null ? null : (ArrayList<IndexDef>) sqliteMetadata.get("listIndexMetadata");

            // Hedef sütun bilgilerini al.
            String quotedTableName = SdaUtil.asciiFold(tableName);
            ArrayList<ColumnDef> targetColumnMetadata = DbAdminHelper.listColumnsFor(context, quotedTableName);
            // An empty column list for the folded name means the target table does not exist yet
            // and must be created.
            boolean isCreateTable = SdaUtil.sizeOf(targetColumnMetadata) == 0 ? true : false;

            // Seçili tablo için unique index yoksa, bilgi mesajı göster...
            boolean usableIndex = hasUniqueIndex(tableName, sqliteIndexMetadata );
            // A missing unique index only produces an error dialog; the import still goes on.
            if( usableIndex == false ) {
                emsg = Messages.format("There.is.no.unique.index.for.table", SdaUtil.quoteDouble(tableName));
                Dialogs.showDefaultError(context, emsg);
            }

            // Text sütun uzunluklarını al.
            int tableRowCount = dbHelper.updateTextColumnSizes( tableName, sqliteColumns, this.batchSize, isCreateTable);

            // Veritbanı işlemi için metadata oluştur.
            metadata.put("tableRowCount", tableRowCount );         // tablo satır sayısı.

            // tabloyu yarat.
            if( isCreateTable ) {
                // Yaratılması gereken index metadata
                ArrayList<String> listCreateIndex = new ArrayList<String>();
                // Index statements are gathered first and executed only after the table has been
                // created.
                int listIndexMetadataSize = SdaUtil.sizeOf(sqliteIndexMetadata);
                for(short i =0 ; i < listIndexMetadataSize; i++) {
                    IndexDef imd = sqliteIndexMetadata.get(i);
                    boolean unique = imd.isUnique();

                    // Names follow the folded table name. With name T, a first unique index
                    // becomes TUIdx and a second non-unique one becomes TIdx2; the numeric suffix
                    // starts at the second index.
                    String indexName = quotedTableName + (unique ? "U" : "") + "Idx";
                    if( i > 0) {
                        indexName = indexName + Integer.toString(i+1);
                    }

                    String quotedColumnNames = quoteColumns(imd.getColumns());
                    // unique index için sütunları not null yap.
                    if( unique ) {
                        // Runs before columnDefinitions below, so unique-index columns are already
                        // NOT NULL in the create-table definition.
                        selectColumns( quotedColumnNames, sqliteColumns);
                    }

                    // Builds the statement from the literal keywords shown; a non-unique index
                    // keeps the extra space where UNIQUE would go.
                    String createIndexQuery = "BUILD " + (unique ? "UNIQUE" : "") + " " + "INDEX" + " " +
                        indexName + " " + "ON" + " " + quotedTableName + "(" + quotedColumnNames + ")";
                    // create index işlemini listeye ekle.
                    listCreateIndex.add( createIndexQuery);
                }

                // Create table SQL ifadesini oluştur.
                String columnDefinitions = DbAdminHelper.columnDefinitions(sqliteColumns);
                // Column definitions come from the SQLite metadata, including any NOT NULL flags
                // set by the index loop above.
                String createTableQuery = "BUILD TABLE" + " " + quotedTableName  + "(" + columnDefinitions + ")";

                // Create table sql ifadesini çalıştır.
                DbAdminHelper.executeUpdateDefault( createTableQuery);

                // Create Index sql ifadelerini çalıştır.
                int createIndexSize = SdaUtil.sizeOf(listCreateIndex);
                // Indexes run in SQLite metadata order, matching the numbering used in their
                // names.
                for(short i =0 ; i < createIndexSize; i++) {
                    String createIndexQuery = listCreateIndex.get(i);
                    DbAdminHelper.executeUpdateDefault( createIndexQuery );
                }
            }
            else {
                // Hedef veritabanı uygun değil mi ?
                checkColumnCompatibility( tableName, targetColumnMetadata, sqliteColumns);
            }
            // Mesajı oluştur : Import işlemi başlıyor, bekleyiniz ...
            String message = Messages.format("Import.Table.NameX", SdaUtil.quoteDouble(tableName))
                    + ", "
                    + Messages.getMessageOrKey("RowCount") + ":" + tableRowCount
                    + SdaUtil.LINE_SEPARATOR
                    + Messages.getMessageOrKey("Please wait")
                    ;
            // Earlier tables' results come first, so the toast shows the whole run so far.
            message = importResult == null ? message : importResult + SdaUtil.LINE_SEPARATOR + message;
            Dialogs.showErrorToast(context, message);

            // Satır importunda kullanılacak sütun metadata bilgisi saklanır:
            // yeni tablo için SQLite, mevcut tablo için hedef tablo sütunları.
            metadata.put("listSSqlTableColumnMetadata", isCreateTable ? sqliteColumns : targetColumnMetadata );

            // Satır import işlemi öncesi kullanıcıya başlangıç order bilgisini sor.
            if( tableRowCount <= 1) {
                // Tables with zero or one row skip both dialogs. Start and count are both set to
                // the row count, so an empty table gets 0 and 0 and passes validation in
                // transferRows.
                metadata.put("startRowOrder", tableRowCount );
                metadata.put("transferRowCount", tableRowCount );
                metadata.put("operationStep", "importInsertTransfer");
                return scheduleStep(metadata, 1000);
            }

            String qmsg = Messages.getMessageOrKey("DbTable") + ":" + tableName + ", "
                        + Messages.getMessageOrKey("RowCount") + ":" + tableRowCount
                        + SdaUtil.LINE_SEPARATOR
                        + Messages.getMessageOrKey("Starting Row Order")
                        ;

            // The typed starting row moves the chain to importInsertStart, which is dispatched
            // directly rather than through scheduleStep.
            DialogInterface.OnClickListener qlistener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String numText = Dialogs.getInputText();
                    int numInt = SdaUtil.toIntDefault(numText);
                    metadata.put("startRowOrder", numInt );    // başlangıç sırası
                    metadata.put("operationStep", "importInsertStart");
                    dispatchImportStep( metadata);
                }
            };

            // The starting-row prompt is prefilled with 1.
            Dialogs.showPlainConfirm(context, qmsg, "1", qlistener);

        } catch (Exception ex) {
            String errMessage = SdaUtil.describeError(ex);
            Dialogs.showDefaultMessage(context, errMessage);
            success = false;
        }  finally {
            // The SQLite helper is closed even while the starting-row dialog is still open; later
            // steps reopen it through ensureOpen.
            dbHelper.close();
        }
        return success;
    }


    // Tabloya veri aktarma işlemini yapar.
    private boolean transferRows(HashMap<String,Object> metadata, String tableName, String importResult, int indexTbImport, ArrayList<String> listTbImport) {
        // Copies one chunk of at most chunkSize rows, adds the count to the running total, and
        // then schedules the next chunk, moves to the next table, or ends the run. The database
        // stays open only while more chunks are due.
        boolean success = true;
        // sqlite yardımcı sınıfını al.
        SqliteDbHelper dbHelper = (SqliteDbHelper) (metadata == null ? null : metadata.get("sqliteDbHelper"));
        if (dbHelper == null) {
            return false;
        }
        // veritabanını aç
        if (dbHelper.ensureOpen() == false) {
            return false;
        }

        // Cleared only on the suspended path, which keeps the helper open for the next scheduled
        // chunk.
        boolean transferIsFinished = true;
        try {
            int tableRowCount = SdaUtil.toIntDefault(metadata.get("tableRowCount"));

            // Missing values read as -1, so a step reached without a start row or count fails the
            // range check below.
            int startRowOrder = SdaUtil.toIntOr(metadata.get("startRowOrder"), -1 );
            int transferRowCount = SdaUtil.toIntOr(metadata.get("transferRowCount"), -1);
            
            int transferStep = SdaUtil.toIntDefault(metadata.get("transferStep"));
            // Metadata da sıra numaraları negatif olursa işlemi başlatzamayız.
            if( (startRowOrder < 0 || startRowOrder > tableRowCount ||  transferRowCount < 0 || transferRowCount > tableRowCount) && transferStep <= 0) {
                // The range check runs only on a table's first step, where transferStep is 0.
                // Later steps carry the remaining count written by the previous chunk.
                String emsg = Messages.getMessageOrKey("DbTable") + ":" + tableName + ", "
                        + Messages.getMessageOrKey("Invalid Row Interval")
                        ;
                throw new Exception(emsg);
            }
            
            // Transfer adımı başlatıldıysa, başlanch order  operasyon dışı.
            startRowOrder = transferStep > 0 ? 1 : startRowOrder;
            
            // Transfer satır sayısını satır aktarım bloğu büyüklüğüne göre ayarla.
            boolean transferIsSuspended = transferRowCount > this.chunkSize ? true : false;
            // Example: a request for 250 rows stores 150 and copies 100. The next step stores 50
            // and copies 100, and the third copies the last 50 with importHasFinished true.
            if( transferIsSuspended ) {
                // Kalan satır sayısını sakla.
                transferRowCount = transferRowCount - this.chunkSize;
                metadata.put("transferRowCount", transferRowCount );
                // Bu adımda bir blok kadar satır aktar.
                transferRowCount = this.chunkSize;
            }
            // Veri aktarımı başlat
            int insertedRow = 0;
            // A zero-row table skips copyTableRows entirely and reports 0 inserted rows.
            if (tableRowCount != 0) {
                String quotedTableName = SdaUtil.asciiFold(tableName);
                @SuppressWarnings("unchecked")
                ArrayList<ColumnDef> listSSqlTableColumnMetadata = (ArrayList<ColumnDef>) metadata.get("listSSqlTableColumnMetadata");
                // Tells copyTableRows whether this chunk is the last one for the table.
                boolean importHasFinished = transferIsSuspended ? false : true;
                // Kaynaktan hedef veritabanı tablosuna transfer işlemini yapar.
                insertedRow = dbHelper.copyTableRows(tableName, quotedTableName, listSSqlTableColumnMetadata, startRowOrder, transferRowCount, importHasFinished);
            }
            // Satır aktarım adımı...
            if( transferStep > 0) {
                // On continuation steps the chunk count is added to the stored total. The first
                // step of a table replaces the total, so counts from a previous table never carry
                // over.
                insertedRow = SdaUtil.toIntDefault( metadata.get("insertedRow")) + insertedRow;
            }
            // Ne kadar veri aktarılmış...
            metadata.put("insertedRow", insertedRow);
            // Result carries the table name and its cumulative inserted rows; earlier tables' text
            // is prefixed below.
            String Result = Messages.format("Import.Table.NameX", SdaUtil.quoteDouble(tableName))
                    + ", "
                    + Messages.getMessageOrKey("Inserted Row") + ":" + insertedRow
                    ;
            Result = importResult == null ? Result : importResult + SdaUtil.LINE_SEPARATOR + Result;
            // dalga devam mı edecek ?
            if( transferIsSuspended ) {
                // Transfer step değeri arttırılı. Bir sonraki adım, transfer step değerine göre çalışacak.
                metadata.put("transferStep",transferStep + 1 );
               // Mesajı oluştur : Import işlemi başlıyor, bekleyiniz ...
                String message = Result + SdaUtil.LINE_SEPARATOR + Messages.getMessageOrKey("Please wait");
                Dialogs.showErrorToast(context, message);
                // Sonraki adım için veritabanı açık kalır.
                transferIsFinished = false;
                // Returns without closing, since transferIsFinished was set to false just above.
                return scheduleStep(metadata, 1000);
            }
            else if( (indexTbImport + 1) < SdaUtil.sizeOf(listTbImport)) {
                // Tablo satır aktarımı bitmiş. Bir sonraki tabloya geç.
                metadata.put("operationStep", "importStart");
                // Result becomes the next table's importResult, so the summary grows by one line
                // per finished table.
                metadata.put("indexTbImport",indexTbImport + 1 );
                metadata.put("importResult", Result );
                return dispatchImportStep( metadata);
            }
            // Bütün tabloların aktarımı bitti. İşler tamamlandı.
            else {
                // Mesajı ver.
                Dialogs.showDefaultInput(context, Result);
                // Geri çağırma.
                if( onFinished != null) {
                    // onFinished runs only when every selected table has finished without an
                    // error.
                    DbAdminHelper.postDelayed( onFinished , 1000L);
                }
            }
        } catch (Exception ex) {
            String errMessage = SdaUtil.describeError(ex);
            Dialogs.showDefaultMessage(context, errMessage);
            success = false;
        }  finally {
            // Closed on completion, on moving to the next table, and after an error; skipped only
            // when another chunk is scheduled.
            if( transferIsFinished) {
                dbHelper.close();
            }
        }
        return success;
    }

    /**
     * Returns true as soon as any index in the list is unique; a null or empty list gives false.
     */
    private boolean hasUniqueIndex(String tableName, ArrayList<IndexDef> listIndexMetadata ) {
        boolean hasUniqueIndex = false;
        int listIndexMetadataSize = SdaUtil.sizeOf( listIndexMetadata );
        for(short i =0 ; i < listIndexMetadataSize; i++) {
            IndexDef imd = listIndexMetadata.get(i);
            boolean unique = imd.isUnique();
            if( unique ) {
                hasUniqueIndex = true;
                break;
            }
        }
        return hasUniqueIndex;
    }

    // Kaç satır veri aktarılacağını kullanıcıya sor..
    private boolean askTransferRowCount( HashMap<String,Object> metadata, String tableName, String importResult) {
        // Asks how many rows to copy from the chosen starting row, then schedules the transfer
        // step with the entered count.
        int tableRowCount = SdaUtil.toIntDefault(metadata.get("tableRowCount"));
        int startRowOrder = SdaUtil.toIntDefault(metadata.get("startRowOrder") );
        String qmsg = Messages.getMessageOrKey("DbTable") + ":" + tableName + ", "
                + Messages.getMessageOrKey("RowCount") + ":" + tableRowCount
                + SdaUtil.LINE_SEPARATOR
                + Messages.getMessageOrKey("Starting Row Order") + ":" + startRowOrder
                + SdaUtil.LINE_SEPARATOR
                + Messages.getMessageOrKey("Transfer Row Count")
                ;

        DialogInterface.OnClickListener qlistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String numText = Dialogs.getInputText();
                int numInt = SdaUtil.toIntDefault(numText);
                metadata.put("transferRowCount", numInt );    // Transfer edilecek satır sayısı.
                metadata.put("operationStep", "importInsertTransfer");
                // Mesajı oluştur : Import işlemi başlıyor, bekleyiniz ...
                String message = Messages.format("Import.Table.NameX", SdaUtil.quoteDouble(tableName))
                        + SdaUtil.LINE_SEPARATOR
                        + Messages.getMessageOrKey("Please wait")
                        ;
                message = importResult == null ? message : importResult + SdaUtil.LINE_SEPARATOR + message;
                Dialogs.showErrorToast(context, message);
                // Transfer satır aktarımına başla....
                scheduleStep(metadata, 1000);
            }
        };

        // The prompt is prefilled with the rows left from the starting row on. For example, 500
        // rows starting at 101 gives 500 - 101 + 1 = 400.
        Dialogs.showPlainConfirm(context, qmsg, Integer.toString(SdaUtil.toIntDefault(metadata.get("tableRowCount")) - startRowOrder + 1), qlistener);

        return true;
    }


    /**
     * Shows the "please wait" toast for the current table and schedules the check step after one
     * second.
     */
    private boolean beginTableCheck(HashMap<String,Object> metadata, String tableName, String importResult) {
        // Mesajı oluştur : Import işlemi başlıyor, bekleyiniz ...
        String message = Messages.format("Import.Table.NameX", SdaUtil.quoteDouble(tableName))
                + SdaUtil.LINE_SEPARATOR
                + Messages.getMessageOrKey("Please wait")
                ;

        message = importResult == null ? message : importResult + SdaUtil.LINE_SEPARATOR + message;
        Dialogs.showErrorToast(context, message);
        metadata.put("operationStep", "importCheck");
        // Clearing transferStep makes the next transfer run validate its range again and restart
        // the inserted-row total for the new table.
        metadata.put("transferStep", null);
        return scheduleStep(metadata, 1000);
    }

}
