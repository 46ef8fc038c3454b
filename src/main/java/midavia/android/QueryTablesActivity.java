/*
 * Builds a SQL SELECT statement for one database, whose name arrives as the "dbName" extra and is
 * kept as the caption, out of dialog picks, then runs it, saves it or loads it back. Picking FROM
 * tables fills three arrays that share one index: table names, their check states and, when more
 * than one table is chosen, their aliases. Picking tables also clears the cached column lists that
 * the SELECT, WHERE and ORDER BY pickers are built from. Column and symbol picks go into the
 * clause fields at the cursor. Running composes the clauses, queries through DbAdminHelper and
 * passes the rows to QueryResultActivity through static caches that are cleared when that screen
 * returns. Saving writes the clauses to a per-database SQL file, and loading splits such a file
 * back into the fields and restores the table selection from its FROM text.
 */
package midavia.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.schema.ColumnDef;
import app.schema.TableDef;
import app.sql2.SqlTypes;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.FileUtils;
import midavia.sdautil.LocaleUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class QueryTablesActivity extends BaseActivity
{

   private EditText maxRowEdit;
   private EditText fromEdit;
   private EditText selectEdit;
   private EditText whereEdit;
   private EditText orderByEdit;
   private EditText groupByEdit;
   /**
    * Names of all tables in the database, filled once by getTableNames; tableSelected and aliases
    * use the same indexes.
    */
   private String[] tableNames;
   /**
    * Check state for each entry of tableNames; it is replaced by the multi-choice result in
    * setFromText and rebuilt all false whenever getTableNames reloads the names.
    */
   private boolean[] tableSelected;
   /**
    * Alias for each entry of tableNames, or null in every slot when at most one table is selected,
    * so single-table queries use bare column names.
    */
   private String[] aliases;
   /**
    * Cached SELECT picker entries; it counts as valid only while selectColumnsChecked is also
    * non-null, and setFromText clears both.
    */
   private ArrayList<Object> selectColumns;
   /**
    * Check states parallel to selectColumns; setSelectText replaces them with the last
    * multi-choice result so the dialog reopens with the same boxes ticked.
    */
   private boolean[] selectColumnsChecked;
   private List<Object> selectSymbols;
   /**
    * Cached column names shared by the WHERE and ORDER BY pickers; cleared when the FROM selection
    * changes or a query is loaded.
    */
   private ArrayList<Object> whereColumns;
   private List<Object> whereSymbols;
   private ArrayList<Object> orderSymbols;
   /**
    * Cached saved query file names; it holds only a non-empty list, and writeQueryFile clears it
    * so a newly written file shows up in the next listing.
    */
   private List<String> savedQueries;
   /**
    * Name of the last saved or loaded query file; used as the default name in the save dialog,
    * sent to the result screen and checked before overwriting.
    */
   private String queryFileName;
   private ImageButton loadButton;

   /**
    * Dialog listeners, each created lazily by its getter and reused for every later dialog.
    */
   private DialogInterface.OnClickListener tableSelectListener;
   private DialogInterface.OnClickListener selectColumnsListener;
   private DialogInterface.OnClickListener selectSymbolsListener;
   private DialogInterface.OnClickListener selectColumnListener;
   private DialogInterface.OnClickListener whereColumnListener;
   private DialogInterface.OnClickListener whereSymbolsListener;
   private DialogInterface.OnClickListener orderColumnListener;
   private DialogInterface.OnClickListener orderSymbolListener;
   private DialogInterface.OnClickListener saveQueryListener;
   private DialogInterface.OnClickListener loadQueryListener;

   /**
      Returns the listener that adds a column to the Where clause. 
   */
   private DialogInterface.OnClickListener getWhereColumnListener()
   {
      // Creates the listener on first use and returns the same instance after that; the clicked
      // index is looked up in whereColumns.
      if (whereColumnListener!=null)
         return whereColumnListener;
      whereColumnListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            addWhereColumn(which);
         }
      };
      return whereColumnListener;
   }

   /**
      Returns the listener that adds a column to the Order By clause. 
   */
   private DialogInterface.OnClickListener getOrderColumnListener()
   {
      // Lazily created once; the clicked index is looked up in whereColumns as well, because ORDER
      // BY offers the same columns as WHERE.
      if (orderColumnListener!=null)
         return orderColumnListener;
      orderColumnListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            addOrderColumn(which);
         }
      };
      return orderColumnListener;
   }

   /**
      Returns the listener that adds an Order By symbol.
   */
   private DialogInterface.OnClickListener getOrderSymbolListener()
   {
      // Lazily created once; the clicked index points into orderSymbols.
      if (orderSymbolListener!=null)
         return orderSymbolListener;
      orderSymbolListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            addOrderSymbol(which);
         }
      };
      return orderSymbolListener;
   }

   /**
      Returns save Query listener.
   */
   private DialogInterface.OnClickListener getSaveQueryListener()
   {
      // Lazily created once; it fires on the confirm button of the name dialog.
      if (saveQueryListener!=null)
         return saveQueryListener;
      saveQueryListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            // Reads the name typed into the dialog that Dialogs.showPlainConfirm opened; the
            // caption holds the database name.
            final String fileName=Dialogs.getInputText();
            final String dbName=getCaption();
            confirmSaveQuery(dbName,fileName);
         }
      };
      return saveQueryListener;
   }

   /**
      Returns Select columns listener 
   */
   private DialogInterface.OnClickListener getSelectColumnsListener()
   {
      // Lazily created once; on confirm it rewrites the whole SELECT field from the boxes ticked
      // in the multi-choice dialog.
      if (selectColumnsListener!=null)
         return selectColumnsListener;
      selectColumnsListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            boolean[] checked=Dialogs.getCheckedStates();
            setSelectText(selectColumns,checked);
         }
      };
      return selectColumnsListener;
   }

   /**
      Returns Select symbol listener 
   */
   private DialogInterface.OnClickListener getSelectSymbolListener()
   {
      // Lazily created once; the clicked index points into selectSymbols.
      if (selectSymbolsListener!=null)
         return selectSymbolsListener;
      selectSymbolsListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            addSelectSymbol(which);
         }
      };
      return selectSymbolsListener;
   }

   /**
      Returns select column listener. 
   */
   private DialogInterface.OnClickListener getSelectColumnListener()
   {
      // Lazily created once; the clicked index points into selectColumns.
      if (selectColumnListener!=null)
         return selectColumnListener;
      selectColumnListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            addSelectColumn(which);
         }
      };
      return selectColumnListener;
   }

   /**
      Returns Where symbol listener
   */
   private DialogInterface.OnClickListener getWhereSymbolListener()
   {
      // Lazily created once; the clicked index points into whereSymbols.
      if (whereSymbolsListener!=null)
         return whereSymbolsListener;
         
      whereSymbolsListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            addWhereSymbol(which);
         }
      };
      return whereSymbolsListener;
   }

   /**
      Returns from tables listener.
   */
   private DialogInterface.OnClickListener getTableSelectListener()
   {
      // Lazily created once; on confirm the dialog's check states become the new table selection
      // and FROM text.
      if (tableSelectListener!=null)
         return tableSelectListener;
      
      tableSelectListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            boolean[] checked=Dialogs.getCheckedStates();
            setFromText(checked);
         }
      };
      return tableSelectListener;
   }
   
   /** Returns load Query listener 
    * */
   private DialogInterface.OnClickListener getLoadQueryListener()
   {
      // Lazily created once; the clicked index is resolved against items, which showSavedQueries
      // filled with the file names just before it opened the list.
      if (loadQueryListener!=null)
         return loadQueryListener;
      loadQueryListener=new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            loadQuery(which);
         }
      };
      return loadQueryListener;
   }
   
   
   /**
    * Wires every button of the query screen to its dialog or action; any exception during setup is
    * described in a message dialog instead of ending the screen.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      try
      {
         int cid=R.id.tvTitle;
         super.onCreate(savedInstanceState);
         Intent ix=getIntent();
         android.os.Bundle extras=ix.getExtras();
         // Without extras there is no database name to work on, so the screen reports it and
         // closes before any layout is set.
         if (extras==null)
         {
            Dialogs.showDefaultMessage(this,"No bundle extras!");
            finish();
            return;
         }
         // The value of the "dbName" extra is the database name; as the caption it is read again
         // by the save, load and alert code.
         String tableName=extras.getString("dbName");
         setCaption(tableName);
         setContentView(R.layout.querytables);
   
         String title=Messages.format("Query.DbX.Tables",tableName);
         TextView tv=(TextView) findViewById(cid);
         tv.setText(title);
         ImageButton imgBtn=(ImageButton) findViewById(R.id.imgBtnReturn);
         imgBtn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               finishCancelled();
            }
         });

         loadButton = (ImageButton) findViewById(R.id.imgBtnLoad);
         loadButton.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showSavedQueries();
            }
         });
         imgBtn=(ImageButton) findViewById(R.id.imgBtnRun);
         imgBtn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               executeQuery();
            }
         });

         tv=(TextView) findViewById(R.id.tvMaxRow);
         tv.setText(Messages.getMessage("MaxRow"));

         maxRowEdit=(EditText) findViewById(R.id.editMaxRow);
         // The row limit field starts at DbAdminHelper.DEFAULT_MAX_ROWS; validateMaxRow later
         // requires a value from 1 to 100000.
         maxRowEdit.setText(Integer.toString(DbAdminHelper.DEFAULT_MAX_ROWS));
         configureReadOnlyField(maxRowEdit);

         imgBtn=(ImageButton) findViewById(R.id.imgBtnSave);
         imgBtn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showSaveDialog();
            }
         });

         Button btn=(Button) findViewById(R.id.btnFromTables);
         btn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showTableSelection();
            }
         });

         fromEdit=(EditText) findViewById(R.id.editFrom);
         configureReadOnlyField(fromEdit);

         btn=(Button) findViewById(R.id.btnSelectColumns);
         btn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showSelectColumns();
            }
         });

         btn=(Button) findViewById(R.id.btnSelectSymbols);
         btn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showSelectSymbols();
            }
         });

         selectEdit=(EditText) findViewById(R.id.editSelect);
         configureReadOnlyField(selectEdit);

         btn=(Button) findViewById(R.id.btnWhereColumns);
         btn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showWhereColumns();
            }
         });

         btn=(Button) findViewById(R.id.btnWhereSymbols);
         btn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showWhereSymbols();
            }
         });

         whereEdit=(EditText) findViewById(R.id.editWhere);
         configureReadOnlyField(whereEdit);

         btn=(Button) findViewById(R.id.btnOrderColumns);
         btn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showOrderColumns();
            }
         });

         btn=(Button) findViewById(R.id.btnOrderSymbols);
         btn.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               showOrderSymbols();
            }
         });

         orderByEdit=(EditText) findViewById(R.id.editOrderBy);
         configureReadOnlyField(orderByEdit);

         // GROUP BY has no picker buttons, so this field is only read when running or saving and
         // filled when loading.
         groupByEdit=(EditText) findViewById(R.id.editGroupBy);
         configureReadOnlyField(groupByEdit);
         // Attaches the ad banner; the returned flag is not used here.
         isSupported();
      }
      catch (Exception ex)
      {
         String message=SdaUtil.describeError(ex);
         Dialogs.showMessage(this,"qtonc",message);
      }
   }
   
   @Override
   protected void onActivityResult(int requestCode,int resultCode,Intent data)
   {
      // Request code 1003 is the one openResultActivity starts the result screen with; once it
      // returns, the shared column and row caches are dropped.
      if (requestCode==1003)
      {
         // Clear the query result handed to the result screen
         DbAdminHelper.setColumnsCache((ArrayList<ColumnDef>) null);
         DbAdminHelper.setRowsCache((ArrayList<Object[]>) null);
      }
      else
         super.onActivityResult(requestCode,resultCode,data);
   }
   
   /**
    * Reports whether DbAdminHelper could attach a banner to the adLayout container.
    */
   @Override
   public boolean isSupported()
   {
      LinearLayout adLayout=(LinearLayout) findViewById(R.id.adLayout);
      return DbAdminHelper.attachAdBanner(this,adLayout);
   }
   
   /** Returns ordering symbols.
    */
   private ArrayList<Object> getOrderSymbols()
   {
      // Built once; comma separates several ORDER BY columns, and ASC or DESC follows a column.
      if (orderSymbols!=null)
         return orderSymbols;
      ArrayList<Object> symbols=new ArrayList<Object>();
      symbols.add("ASC");
      symbols.add("DESC");
      symbols.add(",");
      orderSymbols=symbols;
      return orderSymbols;
   }
   
   /** Returns Select clause symbols
    */
   private List<Object> getSelectSymbols()
   {
      // Built once; the list order sets the index that addSelectSymbol receives.
      if (selectSymbols!=null)
         return selectSymbols;
      selectSymbols=SdaUtil.toList(new String[]
      { "*","+","-","/","'","(",")",",","." });
      return selectSymbols;
   }
   
   /** Returns Where clause symbols
    */
   private List<Object> getWhereSymbols()
   {
      // Built once; AND, OR, Like, Not Like and NULL receive a space separator in addWhereSymbol,
      // the other symbols none.
      if (whereSymbols!=null)
         return whereSymbols;
      whereSymbols=SdaUtil.toList(new String[]
      { "=","<","<=",">",">=","<>","'","AND","OR","(",")",".","*","+","-","/","Like","%","Not Like","NULL" });
      return whereSymbols;
   }
   
   /** Returns saved queries if there is any.
    */
   private List<String> getSavedQueries(String dbName)
   {
      // An empty listing returns null and is not cached, so the folder is listed again on the next
      // call.
      if (savedQueries!=null)
         return savedQueries;
      List<String> queries=DbAdminHelper.listSqlFileNames(dbName);
      if (SdaUtil.sizeOf(queries)==0)
         return null;
      savedQueries=queries;
      return savedQueries;
   }
   
   
   /** Shows the saved query files of the database.
    */
   private boolean showSavedQueries()
   {
      // Sets items to the file list, because the load listener resolves the clicked index through
      // items.
      try
      {
         String dbName=getCaption();
         items=getSavedQueries(dbName);
         // With no saved files the load button is disabled and the message, naming the database
         // and the SQL folder, goes through the exception so the catch block shows it; a later
         // successful save enables the button again.
         if (SdaUtil.sizeOf(items)==0)
         {
            if (loadButton!=null)
               loadButton.setEnabled(false);
            String dn=(String) SdaUtil.firstNonNull(dbName,"db?");
            dn=SdaUtil.quoteSingle(dn);
            String sqlFolder=DbAdminHelper.getSqlsFolder(dbName);
            sqlFolder=SdaUtil.quoteSingle(sqlFolder);
            String msg=Messages.format("There.is.no.saved.query.file.for.database",dn,sqlFolder);
            throw new Exception(msg);
         }
         String title=Messages.getMessage("Query.Files");
         DialogInterface.OnClickListener listener=getLoadQueryListener();
         new ListDialog(this,title,items,listener).show();
         return true;
      }
      catch (Exception ex)
      {
         Dialogs.showDefaultMessage(this,SdaUtil.describeError(ex));
         return false;         
      }
   }
   
   /**
    * Offers the WHERE column list for ORDER BY; an empty or null list means no table is selected
    * yet, so the user is told to pick FROM tables first.
    */
   private boolean showOrderColumns()
   {
      items=getWhereColumns();
      if (SdaUtil.sizeOf(items)==0)
      {
         Dialogs.showDefaultError(this,Messages.getMessage("Firstly,select.FROM.tables"));
         return false;
      }
      String title=Messages.getMessage("Add.Order.Column");
      DialogInterface.OnClickListener listener=getOrderColumnListener();
      new ListDialog(this,title,items,listener).show();
      return true;
   }
   
   /**
    * Lists ASC, DESC and comma; the pick is added to the ORDER BY field after a space.
    */
   private boolean showOrderSymbols()
   {
      String title=Messages.getMessage("Add.Symbol");
      items=getOrderSymbols();
      DialogInterface.OnClickListener listener=getOrderSymbolListener();
      new ListDialog(this,title,items,listener).show();
      return true;
   }
   
   /**
    * Lists the SELECT symbols; they go into the field with no separator.
    */
   private boolean showSelectSymbols()
   {
      String title=Messages.getMessage("Add.Symbol");
      items=getSelectSymbols();
      DialogInterface.OnClickListener listener=getSelectSymbolListener();
      new ListDialog(this,title,items,listener).show();
      return true;
   }
   
   /**
    * Same empty check as showOrderColumns; a pick is added to the WHERE field after a space.
    */
   private boolean showWhereColumns()
   {
      items=getWhereColumns();
      if (SdaUtil.sizeOf(items)==0)
      {
         Dialogs.showDefaultError(this,Messages.getMessage("Firstly,select.FROM.tables"));
         return false;
      }
      String title=Messages.getMessage("Add.Where.Column");
      DialogInterface.OnClickListener listener=getWhereColumnListener();
      new ListDialog(this,title,items,listener).show();
      return true;
   }
   
   /**
    * Lists WHERE operators and keywords for addWhereSymbol.
    */
   private boolean showWhereSymbols()
   {
      items=getWhereSymbols();
      String title=Messages.getMessage("Add.Symbol");
      DialogInterface.OnClickListener listener=getWhereSymbolListener();
      new ListDialog(this,title,items,listener).show();
      return true;
   }
   
   /**
    * Validates the row limit first and then FROM and SELECT, so an invalid limit is reported
    * before empty clauses; each check throws, and the message is shown by the catch block.
    */
   private boolean executeQuery()
   {
      try
      {
         validateMaxRow();
         validateFromSelect();
         if (selectEdit==null)
            return false;
         if (fromEdit==null)
            return false;
         if (whereEdit==null)
            return false;
         if (groupByEdit==null)
            return false;
         if (orderByEdit==null)
            return false;
         if (maxRowEdit==null)
            return false;
         // Example: SELECT "id", FROM "orders", WHERE "id>1" and empty GROUP BY and ORDER BY give
         // "SELECT id", a line separator and "FROM orders", a line separator and "WHERE id>1";
         // empty optional clauses add neither keyword nor separator.
         StringBuilder sb=new StringBuilder();
         sb.append("SELECT "+SdaUtil.toText(selectEdit.getText()));
         sb.append(SdaUtil.LINE_SEPARATOR);
         sb.append("FROM "+SdaUtil.toText(fromEdit.getText()));
         String section=SdaUtil.toText(whereEdit.getText());
         if (StringUtil.isNotEmpty(section))
         {
            sb.append(SdaUtil.LINE_SEPARATOR);
            sb.append("WHERE "+section);
         }
         section=SdaUtil.toText(groupByEdit.getText());
         if (StringUtil.isNotEmpty(section))
         {
            sb.append(SdaUtil.LINE_SEPARATOR);
            sb.append("GROUP BY "+section);
         }
         section=SdaUtil.toText(orderByEdit.getText());
         if (StringUtil.isNotEmpty(section))
         {
            sb.append(SdaUtil.LINE_SEPARATOR);
            sb.append("ORDER BY "+section);
         }
         final String query=sb.toString();
         final int rowLimit=SdaUtil.toIntDefault(maxRowEdit.getText());
         
         String msg=Messages.getMessage("Your.query.is.being.executed.Please.wait");
         Dialogs.showErrorToast(this,msg);
         // The query and limit are final copies, so the delayed run uses the field values read at
         // this moment.
         final Runnable runnable=new Runnable()
         {
            @Override
            public void run()
            {
               runQuery(query,rowLimit);
            }
         };
         // DbAdminHelper.postDelayed runs runQuery after a 1000 ms delay, and its result becomes
         // this method's result.
         return DbAdminHelper.postDelayed(runnable,1000L);
      }
      catch (Exception ex)
      {
         Dialogs.showDefaultMessage(this,SdaUtil.describeError(ex));
         return false;         
      }
   }
   
   
   /** Shows save dialog.
    */
   private boolean showSaveDialog()
   {
      // Only FROM and SELECT must be filled before saving; the dialog defaults to the last used
      // file name, or to a localized default if none is set.
      try
      {
        validateFromSelect();

        String defaultName=queryFileName;
        if (StringUtil.isEmpty(defaultName))
        {
           defaultName=Messages.getMessage("MyQueryDefault");
        }
        String title=Messages.getMessage("Save.Select.Query");
        Dialogs.showPlainConfirm(this,title,defaultName,getSaveQueryListener());
        
        return true;
      }
      catch (Exception ex)
      {
         Dialogs.showPlainMessage(this,SdaUtil.describeError(ex));
         return false;
      }
   }

   /** Show select columns dialog.
    */
   private boolean showSelectColumns()
   {
      // Null means the database has no tables; an empty list means no table is selected; both send
      // the user to the FROM picker.
      ArrayList<Object> columnList=getSelectColumns();
      if (SdaUtil.sizeOf(columnList)==0)
      {
         Dialogs.showDefaultError(this,Messages.getMessage("Firstly,select.FROM.tables"));
         return false;
      }
      String title;
      if (selectEdit==null)
         return false;
      String selectText=SdaUtil.toText(selectEdit.getText());
      // An empty SELECT field gets a multi-choice dialog that rewrites the whole field; a filled
      // field gets a single-pick list that inserts one column at the cursor, so typed text is
      // kept.
      if (StringUtil.isEmpty(selectText))
      {
         boolean[] checkeds=getSelectChecked();
         title=Messages.getMessage("Select.Table.Columns");
         Dialogs.showMultiChoice(this,title,SdaUtil.toStringArray(columnList),
            checkeds,getSelectColumnsListener());
      }
      else
      {
         title=Messages.getMessage("Add.Table.Column");
         DialogInterface.OnClickListener listener=getSelectColumnListener();
         items=columnList;
         new ListDialog(this,title,items,listener).show();
      }
      return true;
   }
   
   /** Sets select text according to the selected column names.
    */
   private int setSelectText(ArrayList<Object> columns,boolean checks[])
   {
      // The states are stored before the size check, so the dialog reopens with them even if the
      // field is left unchanged.
      selectColumnsChecked=checks;
      int fieldCount=0;
      int SIZE=checks==null?0:checks.length;
      // A check array whose length differs from the column list leaves the field as it is and
      // returns 0.
      if (SdaUtil.sizeOf(columns)!=SIZE)
         return 0;
      StringBuilder sb=new StringBuilder();
      int num=0;
      // Example: columns ["*", "id", "name"] with checks [false, true, true] give "id, name" and a
      // count of 2.
      while (num<SIZE)
      {
         if (!checks[num])
         {
            num++;
            continue;
         }
         if (fieldCount>0)
            sb.append(", ");
         sb.append(SdaUtil.toText(columns.get(num)));
         fieldCount++;
         num++;
      }
      if (selectEdit!=null)
         selectEdit.setText(sb.toString());
      return fieldCount;
   }

   /** Returns boolean states for selected columns.
    */
   private boolean[] getSelectChecked()
   {
      // Called for its side effect: getSelectColumns creates the all-false check array when the
      // column cache is empty.
      getSelectColumns();
      return selectColumnsChecked;
   }
   
   /** Returns check states of the FROM tables.
    */
   private boolean[] getTableSelection()
   {
      // Called for its side effect: getTableNames creates tableSelected on first use.
      getTableNames();
      return tableSelected;
   }

   /** Returns selectable table names.
    */
   private String[] getTableNames()
   {
      // Both arrays must exist to reuse the cache; otherwise the names are listed again and every
      // selection is reset to false.
      if (tableNames!=null && tableSelected!=null)
         return tableNames;
      List<String> tableNameList=DbAdminHelper.listTablesOfSelected((Context) this);
      final int SIZE=SdaUtil.sizeOf(tableNameList);
      // A database without tables returns null and leaves both arrays unchanged.
      if (SIZE==0)
         return null;
      tableNames=new String[SIZE];
      tableSelected=new boolean[SIZE];
      for (int i=0;i<SIZE;i++)
      {
         tableNames[i]=tableNameList.get(i);
         tableSelected[i]=false;
      }
      return tableNames;
   }

   /** Returns select column names
    * @return If the database has no table returns null
    */
   private ArrayList<Object> getSelectColumns()
   {
      // Rebuilds the list unless both the columns and their check states are cached.
      if (selectColumns!=null && selectColumnsChecked!=null)
         return selectColumns;
      String[] tableNames=getTableNames();
      final int SIZE=tableNames==null?0:tableNames.length;
      if (SIZE==0)
         return null;
      ArrayList<Object> columnList=new ArrayList<Object>();
      for (int num=0;num<SIZE;num++)
      {
         // Only tables ticked in the FROM picker contribute columns.
         if (tableSelected==null || !tableSelected[num])
         {
            continue;
         }
         String alias=aliases==null?null:aliases[num];
         ArrayList<ColumnDef> columns=DbAdminHelper.listColumnsFor(this,tableNames[num]);
         final int COUNT=columns==null?0:columns.size();
         // Each table that has columns first gets a star entry, qualified with its alias when
         // aliases are in use.
         if (COUNT>0)
         {
            String column="*";
            if (alias!=null)
               column=alias+"."+column;
            // The star entry goes to index num when the list already holds more than num entries,
            // otherwise to the end.
            if (num>=columnList.size())
               columnList.add(column);
            else
               columnList.add(num,column);
         }
         // The table's columns follow, prefixed with the alias when there is one, for example
         // "ord.id".
         for (int colNum=0;colNum<COUNT;colNum++)
         {
            String columnName=columns.get(colNum).getName();
            if (alias!=null)
               columnName=alias+"."+columnName;
            columnList.add(columnName);
         }
      }
      // The check array matches the new list in length and starts with nothing ticked, which keeps
      // setSelectText's size check satisfied.
      int size2=columnList.size();
      selectColumnsChecked=new boolean[size2];
      for (int num=0;num<size2;num++)
         selectColumnsChecked[num]=false;
      selectColumns=columnList;
      return selectColumns;
   }

   /** Returns column names for "Where"
    */
   private ArrayList<Object> getWhereColumns()
   {
      // Built like the SELECT list but without star entries; a selection with no ticked table
      // gives an empty list, which the callers report as no FROM tables.
      if (whereColumns!=null)
         return whereColumns;
      String[] tableNames=getTableNames();
      final int SIZE=tableNames==null?0:tableNames.length;
      if (SIZE==0)
         return null;
      ArrayList<Object> columnList=new ArrayList<Object>();
      for (int num=0;num<SIZE;num++)
      {
         if (tableSelected==null || !tableSelected[num])
            continue;
         String alias=aliases==null?null:aliases[num];
         ArrayList<ColumnDef> columns=DbAdminHelper.listColumnsFor(this,tableNames[num]);
         final int COUNT=columns==null?0:columns.size();
         for (int colNum=0;colNum<COUNT;colNum++)
         {
            String columnName=columns.get(colNum).getName();
            if (alias!=null)
               columnName=alias+"."+columnName;
            columnList.add(columnName);
         }
      }
      whereColumns=columnList;
      return whereColumns;
   }

   /** Sets the FROM text from the selected tables and returns their count.
    */
   private int setFromText(boolean[] selection)
   {
      // The dialog's array becomes the selection directly, so its length must match tableNames.
      tableSelected=selection;
      final int SIZE=tableSelected==null?0:selection.length;
      int selects=0;
      for (int i=0;i<SIZE;i++)
         if (tableSelected[i])
            selects++;
      // A single table, or none, gets no alias, so makeAlias returns null and the FROM text holds
      // only the bare name.
      aliases=selects<=1?null:new String[SIZE];
      StringBuilder sb=new StringBuilder();
      int selectNum=0;
      // Example: ticked "orders" and "orderItems" give "orders ord, orderItems ord2".
      for (int i=0;i<SIZE;i++)
      {
         if (tableSelected[i])
         {
            if (selectNum>0)
               sb.append(", ");
            String tableName=tableNames==null?null:tableNames[i];
            sb.append(tableName);
            String alias=makeAlias(aliases,i,tableName);
            if (alias!=null)
            {
               sb.append(" "+alias);
            }
            selectNum++;
         }
      }
      if (fromEdit!=null)
         fromEdit.setText(sb.toString());
      // The column lists depend on the tables and aliases, so they are cleared and rebuilt on
      // their next use.
      selectColumns=null;
      selectColumnsChecked=null;
      whereColumns=null;
      return selectNum;
   }

   /** First three characters of the table name. 
    * If the alias is used before the same name or same root name, a number is appended to make it unique.
    */
   private String makeAlias(String aliases[],int pos,String tableName)
   {
      // Returns null when no alias array exists or pos lies outside it; this is how single-table
      // queries skip aliases.
      final int SIZE=aliases==null?0:aliases.length;
      if (pos>=SIZE)
         return null;
      // The lower-cased name is cut to its first three characters, so "Orders" gives "ord".
      String alias=LocaleUtils.toLowerCaseEnglish(tableName);
      alias=StringUtil.substring(alias,0,3);
      short aliasNum=0;
      // Counts the aliases already given that start with this root; aliases are given in table
      // order, so only tables before pos have been counted.
      for (int i=0;i<SIZE;i++)
      {
         if (aliases[i]!=null && aliases[i].startsWith(alias))
            aliasNum++;
      }
      // One earlier match gives the suffix 2, for example "ord2"; two earlier matches give "ord3".
      if (aliasNum>0)
      {
         aliasNum++;
         alias+=Integer.toString(aliasNum);
      }
      aliases[pos]=alias;
      return alias;
   }

   /**
    * Tells the user to create a table first when the database has none; otherwise opens the FROM
    * multi-choice with the current check states.
    */
   private boolean showTableSelection()
   {
      String[] tableNames=getTableNames();
      int tableCount=tableNames==null?0:tableNames.length;
      if (tableCount==0)
      {
         String dbName=getCaption();
         String msg=Messages.format("Database.has.no.table.First.build.a.new.table",dbName);
         Dialogs.showDefaultError(this,msg);
         return false;
      }
      String title=Messages.getMessage("Select.From.Tables");
      boolean[] selections=getTableSelection();
      Dialogs.showMultiChoice(this,title,tableNames,selections,getTableSelectListener());
      return true;
   }

   /**
    * Indexes outside whereColumns are ignored and return false; a valid column is added after a
    * space when it is appended at the end.
    */
   private boolean addWhereColumn(int which)
   {
      int size=SdaUtil.sizeOf(whereColumns);
      boolean ok=false;
      if (size>0 && which<size)
      {
         String text=SdaUtil.toText(whereColumns.get(which));
         ok=insertSymbol(text,whereEdit," ");
      }
      return ok;
   }

   /**
    * Keywords are separated by a space when appended, while operators such as "=" or "(" are
    * appended directly to the text.
    */
   private boolean addWhereSymbol(int which)
   {
      int size=SdaUtil.sizeOf(whereSymbols);
      boolean ok=false;
      if (size>0 && which<size)
      {
         String text=SdaUtil.toText(whereSymbols.get(which));
         String seperator=null;
         if (SqlTypes.isAndOp(text) || SqlTypes.isOrOp(text) || SqlTypes.isLikeOp(text) ||
            SqlTypes.isNotLikeOp(text) || SqlTypes.isNullKeyword(text))
            seperator=" ";
         ok=insertSymbol(text,whereEdit,seperator);
      }
      return ok;
   }

   /**
    * Columns appended to a filled SELECT field are separated by a comma and a space.
    */
   private boolean addSelectColumn(int which)
   {
      int size=SdaUtil.sizeOf(selectColumns);
      boolean ok=false;
      if (size>0 && which<size)
      {
         String text=SdaUtil.toText(selectColumns.get(which));
         ok=insertSymbol(text,selectEdit,", ");
      }
      return ok;
   }

   /**
    * Uses whereColumns, the list shown by showOrderColumns; an appended column is separated by a
    * comma and a space.
    */
   private boolean addOrderColumn(int which)
   {
      int size=SdaUtil.sizeOf(whereColumns);
      boolean ok=false;
      if (size>0 && which<size)
      {
         String text=SdaUtil.toText(whereColumns.get(which));
         ok=insertSymbol(text,orderByEdit,", ");
      }
      return ok;
   }

   /**
    * ASC, DESC and comma are appended after a space.
    */
   private boolean addOrderSymbol(int which)
   {
      int size=SdaUtil.sizeOf(orderSymbols);
      boolean ok=false;
      if (size>0 && which<size)
      {
         String text=SdaUtil.toText(orderSymbols.get(which));
         ok=insertSymbol(text,orderByEdit," ");
      }
      return ok;
   }

   /**
    * SELECT symbols are appended with no separator, so "*" directly follows the current text.
    */
   private boolean addSelectSymbol(int which)
   {
      int size=SdaUtil.sizeOf(selectSymbols);
      boolean ok=false;
      if (size>0 && which<size)
      {
         String text=SdaUtil.toText(selectSymbols.get(which));
         
         String seperator=null;
         ok=insertSymbol(text,selectEdit,seperator);
      }
      return ok;
   }

   /** Inserts text at the cursor of the field, replacing the selection;
    * without a usable cursor it appends the separator and the text.
    */
   private boolean insertSymbol(String text,EditText editView,String seperator)
   {
      // An empty or null field gets the text alone, because every branch that uses the cursor or
      // separator needs existing text.
      String s=editView==null?null:SdaUtil.toText(editView.getText());
      int selStart=0;
      int selEnd=0;
      int selectLen=StringUtil.length(s);
      if (selectLen>0)
      {
         selStart=editView.getSelectionStart();
         selEnd=editView.getSelectionEnd();
         // A selected range is replaced: with "a=1b" and characters 1 to 3 selected, "<" gives
         // "a<b".
         if (selEnd>selStart)
            text=StringUtil.substring(s,0,selStart)+text+StringUtil.substringFrom(s,selEnd);
         else if (selStart<0 || selStart>=selectLen || selEnd!=selStart)
            text=s+SdaUtil.nullToEmpty(seperator)+text;
         else
            text=StringUtil.substring(s,0,selStart)+text+StringUtil.substringFrom(s,selStart);
      }
      // The result is false only when there is no field to write to.
      final boolean ok=(editView!=null);
      if (ok)
      {
         editView.setText(text);
         // setText puts the cursor back at 0; the next symbol goes after this text, not before it
         editView.setSelection(StringUtil.length(text));
      }
      return ok;
   }

   /** Runs the query and opens its result.
    */
   private boolean runQuery(String query,int maxRows)
   {
      // Fetches at most maxRows rows and reports the row count in a toast before deciding how to
      // open the result screen.
      try
      {
         TableDef table=DbAdminHelper.queryDefault(query,maxRows);
         final ArrayList<ColumnDef> columns=table.getColumns();
         final ArrayList<Object[]> rows=table.getRows();
         final int ROW_COUNT=SdaUtil.sizeOf(rows);
         
         String message=Messages.getMessage("Query.executed,result.row.number")+":"+ROW_COUNT;
         Dialogs.showErrorToast(this,message);
         
         // With ads disabled the result screen always opens directly, whatever the row count.
         if (!DbAdminHelper.adsEnabled)
         {
            return openResultActivity(columns,rows);
         }
         // The two limits come from the device's display size; up to the first limit the result
         // opens directly.
         int MAX_FREE_ROW=DbAdminHelper.mediumDpSizeFor(this);
         if (ROW_COUNT<=MAX_FREE_ROW)
            return openResultActivity(columns,rows);
         
         int PREMIUM_MAX_ROW=DbAdminHelper.largeDpSizeFor(this);
         boolean premium;
         // Counts up to the second limit may still open; larger counts only get the upgrade
         // dialog.
         if (ROW_COUNT<=PREMIUM_MAX_ROW)
            premium=true;
         else
            premium=false;
         DialogInterface.OnClickListener open=null;
         if (premium)
         {
            // Within the second limit, results open directly on non-tablet devices.
            if (!DbAdminHelper.isDeviceTablet(this))
            {
               return openResultActivity(columns,rows);
            }
            // The session key is per database caption, so a tablet sees the upgrade dialog once
            // for each database until that session value is gone; later runs open directly.
            final String key=getCaption()+"_supportForAppQueryTablesDaily";
            if (DbAdminHelper.sessionValue(key)!=null)
               return openResultActivity(columns,rows);
            
            DbAdminHelper.putSession(key,"+");

            message=Messages.getLater();
            // The "later" button of the upgrade dialog still opens the result screen.
            final DialogInterface.OnClickListener later=new DialogInterface.OnClickListener()
            {
               
               @Override
               public void onClick(DialogInterface dialog,int which)
               {
                  openResultActivity(columns,rows);
               }
            };
            open=later;
         }
         else
         {
            // Above the second limit the dialog gets a cancel label and a null open listener, so
            // the result screen does not open from here.
            message=Messages.getCancel();
         }
         showUpgradeDialog(message,open);
         // True means the result screen can still open from the dialog.
         return premium;
      }
      catch (OutOfMemoryError oomex)
      {
         String msg="QueryTable-OutOfMemoryError:"+SdaUtil.nullToEmpty(oomex.getMessage())+SdaUtil.LINE_SEPARATOR+
            "May be, query list too big!";
         Dialogs.showDefaultMessage(this,msg);
         return false;
      }
      catch (Exception ex)
      {
         // Query errors are reported together with the SQL text so the failing statement is
         // visible.
         DbAdminHelper.reportError(this,ex,query);
         return false;
      }
   }
   
   /**
    * The rows go through DbAdminHelper's static caches instead of the intent; onActivityResult
    * clears them when request 1003 returns.
    */
   private boolean openResultActivity(final ArrayList<ColumnDef> columns,final ArrayList<Object[]> rows)
   {
      final Intent ix=new Intent(this,QueryResultActivity.class);
      ix.putExtra("requestId",1003);
      ix.putExtra("dbName",getCaption());
      if (queryFileName!=null)
         ix.putExtra("queryFileName",queryFileName);

      DbAdminHelper.setColumnsCache(columns);
      DbAdminHelper.setRowsCache(rows);
      startActivityForResult(ix,1003);
      return true;
   }

   /**
    * Names must be 1 to 30 characters long; otherwise a localized error is shown and nothing is
    * written.
    */
   private boolean confirmSaveQuery(String dbName,final String fileName)
   {
      int FILE_NAME_LEN=StringUtil.length(fileName);
      String error=null;
      if (FILE_NAME_LEN==0)
         error="Query.file.name.is.unknown";
      else if (FILE_NAME_LEN>30)
         error="Query.file.name.is.too.long";
      if (error!=null)
      {
         Dialogs.showDefaultError(this,Messages.getMessage(error));
         return false;
      }
      final String dn=dbName;
      // Asks before overwriting only when the name differs from the current file and a file with
      // that name exists; saving again under the current name overwrites without asking.
      if (SdaUtil.notEqualsNullSafe(queryFileName,fileName)
         && FileUtils.exists(DbAdminHelper.sqlPathFor(dn,fileName)))
      {
         DialogInterface.OnClickListener save=new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog,int which)
            {
               writeQueryFile(dn,fileName);
            }
         };
         String hmessage=Messages.getWarning();
         String message=Messages.format("QueryFileName.already.exist",SdaUtil.quoteSingle(fileName))+
            SdaUtil.LINE_SEPARATOR+Messages.getMessage("Write.over.the.file");
         String yes=Messages.getYes();
         String no=Messages.getNo();
         // A "no" answer has a null listener, so nothing is written.
         Dialogs.showChoiceDialog(this,hmessage,message,yes,save,no,null);
         return true;
      }
      return writeQueryFile(dbName,fileName);
   }

   /**
    * Any missing field view returns false before anything is written.
    */
   private boolean writeQueryFile(String dbName,final String fileName)
   {
      try
      {
         if (selectEdit==null)
         {
            return false;
         }
         String select=SdaUtil.toText(selectEdit.getText());
         if (fromEdit==null)
            return false;
         String from=SdaUtil.toText(fromEdit.getText());
         if (whereEdit==null)
            return false;
         String where=SdaUtil.toText(whereEdit.getText());
         if (groupByEdit==null)
            return false;
         String groupBy=SdaUtil.toText(groupByEdit.getText());
         if (orderByEdit==null)
            return false;
         String orderBy=SdaUtil.toText(orderByEdit.getText());
         // GROUP BY is saved with the other clauses even though it has no picker.
         String query=DbAdminHelper.buildSelectSql(select,from,where,groupBy,orderBy);
         // A null result from writeSqlFile counts as failure.
         boolean ok=DbAdminHelper.writeSqlFile(dbName,fileName,query)!=null;
         if (ok)
         {
            // On success the file list cache is dropped so the new file is listed, and the name
            // becomes the default for the next save.
            savedQueries=null;
            queryFileName=fileName;
            Dialogs.showDefaultInput(this,Messages.format("QueryFileName.saved",
               SdaUtil.quoteSingle(fileName)));
            if (loadButton!=null)
               loadButton.setEnabled(true);
         }
         return ok;
      }
      catch (Exception ex)
      {
         String msg=SdaUtil.describeError(ex);
         Dialogs.showPlainMessage(this,msg);
         return false;
      }
   }

   /** Validates FROM and SELECT
    */
   private void validateFromSelect() throws Exception
   {
      // FROM is checked before SELECT, so with both empty the FROM message is the one shown; the
      // empty field takes the focus.
      if (fromEdit==null)
         return;
      String field=SdaUtil.toText(fromEdit.getText());
      if (StringUtil.isEmpty(field))
      {
         fromEdit.requestFocus();
         field=Messages.format("X.field.must.be.entered",DbAdminHelper.formatWithBrackets("FROM"));
         throw new Exception(field);
         
      }
      if (selectEdit==null)
         return;
      field=SdaUtil.toText(selectEdit.getText());
      if (StringUtil.isEmpty(field))
      {
         selectEdit.requestFocus();
         field=Messages.format("X.field.must.be.entered",DbAdminHelper.formatWithBrackets("SELECT"));
         throw new Exception(field);
         
      }

   }

   /** Validate maximum row
    */
   private void validateMaxRow() throws Exception
   {
      // The limit must be from 1 to 100000; a text that yields zero or less, or more than 100000,
      // takes the focus and throws a localized message.
      if (maxRowEdit==null)
         return;
      String maxRowText=SdaUtil.toText(maxRowEdit.getText());
      long maxRow=SdaUtil.toLongDefault(maxRowText);
      if (maxRow<=0)
      {
         maxRowEdit.requestFocus();
         final String msg=Messages.getMessage("MaxRow.number.must.be.entered");
         throw new Exception(msg);
      }
      if (maxRow>100000L)
      {
         maxRowEdit.requestFocus();
         String maxCount=Integer.toString(100000);
         final String msg=Messages.format("MaxRow.number.is.too.big.MaxRow.number.can.be",
            maxCount);
         throw new Exception(msg);
      }
   }
   
   /** Loads query into the fields.
    */
   private boolean loadQuery(int which)
   {
      // The index is resolved against items, which holds the saved file list while that list
      // dialog is open.
      int size=SdaUtil.sizeOf(items);
      if (size>0 && which<size)
      {
         String fileName=SdaUtil.firstValueText(items.get(which));
         try
         {
            String dbName=getCaption();
            // An empty or missing file text is turned into an exception so the catch block reports
            // the file name.
            String query=DbAdminHelper.readSqlWrapped(dbName,fileName);
            if (StringUtil.isEmpty(query))
               throw new Exception (Messages.format("No.data.for.query.file",
                  SdaUtil.quoteSingle(fileName)));
            final String SELECT="SELECT";
            final String FROM="FROM";
            final String WHERE="WHERE";
            final String GROUP_BY="GROUP BY";
            final String ORDER_BY="ORDER BY";
            
            if (selectEdit==null)
               return false;
            // Each clause is taken from the file text by its keyword, so a file without WHERE,
            // GROUP BY or ORDER BY leaves those fields set to whatever extractTrimmed returns for
            // a missing keyword.
            String select=SdaUtil.extractTrimmed(query,SELECT);
            selectEdit.setText(select);
            
            if (fromEdit==null)
               return false;
            String from=SdaUtil.extractTrimmed(query,FROM);
            fromEdit.setText(from);
            
            if (whereEdit==null)
               return false;
            String where=SdaUtil.extractTrimmed(query,WHERE);
            whereEdit.setText(where);
            
            if (groupByEdit==null)
               return false;
            String groupBy=SdaUtil.extractTrimmed(query,GROUP_BY);
            groupByEdit.setText(groupBy);
            
            if (orderByEdit==null)
               return false;
            String orderBy=SdaUtil.extractTrimmed(query,ORDER_BY);
            orderByEdit.setText(orderBy);
            
            // Keeps the base name of the file so a later save defaults to it and can overwrite it
            // without a warning.
            queryFileName=SdaUtil.baseName(fileName);

            // The table list and both column caches are cleared so they are rebuilt from the
            // loaded FROM text rather than the earlier picks.
            tableNames=null;
            selectColumns=null;
            whereColumns=null;
            
            restoreTableSelection(from);
            return true;
         }
         catch (Exception ex)
         {
            String msg=SdaUtil.describeError(ex);
            Dialogs.showDefaultMessage(this,msg);
         }
      }
      return false;
   }

   /** Marks the tables of a FROM text as selected and restores their aliases.
    */
   private boolean restoreTableSelection(String from)
   {
      // Example: "orders ord, items ite" splits into the parts "orders ord" and "items ite",
      // giving the table names "orders" and "items" with the aliases "ord" and "ite".
      String[] parts=SdaUtil.splitTrimmed(from,",");
      final int PART_COUNT=parts==null?0:parts.length;
      if (PART_COUNT<=0)
         return false;
      String[] aliasParts=new String[PART_COUNT];
      for (short i=0;i<PART_COUNT;i++)
      {
         String part=parts[i];
         String tableName=StringUtil.beforeFirst(part," ");
         String alias=null;
         // A part yields an alias only when text comes before its first space; otherwise the part
         // stays as it is and its alias is null.
         if (StringUtil.isNotEmpty(tableName))
         {
            alias=StringUtil.afterFirst(part," ");
            parts[i]=tableName;
         }
         aliasParts[i]=alias;
      }

      // Clearing tableNames forces getTableNames to list the tables again, which also resets every
      // selection to false before the loaded tables are ticked.
      tableNames=null;
      getTableNames();
      final int SIZE=tableNames==null?0:tableNames.length;
      aliases=SIZE<=0?null:new String[SIZE];
      if (SIZE<=0)
         return false;
      // Tables that are not found in the database are skipped; a found table is ticked and given
      // its alias from the file.
      for (short i=0;i<PART_COUNT;i++)
      {
         String part=parts[i];
         int fieldIndex=SdaUtil.indexOfStringCase(tableNames,part,true);
         if (fieldIndex<0)
            continue;
         if (tableSelected!=null)
            tableSelected[fieldIndex]=true;
         if (aliases!=null)
            aliases[fieldIndex]=aliasParts[i];
      }
      return true;
   }

}
