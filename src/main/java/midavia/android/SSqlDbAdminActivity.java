/*
 * Hosts the start screen that lists databases and sends most user actions through list dialogs.
 * onCreate wires the title, labels, buttons and list. It then loads data at once, or, without
 * write-storage permission, asks for permission after a delay and loads only after a full grant.
 * Each menu is built by a show method that stores its entries in the inherited items field before
 * opening a ListDialog, and the matching on...Selected handler reads that same field back and
 * matches the tapped entry's text against the label getters. Database actions open a session
 * through DbAdminHelper.prepareSession, whose callback reads the connParams field and runs the
 * table, query or drop step.
 */
package midavia.android;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.dialog.BillingHelper;
import app.dialog.DatabaseSetupFlow;
import app.dialog.DatabaseSynchronizer;
import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.dialog.UserAddDialog;
import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DebugLog;
import midavia.sdautil.IniFile;
import midavia.sdautil.LocaleUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

/**
 * Keeps the selected database, the connection map and lazily built listeners in instance fields,
 * and shares the items field with its superclass. The listeners are made once and reused for every
 * dialog.
 */
public class SSqlDbAdminActivity extends BaseActivity  {

	/**
	 * Runs before onCreate and before any layout is set, so only work that needs no views belongs
	 * here; this calls DbAdminHelper twice with this instance.
	 */
	public SSqlDbAdminActivity()
	{
		// Every DebugLog.debug call in this activity sits behind this same dev-mode guard.
		if(AppConfig.isDev)
			DebugLog.debug(this, "construct");
                
                DbAdminHelper.clearAdCache();
	    DbAdminHelper.resetSessionAll(this);
	}
	 
	/**
	 * Returns whatever attachAdBanner reports for the adLayout view. It is run again after each
	 * loadPaidState call in this class (initializeAppData, markPaid, markUnpaid), and findViewById
	 * returns null for the layout until setContentView has run.
	 */
	@Override	
	public boolean isSupported()		
	{
		return DbAdminHelper.attachAdBanner(this, (LinearLayout) findViewById(R.id.adLayout));
	}
        
        @Override	
        protected void onCreate(Bundle savedInstanceState)
        {                
		// Any exception during setup is shown in a message dialog tagged sdoc rather than escaping
		// onCreate.
		try 
		{						
                        // Runs before super.onCreate so that the permissive thread policy already
                        // applies to every step of setup below.
                        relaxStrictMode();

			super.onCreate(savedInstanceState);   	
                        // Every findViewById below depends on this layout being set first.
                        setContentView(R.layout.databases);               
                                                
			TextView tvTitle = ((TextView)findViewById(R.id.tvTitle));                                    
                        // The version literal here also appears in sendFeedbackEmail and
                        // saveVersionInfo, so all three must change together.
                        tvTitle.setText(Messages.getAppName() + ", V" + 3.51 + ", " + Messages.getMessage("Date") + ": " + SdaUtil.currentDateString());			                    
                        tvTitle.setOnClickListener
                        (
                            new View.OnClickListener()
                            {
                               @Override
                               public void onClick(View v)
                               {
                                     showAppInfo();
                               }
                            }
                        );
                        // Long press opens the key dialog in mode D; showKeyDialog also accepts H,
                        // but only D is passed in this class.
                        tvTitle.setOnLongClickListener(createLongClickListener("D"));

			// Stored in a field because updateDatabaseLabel, called next and again from
			// handleCodeOption, writes to it.
			tvDatabaseList = (TextView)(findViewById(R.id.tvDatabaseList));
                        tvDatabaseList.setTextColor(blueColor);
			tvDatabaseList.setOnClickListener
                        (
			    new View.OnClickListener()
			    {
			       @Override
			       public void onClick(View v)
			       {
			            showDatabaseListMenu();
			       }
			    }
			);  
                        // Must follow the assignment above, since updateDatabaseLabel uses
                        // tvDatabaseList without a null check.
                        updateDatabaseLabel();
                        
                        // The image button and the label open the same main menu.
                        ImageButton imgBtnDbOperations = (ImageButton)(findViewById(R.id.imgBtnDbOperations));                         
                        imgBtnDbOperations.setOnClickListener
                        (
			    new View.OnClickListener()
			    {
			       @Override
			       public void onClick(View v)
			       {
			            showDatabaseListMenu();
			       }
			    }
                        );    
                        
			// updateEnvironmentLabel does nothing while this field is still null, so it only takes
			// effect once this assignment has run.
			tvServer = (TextView)(findViewById(R.id.tvServer));
			tvServer.setOnClickListener
                        (
			    new View.OnClickListener()
			    {
			       @Override
			       public void onClick(View v)
			       {
			            showServerMenu();
			       }
			    }
			);  
                        
                        ImageButton imgBtnServer = (ImageButton)(findViewById(R.id.imgBtnServer));
                        imgBtnServer.setOnClickListener
                        (
			    new View.OnClickListener()
			    {
			       @Override
			       public void onClick(View v)
			       {
			            showServerMenu();
			       }
			    }
                        );    
			
                        // The list shows database names; a tap opens the table admin screen and a
                        // long press opens the per-database operations menu.
                        listView = (ListView)(findViewById(R.id.listViewDb));                        
			listView.setOnItemClickListener
			(
			    new AdapterView.OnItemClickListener()
			    {
			       @Override
			       public void onItemClick(AdapterView<?> av, View view, int index, long l)
			       {
			            // The row text becomes the database name, which is stored as selectedDb
			            // before the session is started for it.
			            String selectedDb = SdaUtil.toText(av.getItemAtPosition(index));                                    
                                    
				    setSelectedDb(selectedDb);
				    connectTableAdmin(selectedDb);
			       }
			    }
			);
                        
                        listView.setOnItemLongClickListener
                        ( 
                            new AdapterView.OnItemLongClickListener()
                            {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> av, View view, int index, long l)
                                {
                                    // Stores the pressed name first, because onDbOperationSelected
                                    // acts on selectedDb and refuses when it is null.
                                    String selectedDb = av.getItemAtPosition(index).toString();
                                    setSelectedDb(selectedDb);
                                    showDbOperations(selectedDb);
                                    // Returning true marks the long press as handled, so no item
                                    // click is delivered for the same gesture.
                                    return true;
                                }
                            }
                        );                                                                    
                       
                        // Runs before either loading path, both the direct call below and the
                        // delayed one after a permission grant.
                        configureStorageRoot();

                        // Below API 23 the check always passes, so data loads at once; otherwise
                        // loading waits for onRequestPermissionsResult.
                        if (hasWriteStoragePermission()) 
                            initializeAppData();
                        else 
                            scheduleStoragePermissionRequest();
                 }
                 catch(Exception e)
                 {
                     Dialogs.showMessage(this, "sdoc", SdaUtil.describeError(e));
                 }
        }
       
        
        /**
         * Acts only on this activity's request code. One denied permission among those requested
         * closes the activity. A null or empty result array loops zero times and goes on to
         * loading.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (requestCode != permissionRequestCode)
                    return;

            // Treats a null array as length zero so the loop below cannot throw.
            final int len = grantResults == null ? 0 : grantResults.length;
            for (int i = 0; i < len; i++)
            {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                         this.finish();
                         return;
                    }		
            }

            if(AppConfig.isDev)
                DebugLog.debug(this, "runTaskByHandler.onCreateGranted after 3 seconds.");

            // Loading is posted with a fixed 3000 ms delay through DbAdminHelper.postDelayed
            // instead of running inline.
            DbAdminHelper.postDelayed(new Runnable()
            {
               public void run()
               {	
                    initializeAppData();
               }     	
            }, 3000L);
         }
	 	

    /**
     * Colour for the local environment label and the database list label.
     */
    private final int blueColor = Color.BLUE;	
    /**
     * Both views stay null until onCreate assigns them.
     */
    private TextView tvDatabaseList = null, tvServer = null;       
    private ListView listView = null; 

    /**
     * Built once by getLocOnClickListener and reused by every main menu dialog.
     */
    private DialogInterface.OnClickListener locOnClickListener = null;

    /**
     * Set by list taps and long presses, and overwritten by buildMainMenu from
     * DbAdminHelper.getSelectedDbName; onDbOperationSelected returns false while it is null.
     */
    private String selectedDb = null;
    private DialogInterface.OnClickListener dbOnClickListener = null;
    /**
     * Built once per instance; onDbOperationSelected compares against fresh getter calls, so the
     * cached text and the getters must give the same strings.
     */
    private ArrayList<Object> dbOperationItems = null;

    /**
     * Lazily creates one listener that forwards the tapped position to onMainMenuSelected, which
     * reads that position against the items field.
     */
    private DialogInterface.OnClickListener getLocOnClickListener()
    {   
        if(locOnClickListener != null)
            return locOnClickListener;
        locOnClickListener = new DialogInterface.OnClickListener()
        {           
            public void onClick(DialogInterface dialog, int position) 	    	
            {		  
                 onMainMenuSelected(position);
            }						
        };
        return locOnClickListener;
    }
    
     /**
      * Cached confirm listener for the new-database prompt.
      */
     private DialogInterface.OnClickListener NEWONE = null;
    
    /**
     * The name is read through Dialogs.getInputText when the button is pressed, not when the
     * listener is created, and is passed unchanged to createNewDatabase.
     */
    private DialogInterface.OnClickListener getNewDatabaseListener()
    {   
        if(NEWONE != null)
            return NEWONE;
        NEWONE = new DialogInterface.OnClickListener()
        {           
            public void onClick(DialogInterface dialog, int which) 	    	
            {		
                String name = Dialogs.getInputText();
                createNewDatabase(name);  		        
            }
        };
        return NEWONE;
    }

    /**
     * Lazily creates one listener that forwards the position to onDbOperationSelected.
     */
    private DialogInterface.OnClickListener getDbOnClickListener()
    {   
        if(dbOnClickListener != null)
            return dbOnClickListener;
        dbOnClickListener = new DialogInterface.OnClickListener() 	      
        {	    	
            public void onClick(DialogInterface dialog, int position) 	    	
            {		  
                 onDbOperationSelected(position);
            }
        };
        return dbOnClickListener;
    }
    
    /**
     * Order here affects only display; the handler matches entries by text, not by position.
     */
    private ArrayList<Object> getDbOperationItems()
    {   
        if(dbOperationItems != null)
            return dbOperationItems;
        
        dbOperationItems = new ArrayList<Object>();
        dbOperationItems.add(getQueryTablesLabel());
        dbOperationItems.add(getDropDatabaseLabel());
        dbOperationItems.add(getAlterUserLabel());   
        return dbOperationItems;
    }
    
    /**
     * Back asks for confirmation first; the listener given here calls exitApplication, which then
     * runs the default back handling.
     */
    @Override
    public void onBackPressed()
    {
        Dialogs.showYesNoDialog(this, Messages.getMessage("Do.you.want.to.exit.the.application"), 
        new DialogInterface.OnClickListener() 
        {           
            public void onClick(DialogInterface dialog, int position) 	    	
            {
                exitApplication();	       		 		    	
            }
        });                       			 
    }      
 
    /**
     * The base back handling runs before the session reset and finish; the main menu's exit entry
     * reaches this same path.
     */
    private void exitApplication()  
    {    	
         super.onBackPressed(); 
         DbAdminHelper.resetSession(this); 
         finish();    		
    }    

    /**
     * Each label getter returns localized text. The handlers compare the tapped entry with these
     * same getters, so two labels that resolve to identical text would route to whichever test
     * comes first.
     */
    private String getAlterUserLabel()
    {
       return Messages.getMessage("Alter.Db.User.Pass");
    }
    
    private String getDropDatabaseLabel()
    {
       return Messages.getMessage("DropDatabase");
    }
    
    private String getQueryTablesLabel()
    {
       return Messages.getMessage("Query.Tables");
    }
    
    private String getSyncLocalLabel()
    {
       return Messages.getMessage("SynchronizeTheLocalDatabase");
    }   
    
    private String getSyncServerLabel()
    {
       return Messages.getMessage("SynchronizeTheServerDatabase");
    }   
    
    private String getLocalConnectLabel()
    {
       return Messages.getMessage("ConnectToLocalDatabase");
    }   
    
    private String getConnectIfReadyLabel()
    {
       return Messages.getMessage("ConnectIfServerReady");
    }   
    
    private String getSupportLabel()
    {
       return Messages.getMessage("Support.For.Application");
    }
    
    private String getDriverDevLabel()
    {
       return Messages.getMessage("SSqlAndroidDbDriver.For.Developers");
    }
    
    private String getRequestsLabel()
    {
       return Messages.getMessage("Your.Requests.and.Proposals");
    }
    
    private String getOtherAppsLabel()
    {
       return Messages.getMessage("Our.Other.Applications");
    }
    
    private String getExitLabel()
    {
       return Messages.getMessage("Exit.The.Application");
    }
    
    private String getUseAsServerLabel()
    {
       return Messages.getMessage("Use.This.Application.As.Database.Server");
    }
    
    private String getSetupServerLabel()
    {
       return Messages.getMessage("SetupInfoForServer");
    } 
    
    private String getWebAccessLabel()
    {
       return Messages.getMessageOrKey("Access This Application From A Web Browser");
    }  
    
    private String getSectorTablesLabel()
    {
       return Messages.getMessage("SectorDataTables");
    }    
    
    /**
     * onRequestPermissionsResult matches this code and ignores results for any other code after
     * calling super.
     */
    private final int permissionRequestCode = 1501;
    /**
     * Below API 23 permissions are granted at install time, so it returns false without asking.
     * Otherwise it asks for four permissions in one request, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean requestStoragePermissions()
    {
        if(Build.VERSION.SDK_INT < 23)
               return false;
                	
        requestPermissions((new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                                 "android.permission.WRITE_EXTERNAL_STORAGE",
                                                 "android.permission.INTERNET",
                                                 "android.permission.ACCESS_NETWORK_STATE"}), 		                                 
                                                 permissionRequestCode); 
         return true;
    }
        
     private String getNewDatabaseLabel()
     {
        return Messages.getMessageOrKey("New Database");
     }
    
    private String getAppInfoLabel()
    {
        return Messages.getMessageOrKey("Application Info");       
    } 
    
    private String getInstallOnDeviceLabel()
    {
       return Messages.getMessage("Install.The.Database.Server.To.Another.Android.Device");
    }
    
    private String getInstallOnComputerLabel()
    {
       return Messages.getMessage("Install.The.Database.Server.To.Another.Computer");
    }
    
    /**
     * The label embeds the database name, so onMainMenuSelected rebuilds it from the current
     * selectedDb to match the entry built in buildMainMenu.
     */
    private String getDatabaseOptionsLabel(String dbName)
    {
        return Messages.format("Database.Options", dbName);       
    }
    
    private final String codeSeedA = "99", codeSeedB = "66", codeSeedC = "33";
    /**
     * Entering exactly this value makes checkActivationCode show the current derived codes instead
     * of applying one.
     */
    private final String codeMasterKey = "3366996633";
    /**
     * Placed in that displayed text between the day part and the hour part.
     */
    private final String codeSuffix = "p11";
    /**
     * Concatenates the last two characters of the year text with the month and day text; the value
     * changes once a day.
     */
    private String buildDateCode()
    {
        Calendar cal = Calendar.getInstance();
        String code = SdaUtil.lastChars(SdaUtil.yearText(cal), 2) + SdaUtil.monthText(cal) + SdaUtil.dayOfMonthText(cal); 
        return code;
    }
    /**
     * Takes the last digit of the year, month and day text and appends the hour text, so this
     * value changes every hour, unlike buildDateCode.
     */
    private String buildDateHashCode()
    {
        Calendar cal = Calendar.getInstance();
        String code = SdaUtil.lastChars(SdaUtil.yearText(cal), 1) + SdaUtil.lastChars(SdaUtil.monthText(cal), 1) + SdaUtil.lastChars(SdaUtil.dayOfMonthText(cal), 1); 
        code += SdaUtil.hourText(cal);
        return code;
    }
    /**
     * Returns false without effect unless ads are currently enabled. Otherwise it stores the paid
     * flag, reloads it, re-runs the banner attach and shows a confirmation.
     */
    private boolean markPaid()
    {
        if(!DbAdminHelper.adsEnabled) 
            return false;        
        
        DbAdminHelper.setPaid(this, "yes");
        DbAdminHelper.loadPaidState();
        isSupported();
        Dialogs.showDefaultInput(this, "AppPAID+OKAY");
        return true;
    }
    /**
     * Mirror of markPaid: it acts only while ads are disabled and stores the unpaid flag.
     */
    private boolean markUnpaid()
    {
        if(DbAdminHelper.adsEnabled) 
            return false;        
        
        DbAdminHelper.setPaid(this, "no");
        DbAdminHelper.loadPaidState();
        isSupported();
        Dialogs.showDefaultInput(this, "AppPAID-NOT OKAY");
        return true;
    }
 
    // The expected codes derive from the current date and hour: +1 marks paid, -1 unpaid, +11 opens the command list.
    private boolean checkActivationCode(String secretCode, String code)
    {
        // Both date values are squared and truncated: the day code keeps its last 8 digits and the
        // hour code its last 7. For example, a day code of 123456 squares to 15241383936, whose
        // last 8 digits give 41383936. The squares stay well inside the long range.
        String dateCode = buildDateCode();                
        long longDateCode = SdaUtil.toLongDefault(dateCode);
        
        String dateHashCode = buildDateHashCode();                
        long longDateHashCode = SdaUtil.toLongDefault(dateHashCode);
        
        String dateCode2 = Long.toString(longDateCode * longDateCode);
        dateCode2 = SdaUtil.lastChars(dateCode2, 8);
        
        String dateHashCode2 = Long.toString(longDateHashCode * longDateHashCode);
        dateHashCode2 = SdaUtil.lastChars(dateHashCode2, 7);
        
        long longDateRelatedCode = SdaUtil.toLongDefault(dateCode2);
        long longDateRealtedHashCode = SdaUtil.toLongDefault(dateHashCode2);
        
        String inputCode = code;
        
        // The master value is compared as text before any numeric parsing. It only shows the
        // derived values, joined with the K, D and H markers, and returns false without changing
        // the paid state.
        if(SdaUtil.equalsNullSafe(inputCode, codeMasterKey))//static master key            
        {            
            String copy = "K" + longDateCode + ".D" + longDateRelatedCode + codeSuffix + "./K" + longDateHashCode + ".H" + longDateRealtedHashCode;                    
            Dialogs.showDefaultInput(this, copy);   
            return false;
        }
        else
        {
            // Paid and unpaid accept the offset from either the day value or the hour value, while
            // the command list accepts only the day value plus 11.
            long code_entered = SdaUtil.toLongDefault(inputCode);
            
            // Tests run in this order, so an input matching more than one offset takes the first
            // branch that matches.
            if((code_entered == longDateRelatedCode + 1)  || (code_entered == longDateRealtedHashCode + 1))
                return markPaid();

            else if((code_entered == longDateRelatedCode - 1)  || (code_entered == longDateRealtedHashCode - 1))
                return markUnpaid();
                      
            else if(code_entered != longDateRelatedCode + 11)                                                  
            {
                Dialogs.showErrorToast(this, Messages.getMessage("Entered.code.invalid"));
                return false;
            }
                   
            else             
            {
                // The order of this list must match the position checks in handleCodeOption: 0
                // toggle, 1 query purchases, 2 consume, 3 support, 4 mode switch.
                ArrayList<Object> commandItems = new ArrayList<Object>();
                // The label names the direction of the switch, and handleCodeOption picks markPaid
                // or markUnpaid from the same adsEnabled flag.
                commandItems.add("Transit to " + (DbAdminHelper.adsEnabled ? "UnLimited" : "Limited"));                
                commandItems.add("Query Purchases");   
                commandItems.add("Consume Purchased Item");  
                commandItems.add(getSupportLabel());                
                commandItems.add("MODE_USE: " + (AppConfig.isProd ? "PROD -> DEV" : "DEV -> PROD"));  
                
                DialogInterface.OnClickListener locOnClickListener = 
                new DialogInterface.OnClickListener() 
                {  
                    public void onClick(DialogInterface dialog, int position)
                    {			   	                        
                         handleCodeOption(position);
                    }            
                };            
                new ListDialog(SSqlDbAdminActivity.this, "App. Commands", commandItems, locOnClickListener).show();     
            }
        }
        // Reached only after the command list is shown; true means the list opened, not that any
        // command ran.
        return true;
    }
    
    /**
     * Dispatches by position rather than by label text, unlike the other menu handlers. Position 0
     * calls whichever of markPaid or markUnpaid applies to the current adsEnabled value, and
     * positions outside 0 to 4 return false.
     */
    private boolean handleCodeOption(int position2)
    {            
        if(position2 == 0)
        {                                       
            if(DbAdminHelper.adsEnabled) 
                return markPaid();
            else
                return markUnpaid();            
        }
        else if(position2 == 1)
            return BillingHelper.queryPurchases(this);
        else if(position2 == 2)
            return BillingHelper.confirmConsume(this);
        else if(position2 == 3) 
            return finishWithDefaultResult();          
        else if(position2 == 4)
        {                             
            // Chooses the mode number 2 when currently in production and 0 otherwise;
            // AppConfig.applyMode decides what each number means.
            AppConfig.applyMode(AppConfig.isProd ? 2 : 0);
            Dialogs.showErrorToast(this, "updateAppMODE_NEW: " + AppConfig.modeName);                 
            // Refreshed because the dev marker and the log-saving long press on this label depend
            // on the mode just changed.
            updateDatabaseLabel();
            return true;
        }
        return false;
    }
   
    /**
     * Rebuilds the menu on every open, so selectedDb and adsEnabled are read again. The list is
     * assigned to items before the dialog opens so that onMainMenuSelected resolves taps against
     * this list.
     */
    private boolean showDatabaseListMenu()
    {          
        String menuTitle = Messages.getOptions();         
        items = buildMainMenu();              
        DialogInterface.OnClickListener locOnClickListener = getLocOnClickListener();             
        new ListDialog(this, menuTitle, items, locOnClickListener).show();
        return true;
    }         
    
    /**
     * Reached either straight from onCreate or through the delayed post after a full permission
     * grant; any exception is shown in a dialog tagged sdocg.
     */
    private void initializeAppData()
    {
        if(AppConfig.isDev)
            DebugLog.debug(this, "onCreateGranted");

        try
        {	               
            List<String> dbList = loadDatabaseNames();
            String version = IniFile.getValue("SSqlDbAdminVersion");
            
            // First load means no stored version or no listed databases, and it never applies in
            // server mode. For example, a stored version with zero databases outside server mode
            // gives true, and the same state in server mode gives false.
            boolean firstLoad = StringUtil.isEmpty(version) || SdaUtil.sizeOf(dbList) <= 0;
            firstLoad = firstLoad && !DbAdminHelper.isServerMode();

            DbAdminHelper.setFirstLoad(firstLoad);

            // showDatabaseList ignores a null list, so a failed lookup leaves the list view as it
            // was.
            showDatabaseList(dbList);	
            updateEnvironmentLabel();

            // Writes the version and keeps any install date already stored, or today's date if
            // none is stored.
            if(firstLoad)			            
                ensureInstallDate();

            DbAdminHelper.loadPaidState();		                 
            isSupported();   					
           
            // First load starts the setup flow; otherwise checkSupportProposal may show the
            // upgrade dialog.
            if(firstLoad)
                DatabaseSetupFlow.start(this);                				
            else                              
                checkSupportProposal();                                               

        }
        catch (Exception e)
        {			
           Dialogs.showMessage(this, "sdocg", SdaUtil.describeError(e));				
        }
    }       
    
    /**
     * A non-empty server address from getServerIp makes the names come from that server; otherwise
     * the local name list is used. A null result is what reloadDatabaseList treats as not
     * connected.
     */
    private List<String> loadDatabaseNames()    
    {
        List<String> dbList = null;
        String serverName = DbAdminHelper.getServerIp();            
        if(StringUtil.isNotEmpty(serverName)) 
            dbList = DbAdminHelper.listDatabases(this, serverName);                        
        else
            dbList = DbAdminHelper.listDatabaseNames();
        return dbList;
    }
  
    /**
     * Entries depend on server mode. Outside it, the web access entry appears only from API 21,
     * and a saved server address moves the connect entry ahead of setup; in server mode, four
     * connection and sync entries are listed. The handler matches by text, so only the displayed
     * order differs.
     */
    private boolean showServerMenu()
    {            
        List<Object> items2 = new ArrayList<Object>();                                     

        String menuTitle = null;

        boolean isAdmin = DbAdminHelper.isServerMode();

        if(!isAdmin)
        {                 
            String serverIpConnect = DbAdminHelper.getSavedServerIp();

            if(Build.VERSION.SDK_INT >= 21)
                    items2.add(getWebAccessLabel());

            if(StringUtil.isNotEmpty(serverIpConnect))                     
            {
                items2.add(getConnectIfReadyLabel());                     
                items2.add(getSetupServerLabel());   
            }                    
            else
            {                  
                items2.add(getSetupServerLabel());      
                items2.add(getConnectIfReadyLabel());                                           
            }
            items2.add(getUseAsServerLabel());                    
        }
        else
        {                           
            items2.add(getLocalConnectLabel());   
            items2.add(getSetupServerLabel()); 
            items2.add(getSyncServerLabel());                     
            items2.add(getSyncLocalLabel());     
        }    

        DialogInterface.OnClickListener serverOnClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int position)
            {
                 onServerMenuSelected(position);
            }
        };

        menuTitle = Messages.getMessage("ServerConnection");                 
        // Assigned just before showing so that onServerMenuSelected reads positions against this
        // list.
        items = items2;
        new ListDialog(this, menuTitle, items, serverOnClickListener).show();

        return true;                
    }        
  
    /**
     * True only when DebugLog.saveLogs reports a count above zero; the long press returns this, so
     * a false result leaves the gesture unconsumed.
     */
    private boolean saveLogs()
    {
        return DebugLog.saveLogs(this) > 0;
    }
    
    /**
     * In dev mode the label gets a marker and a long press that saves logs. Otherwise the listener
     * is set to null, which removes one installed earlier, for example before handleCodeOption
     * switched the mode.
     */
    private void updateDatabaseLabel()
    {  
        String label  = Messages.getMessage("Database.List");

        View.OnLongClickListener logInfoListener = null;

        if(AppConfig.isDev)
        {            
            label += "[:]";
            logInfoListener = new View.OnLongClickListener()
            {
                    @Override
                    public boolean onLongClick(View arg0) 
                    {                                    
                        return saveLogs();
                    }
            };	
        }                        

        tvDatabaseList.setOnLongClickListener(logInfoListener);
        tvDatabaseList.setText(label); 
    }

    /**
     * Reuses the cached operation list and listener, with the database name as the title;
     * assigning items is what lets onDbOperationSelected map positions back to this list.
     */
    private boolean showDbOperations(String selectedDb)
    {                                            
        items = getDbOperationItems();                  
        DialogInterface.OnClickListener dbOnClickListener = getDbOnClickListener();
        new ListDialog(this, selectedDb, items, dbOnClickListener).show();    
        return true;
    }       
   
    /**
     * Treated as granted below API 23, where runtime permission checks do not apply.
     */
    private boolean hasWriteStoragePermission()
    {
        boolean hasPermission = true;
        if(Build.VERSION.SDK_INT >= 23) 
        {
            if(checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                hasPermission = false;                
        }
        return hasPermission;
    }

    /**
     * Shows the reason as a toast, then asks 2000 ms later; on a full grant,
     * onRequestPermissionsResult then loads data.
     */
    private void scheduleStoragePermissionRequest()
    {
        String msgRequiredPermission = Messages.getMessage("Database.read/write.permission.is.required");           
        Dialogs.showErrorToast(this, msgRequiredPermission);
        if(AppConfig.isDev)
            DebugLog.debug(this, "requestPermissionsAfterApi23ByHandler," + msgRequiredPermission);           
        DbAdminHelper.postDelayed(
            new Runnable()
            {
               public void run()
               {	
                    requestStoragePermissions();   	
               }     	
            }, 2000L);                                        
    }

    /**
     * permitAll lifts every StrictMode thread check, so disk and network calls on the main thread
     * are not flagged. At API 9 or lower it returns false and leaves the policy untouched.
     */
    @SuppressLint("NewApi")
    private boolean relaxStrictMode()
    {
        if(Build.VERSION.SDK_INT <= 9)
            return false;

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        return true;
    }

    /**
     * From API 28 in dev mode, or API 30 otherwise, the path of the app's external files directory
     * is published as the appStorageRootDir system property. On lower levels no property is set,
     * and the dev log records the value either way.
     */
    private void configureStorageRoot()
    {
        File appFileDir = null;
        String appStorageRootDir = null;

        if(Build.VERSION.SDK_INT >= (AppConfig.isDev ? Build.VERSION_CODES.P : Build.VERSION_CODES.R))
        {
            appFileDir = getExternalFilesDir(null);				             
            appStorageRootDir = appFileDir == null ? null : appFileDir.getPath();						
            System.setProperty("appStorageRootDir", appStorageRootDir);
        }

        if(AppConfig.isDev)
        {
            DebugLog.debug(this,
                  "updateSystemAppStorageRootDir" + SdaUtil.LINE_SEPARATOR +
                  "appStorageRootDir: " + appStorageRootDir + " then System.setProperty");
        }
    }
    
    /**
     * Captures the mode string for showKeyDialog and always consumes the long press.
     */
    private View.OnLongClickListener createLongClickListener(String code)
    {
        return new View.OnLongClickListener() 
        {
            @Override
            public boolean onLongClick(View v)
            {
                showKeyDialog(code);
                return true;
            }
       };
    }
    /**
     * Builds one text block with the app name, version, locale, encoding, API level, screen size,
     * density and web address, and shows it in the default input dialog.
     */
    private boolean showAppInfo()
    {           
        Dialogs.showDefaultInput(this, Messages.getAppName() + SdaUtil.newlines(2) +            
                 Messages.getMessage("Version")+ ": " +AppConfig.versionLabel + SdaUtil.LINE_SEPARATOR +
                 Messages.getMessage("Locale.Current")+ ": " + LocaleUtils.getCapitalizedLanguage() + SdaUtil.LINE_SEPARATOR +
                 Messages.getMessage("Db.File.Encoding") + ": " + "UTF-8" + SdaUtil.newlines(2) +                 
                 "API " + Messages.getMessage("Version")+ ": " + Build.VERSION.SDK_INT + SdaUtil.LINE_SEPARATOR +
                 "ScreenWidth: " + DbAdminHelper.screenWidthPx(this) + SdaUtil.LINE_SEPARATOR +
                 "ScreenHeight: " + DbAdminHelper.screenHeightPx(this) + SdaUtil.LINE_SEPARATOR + 
                 "DisplayDensityDpi: " + DbAdminHelper.displayDensity(this) + SdaUtil.newlines(2) + 
                 Messages.getMessageOrKey("Web Address")+ ": " + SdaUtil.siteUrl());
        return true;
    }
    
    /**
     * Only modes D and H produce a dialog; any other mode returns false. The displayed key puts
     * the date-derived code between the current millisecond and the minute and second, so it
     * differs on each open. Confirming hands the mode and the typed number to checkActivationCode.
     */
    private boolean showKeyDialog(String mode)
    {
        String code = null;
        String masterKey = null;
        
        if(SdaUtil.equalsNullSafe(mode, "D"))
            code = buildDateCode(); 
        else if(SdaUtil.equalsNullSafe(mode, "H"))
            code = buildDateHashCode();     
        else
            return false;
        
        Calendar cal = Calendar.getInstance();
        masterKey = SdaUtil.millisecondText(cal) + code + SdaUtil.minuteText(cal) + SdaUtil.secondText(cal);
             
        String msg = Messages.getMessage("Operation")+mode+", "+Messages.getMessage("Key")+":" + masterKey;
       
        DialogInterface.OnClickListener locOnClickListener = 
        new DialogInterface.OnClickListener() 
        {  
            public void onClick(DialogInterface dialog, int position)
            {			   	                        
                 String input = Dialogs.getInputText();
                 checkActivationCode(mode, input);
            }            
        };            
        
        // Input is limited to the signed decimal type from DbAdminHelper, so negative numbers can
        // be typed.
        Dialogs.showInputDialog(this, msg, null, DbAdminHelper.inputTypeSignedDecimal(), locOnClickListener);               
        return true;
    }

    /**
     * As a side effect, this refreshes selectedDb from DbAdminHelper.getSelectedDbName,
     * overwriting a value set by a list tap. The options entry is added only when that name is
     * non-null, and the support entry only while ads are enabled.
     */
    private ArrayList<Object> buildMainMenu()        
    {
        ArrayList<Object> items = new ArrayList<Object>();            

        items.add(getAppInfoLabel());   		
        items.add(getSectorTablesLabel());
        items.add(getNewDatabaseLabel());
            
        selectedDb = DbAdminHelper.getSelectedDbName();        
        if(selectedDb != null)
            items.add(getDatabaseOptionsLabel(selectedDb));    
        
        items.add(getDriverDevLabel());
        items.add(getOtherAppsLabel());
        items.add(getRequestsLabel());

        items.add(getExitLabel());                                            
        if(DbAdminHelper.adsEnabled) 
            items.add(getSupportLabel());            

        return items;
    }
      
    /**
     * Prompts for a name with a localized default; confirming runs the cached listener, which
     * calls createNewDatabase.
     */
    private boolean showNewDatabaseDialog()
    {         
        Dialogs.showPlainConfirm(this,
                                 Messages.getMessageOrKey("New Database Name"), 
                                 Messages.getMessage("MyDbDefault"), 
                                 getNewDatabaseListener());    
        return true;
    }
    
    /**
     * The subject is the app name, a plus sign when ads are disabled, an underscore and the
     * localized request text, with all spaces then removed. For example, a name of 'My App' with
     * ads off and the text 'Request Proposal' gives 'MyApp+_RequestProposal'.
     */
    private boolean sendFeedbackEmail() 
    {
        try
        {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            String subject = Messages.getAppName();            
            if(!DbAdminHelper.adsEnabled) 
                subject += "+";
            subject += "_" + Messages.getMessage("RequestProposal");
            subject = StringUtil.replaceAll(subject, " ", "");        
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            final String[] RECIPIENT = {"feedback@mail.example"};   

            // The body starts with a prompt and four line breaks for the user's text, followed by
            // the device details.
            String message = Messages.getMessage("Please.write.your.message.here") + SdaUtil.newlines(4);
            message += "Device System Info" + SdaUtil.LINE_SEPARATOR;
            message += "AppVersion:3.51" + SdaUtil.LINE_SEPARATOR;
            message += "Manufacturer:" + Build.MANUFACTURER + SdaUtil.LINE_SEPARATOR;
            message += "Product:" + Build.PRODUCT + SdaUtil.LINE_SEPARATOR;
            message += "Model:" + Build.MODEL + SdaUtil.LINE_SEPARATOR;
            message += "Device:" + Build.DEVICE + SdaUtil.LINE_SEPARATOR;
            message += "ApiVersion:" + Build.VERSION.SDK_INT + SdaUtil.LINE_SEPARATOR;
            message += "ScreenWidth:" + DbAdminHelper.screenWidthPx(this) + SdaUtil.LINE_SEPARATOR;
            message += "ScreenHeight:" + DbAdminHelper.screenHeightPx(this) + SdaUtil.LINE_SEPARATOR;
            message += "DisplayDensityDpi:" + DbAdminHelper.displayDensity(this) + SdaUtil.LINE_SEPARATOR;

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, RECIPIENT);

            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

            // The chooser lets the user pick a mail app; if none can handle the intent, the
            // exception is caught below.
            startActivity(Intent.createChooser(emailIntent, Messages.getMessageOrKey("Send Email")));
            return true;    
        } 
        catch (Exception e)
        {
            // An ActivityNotFoundException gets an extra hint appended; every exception is shown
            // in a dialog tagged sdrep, and the method returns false.
            String errorMsg = SdaUtil.describeError(e);
            if(e instanceof ActivityNotFoundException)
                errorMsg += SdaUtil.LINE_SEPARATOR + Messages.getMessage("You.must.have.an.application.to.view.this.file.content");
            Dialogs.showMessage(this, "sdrep", errorMsg);
        }
        return false;
    }               
    
    /**
     * Opens the download page at the driver section anchor; the result is what
     * DbAdminHelper.openUrl returns.
     */
    private boolean openSqlDriver()
    {   
        return DbAdminHelper.openUrl(this, DbAdminHelper.downloadPageUrl() + "#midaViaAndroidDriver");	        
    }   
    
    /**
     * Opens the store listing through DbAdminHelper.openUrl.
     */
    private boolean openPlayStore()
    {
        return DbAdminHelper.openUrl(this, "https://play.google.com/store/apps/details?id=midavia.android");        
    }
    
    private boolean openServerDownload()
    {
        return DbAdminHelper.openUrl(this, DbAdminHelper.downloadPageUrl());
    }
        
    /**
     * Two entries, assigned to items before the dialog opens so that onServerSetupSelected reads
     * positions against them.
     */
    private boolean showServerSetupMenu()
    {        
        String menuTitle = Messages.getMessage("SetupInfoForServer"); 
        items = new ArrayList<Object>();   
        items.add(getInstallOnDeviceLabel());
        items.add(getInstallOnComputerLabel());
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() 
        {           
           public void onClick(DialogInterface dialog, int position) 	    	
           {		  
                 onServerSetupSelected(position);
           }						
        };
        new ListDialog(this, menuTitle, items, onClickListener).show();
        return true;
    }
    
    /**
     * The extra button labelled with the application info text opens the store listing, and the OK
     * button has no listener.
     */
    private boolean showAndroidServerAdvice()
    {        
        Dialogs.showChoiceDialog(this, Messages.getInfo(),                
                Messages.getMessage("advise.AndroidSSqlDbAdmin.Download"),
                Messages.getOk(), null,
                Messages.getMessageOrKey("Application Info"),
                new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which)
                    {			   	                       
                       openPlayStore();
                    }	            
                } ); 
         return true;
    }
    /**
     * Same dialog call as showAndroidServerAdvice, but the two label and listener pairs are in the
     * opposite order, so the download action sits in the other button slot.
     */
    private boolean showDesktopServerAdvice()
    {          
         Dialogs.showChoiceDialog(this, Messages.getInfo(), 
               Messages.format("advise.DesktopSSqlDbServer.Download", DbAdminHelper.downloadPageUrl()), 
               Messages.getMessageOrKey("Application Info"),
               new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int which)
                   {			   	                       
                      openServerDownload();
                   }	            
               },
               Messages.getOk(), null);                         
         return true;
    }
    
    /**
     * Needs a selectedDb. The tapped entry is resolved against items, which showDbOperations set,
     * and then a session is started for query, drop or user change. Positions at or past the list
     * size return false.
     */
    private boolean onDbOperationSelected(int position)
    {
        if(selectedDb == null)
            return false;
        
        String selectedOperation = null;
        int size = SdaUtil.sizeOf(items);  
        
        if(size > 0 && position < size)		                 
        {		                        
            Object o = items.get(position);
            selectedOperation = SdaUtil.firstValueText(o);	           

            if(SdaUtil.equalsNullSafe(selectedOperation, getQueryTablesLabel()))
                return connectQueryTables(selectedDb);            
            else if(SdaUtil.equalsNullSafe(selectedOperation, getDropDatabaseLabel()))
                return connectAndDrop(selectedDb);                   
            else if(SdaUtil.equalsNullSafe(selectedOperation, getAlterUserLabel()))
                return alterDbUser(selectedDb);     
        }   
        return false;
    }
   
    /**
     * Resolves the tapped text against the entries showServerMenu placed in items; text that
     * matches no label returns false.
     */
    private boolean onServerMenuSelected(int position)
    {
        String menuItem = null;
        int size = SdaUtil.sizeOf(items);  

        if(size > 0 && position < size)		                 
        {		                        
            Object o = items.get(position);
            menuItem = SdaUtil.firstValueText(o);	           

            if(SdaUtil.equalsNullSafe(menuItem, getConnectIfReadyLabel()))
            {
                // With no saved server address, a fixed default address is used for the sync
                // attempt.
                String serverIp = DbAdminHelper.getSavedServerIp();
                if(StringUtil.isEmpty(serverIp))                
                    serverIp = "192.168.2.1";                                 
                return DatabaseSynchronizer.runSyncWithServer(this, serverIp);                
            }
            else if(SdaUtil.equalsNullSafe(menuItem, getSetupServerLabel()))
            {
                return showServerSetupMenu();				
            }
            else if(SdaUtil.equalsNullSafe(menuItem, getWebAccessLabel()))                
                return openHttpAccess();
            else if(SdaUtil.equalsNullSafe(menuItem, getUseAsServerLabel()))
                return startDbServer();      
            else if(SdaUtil.equalsNullSafe(menuItem, getLocalConnectLabel()))
                return DatabaseSynchronizer.runSync(this);
            else if(SdaUtil.equalsNullSafe(menuItem, getSyncServerLabel()))
                return DatabaseSynchronizer.startServerSync(this);
            else if(SdaUtil.equalsNullSafe(menuItem, getSyncLocalLabel()))
                return DatabaseSynchronizer.startLocalSync(this);          
        }            
        return false;
    }
    
    /**
     * Resolves the tapped entry against the two setup entries that showServerSetupMenu placed in
     * items.
     */
    private boolean onServerSetupSelected(int position)
    {
        String menuItem = null;
        int size = SdaUtil.sizeOf(items);  

        if(size > 0 && position < size)		                 
        {		                        
            Object o = items.get(position);
            menuItem = SdaUtil.firstValueText(o);	           

            if(SdaUtil.equalsNullSafe(menuItem, getInstallOnDeviceLabel()))
                return showAndroidServerAdvice();           
            else if(SdaUtil.equalsNullSafe(menuItem, getInstallOnComputerLabel()))
                return showDesktopServerAdvice();      
        }            
        return false;
    }
    
    /**
     * Tests run in a fixed order against fresh label text. The options label is rebuilt from the
     * current selectedDb so it matches the entry made in buildMainMenu. The support entry is
     * honoured only while ads are enabled, matching its conditional addition.
     */
    private boolean onMainMenuSelected(int position)
    {
        String menuItem = null;
        int size = SdaUtil.sizeOf(items);  

        if(size > 0 && position < size)		                 
        {		                        
            Object o = items.get(position);
            menuItem = SdaUtil.firstValueText(o);	           

            if(SdaUtil.equalsNullSafe(menuItem, getAppInfoLabel()))
               return showAppInfo();
            else if(SdaUtil.equalsNullSafe(menuItem, getSectorTablesLabel()))
                 return DatabaseSetupFlow.start(this);            
            else if(SdaUtil.equalsNullSafe(menuItem, getNewDatabaseLabel()))
                 return showNewDatabaseDialog();
            else if(selectedDb != null && SdaUtil.equalsNullSafe(menuItem, getDatabaseOptionsLabel(selectedDb)))
                 return showDbOperations(selectedDb);
            else if(SdaUtil.equalsNullSafe(menuItem, getDriverDevLabel()))
                 return openSqlDriver();            
            else if(SdaUtil.equalsNullSafe(menuItem, getOtherAppsLabel()))
                 return DbAdminHelper.openDeveloperPage(this);
            else if(SdaUtil.equalsNullSafe(menuItem, getRequestsLabel()))                
                return sendFeedbackEmail();          
            else if(SdaUtil.equalsNullSafe(menuItem, getExitLabel()))
                { exitApplication(); return true; }                 
            else if(SdaUtil.equalsNullSafe(menuItem, getSupportLabel()) && 
                    DbAdminHelper.adsEnabled) 
                return finishWithDefaultResult();               
        }            
        return false;
    }
    /**
     * Connects to and selects the given name on the address from getServerIp. Success reloads the
     * list and confirms with the quoted name, and an exception shows a dialog tagged sdndb and
     * returns false.
     */
    private boolean createNewDatabase(String dbName)    
    {         
        boolean isSuccess = false;
        try
        {
            String serverIpConnect = DbAdminHelper.getServerIp();                                            
            isSuccess = DbAdminHelper.connectAndSelect(this, serverIpConnect, dbName);                                            
            if(isSuccess)
            {
                reloadDatabaseList();
                Dialogs.showDefaultInput(this, Messages.format("NewDatabase.has.been.generated", SdaUtil.quoteSingle(dbName)));                        
            } 
        }
        catch(Exception e)
        {
            Dialogs.showMessage(this, "sdndb", SdaUtil.describeError(e));
            return false;
        }
        return isSuccess;           
    }       
    
    /**
     * Replaced by each connect call and read by that call's callback when it runs, not when it is
     * created, so only one connect-and-run sequence may be pending at a time.
     */
    private HashMap<String, Object> connParams = null;
    
    /**
     * Passes the new empty map to prepareSession. The callback later reads the serverIpConnect,
     * dbName, user and password keys from it, so they must be present by the time the callback
     * runs.
     */
    private boolean connectTableAdmin(String connectionDbName)
    {  
        connParams = new HashMap<String, Object>();

        Runnable toRunAfterConnect = new Runnable() 
        {
           public void run()
           {
               openTableAdmin(connParams);
           }    
        };
        return DbAdminHelper.prepareSession(this, connParams, connectionDbName, toRunAfterConnect, null);        
    } 
    
    /**
     * Same session pattern as connectTableAdmin, with the callback dropping the database.
     */
    private boolean connectAndDrop(String connectionDbName)
    {           
        connParams = new HashMap<String, Object>();        

        Runnable toRunAfterConnect = new Runnable() 
        {
           public void run()
           {
               dropDatabase(connParams);
           }    
        };
        return DbAdminHelper.prepareSession(this, connParams, connectionDbName, toRunAfterConnect, null);        
    }     
    
    /**
     * Same session pattern, with the callback opening the query screen.
     */
    private boolean connectQueryTables(String connectionDbName)
    {
        connParams = new HashMap<String, Object>();        

        Runnable toRunAfterConnect = new Runnable() 
        {
           public void run()
           {
               openQueryTables(connParams);
           }    
        };
        return DbAdminHelper.prepareSession(this, connParams, connectionDbName, toRunAfterConnect, null);        
    }
        
    /**
     * Delegates to UserAddDialog for the given database and returns its result.
     */
    private boolean alterDbUser(final String dbName) 
    {
        return new UserAddDialog(this).createUser(dbName);
    }
        
    /**
     * Starts the web access screen only if every connection closes; otherwise it stays here and
     * returns false.
     */
    private boolean openHttpAccess()
    {    
        boolean isClosed = DbAdminHelper.closeAllConnections(this);
        if(!isClosed)
            return false;
        startActivity(new Intent(SSqlDbAdminActivity.this, RestHttpActivity.class));
        return true;
    }

    /**
     * Skips when ads are off or the ad height is not positive. A missing or unparsable stored date
     * is replaced with today and returns false. A stored date 0 to 2 days back shows nothing; any
     * other value, for example 5 days or a negative count, stores today and shows the upgrade
     * dialog.
     */
    private boolean checkSupportProposal()
    {
        if(!DbAdminHelper.adsEnabled) 
            return false;
                        
        if(SdaUtil.toShortZero(DbAdminHelper.adHeight) <= 0)
            return false;
                                                
        IniFile ini = IniFile.getInstance();
        String dateText = ini.getProperty("SSqlDbAdminProposeSupportDate");
                
        Date date = null;
        
        try
        {
            // A parse failure clears dateText so that the next branch treats it like a missing
            // date.
            date = SdaUtil.parseCompactDate(dateText);
        }
        catch(Exception e)
        {
            dateText = null;
        }
        
        if(StringUtil.isEmpty(dateText))
        {
            ini.put("SSqlDbAdminProposeSupportDate", SdaUtil.currentDateCompact());
            DbAdminHelper.reloadIni(this, ini);
            return false;//first definition
        }

        boolean isAdviceShown = false;

        int daysBetween = SdaUtil.daysSinceNow(date);
        if(daysBetween >= 0 && daysBetween <= 2)//in 3 days, no proposal            
        {                
            isAdviceShown = false;
        }
        else//proposal is shown now
        {
           ini.put("SSqlDbAdminProposeSupportDate", SdaUtil.currentDateCompact());		            
           DbAdminHelper.reloadIni(this, ini);
           isAdviceShown = showUpgradeDialog(Messages.getLater(), null);
        }
        return isAdviceShown;        
    }
    
    /**
     * Reads the four connection values from the map and passes them to connectWithLoginLimit. Only
     * a granted login starts TableAdminActivity, with 1001 as both the request code and the
     * requestId extra.
     */
    private boolean openTableAdmin(HashMap<String, Object> pr)
    {
        if(pr == null)
            return false;
        
        String serverIpConnect = (String)pr.get("serverIpConnect");
        String dbName = (String)pr.get("dbName");
        String user = (String)pr.get("user");
        String password = (String)pr.get("password");          

        boolean granted = DbAdminHelper.connectWithLoginLimit(this, serverIpConnect, dbName, user, password);
        if(!granted)
            return false;   
                    
        Intent intent = new Intent(this, TableAdminActivity.class);
        intent.putExtra("requestId", 1001);       
        startActivityForResult(intent, 1001);      

        return true;
    }            
    
    /**
     * Same login step as openTableAdmin; it also passes dbName in the intent and uses 1002 as the
     * request code.
     */
    private boolean openQueryTables(HashMap<String, Object> pr)
    {        
        if(pr == null)
            return false;
        
        String serverIpConnect = (String)pr.get("serverIpConnect");
        String dbName = (String)pr.get("dbName");
        String user = (String)pr.get("user");
        String password = (String)pr.get("password");                
     
        boolean granted = DbAdminHelper.connectWithLoginLimit(this, serverIpConnect, dbName, user, password);
        if(!granted)
            return false;      
                    
        Intent intent = new Intent(this, QueryTablesActivity.class);
        intent.putExtra("requestId", 1002);       
        intent.putExtra("dbName", dbName);        
        startActivityForResult(intent, 1002);      

        return true;
    }        
       
    /**
     * closeAllConnections runs in the finally block whether the drop succeeds, fails or throws. On
     * success the list reloads and the stored password for that server and database is removed.
     * Any exception, including one from closing, shows a dialog tagged sddrd and returns false.
     */
    private boolean dropDatabase(HashMap<String, Object> pr)
    {             
        if(pr == null)
            return false;
        
        String serverIpConnect = (String)pr.get("serverIpConnect");
        String dbName = (String)pr.get("dbName");
        String user = (String)pr.get("user");
        String password = (String)pr.get("password");        

        boolean dropped = false;
        
        try
        {            
            try
            {
                dropped = DbAdminHelper.connectDropDb(this, serverIpConnect, dbName, user, password);   
                if(dropped)
                {
                    reloadDatabaseList();                
                    DbAdminHelper.removePasswordForDb(serverIpConnect, dbName);
                    Dialogs.showDefaultInput(this, Messages.format("Database.has.been.dropped", SdaUtil.quoteSingle(dbName))); 
                }
            }
            finally
            {
                DbAdminHelper.closeAllConnections(this);
            }
        }
        catch (Exception e)
        {
            Dialogs.showMessage(this, "sddrd", SdaUtil.describeError(e));	
            return false;
        }
        return dropped;
    }

    /**
     * Needs every connection closed first; if closing fails, the server screen is not started.
     */
    private boolean startDbServer()
    {	
            boolean isClosed = DbAdminHelper.closeAllConnections(this);
            if(!isClosed)
                return false;

            DbAdminHelper.putSession("SSqlAdmin_ServerSocketDb", null);	//clears previous session or resets this reference;
            startActivity(new Intent(this, DbServerActivity.class));
            return true;
    }    
    
    /**
     * Writes the version from the same literal shown in the title, plus the install date, using
     * today's compact date when the given one is empty; the result of reloadIni is returned.
     */
    private boolean saveVersionInfo(String installDate)
    {
        IniFile ini = IniFile.getInstance();
        String version = Double.toString(3.51);
        ini.put("SSqlDbAdminVersion", version);		         
        ini.put("SDA_Install_YearMonthDay", StringUtil.isEmpty(installDate) ? SdaUtil.currentDateCompact() : installDate);
        return DbAdminHelper.reloadIni(this, ini);
    }
    
    /**
     * Passes any stored install date through, so an existing date survives when the version is
     * rewritten.
     */
    private boolean ensureInstallDate() 
    {
        String installDate = IniFile.getValue("SDA_Install_YearMonthDay");
        return saveVersionInfo(installDate);
    }

    private void setSelectedDb(String selectedDb)
    {
        this.selectedDb = selectedDb;
    }
    
    /**
     * Returns without effect while tvServer is unset. Server mode shows red and local mode shows
     * blue, in bold, with the localized name in brackets after the Environment text.
     */
    public void updateEnvironmentLabel() 
    {            
        if(tvServer == null) return;

        int colorId = 0;
        String environment = null;
        
        if(DbAdminHelper.isServerMode())
        {
                environment = Messages.getMessage("Server");
                colorId = Color.RED;
        } 
        else
        {
                environment = Messages.getMessage("Local");
                colorId = blueColor;
        }
        
        tvServer.setTextColor(colorId);
        tvServer.setTypeface(Typeface.DEFAULT_BOLD);
        environment = Messages.getMessage("Environment") + "[" + environment + "]";
        tvServer.setText(environment);        	
    }
    
    /**
     * A null list means the lookup failed; the current adapter is kept and false is returned. An
     * empty list still counts as connected and empties the view.
     */
    public boolean reloadDatabaseList()
    {
           List<String> dbList = loadDatabaseNames();
           boolean isConnected = dbList != null;
           if(isConnected)
                 showDatabaseList(dbList);
           return isConnected;
    }
    
    /**
     * Replaces the adapter on each call; a null list or an unset listView leaves the screen
     * unchanged.
     */
    public void showDatabaseList(List<String> allDbNames)
    {
         if( listView == null)
             return;
         if(allDbNames != null)
         {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allDbNames);
            listView.setAdapter(adapter);		                
         }
    }    
}
