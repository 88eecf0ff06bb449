/*
 * Decides where the app starts and fetches its ad and offer settings. onCreate first stores a
 * Base64 MD5 hash of the app's signing certificate in the "certificatedata" preferences, then
 * checks connectivity. Offline, it blanks both ad ids in "myprefadmob" and opens HomeActivity
 * after three seconds. Online, GetData decrypts the stored endpoint with that hash as the key and
 * posts app_id 465. A "true" response saves the ad ids and offer fields, fills the static appList
 * with listed apps that are not installed, and opens HomeActivity. Every failure path shows a
 * dialog whose Retry posts again and whose Ok closes the activity.
 */
package com.app.finger.sugarchecker.joke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.finger.sugarchecker.joke.model.AppController;
import com.app.finger.sugarchecker.joke.model.ConnectionDetector;
import com.app.finger.sugarchecker.joke.model.Help;

import fc.info.appdata.AESHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Public and static, so it outlives this activity. GetData clears and refills it on each
     * successful response, keeping only apps whose package is absent from the device.
     */
    public static ArrayList<Help> appList = new ArrayList<Help>();

    public static final String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;

    Boolean isInstalled;
    ConnectionDetector cd;
    boolean isInternetPresent = false;

    /**
     * Encrypted endpoint string, never sent as is: GetData passes it through getOriginalURL, which
     * decrypts it with the certificate hash that initKey stored.
     */
    String GetDetailbyRegKey = "r11/eH37vpdb2tbjSic64GxlYY6jIy8uq0S93cxf4D4=]59VCR9VYvYtZSaKsufbvQQ==]4ru4eWQa55YWGSz14R/lDPaIQKk19U1KWrDh/tDlpI2Mu+1nreijXIaqqmmalozfKethhT5gpZ2xsNv02tu/cZ5fbi3ha+/R0to3xdKuvnI=";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // TestActivity opens the same preferences file name to read Banner_Ad_Id and Full_Ad_Id.
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        // Must run before GetData, because getOriginalURL reads the hash written here. If no hash
        // was stored, the key read falls back to an empty string.
        initKey();

        cd = new ConnectionDetector(getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            GetData();
        } else {

            // Offline path: empty ad ids overwrite whatever an earlier online run saved.
            // HomeActivity opens after 3000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Banner_Ad_Id", "");
                    editor.putString("Full_Ad_Id", "");
                    editor.commit();

                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 3000);

        }
    }

    protected void GetData() {


        JSONObject params = new JSONObject();
        try {
            params.put("app_id", "465");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // If decryption throws, getOriginalURL returns null and that null becomes the request URL.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, getOriginalURL(GetDetailbyRegKey), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // Any status other than "true" writes nothing and shows the Retry/Ok
                            // dialog.
                            if (response.getString("status").equals("true")) {


                                // A missing key here or below throws JSONException. The catch
                                // turns it into the same dialog, and no preferences change because
                                // the commit comes last.
                                String offerKey = response.getString("offerKey");
                                String showOurOffer = response.getString("showOurOffer");

                                JSONObject jdata = response.getJSONObject("data");

                                String data1 = jdata.getString("data1");
                                String data2 = jdata.getString("data2");
                                // read only to require these fields in the response
                                jdata.getString("id");
                                jdata.getString("points");


                                JSONArray jarray = response.getJSONArray("AppList");

                                appList.clear();

                                // Each entry becomes a Help whose sorting index is App_ID. For
                                // example, three entries with one package already installed leave
                                // two items in appList.
                                for (int i = 0; i < jarray.length(); i++) {


                                    JSONObject jsobj = jarray.getJSONObject(i);

                                    String app_title = jsobj.getString("AppName");
                                    String app_urlImg = jsobj.getString("AppIcon");
                                    String app_urlApp = jsobj.getString("AppLink");
                                    String app_androidPackage = jsobj.getString("AppPackage");
                                    int app_App_ID = jsobj.getInt("App_ID");



                                    Help help = new Help();
                                    help.setApp_title(app_title);
                                    help.setApp_urlImg(app_urlImg);
                                    help.setApp_urlApp(app_urlApp);
                                    help.setApp_androidPackage(app_androidPackage);
                                    help.setSortingIndex(app_App_ID);

                                    if (isAppInstalled(getApplicationContext(), help.getApp_androidPackage())) {
                                        isInstalled = true;
                                    } else {
                                        isInstalled = false;
                                        appList.add(help);
                                    }


                                }


                                // commit writes synchronously, so HomeActivity, started next, sees
                                // the new ids and offer values.
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("Banner_Ad_Id", data1);
                                editor.putString("Full_Ad_Id", data2);
                                editor.putString("offerKey", offerKey);
                                editor.putString("showOurOffer", showOurOffer);
                                editor.commit();



                                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                startActivity(i);
                                // close this activity
                                finish();
                            } else {
                                showAlert_Dialog(SplashActivity.this, "Error!! ", "Plz check your Internet connection", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlert_Dialog(SplashActivity.this, "Error!! ", "Plz check your Internet connection", false);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showAlert_Dialog(SplashActivity.this, "Error!! ", "Plz check your Internet connection", false);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);

        AppController.getInstance().setRetry(jsonObjReq);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Retry dismisses it and calls
     * GetData again, which queues a new request. Ok finishes the activity without opening
     * HomeActivity. The status argument is not read.
     */
    public void showAlert_Dialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "Retry",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        GetData();
                    }
                });

        builder1.setNegativeButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Hashes each signing certificate with MD5 and Base64-encodes the digest. The loop overwrites
     * hash_key, so the last signature's hash is the one stored.
     */
    private void initKey() {
        final SharedPreferences sharedPreferences_certificatedata = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);
        PackageInfo pi = null;
        try {
            pi = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] certificate = pi.signatures[0].toByteArray();


            MessageDigest md = MessageDigest.getInstance("MD5");
            md.digest(certificate);

            MessageDigest md2;
            String hash_key = null;


            for (Signature signature : pi.signatures) {
                md2 = MessageDigest.getInstance("MD5");
                md2.update(signature.toByteArray());
                hash_key = new String(Base64.encode(md2.digest(), Base64.DEFAULT));
            }
            try {
                // trim removes the line break that Base64.DEFAULT appends. If there were no
                // signatures, hash_key is null; the NullPointerException is caught here and
                // nothing is stored.
                String tempkey = hash_key.trim();
                SharedPreferences.Editor editor = sharedPreferences_certificatedata.edit();
                editor.putString("certificatedatakey", tempkey);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
    }

    /**
     * Same stored key as getOriginalURL, but encrypts. Returns null if AESHelper throws.
     */
    private String convertURL(String url) {
        String originalUrl = null;
        try {
            originalUrl = AESHelper.encrypt(this.getSharedPreferences("certificatedata", Context.MODE_PRIVATE).getString("certificatedatakey", ""), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalUrl;
    }

    /**
     * Reads the key initKey wrote, with "" as the default, and returns null on any exception from
     * AESHelper.
     */
    private String getOriginalURL(String url) {
        String originalUrl = null;
        try {
            originalUrl = AESHelper.decrypt(this.getSharedPreferences("certificatedata", Context.MODE_PRIVATE).getString("certificatedatakey", ""), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalUrl;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not on the device;
     * that is the only false result.
     */
    public boolean isAppInstalled(Context context, String packageName) {

        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
