package com.meldalia.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldalia.android.AsyncTasK.SendBufferStats;
import com.meldalia.android.AsyncTasK.UpdateStats;
import com.meldalia.android.R;
import com.meldalia.android.database.DatabaseHelper;
import com.meldalia.android.database.Stats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Manage Stats for the application and for download
 */

public class ManageStats {
    private String param;
    private String url;
    private Context context;

    /**
     * Prepares stats for application start events
     * @param context Context
     * @param typeAction int
     */
    public ManageStats(Context context, int typeAction){
        this.context=context;

        // Only codes 0, 1 and 2 set param in this constructor.
        switch (typeAction)
        {
            default:
                break;
            case 0:
                this.param="First start";
                break;
            case 1:
                this.param="App start";
                break;
            case 2:
                this.param="App restart";
                break;

        }

        // The URL, random value included, is fixed here, so every sendStats call on this object
        // sends the same URL.
        this.url=getUrlStats();
    }

    /**
     * Prepares stats for catalog download and open
     * @param context Context
     * @param typeAction int
     * @param catalogCode String
     */
    public ManageStats(Context context, int typeAction, String catalogCode){
        this.context=context;

        // This constructor handles only code 5 (download) and code 6 (open).
        switch (typeAction)
        {
            default:
                break;
            case 6:
                this.param=catalogCode+"/open";
                break;
            case 5:
                this.param="download/"+catalogCode;
                break;

        }

        this.url=getUrlStats();
    }

    /**
     * Prepares stats for adding a favourite page
     * @param context Context
     * @param typeAction int
     * @param catalogCode String
     * @param pageNumber String
     */
    public ManageStats (Context context, int typeAction, String catalogCode, String pageNumber){

        this.context=context;
        // Only code 3 sets param in this constructor.
        switch (typeAction)
        {
            default:
                break;
            case 3:
                this.param=catalogCode+"/add favourite/"+"Page "+pageNumber;
                break;
        }
        this.url=getUrlStats();
    }

    /**
     * Prepares stats for detail views and searches
     * @param context Context
     * @param typeAction int
     * @param catalogCode String
     * @param pageNumber String
     * @param detailCode String
     */
    public ManageStats(Context context, int typeAction, String catalogCode, String pageNumber, String detailCode){
        this.context=context;

        // Codes 4 and 7 share this signature. The search path puts the detail code before the
        // page, with a space after "search/".
        switch (typeAction)
        {
            default:
                break;
            case 4:
                this.param=catalogCode+"/Page "+pageNumber+"/Detail "+detailCode;
                break;
            case 7:
                this.param=catalogCode+"/search/ "+detailCode+"/Page "+pageNumber;
                break;

        }

        this.url=getUrlStats();
    }

    /**
     * Check if network exist, in this case send stats URL.
     * There is no network the URL is saved in the buffer
     */
    public void sendStats(){

        // When online, the URL is sent at once. When offline, it is stored in the Stats table so
        // checkBuffer can send it later.
        if(ConnectionManager.isOnline(context))
        {
            UpdateStats stats = new UpdateStats(context, url);
            stats.startMyTask(stats);
        }else
        {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Stats st = new Stats();
            st.addUrl(db, url);

            db.close();
            dbHelper.close();
        }

    }

    private String getRandom(){
        // nextInt(10000) gives 0 to 9999, so repeated hits produce different request URLs.
        return String.valueOf(new Random().nextInt(10000));
    }

    private String getUrlStats()
    {
        String url = "";
        String id_site = context.getResources().getString(R.string.siteId);
        String rand = getRandom();
        // The event path is form-encoded for the url parameter: "App start" becomes "App+start"
        // and "/" becomes "%2F".
        String parameterEncode = getParamEncoding(this.param);

        url = "http://stats.sampleapp.example/s1/piwik.php?";
        url += "idsite="+id_site+"&";
        // Piwik records the hit only when rec=1 is present.
        url += "rec=1&";
        url += "url="+parameterEncode+"&";
        url += "rand="+rand;

        return url;
    }

    private String getParamEncoding(String param){

        String result="";
        try {
            result = URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * If online, sends the stats URLs buffered while offline
     */
    public void checkBuffer(){

        // Nothing happens offline. Online, the send task starts only when the buffer holds at
        // least one row.
        if(ConnectionManager.isOnline(context)){

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Stats stats =new Stats();
            Cursor cursor = stats.getStats(db);

            if(cursor.moveToFirst()){
                SendBufferStats send = new SendBufferStats(context, cursor);
                send.startMyTask(send);
            } else
                cursor.close();

            db.close();
            dbHelper.close();

        }
    }

}
