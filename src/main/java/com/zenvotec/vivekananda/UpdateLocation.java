/*
 * Finds the device position on request, turns it into a street address and shows it in a text
 * field. onCreate records in preferences whether the device has a GPS provider, then builds a
 * LocationService that reports to m_Handler. The first button checks that the needed providers are
 * on, offers to open the system location settings if they are not, and otherwise starts location
 * lookup; the second button stops the updates. When an UPDATE_ADDRESS message arrives with a "lat,
 * lng" string, the handler starts UpdateLocationAsync, which reverse-geocodes the coordinates in
 * the background and shows the first result's formatted address.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.GeocodeLookup;
import com.zenvotec.unicampus.shared.LocationService;
import com.zenvotec.unicampus.shared.NetWorkStatus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateLocation extends Activity {
    EditText m_etCurrentLocation;
    LocationService m_locationService;
    String m_strLocation;
    /**
     * Request code for the location settings screen; onActivityResult matches it to run the check
     * again.
     */
    final private static int LOCATION_CODE = 1;
    final private static int UPDATE_ADDRESS=2;
    AppSettings m_appSettings;
    /**
     * 1 means the device has a GPS provider, -1 means it has none, and 0 means unknown;
     * checkForGpsSupport sets it before LocationService reads it.
     */
    int m_nGpsAvail =1;

    Button m_submit;

    /**
     * Built as the activity is constructed on the main thread, so messages are handled on the UI
     * thread.
     */
    Handler m_Handler=new Handler(){
        @Override

        public void handleMessage(Message msg) {
            switch(msg.what){
                case UPDATE_ADDRESS:
                    // "12.97, 77.59" splits into two parts and is used; any other number of parts
                    // is ignored, and text that is not numeric makes parseDouble throw.
                    String[] strSplit=((String)msg.obj).split(", ");
                    if(strSplit.length==2)
                    {
                        Double dLATITUDE=Double.parseDouble(strSplit[0]);
                        Double dLONGITUDE=Double.parseDouble(strSplit[1]);
                        Toast.makeText(getApplicationContext(), dLATITUDE+" , "+dLONGITUDE , Toast.LENGTH_LONG).show();
                        if (NetWorkStatus.getNetWorkStatus()) {
                            UpdateLocationAsync update = new UpdateLocationAsync();
                            update.execute(dLATITUDE, dLONGITUDE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_location);

        m_etCurrentLocation=(EditText)findViewById(R.id.et_currentlocation);
        new NetWorkStatus(this);
        m_appSettings = new AppSettings(this);

        m_submit=(Button)findViewById(R.id.button1);
        m_submit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                getLocation();
            }
        });
        Button but_stop = (Button)findViewById(R.id.button2);
        but_stop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_locationService.removeUpdates();
            }
        });
        // Must run before LocationService is built so that it receives the resolved GPS flag.
        checkForGpsSupport();
        m_locationService=new LocationService(UpdateLocation.this, m_Handler, m_nGpsAvail);
    }

    /**
     * The result is cached under "GpsAvailable", so providers are listed only while the cached
     * value is 0.
     */
    public void checkForGpsSupport()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        SharedPreferences m_appPreferences= getSharedPreferences("AppSettings",0);
        m_nGpsAvail=m_appPreferences.getInt("GpsAvailable", 0);
        if(m_nGpsAvail==0)
        {
            // getAllProviders also lists disabled providers, so this records whether GPS hardware
            // exists, not whether it is on.
            List<String> listProviders = locationManager.getAllProviders();
            if(listProviders.contains(LocationManager.GPS_PROVIDER))
            {
                SharedPreferences.Editor editor= m_appPreferences.edit();
                editor.putInt("GpsAvailable", 1);
                editor.commit();
                m_nGpsAvail=1;
            }
            else
            {
                SharedPreferences.Editor editor= m_appPreferences.edit();
                editor.putInt("GpsAvailable", -1);
                editor.commit();
                m_nGpsAvail=-1;
            }
        }
    }

    /**
     * 1 asks the user to enable GPS and network, 2 asks for network only, and 0 starts location
     * lookup at once.
     */
    protected void getLocation(){
        int nResult = checkGpsSettings();
        if (nResult == 1) {
            showAlert("Would you like to enable Gps and Network?", "Yes", "No");
        } else if (nResult == 2) {
            showAlert("Would you like to enable  Network?", "Yes", "No");
        } else {
            m_locationService.identifyLocation("DYNAMIC", 5);
        }
    }

    /**
     * Returns 0 when every needed provider is on. With GPS hardware both GPS and network must be
     * on, so GPS on and network off gives 1; without GPS only network counts, and network off
     * gives 2.
     */
    protected int checkGpsSettings(){
        int nRet=0;
        boolean gpsEnabled;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(m_nGpsAvail==1)
        {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gpsEnabled && networkEnabled)
            {
                nRet = 0;
            }
            else
            {
                nRet = 1;
            }

        }
        else
        {
            if (networkEnabled) {
                nRet = 0;
            } else {
                nRet = 2;
            }

        }
        return nRet;
    }

    public void showAlert(String msg, final String positive, final String negative)
    {
        AlertDialog.Builder build	=	new AlertDialog.Builder(UpdateLocation.this);
        build.setMessage(msg);
        build.setCancelable(true);
        build.setPositiveButton(positive, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

                // The settings screen opens only when the positive label is "Yes", which is true
                // for both calls in getLocation.
                if (positive.equalsIgnoreCase("Yes"))
                {
                    enableLocationSettings();
                }

            }
        });
        build.setNegativeButton(negative, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (negative.equalsIgnoreCase("No"))
                {
                    dialog.cancel();
                }
            }
        });
        build.create();
        build.show();
    }

    private void enableLocationSettings() {

        Intent settingsIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opened for a result so that onActivityResult can check the settings again when the user
        // comes back.
        startActivityForResult(settingsIntent, LOCATION_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // The result code is ignored; the providers are checked directly, and lookup starts only
        // if they are now all on.
        switch (requestCode) {

            case LOCATION_CODE:
                try {

                    int nResult = checkGpsSettings();
                    if (nResult == 0) {
                        m_locationService.identifyLocation("DYNAMIC", 5);
                    }

                } catch (Exception e) {
                    Log.e("ERROR", e.toString());
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * doInBackground calls the geocoder off the main thread, and onPostExecute then updates the
     * text field on the UI thread.
     */
    class UpdateLocationAsync extends AsyncTask<Double, Void, String>{
        @Override
        protected String doInBackground(Double... params) {
            // The raw response is stored in m_strLocation first; it is replaced by the parsed
            // address only when parsing succeeds.
            m_strLocation = GeocodeLookup.reverseGeocode(params[0],params[1]);
            return m_strLocation;
        }
        protected void onPostExecute(String result){
            if(m_appSettings!=null)
            {
                if(m_appSettings.isJSONValid(result))
                {
                    try
                    {
                        JSONObject jsonObj= new JSONObject(result);
                        if (jsonObj!=null && jsonObj.has("results"))
                        {
                            JSONArray jArr=jsonObj.getJSONArray("results");
                            // Only the first result's formatted_address is shown; an empty results
                            // array leaves the field as it was.
                            if(jArr!=null && jArr.length()>0)
                            {
                                JSONObject jObj	=	jArr.getJSONObject(0);
                                m_strLocation=jObj.getString("formatted_address");
                                m_etCurrentLocation.setText(m_strLocation);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
