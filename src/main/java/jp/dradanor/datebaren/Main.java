/*
 * Runs the settings screen that stores the preferences the receiver and the status bar services
 * read: ENABLE, ALPHA, BAR and the chosen app's PKG, ACT and NAM. Choosing an app starts this
 * activity as a worker thread that fills applicationAdapter from either all installed apps or
 * recent tasks, then posts to handler, which on the UI thread dismisses the spinner and opens the
 * chooser. The fields list, thread, progressDialog and applicationAdapter are shared between those
 * two threads. Setting changes call startBar, which clears the notification and alarm and, when
 * enabled, asks Receiver to rearm them, or endBar when the bar is turned off.
 */
package jp.dradanor.datebaren;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.nobot.libAdMaker.libAdMaker;

public class Main extends Activity implements Runnable, View.OnClickListener
{
    private TextView button1;
    private TextView button2;
    private TextView button3;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private ProgressDialog progressDialog;
    
    private AlertDialog.Builder alertDialogAppChooseBuilder;
    private AlertDialog.Builder alertDialogInfoBuilder;
    
    public SharedPreferences sharedPreferences=null;
    public SharedPreferences.Editor sharedPreferenceEditor=null;
    
    public ApplicationListViewAdapter applicationAdapter = null;
    
    private PackageManager packageManager;
    private ApplicationList applicationList;
    private WakeUpList wakeUpList;
    private Thread thread ;
    /**
     * True for all installed apps, false for recent tasks; set on the UI thread before the worker
     * starts, then read by run and later by handler.
     */
    private boolean list;
    private String app_name;
    private String app_pkg;
    private String app_class;
    
	private libAdMaker mAdMaker;
	public static final String AD_SID = "YOUR_SITE_ID";
	public static final String AD_ZID = "YOUR_ZONE_ID";
	public static final String AD_URL = "http://images.ad-maker.info/apps/YOUR_APP_ID.html";

    /**
     * Same string as Receiver.ACTION_ALARM_SET, which is the value Receiver compares against, so
     * the two must stay equal.
     */
    public static final String ACTION_ALARM_SET="jp.dradanor.DATE_EN_W_ALARM_SET";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
		mAdMaker = (libAdMaker)findViewById(R.id.adview_id);
		mAdMaker.siteId = AD_SID;
		mAdMaker.zoneId = AD_ZID;
		mAdMaker.setUrl(AD_URL);
		mAdMaker.start();
        
        button1 = (TextView)findViewById(R.id.button1);
        button1.setOnClickListener(this);
        
        button2 = (TextView)findViewById(R.id.button2);
        button2.setOnClickListener(this);
        
        button3 = (TextView)findViewById(R.id.button3);
        button3.setOnClickListener(this);
        
        
        // An empty NAM means no app has been chosen yet, so the button keeps the text from the
        // layout.
        app_name = PreferenceManager.getDefaultSharedPreferences(this).getString("NAM","");
        
        if(!app_name.equals("")){
        	button1.setText(" "+app_name);
        }
        
    	// checkBox1 must be found and set before startBar below, since startBar reads its checked
    	// state.
    	boolean cb1Enabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE", false);
        checkBox1 = (CheckBox)findViewById(R.id.checkbox1);
        checkBox1.setChecked(cb1Enabled);
        
        // On each creation of the activity, clears the bar and, when enabled, rearms it.
        startBar();
		
        checkBox1.setOnClickListener(new View.OnClickListener(){
		    @Override
			public void onClick(View v) {
		        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        sharedPreferenceEditor = sharedPreferences.edit();
		        // ENABLE is committed before acting because Receiver reads it from preferences; a
		        // checked box then asks for the bar style, and only a choice in that dialog calls
		        // startBar.
		        sharedPreferenceEditor.putBoolean("ENABLE", ((CheckBox)v).isChecked());
		        sharedPreferenceEditor.commit();
		        if(((CheckBox)v).isChecked()){
		        	statusBarDialog();
		        }else{
		        	endBar();
		        }
		    }
		});
        
        
        checkBox2 = (CheckBox)findViewById(R.id.checkbox2);
        checkBox2.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ALPHA", false));
        checkBox2.setOnClickListener(new View.OnClickListener(){
		    @Override
			public void onClick(View v) {
		        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        sharedPreferenceEditor = sharedPreferences.edit();
		        // The theme flag is committed first so the service started through startBar draws
		        // the icon with the new value.
		        sharedPreferenceEditor.putBoolean("ALPHA", ((CheckBox)v).isChecked());
		        sharedPreferenceEditor.commit();
		        startBar();
		    }
		});
        
        packageManager = getPackageManager();
        // One builder is kept and reused; each showAppListDialog call replaces its title, adapter
        // and click listener before showing it.
        alertDialogAppChooseBuilder  = new AlertDialog.Builder(this);
        alertDialogAppChooseBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
        });

    }
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mAdMaker.destroy();
		mAdMaker = null;
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		mAdMaker.start();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mAdMaker.stop();
		// progressDialog is non-null while a list is being built, until the handler sets it back to
		// null. The worker may have finished and set thread to null before that.
		if(progressDialog!=null)
		{
			if(thread!=null) thread.interrupt();
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    // screen orientation or keyboard orientation changed
		super.onConfigurationChanged(newConfig);
	}

    
	/**
	 * The two choices differ only in list. Each builds a cancelable spinner whose cancel
	 * interrupts the worker, which then posts failure to handler instead of opening the chooser.
	 */
	public void showSelectListAlertDialog(){

        final CharSequence[] items = {getString(R.string.get_all), getString(R.string.get_history)};
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(0 == item){
                	progressDialog= new ProgressDialog(Main.this);
                	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            			@Override
            			public void onCancel(DialogInterface dialog)
            			{
            				if(thread!=null) thread.interrupt();
            			}
            		});
            		progressDialog.setMessage(getString(R.string.progress_message));
            		progressDialog.show();
            		// list must be set before start, because run reads it on the new thread.
            		list=true;
                	thread = new Thread(Main.this);
                	thread.start();
                }else if(1 == item){
                	progressDialog= new ProgressDialog(Main.this);
                	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            			@Override
            			public void onCancel(DialogInterface dialog)
            			{
            				if(thread!=null) thread.interrupt();
            			}
            		});
            		progressDialog.setMessage(getString(R.string.progress_message));
            		progressDialog.show();
                    	list=false;
                    	thread = new Thread(Main.this);
                    	thread.start();
                }
            }
        }).show();
	}
    
    
	/**
	 * Must be called after run has filled applicationAdapter and the list named by flag. which is
	 * an adapter position and indexes the arrays directly, because run added items in array order;
	 * WakeUpList sorts only registList, not its arrays, so positions still match.
	 */
	public void showAppListDialog(final boolean flag)
	{
		alertDialogAppChooseBuilder.setTitle(R.string.dialog_title);
		alertDialogAppChooseBuilder.setAdapter(applicationAdapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(flag){
					app_name=applicationList.applicationName[which];
					app_pkg=applicationList.packageName[which];
					app_class=applicationList.activityName[which];
				}else{
					app_name=wakeUpList.applicationName[which];
					app_pkg=wakeUpList.packageName[which];
					app_class=wakeUpList.activityName[which];
				}
			        // PKG and ACT become the target of the notification's tap intent and NAM its
			        // text, read by both status bar services; startBar then redraws the
			        // notification with them.
			        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			        sharedPreferenceEditor = sharedPreferences.edit();
			        sharedPreferenceEditor.putString("PKG", app_pkg);
			        sharedPreferenceEditor.putString("ACT", app_class);
			        sharedPreferenceEditor.putString("NAM", app_name);
			        sharedPreferenceEditor.commit();
			        button1.setText(" "+app_name);
			        startBar();
			}
		});
		alertDialogAppChooseBuilder.show();
	}
	
	public void showInfoAlertDialog(){
		// A new builder on each call, with an OK button that only closes the dialog; the body is
		// the inflated info layout.
		alertDialogInfoBuilder = new AlertDialog.Builder(this);
   		alertDialogInfoBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface dialog, int whichButton)
             {
             }
        });
   		
		AlertDialog alertDialog = alertDialogInfoBuilder.create();
		alertDialog.setOwnerActivity(this);
        alertDialog.setTitle(R.string.app_info);
		LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.info, null);
		alertDialog.setView(linearLayout);
		alertDialog.show();

	}
	
	/**
	 * Item 0 is the ongoing style and item 1 the plain one. The chosen index is stored as BAR,
	 * which the services compare with 0 to add FLAG_ONGOING_EVENT; the stored value, default 0,
	 * preselects the current item.
	 */
	public void statusBarDialog(){
        final CharSequence[] itemsBar = {getString(R.string.bar_ongoing), getString(R.string.bar_notifications)};

    	int bar = PreferenceManager.getDefaultSharedPreferences(this).getInt("BAR", 0);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bar_select);
        builder.setSingleChoiceItems(itemsBar, bar, new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int item){
        		SharedPreferences.Editor sharedPreferenceEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        		sharedPreferenceEditor.putInt("BAR", item);
        		sharedPreferenceEditor.commit();
        		// Dismissed explicitly because a click in a single-choice list does not close the
        		// dialog by itself.
        		dialog.dismiss();
        		startBar();
        	}
        });
        builder.show();
		
	}
	
	/**
	 * Worker body, started only from showSelectListAlertDialog. It replaces applicationAdapter
	 * with a new one, fills it from the list selected by list, and posts message 0 on success or 1
	 * on any exception, including an interrupt.
	 */
	public void run()
	{
		if(list){
			try
			{
				applicationAdapter = new ApplicationListViewAdapter(this);
					applicationList=new ApplicationList(packageManager);
					packageManager = getPackageManager();
		      			for(int i=0;i<applicationList.registCount;i++)
		      			{
		      				ApplicationListViewItem item = new ApplicationListViewItem();
		      				item.image=applicationList.applicationIcon[i];
		      				item.text=applicationList.applicationName[i];
		      				applicationAdapter.add(item);
							// The sleep is where an interrupt from cancel or onPause surfaces as
							// InterruptedException; it also adds about 10 ms per app, so 200 apps
							// take at least 2 seconds.
							Thread.sleep(10);
		      			}
		      			handler.sendEmptyMessage(0);
			}catch(Exception e){
				handler.sendEmptyMessage(1);
			}
      			thread=null;
		}else{
			try
			{
				applicationAdapter = new ApplicationListViewAdapter(this);
					wakeUpList=new WakeUpList(packageManager, getApplicationContext());
		      			for(int i=0;i<wakeUpList.registCount;i++)
		      			{
		      				ApplicationListViewItem item = new ApplicationListViewItem();
		      				item.image=wakeUpList.applicationIcon[i];
		      				item.text=wakeUpList.applicationName[i];
		      				applicationAdapter.add(item);
		      			}
		      			// This loop has no sleep, so an interrupt from a cancel or a pause is checked here.
		      			if(Thread.interrupted()) throw new InterruptedException();
		      			handler.sendEmptyMessage(0);
			}catch(Exception e){
				handler.sendEmptyMessage(1);
			}
      			thread=null;
		}
	}

	/**
	 * Created in a field initializer on the UI thread, so it is bound to the main looper and
	 * handleMessage runs there. It dismisses and clears progressDialog; what 0 opens the chooser
	 * for the list run built, and what 1 ends with nothing shown.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			progressDialog=null;
			if(msg.what==0)
			{
				showAppListDialog(list);
			}
		}
	};

    @Override
	public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button1:
        	showSelectListAlertDialog();
        	break;
        case R.id.button2:
        	// Hands the market search URI to whatever activity handles ACTION_VIEW for it;
        	// startActivity throws if no activity does.
        	Uri uri = Uri.parse("market://search?q=pname:jp.dradanor.datebarenb");
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
        	break;
        case R.id.button3:
        	showInfoAlertDialog();
        	break;
        }

    }
    
    /**
     * endBar runs first so a disabled bar stays cleared; when enabled, ACTION_ALARM_SET makes
     * Receiver arm the next midnight alarm and start StatusBarServiceFast, which posts today's
     * notification.
     */
    private void startBar(){
    	endBar();
    	if(checkBox1.isChecked()){
        	Intent intentBroadcast = new Intent(getApplicationContext(), Receiver.class);
			intentBroadcast.setAction(ACTION_ALARM_SET);
        	sendBroadcast(intentBroadcast);
    	}
    }
    /**
     * The notification id and the PendingIntent must match what the services and Receiver use:
     * same component, type, action and request code 0, so cancel finds the alarm Receiver armed.
     * The type is the resource id written as a decimal string, not the app name text.
     */
    private void endBar(){
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(R.string.app_name);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intentBroadcast = new Intent(getApplicationContext(), Receiver.class);
		intentBroadcast.setType(String.valueOf(R.string.app_name));
		intentBroadcast.setAction(Receiver.ACTION_ALARM_GET);
		PendingIntent pendingIntentBroadcast = PendingIntent.getBroadcast(getApplicationContext(), 0, intentBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntentBroadcast);
    }
}
