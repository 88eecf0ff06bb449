/*
 * Builds the offer list from two chained network calls plus local preferences. onCreate reads
 * offerKey and showOurOffer from the shared "myprefadmob" file. getIP, loadMyOffers and GetData
 * then run in that order, and each one starts the next from its success path, so _myIP is set
 * before the offer address is built. Both request addresses are kept encrypted and decrypted by
 * getOriginalURL with a key from a separate preference file. Request failures, an empty IP and a
 * missing connection all show the same dialog, which either restarts through SplashActivity or
 * closes the screen.
 */
package com.app.finger.sugarchecker.joke;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.finger.sugarchecker.joke.adapters.AndroidListAdapter;
import com.app.finger.sugarchecker.joke.model.AppController;
import com.app.finger.sugarchecker.joke.model.ConnectionDetector;
import com.app.finger.sugarchecker.joke.model.Help;

import fc.info.appdata.AESHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists apps to install. With an offerKey stored, it first fetches the device IP, then the offer
 * list. Offers for installed apps are dropped, SplashActivity.appList is optionally appended,
 * and the result is sorted. Without a key only SplashActivity.appList is shown.
 */
public class OfferwallActivity extends AppCompatActivity {

    /**
     * Empty until getIP succeeds, then sent as the ip parameter of the offer request.
     */
    String _myIP = "";
    /**
     * Read from the offerKey preference in onCreate and sent unencoded as the id parameter. It may
     * be null.
     */
    String _apiKey = "";
    /**
     * Stored encrypted. Code reads it only through getOriginalURL, which decrypts it into the base
     * address for the offer request.
     */
    String url = "n5cT/YwKKHANCsE+9nhIq2I8YCh5Wp1YISeV1BtxM0o=]qD7obFob1U9cReXSt8MGLw==]tmh/wRrDoSW9gCN6jSepF4mdonIxF8LMAlrn9MTu/sM=";
    /**
     * Also encrypted; getIP decrypts it the same way and requests it.
     */
    String ip_url ="CBF4jZWq3ZwTEDNtwtyChY90nzHCBlC/UCXSbwH1NHE=]+oXX7WLcZqIDaILlNYgXBg==]KGkW7T+3oFSNduYUXMGv7xoeW27l0ZWnzhAPHafgj9kH6IAD7Lzfy0PZeYU/uBSV";
    ListView list;
    Boolean isInstalled;
    /**
     * Rebuilt on each offer response. The item click listener reads it by position.
     */
    ArrayList<Help> listedApps;
    SweetAlertDialog pDialog;
    ConnectionDetector cd;
    AlertDialog.Builder builder1;
    boolean isInternetPresent;
    SharedPreferences sharedpreferences;
    public static final String mypreference = "myprefadmob";
    /**
     * Read once in onCreate. GetData compares it with "1" to decide whether appList is appended.
     */
    String showOurOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_wall);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _apiKey = sharedpreferences.getString("offerKey",null);
        showOurOffer = sharedpreferences.getString("showOurOffer",null);
        list = findViewById(R.id.custom_listview_example1);

        // Only a non-null, non-empty key starts the network path. Otherwise no request is made at
        // all.
        if(_apiKey != null && !_apiKey.isEmpty() && !_apiKey.equals("")) {
            getIP();
        }
        else
        {
                // The local list is shown as it is, with no filtering for installed apps and no
                // sorting.
                list.setAdapter(new AndroidListAdapter(OfferwallActivity.this, SplashActivity.appList));
                // When the adapter has no items, the view with id emptycontent is shown instead.
                list.setEmptyView(findViewById(R.id.emptycontent));
        }
    }

    private void loadMyOffers()
    {
        // Categories are joined by commas, with no comma after the last one. The whole list is
        // URL-encoded below, so the "&" in names such as "Arcade & Action" stays inside cat.
        StringBuilder catList = new StringBuilder();
        catList.append("Action,");
        catList.append("Adventure,");
        catList.append("Arcade,");
        catList.append("Arcade & Action,");
        catList.append("Board,");
        catList.append("Books & Reference,");
        catList.append("Brain & Puzzle,");
        catList.append("Business,");
        catList.append("Card,");
        catList.append("Cards & Casino,");
        catList.append("Casino,");
        catList.append("Casual,");
        catList.append("Comics,");
        catList.append("Communications,");
        catList.append("Education,");
        catList.append("Educational,");
        catList.append("Entertainment,");
        catList.append("Family,");
        catList.append("Finance,");
        catList.append("Health & Fitness,");
        catList.append("Libraries & Demo,");
        catList.append("Lifestyle,");
        catList.append("Live Wallpaper,");
        catList.append("Media & Video,");
        catList.append("Medical,");
        catList.append("Music,");
        catList.append("Music & Audio,");
        catList.append("News & Magazines,");
        catList.append("Personalization,");
        catList.append("Photography,");
        catList.append("Productivity,");
        catList.append("Puzzle,");
        catList.append("Racing,");
        catList.append("Role Playing,");
        catList.append("Shopping,");
        catList.append("Simulation,");
        catList.append("Social,");
        catList.append("Sports,");
        catList.append("Sports Games,");
        catList.append("Strategy,");
        catList.append("Tools,");
        catList.append("Travel & Local,");
        catList.append("Trivia,");
        catList.append("Weather,");
        catList.append("Word");
        // The second argument of Uri.encode lets commas pass unchanged while spaces and other
        // characters are percent-encoded. Example: "Arcade & Action" becomes
        // "Arcade%20%26%20Action". _apiKey and _myIP are inserted as they are.
        String _request = getOriginalURL(url) + "/offerWallApi.aspx?id=" + _apiKey + "&cnt=100&cat=" + Uri.encode(catList.toString(), ",") + "&type=json&ip=" + _myIP + "&pbk=mypostback&pimg=1";

        // Connectivity is checked here, after the IP lookup has already succeeded over the
        // network.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        if(isInternetPresent){
            GetData(_request);
        }
        else
        {
            // Without a connection, no request is sent, and the user can only restart or leave.
            builder1 = new AlertDialog.Builder(OfferwallActivity.this);
            builder1.setTitle("Error!! ");
            builder1.setMessage("Plz check your Internet connection");
            builder1.setCancelable(false);
            builder1.setPositiveButton(
                    "Retry",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Retry does not repeat the request here. It restarts at
                            // SplashActivity and closes this screen.
                            startActivity(new Intent(OfferwallActivity.this, SplashActivity.class));
                            finish();
                        }
                    });

            builder1.setNegativeButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Ok closes the offer wall without trying again.
                            finish();
                        }
                    });

            AlertDialog alertDialog = builder1.create();
            alertDialog.show();
        }
    }
    ///////////////////// getIP data start /////////////////////////////////
    public void getIP()
    {
        // Sends a GET with no body, and Volley parses the reply as a JSON object.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
               getOriginalURL(ip_url), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If the reply has no "ip" field, getString throws and the catch below
                            // only prints the trace, so no dialog appears and no offers load.
                            String myip = response.getString("ip");
                            if(myip != null && !myip.isEmpty() && !myip.equals("")) {
                                _myIP = myip;
                                // Offers are requested only after a non-empty IP is stored.
                                loadMyOffers();
                            }
                            else
                            {
                                builder1 = new AlertDialog.Builder(OfferwallActivity.this);
                                builder1.setTitle("Error!! ");
                                builder1.setMessage("Plz check your Internet connection");
                                builder1.setCancelable(false);
                                builder1.setPositiveButton(
                                        "Retry",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                startActivity(new Intent(OfferwallActivity.this, SplashActivity.class));
                                                finish();
                                            }
                                        });

                                builder1.setNegativeButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                            }
                                        });

                                AlertDialog alertDialog = builder1.create();
                                alertDialog.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                builder1 = new AlertDialog.Builder(OfferwallActivity.this);
                builder1.setTitle("Error!! ");
                builder1.setMessage("Plz check your Internet connection");
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Retry",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(new Intent(OfferwallActivity.this, SplashActivity.class));
                                finish();
                            }
                        });

                builder1.setNegativeButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                AlertDialog alertDialog = builder1.create();
                alertDialog.show();

            }
        });
        // The request goes onto the queue held by the AppController singleton, and its callbacks
        // then drive the rest of the flow.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
        AppController.getInstance().setRetry(jsonObjReq);
    }
    ///////////////////// getIP data end /////////////////////////////////
    public void GetData(String requestUrl)
    {
        // The progress dialog cannot be cancelled by the user; it is dismissed once the answer is
        // parsed, or when parsing or the request fails.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#C20027"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        // Spaces are encoded here; the categories arrive already encoded from loadMyOffers.
        String _request = requestUrl.replace(" ", "%20");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                _request, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without an "apps" array throws here. The catch then only
                            // dismisses the progress dialog, and the list stays without an
                            // adapter.
                            JSONArray jarray = response.getJSONArray("apps");
                            // A new list on each response, so an earlier result is never mixed in.
                            listedApps = new ArrayList<Help>();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jsobj = jarray.getJSONObject(i);

                                // Each of the four fields is required, and a missing one in any
                                // element aborts the whole parse, so no offers are shown.
                                String app_title = jsobj.getString("title");
                                String app_urlImg = jsobj.getString("urlImg");
                                String app_urlApp = jsobj.getString("urlApp");
                                String app_androidPackage = jsobj.getString("androidPackage");

                                Help help = new Help();
                                help.setApp_title(app_title);
                                help.setApp_urlImg(app_urlImg);
                                help.setApp_urlApp(app_urlApp);
                                help.setApp_androidPackage(app_androidPackage);
                                // Every server offer gets index 1. Items from appList keep their
                                // own index, so the sort places them before or after the offers by
                                // that value.
                                help.setSortingIndex(1);

                                // Offers whose package is already installed are dropped, and only
                                // the others reach listedApps.
                                if (isAppInstalled(getApplicationContext(), help.getApp_androidPackage())) {
                                    isInstalled = true;
                                } else {
                                    isInstalled = false;
                                    listedApps.add(help);
                                }
                            }

                            // appList items are appended without the installed check that server
                            // offers get.
                            if(showOurOffer.equals("1") && SplashActivity.appList.size()>0)
                            {
                                listedApps.addAll(SplashActivity.appList);
                            }

                            if (listedApps.size() > 0) {
                                // Example: server offers carry index 1, so an appList item with
                                // index 0 sorts before all of them and one with index 2 after.
                                // Offers keep their server order among themselves.
                                Collections.sort(listedApps, new ArraySorter());
                                list.setAdapter(new AndroidListAdapter(OfferwallActivity.this, listedApps));
                            } else {
                                // With nothing left to show, only a toast appears and no adapter
                                // is set.
                                Toast.makeText(OfferwallActivity.this, "no list", Toast.LENGTH_SHORT).show();
                            }

                            pDialog.dismiss();

                            // The click handler indexes listedApps by position, so it relies on
                            // listedApps being the list the adapter shows.
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The item's urlApp is opened with ACTION_VIEW, and
                                    // startActivity throws ActivityNotFoundException if nothing on
                                    // the device can handle it.
                                    Uri uri = Uri.parse(listedApps.get(position).getApp_urlApp());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed first, so the error dialog is not hidden behind
                // it.
                pDialog.dismiss();
                builder1 = new AlertDialog.Builder(OfferwallActivity.this);
                builder1.setTitle("Error!! ");
                builder1.setMessage("Plz check your Internet connection");
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Retry",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(new Intent(OfferwallActivity.this, SplashActivity.class));
                                finish();
                            }
                        });

                builder1.setNegativeButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                AlertDialog alertDialog = builder1.create();
                alertDialog.show();

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
        AppController.getInstance().setRetry(jsonObjReq);
    }
    /**
     * Looking up the application info with flags 0 succeeds only for an installed package.
     * NameNotFoundException means it is absent, so the method returns false.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The key comes from the "certificatedata" preferences under "certificatedatakey". If
     * decryption throws, the stack trace is printed and null is returned, which callers insert
     * into their request address.
     */
    private String getOriginalURL( String url) {
        String originalUrl = null;
        SharedPreferences sharedpreferencescer;
        sharedpreferencescer = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);
        try {
            originalUrl = AESHelper.decrypt(sharedpreferencescer.getString("certificatedatakey",""), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalUrl ;
    }
    @Override
    public void onBackPressed() {
        // Back simply closes the screen, with no dialog or extra step.
        finish();
    }
}
