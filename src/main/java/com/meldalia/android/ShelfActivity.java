/*
 * Shows a grid of catalogs, loads them in the background, and can log in first. onCreate picks the
 * start path. Outside preview, a stored "is_logged" flag starts a hidden-catalog download; without
 * it the catalog list is fetched. In preview, it either logs in with saved credentials or shows a
 * login dialog. LoginAsyncTask starts GetCatalogsAsyncTask on success, and that task fills the
 * category adapter and the grid. Each task start is guarded so a new task begins only when none
 * exists or the last one finished. A receiver registered in onCreate and unregistered in onDestroy
 * redraws the grid on each broadcast.
 */
package com.meldalia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalia.android.AsyncTasK.DownloadHideCatalog;
import com.meldalia.android.arrayadapters.CatalogArrayAdapter;
import com.meldalia.android.beans.CatalogPlaceholder;
import com.meldalia.android.beans.Category;
import com.meldalia.android.services.DownloadHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ShelfActivity extends BaseActivity {

	private static final String TAG = "MeldaliaActivity";
	/**
	 * Static, so it outlives this instance and survives activity recreation. It is set when the
	 * login dialog's Login button is pressed with both fields filled, even before the login
	 * succeeds, and the next preview onCreate then logs in with saved credentials instead of
	 * showing the dialog.
	 */
	static boolean alreadyLogged = false;
	private GridView gv;
        
        DownloadHelper loginService;
        ResponseReceiver receiver;
        /**
         * Task references are kept so each start site can check whether the previous task of the
         * same kind has finished.
         */
        LoginAsyncTask makeLoginTask;
        GetCatalogsAsyncTask getCatalogsTask;
        CatalogArrayAdapter adapter;
        private TextView mNoCatalogsFound;
        /**
         * Shared by every start path. It is dismissed only in GetCatalogsAsyncTask.onPostExecute
         * or by the login dialog's Cancel button. LoginAsyncTask never dismisses it itself, so
         * after a login it stays up until the catalog fetch it triggers completes.
         */
        ProgressDialog progressDialog;
        /**
         * Kept as a field so onDestroy can dismiss a login dialog that is still open.
         */
        public AlertDialog alert;
	

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginService = DownloadHelper.getInstance(this);
		setTheme(R.style.ShelfActivity);
		setContentView(R.layout.main_nologin);
                
                // The action string must match ResponseReceiver.ACTION_RESP on the sending side,
                // and the default category is added so intents carrying that category still match.
                IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                receiver = new ResponseReceiver();
                registerReceiver(receiver, filter);
                
                // Initialize the view.
                mNoCatalogsFound = (TextView) findViewById(R.id.no_catalogs_found);
                // Visible until catalogs are loaded.
                mNoCatalogsFound.setVisibility(View.VISIBLE);
                
                gv = (GridView) findViewById(R.id.listCatalog);
		gv.setCacheColorHint(Color.TRANSPARENT);
                
                int numberOfColumns = getResources().getInteger(R.integer.num_columns_shelf);
                
                gv.setNumColumns(numberOfColumns);
		
                
                if (!isPreview())
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                            boolean isLogged = prefs.getBoolean("is_logged", false);
                            if(isLogged){
                                showLoginButton();
                                String appId = getResources().getString(R.string.appId);
                                // Credentials come from the default preferences, not from
                                // CT_PREFERENCES, which the preview login path uses.
                                DownloadHideCatalog dhc = new DownloadHideCatalog(this, prefs.getString("username_login", ""), prefs.getString("password_login", ""), appId);
                                startMyTask(dhc); 
                            }else {
                              // A new fetch is started only when none exists or the previous one
                              // has finished; otherwise the existing task keeps running and no
                              // second progress dialog is shown.
                              if (getCatalogsTask == null || getCatalogsTask.getStatus().equals(AsyncTask.Status.FINISHED) )
                                {
                                        progressDialog = ProgressDialog.show(this, "", getString(R.string.alert_wait), true);
                                        getCatalogsTask = new GetCatalogsAsyncTask();
                                        getCatalogsTask.execute();
                                } 
                            }        
                }
                else{
                    if (alreadyLogged)
                    {
                        // Nothing happens in this branch when either saved value is empty, so the
                        // activity shows neither a login nor a dialog.
                        SharedPreferences settings = getSharedPreferences("CT_PREFERENCES", Context.MODE_PRIVATE);
                        String username = settings.getString("username", "");
                        String password = settings.getString("password", "");
                        
                        if(!username.isEmpty() && !password.isEmpty()){
                                if (makeLoginTask == null || makeLoginTask.getStatus().equals(AsyncTask.Status.FINISHED) )
                                {
                                        progressDialog = ProgressDialog.show(this, "", getString(R.string.alert_wait), true);
                                        makeLoginTask = new LoginAsyncTask();
                                        makeLoginTask.execute(username, password);
                                } 
                        }     
                    } 
                    // alreadyLogged is not changed between these checks, so exactly one of the two
                    // branches runs on each create.
                    if(!alreadyLogged) showpopup();  
                }  
	}
        
        @Override
        public void refresh(){
                if (getCatalogsTask == null || getCatalogsTask.getStatus().equals(AsyncTask.Status.FINISHED) )
                {
                        progressDialog = ProgressDialog.show(this, "", getString(R.string.alert_wait), true);
                        getCatalogsTask = new GetCatalogsAsyncTask();
                        getCatalogsTask.execute();
                }
        }
        
        @Override
        protected void onSaveInstanceState(Bundle outState) {
        	// An AsyncTask cancelled with cancel(true) delivers onCancelled instead of
        	// onPostExecute, so this run never fills the grid.
        	if(getCatalogsTask != null && getCatalogsTask.getStatus().equals(AsyncTask.Status.RUNNING)){
                        getCatalogsTask.cancel(true);
                } 	
        	super.onSaveInstanceState(outState);
        }
        
        @Override
        public void showPreviewLogin(){
                
        }

        
        @Override
        public void refreshLogin(){
                // Reads the catalogs synchronously on the calling thread with a null URL and the
                // "login" mode. For example, two categories holding 2 and 3 catalogs give 2
                // categories and 5 grid items, in the map's iteration order.
                List<CatalogPlaceholder> catalogs = new ArrayList<CatalogPlaceholder>();
                List<Category> categories = new ArrayList<Category>();
                Map<Category, List<CatalogPlaceholder>> catalogsMap = loginService.getCatalogs(null, this, "login");
                Set<Entry<Category, List<CatalogPlaceholder>>> set = catalogsMap.entrySet();   
                Iterator<Entry<Category, List<CatalogPlaceholder>>> i = set.iterator();
                while(i.hasNext()){
                        Map.Entry<Category, List<CatalogPlaceholder>> me = i.next();
                        categories.add(me.getKey());
                        catalogs.addAll(me.getValue());
                }
                setCategoryAdapter(categories);
                adapter = new CatalogArrayAdapter(this, catalogs); 
                supportInvalidateOptionsMenu();
                // Unlike the background fetch, the adapter is replaced even when the list is
                // empty, leaving the "no catalogs" text visible.
                if(catalogs.isEmpty() == false)
                {
                	mNoCatalogsFound.setVisibility(View.GONE);
                }
                gv.setAdapter(adapter);
                adapter.notifyDataSetChanged(); 
        }
        
        @Override
        protected void onDestroy() {
                super.onDestroy();
                // unregisterReceiver throws if the receiver is not registered, and any such
                // exception is swallowed so the rest of teardown still runs.
                try {
                	unregisterReceiver(receiver);
                } catch (Exception e) {
                	; // Fail silently
                }
                
                if (alert != null) {
                	alert.dismiss();
                }
        }
        
        private void showpopup() {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Login");

            LayoutInflater factory = LayoutInflater.from(this);
            // Inflated with a null parent because the dialog supplies its own container.
            final View textEntryView = factory.inflate(R.layout.login, null);

            // The fields are pre-filled from CT_PREFERENCES, so an empty value leaves its field
            // blank.
            SharedPreferences settings = getSharedPreferences("CT_PREFERENCES", Context.MODE_PRIVATE);
            String username = settings.getString("username", "");
            String password = settings.getString("password", "");

            EditText usd = (EditText) textEntryView.findViewById(R.id.editText1);
            EditText psw = (EditText) textEntryView.findViewById(R.id.editText2);
            usd.setText(username);
            psw.setText(password);

            builder.setIcon(R.drawable.icon);

            builder.setView(textEntryView);

            builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int whichButton) {
                    // Values are re-read from the inflated view at click time so that edits made
                    // in the dialog are used.
                    EditText usd = (EditText) textEntryView.findViewById(R.id.editText1);
                    EditText psw = (EditText) textEntryView.findViewById(R.id.editText2);
                    final String username = usd.getText().toString();
                    final String password = psw.getText().toString();
                    // When either field is empty nothing is started and alreadyLogged stays
                    // unchanged. The dialog still closes, as AlertDialog buttons do by default.
                    if(!username.isEmpty() && !password.isEmpty()){
                            if (makeLoginTask == null || makeLoginTask.getStatus().equals(AsyncTask.Status.FINISHED) )
                            {
                                    progressDialog = ProgressDialog.show(ShelfActivity.this, "", getString(R.string.alert_wait), true);
                                    makeLoginTask = new LoginAsyncTask();
                                    makeLoginTask.execute(username, password);
                            } 
                            alreadyLogged = true;
                    } 
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int whichButton) {
                        // Closes a progress dialog left showing by a failed login that re-opened
                        // this dialog.
                        if (progressDialog != null) {
                                progressDialog.dismiss();
                        }
                }
            });
            alert = builder.create(); 
            alert.show();
	}
        
        private class GetCatalogsAsyncTask extends AsyncTask<Void, Void, List<CatalogPlaceholder>> {
                @Override
                protected List<CatalogPlaceholder> doInBackground(Void... params) {
                	String stringUrl;
                	// In preview, the URL is assembled from string resources, for example base URL
                	// + list path + "/dev/" + device + "/ver/" + api. Otherwise the inherited
                	// getCatalogsUrl supplies it.
                	if (isPreview()) {
            			String baseUrlSecure = getString(R.string.baseurl_secure);
            			String getCatalogslogged = getString(R.string.getcatalogslistloggeduser);
            			String dev = "/dev/" + getString(R.string.device);
            			String ver = "/ver/" + getString(R.string.api);
            			stringUrl = baseUrlSecure + getCatalogslogged + dev + ver;
          			
            		} else {
            			stringUrl = getCatalogsUrl();
            		}
                	// Called with the same URL before getCatalogs.
                	loginService.getUrlAboutZip(stringUrl);
                	
                    List<CatalogPlaceholder> catalogs = new ArrayList<CatalogPlaceholder>();
                    List<Category> categories = new ArrayList<Category>();
                    // The map is flattened as in refreshLogin, and the categories are handed to
                    // setCategoryAdapter before the catalog list is returned.
                    Map<Category, List<CatalogPlaceholder>> catalogsMap = loginService.getCatalogs(stringUrl, 
                    		ShelfActivity.this, "no_login");
                    Set<Entry<Category, List<CatalogPlaceholder>>> set = catalogsMap.entrySet();
                    Iterator<Entry<Category, List<CatalogPlaceholder>>> i = set.iterator();
                    while(i.hasNext()){
                            Map.Entry<Category, List<CatalogPlaceholder>> me = i.next();
                            categories.add(me.getKey());
                            catalogs.addAll(me.getValue());
                    }
                    setCategoryAdapter(categories);
                    return catalogs;
                }

                @Override
                protected void onPostExecute(List<CatalogPlaceholder> catalogs) {
                	// Dismissed unconditionally, which relies on every start path having shown
                	// progressDialog beforehand; the login path reuses the dialog shown before the
                	// login task.
                	progressDialog.dismiss();

                	// An empty result leaves the previous adapter in place and the "no catalogs"
                	// text visible.
                	if (!(catalogs.isEmpty())) {
	                    adapter = new CatalogArrayAdapter(ShelfActivity.this, catalogs); 
	                    supportInvalidateOptionsMenu();
	                    if(catalogs.isEmpty() == false)
	                    {
	                    	mNoCatalogsFound.setVisibility(View.GONE);
	                    }
	                    gv.setAdapter(adapter);
	                    // Runs after the grid has its new adapter, so downloadCatalogsIfLogged
	                    // works on the list that is now shown.
	                    downloadCatalogsIfLogged();
	                    
	                    adapter.notifyDataSetChanged(); 
                	}
                }
        }
        
        private class LoginAsyncTask extends AsyncTask<String, Void, Boolean> {
                @Override
                protected Boolean doInBackground(String... params) {
        			// The login endpoint is the secure base URL joined with the makelogin path
        			// resource.
        			String stringUrl = getString(R.string.baseurl_secure) + getString(R.string.makelogin);
			        
			Log.w(TAG, stringUrl);
			        
			// params[0] is the username and params[1] the password, matching the order every
			// caller passes them to execute.
			return loginService.makeLogin(stringUrl, params[0], params[1]);                        
                }
                
                
                @Override
                protected void onPostExecute(Boolean result) {
                	if(result.equals(Boolean.TRUE)){
                		// No progress dialog is shown here; the one from the login start stays up
                		// until this fetch finishes.
                		if (getCatalogsTask == null || getCatalogsTask.getStatus().equals(AsyncTask.Status.FINISHED) )
                		 {
                			getCatalogsTask = new GetCatalogsAsyncTask();
                			getCatalogsTask.execute();
                		 }
                		
                	}
                	else{
                		// On failure the login dialog is shown again, pre-filled from
                		// CT_PREFERENCES, together with a toast centred vertically.
                		showpopup();
                		Toast toast = Toast.makeText(ShelfActivity.this, "Wrong email or password. Please try again.", Toast.LENGTH_LONG);
	                	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	                	toast.show();
                		
                	}
                }
        }


        /**
         * A non-static inner class, so it reaches this activity's adapter directly. It only works
         * while it is registered, between onCreate and onDestroy.
         */
        public class ResponseReceiver extends BroadcastReceiver
        {
            public static final String ACTION_RESP =
              "com.meldalia.intent.action.MESSAGE_PROCESSED";

            @Override
            public void onReceive(Context context, Intent intent) {
            	// Broadcasts that arrive before any catalogs have loaded are ignored, because
            	// there is no adapter to notify yet.
            	if (adapter != null) {
            		adapter.notifyDataSetChanged();
            	}
            }
        }
    
        


}
