/*
 * Shows a list of radio stations, keeps the chosen index in the shared field MP.seleccion, and
 * opens Reproductor when a row is tapped. onStart checks connectivity, creates the shared
 * MediaPlayer if there is none, and rebuilds the list through Comenzar. onResume then refreshes
 * the current-station label. onDestroy releases the player and resets the shared selection. An ad
 * is requested once, in onCreate.
 */
package free.animeradioonline.gutisoft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main extends Activity {

	/**
	 * Gates every Log.d call in this class; while it is false nothing is logged.
	 */
	boolean debug = false;
	
	MMAdView adViewFromXml;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// keep screen on
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		// The SDK is initialized before the ad view asks for an ad.
		MMSDK.initialize(this);
		// Find the ad view from xml.
		adViewFromXml = (MMAdView) findViewById(R.id.adView);		
		// Create an ad request.
		MMRequest request = new MMRequest();		
		// Call the ad request.
		adViewFromXml.setMMRequest(request);
		adViewFromXml.getAd();


		// set volume control
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		
		if (debug) Log.d(MP.tag, "On create");
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (debug) Log.d(MP.tag, "On destroy inicio");
		
		// Detenemos el reproductor
		if (MP.player != null){
			// After the release the field is nulled so the next onStart creates a fresh player,
			// and the selection is reset to 999 so showEmisora reports no station.
			MP.player.release();
			MP.player = null;
			MP.curStation = "";
			MP.seleccion = 999;

			if (debug) Log.d(MP.tag, "On destroy - MP.player.release()");
			
			// eliminamos el handler
			MP.handler.removeCallbacks(MP.runnable);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		
		if (debug) {
			Log.d(MP.tag, "On start inicio");
		}
		

			 // When offline, the user gets a toast and the activity finishes. Otherwise a player
			 // is created only if none exists, so one player is kept across stop and start.
			 if (isInternetOn()) {
	                if (MP.player == null){
	        	    	MP.player = new MediaPlayer();
	        		    // flag boolean
	        		    MP.creado = true;
	                }
                   
	                if (debug) {
	    				Log.d(MP.tag, "On start antes de ejecutar Comenzar()");
	    			}
	                
	                // Runs on every start, so the list and its click listener are rebuilt each
	                // time the activity becomes visible.
	                Comenzar();
	                
	                if (debug) {
	    				Log.d(MP.tag, "On start despues de ejecutar Comenzar()");
	    			}
	                
	                
	            } else {
	                // No estas conectado
	                Toast.makeText(this, 
	                		"You need an Internet Connection to use " + this.getString(R.string.app_name) + ".\n" +
	                		"Please connect to the Internet and try again.", Toast.LENGTH_LONG).show();
	                finish();
	               
	            }
	        

		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        
        
        case R.id.mnuFavorites:
        	
        	Intent intent = new Intent(Main.this, Favoritos.class);
			startActivity(intent);
        	return true;
        case R.id.credits:
        	showCredits();
        	return true;
        case R.id.paypal:
        	 // Opens the donation page in whatever app handles ACTION_VIEW for the parsed address.
        	 String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=PAYPAL_BUSINESS_ID&lc=ES&item_name=KestrelApps&item_number=Anime%20Radio%20Online&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted";
        	    Intent i = new Intent(Intent.ACTION_VIEW);
        	    i.setData(Uri.parse(url));
        	    startActivity(i);
        	return true;    
        // Only this activity finishes; the player is released in onDestroy.
        case R.id.close:
        	finish();
        	return true;
        
        default:
            return super.onOptionsItemSelected(item);
        }
    }


	/**
	 * Builds a cancelable credits dialog each time it is called; its button dismisses it.
	 */
	public void showCredits() {
	
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.credits_dialog);
		dialog.setCancelable(true);
		
		Button button = (Button) dialog.findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {    
		    			        
		        dialog.dismiss();
		    }
		});

		dialog.show();
	}
	
	
	

	ListView lv;
	TextView txtCurrentStation;
	/**
	 * Holds the list's saved scroll position. It is captured when a row is tapped and reapplied
	 * after Comenzar sets a new adapter, so the list reopens at the same place.
	 */
	Parcelable state;
	
	
	
	public void Comenzar() {
		
		
		if (debug) {
			Log.d(MP.tag, "Comenzar() - Inicio");
		}
		
		// Obtenemos los listview
		lv = (ListView) findViewById(R.id.listView1);
		txtCurrentStation = (TextView) findViewById(R.id.txtCurrentStation);
	

		
		// Creamos el mapa para SimpleAdapter
		String[] from = {"emisora", "categoria", "url"};
        // Each key in from fills the view id at the same position in to, for example "categoria"
        // goes to R.id.categoria.
        int[] to = {R.id.emisora, R.id.categoria, R.id.url};
        
        
        // Creamos el array List
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String,String>>();
        
       
      
       
        // Reads three parallel arrays by the same index, so categoria and urls must be at least as
        // long as emisoras. For example, row 2 gets emisoras[2], "Tags: " + categoria[2] and
        // urls[2].
        for(int i = 0; i < MP.emisoras.length; i++) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put(from[0], MP.emisoras[i]);
        	map.put(from[1], "Tags: " + MP.categoria[i]);
        	map.put(from[2], MP.urls[i]);
        	fillMaps.add(map);
        }
        
        
        // Creamos el Simple Adapter
        SimpleAdapter adapter = new SimpleAdapter(
        		getApplicationContext(), 
        		fillMaps, 
        		R.layout.estilos, 
        		from, 
        		to);
        

		// Setting a new adapter resets the scroll position, which is why the saved state is
		// restored right after this.
		lv.setAdapter(adapter);
		
		
		// Recuperamos la posicion del List View
	    if (state != null) { lv.onRestoreInstanceState(state); }
		
	     // titulo de la estacion sonando
	     showEmisora();   

		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Rows are added in array order, so the position equals the array index; tapping
				// the third row stores 2.
				MP.seleccion = position;
				
				// Guardamos la posicion del List View
		    	state = lv.onSaveInstanceState();
				
				Intent intent = new Intent(Main.this, Reproductor.class);
				startActivity(intent);
			}
		});

    	
    	if (debug) {
			Log.d(MP.tag, "Comenzar() - Final");
		}
	
	}
	

    /**
     * Returns false when there is no active network (null info); a network that is still
     * connecting counts as on.
     */
    public final boolean isInternetOn() {

        ConnectivityManager connec =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connec.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

	
	

	public void showEmisora() {
		
		// Without a player, any leftover selection is cleared so a stale station name is not
		// shown.
		if (MP.player == null) MP.seleccion = 999;
		
		// 999 marks "no selection". Any other value indexes emisoras, and this relies on
		// txtCurrentStation having been found by Comenzar.
		if (MP.seleccion != 999) {
		
		   // escribimos la emisora que esta sonando
		   txtCurrentStation.setText(MP.emisoras[MP.seleccion]);
		   
		} else {
			   txtCurrentStation.setText("No station selected");
		   
		}

	}
	
	


	
	/**
	 * Refreshes the label when returning from another activity, such as after a station was picked
	 * in Reproductor.
	 */
	@Override
	public void onResume() {	
		super.onResume();
		
		showEmisora();

	}

}
