/*
 * Plays the chosen online radio station and shows its current artist and title, with play/pause,
 * mute, a volume bar, an ad view and a menu that can append the current song to a favorites file.
 * onCreate wires the controls, starts CargaEmisora to load and start the stream in the background,
 * and posts a poll that runs MetadataTask to refresh the artist and title. Playback state lives in
 * MP's fields (player, seleccion, curStation, status, muted, last_volume), which CargaEmisora, the
 * button handlers and the poll all read and write. Because of this, reopening the screen for the
 * same station keeps the running stream rather than preparing it again. onDestroy removes the
 * poll.
 */
package free.animeradioonline.gutisoft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Reproductor extends Activity {
	
	Button boton;
	TextView tArtista, tTitulo;
	String sTitulo, sArtista, sArchivo;
	/**
	 * Gates only the Log.d calls prefixed with "if(debug)"; the log calls in onInfo, the poll and
	 * MetadataTask.onPostExecute run regardless.
	 */
	boolean debug = false;
	/**
	 * Set by the poll just before it starts a MetadataTask and cleared in that task's
	 * onPostExecute, so this screen's poll has at most one fetch in flight.
	 */
	boolean preguntandoMetadata = false;
	MetadataTask meta;
	MMAdView adViewFromXml;
	AudioManager mAudioManager;
	File directorio, archivo;
	FileWriter writer;
	MediaPlayer.OnInfoListener infoListener;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reproductor);
		// Keeps the display on for as long as this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Initialize the MMSDK only once within your application. Typically in the main Activity onCreate()
		MMSDK.initialize(this);
    	
    	// Find the adView from the included layout.
		adViewFromXml = (MMAdView) findViewById(R.id.adView);
	            
		// Prepare a request object
		MMRequest request = new MMRequest();
	           
		// Set the request on the adViewFromXml to load the ad.
		adViewFromXml.setMMRequest(request);
		
		// Check for an ad
		adViewFromXml.getAd();
		
		//Cambiamos el sistema de control de volumen para cambiar el volumen de la multimedia.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Creamos un nuevo manejador para OnInfo
		infoListener = new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
					Log.i(MP.tag, "Ha cambiado la metadata, necesitariamos actualizar la pantalla");
					return true;
				}
				else return false;
			
			}
		};
		
		// A selection of 999 is replaced by index 0 before it indexes MP.emisoras here and MP.urls
		// in both tasks.
		if(MP.seleccion == 999)
			MP.seleccion=0;
		
		tArtista = (TextView) this.findViewById(R.id.txtArtist);
		tTitulo = (TextView) this.findViewById(R.id.txtTitle);
		TextView txtEmisora = (TextView) this.findViewById(R.id.txtEmisora);
		txtEmisora.setText(MP.emisoras[MP.seleccion]);
		
		final SeekBar volumen = (SeekBar) this.findViewById(R.id.volumen);
		final ImageView btnPlayPause = (ImageView) this.findViewById(R.id.btnPlayPause);
		final ImageView btnMute = (ImageView) this.findViewById(R.id.btnMute);
		final ImageView btnAtras = (ImageView) this.findViewById(R.id.btnAtras);
		
		//Animacion del logo al reproducir
		final ImageView gif = (ImageView) this.findViewById(R.id.imageView2);
		// Casting the background to AnimationDrawable requires radio_playing to be an animation
		// drawable; posting it runs its run(), which starts the frames once the view is attached.
		gif.setBackgroundResource(R.drawable.radio_playing);
		AnimationDrawable frameAnimation = (AnimationDrawable) gif.getBackground();
		gif.post(frameAnimation);
		
			
		//Cogemos el servicio para el control del volumen
		mAudioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setSpeakerphoneOn(true);
		// The bar's range is the stream's own index range, so progress maps one-to-one onto
		// volume: with a maximum of 15 and a current level of 7, the bar sits at 7 of 15.
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// MP.muted is derived from whether the music stream is at zero when the screen opens.
		if(curVolume > 0){
			
			btnMute.setImageResource(R.drawable.boton_mute);
			MP.muted = false;
		}
		else{
			
			btnMute.setImageResource(R.drawable.boton_mute);
			MP.muted = true;
		}
	
		//Colocamos el volumen maximo posible en la barra y ponemos el nivel de volumen actual.
		volumen.setMax(maxVolume);
		volumen.setProgress(curVolume);
		
		volumen.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int volume, boolean fromUser) {
				// fromUser is not checked, so setProgress calls from the mute button and the key
				// handlers also land here and write that same level back to the stream on a new
				// thread.
				final int vol = volume;
				Thread hilo = new Thread(new Runnable() {
					
					@Override
					public void run() {
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
						
					}
				});
				hilo.start();
			}
		});
		
		//Comprobamos el estado del reproductor y activamos el boton.
		//Activamos el preparado de la radio.
		new CargaEmisora().execute();	
		
		btnPlayPause.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while MP.status is false; CargaEmisora clears it while loading
				// and sets it only when playback started, after which the icon follows each pause
				// or start.
				if (MP.status == true){
					
					if (MP.player.isPlaying()){
						MP.player.pause();
						btnPlayPause.setImageResource(R.drawable.boton_play);	
					}
					else {
						MP.player.start();
						btnPlayPause.setImageResource(R.drawable.boton_pause);
					}
				}
			}
		});
		
		btnMute.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onClick already runs on the UI thread, so this body runs immediately.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Toggles between zero and the saved level: at volume 9 a tap stores 9 in
						// MP.last_volume and drops to 0; the next tap restores 9 and moves the bar
						// back.
						if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0){
							MP.last_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
							volumen.setProgress(0);
							btnMute.setImageResource(R.drawable.boton_mute);
							MP.muted = true;
						}
						else
						{
							mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MP.last_volume, 0);
							volumen.setProgress(MP.last_volume);
							btnMute.setImageResource(R.drawable.boton_mute);
							MP.muted = false;
						}
					}
					
				});
				
			}
		});
		
		btnAtras.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the screen is closed; nothing here stops MP.player, and onDestroy removes
				// just the poll.
				finish();
			}
		});
		
		
		// Polls of an earlier player screen are removed here, on the UI thread, before this
		// screen's poll is posted; removing them in CargaEmisora also removed this one.
		MP.handler.removeCallbacks(MP.runnable);
		// The runnable reposts itself one second after each run, so it repeats until onDestroy or
		// a later player screen removes it.
		MP.runnable = new Runnable(){
			
			public void run() {
				if(debug)Log.d(MP.tag,"Estamos dentro del hilo para los titulos");
				if(debug)Log.d(MP.tag,"Ejecuta el handler.");
				Log.d(MP.tag,"Llamamos al task para recuperar los titulos");
				// A new fetch only starts while preguntandoMetadata is false, that is once the
				// previous one has shown its result.
				if(preguntandoMetadata == false) {
					preguntandoMetadata = true;
					new MetadataTask().execute();
				}
				MP.handler.postDelayed(MP.runnable,1000);	
			}
		};
		if(debug)Log.d(MP.tag,"Damos la orden de que se ejecute el thread en 5 segundos.");
		if(debug)Log.d(MP.tag,String.valueOf(MP.handler));
		// The first poll runs five seconds after onCreate, then about once per second.
		MP.handler.postDelayed(MP.runnable,5000);	
	}	

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the metadata poll, which would otherwise keep running after this screen closes.
        MP.handler.removeCallbacks(MP.runnable);
    }
         
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rep, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.paypal:
                // Opens the donation page with an ACTION_VIEW intent, handled by whichever app
                // accepts https links.
                String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUSINESS_ID&lc=ES&item_name=ExampleDev&item_number=Anime%20Radio%20Online&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            case R.id.credits:
            	showCredits();
                return true;
            case R.id.mnuFavorites:
        	     Intent intent = new Intent(this, Favoritos.class);
        	     startActivity(intent);
        	     return true;
            case R.id.mnuAddFavorite:
            	// The favorite is read back from the on-screen texts, so it records whatever the
            	// last metadata fetch displayed; empty text and the two "Can't retrieve" texts are
            	// refused with a custom toast.
            	sArtista = tArtista.getText().toString();
            	sTitulo = tTitulo.getText().toString();
            	if (sArtista.equals("Can't retrieve Artist") || sArtista.equals("") || sArtista.equals(null) || sArtista.length()==0 || sTitulo.equals("Can't retrieve Title") || sTitulo.equals("") || sTitulo.equals(null) || sTitulo.length()==0)
            	{
            		LayoutInflater inflater = getLayoutInflater();
            		View layout = inflater.inflate(R.layout.custom_toast_2,(ViewGroup) findViewById(R.id.toast_layout_root));
            		TextView text = (TextView) layout.findViewById(R.id.toastText);
            		ImageView image = (ImageView) layout.findViewById(R.id.toastImage);
            		image.setBackgroundResource(R.drawable.favorites);
            		text.setText("Cannot add this song");
            	    Toast t = new Toast(getApplicationContext());
        			t.setDuration(Toast.LENGTH_SHORT);
            	    t.setView(layout);
            	    t.show();
            	    return true;
            	}
            	else
            	{
            		// The folder sits in the root of external storage and is created on first use;
            		// if mkdirs or createNewFile fail, the FileWriter below throws and the error
            		// toast is shown instead.
            		directorio = new File(Environment.getExternalStorageDirectory(),"AnimeRadioOnline");
            		if(debug)Log.d(MP.tag,"Vemos si existe el directorio");
            		if (directorio.exists() == false){
            			if(debug)Log.d(MP.tag,"No existe. Lo creamos (espero)");
            			directorio.mkdirs();
            		}
            		sArchivo = "favorites";
            		archivo = new File(directorio,sArchivo);
            		if(debug)Log.d(MP.tag,"Comprobamos si existe el archivo");
            		if (archivo.exists() == false){
            			if(debug)Log.d(MP.tag,"No existe el archivo. Pasamos a crearlo");
            			try {	
            				archivo.createNewFile();
            			} catch (IOException e){
            				if(debug)Log.d(MP.tag,"No se ha podido crear el archivo. Error: "+e);
            			}
            		}
            		try {
            			// Opened in append mode, so each favorite adds one record after the
            			// earlier ones: artist "A" and title "B" append eight lines, from <item>
            			// through </item>, each tag and value on its own line.
            			writer = new FileWriter(archivo,true);
        				BufferedWriter bw = new BufferedWriter(writer);
        				bw.write("<item>\n<artist>\n" + sArtista + "\n</artist>\n<title>\n" + sTitulo + "\n</title>\n</item>\n");	
        				bw.flush();
						// Closing the BufferedWriter also closes the FileWriter beneath it.
						bw.close();
        						
        			} catch (IOException e) {
        				if(debug)Log.d(MP.tag,"No se han podido grabar los datos. Error: " + e);
        				Toast.makeText(this, "Couldn't add favorite", Toast.LENGTH_LONG).show();
        				return true;
        			}
            	}
            	// This point is reached only after the write succeeded.
            	if(debug)Log.d(MP.tag,"Mostramos mensaje 'Favorite Added'");
            	// Success uses the custom_toast layout and a string resource, while the refusal
            	// above uses custom_toast_2 with a favorites icon and a fixed text.
            	LayoutInflater inflater = getLayoutInflater();
        		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.toast_layout_root));
        		TextView text = (TextView) layout.findViewById(R.id.toastText);
        		text.setText(this.getString(R.string.favoriteadded));
        	    Toast t = new Toast(getApplicationContext());
    			t.setDuration(Toast.LENGTH_SHORT);
        	    t.setView(layout);
        	    t.show();
        	    return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    
  
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Both volume-key handlers only resync the bar with the actual STREAM_MUSIC level; the
		// volume change itself is left to the default key-down handling chosen by
		// setVolumeControlStream.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			
			SeekBar volumen = (SeekBar) findViewById(R.id.volumen);
			volumen.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			
			SeekBar volumen = (SeekBar) findViewById(R.id.volumen);
			volumen.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
    
    /**
     * The view fields are looked up when the task is constructed in onCreate, after
     * setContentView.
     */
    public	class CargaEmisora extends AsyncTask<Object, Integer, Object>{
		protected IcyStreamMeta streamMeta;
		String artist;
		String title;
		ImageView btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
		TextView txtEmisora = (TextView) findViewById(R.id.txtEmisora);
		TextView txtArtist = (TextView) findViewById(R.id.txtArtist);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		

		@Override
		protected Object doInBackground(Object... params) {
			// MP.curStation is set only in onPostExecute after playback started, so a match means
			// the player already holds this station and needs no reset or prepare.
			if (MP.curStation.equals(MP.urls[MP.seleccion])){
				//No hace falta preparar nada porque ya es la misma emisora que hay cargada.
			} else {
				// reset returns the player to its idle state, which setDataSource requires before
				// a new source can be set.
				MP.player.reset();
				try {
					// MP.direccion gets the station address with ";" appended, while setDataSource
					// below receives it without.
					MP.direccion = new URL(MP.urls[MP.seleccion]+";");
				} catch (MalformedURLException e2) {
					e2.printStackTrace();
				}
				try {
					// Failures here are only printed; execution continues to prepare, whose
					// exception ends the task.
					MP.player.setDataSource(MP.urls[MP.seleccion]);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				try {
					// prepare() blocks until the stream is ready, which is why loading runs in
					// doInBackground and not on the UI thread. It also throws after a failed
					// setDataSource, and then the player is not started.
					MP.player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					// An early return skips start and the metadata fetch; onPostExecute then sees
					// a stopped player, shows the play icon and leaves MP.status false.
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			// Starting only when not playing means reopening the screen during playback does not
			// interrupt the stream.
			if (MP.player.isPlaying() == false){
				MP.player.start();
			}
			
			// One metadata fetch right after starting; its IOException is ignored so the task
			// still finishes and onPostExecute runs.
			streamMeta = new IcyStreamMeta(MP.urls[MP.seleccion]);
			
            try {
                    streamMeta.refreshMeta();
            } catch (IOException e1) {
            	
            }
            // The getters and setText run on the UI thread; if a getter throws, the texts keep
            // their previous values. onPostExecute writes artist and title again, and after an
            // early return both are null, which empties the texts.
            runOnUiThread(new Runnable(){
            	
            	public void run(){
                    try {                                     
	                    artist = streamMeta.getArtist();
	                    title = streamMeta.getTitle();
	                    txtArtist.setText(artist);
	                    txtTitle.setText(title);
                    } catch (IOException e) {
                    	if(debug)Log.d(MP.tag,e.getMessage());
                    }
            	}
            });           
        return null;
        }
		
		protected void onPostExecute (Object result) {
			// The station name is rewritten and curStation recorded only when playback actually
			// started.
			if (MP.player.isPlaying()){
				btnPlayPause.setImageResource(R.drawable.boton_pause);
				MP.curStation = MP.urls[MP.seleccion];
				txtEmisora.setText(MP.emisoras[MP.seleccion]);
			} else {
				btnPlayPause.setImageResource(R.drawable.boton_play);
			}
			// clickable is restored whether or not playback started, MP.status only when it did;
			// onPreExecute cleared both so the play/pause handler ignores taps during loading and
			// after a failed load.
			MP.status = MP.player.isPlaying();
			btnPlayPause.setClickable(true);
			txtArtist.setText(artist);
			txtTitle.setText(title);
		}
		
		
		/**
		 * Runs on the UI thread before doInBackground, so the button is disabled before loading
		 * begins.
		 */
		protected void onPreExecute(){
			btnPlayPause.setClickable(false);
			MP.status = false;
		}
	}
    
    
    /**
     * Shows a cancelable credits dialog whose button1 closes it.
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
    
    
    /**
     * The URL arguments are not used; each run reads MP.urls[MP.seleccion], so the fetch always
     * follows the current selection.
     */
    protected class MetadataTask extends AsyncTask<URL, Integer, IcyStreamMeta> {
        protected IcyStreamMeta streamMeta;
       
        TextView txtEmisora = (TextView) findViewById(R.id.txtEmisora);
        TextView txtArtist = (TextView) findViewById(R.id.txtArtist);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        
        @Override
        protected IcyStreamMeta doInBackground(URL... urls) {
        	streamMeta = new IcyStreamMeta (MP.urls[MP.seleccion]);
        	
            try {
            	if (debug)Log.d(MP.tag,"haciendo refreshMeta()");
                    streamMeta.refreshMeta();
                if (debug)Log.d(MP.tag,"refreshMeta() terminado");
            } catch (IOException e) {
            	if (debug)Log.d(MP.tag,e.getMessage());
            }
            // streamMeta is returned even after an IOException, and onPostExecute reads the field
            // rather than the result.
            return streamMeta;
        }
        
        @Override
        protected void onPostExecute (IcyStreamMeta result){
        	// Cleared before the getters run, so a getter exception still lets the next poll start
        	// a new fetch.
        	preguntandoMetadata = false;
        	Log.d(MP.tag,"Preguntamos el artista y el titulo");
                try {                   
                	if (debug)Log.d(MP.tag,"escribimos el artista y la cancion.");
                    txtArtist.setText(streamMeta.getArtist());
                    txtTitle.setText(streamMeta.getTitle());
                } catch (IOException e) {
                        if (debug)Log.e(MetadataTask.class.toString(),e.getMessage());
                }
            
		}
    }
}
