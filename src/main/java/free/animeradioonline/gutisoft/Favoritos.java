/*
 * Shows the user's saved songs from a "favorites" text file in an "AnimeRadioOnline" folder on
 * external storage. A long-press context menu lets the user search a song on YouTube, share it,
 * delete it, back up or restore the whole file, or wipe it. Every change goes to the file first.
 * CargarFavoritos then rereads the file, clears and refills the parallel artist and title lists,
 * and rebuilds the list adapter from them. A long press stores the row in seleccion before the
 * menu opens, and the delete path relies on that value. The station label reads the shared state
 * in MP.
 */
package free.animeradioonline.gutisoft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Favoritos extends Activity {

	MMAdView adViewFromXml;
	
ListView lv;

String sArchivo;
File directorio;
File archivo;
FileReader reader;
FileReader reader2;
FileWriter writer; 
TextView noFavoritos;
/**
 * contador counts the items fully parsed so far and is also the insertion index for the next
 * artist and title; both are reset at the start of every load.
 */
int contador =0, total =0;
TextView txtCurrentStation;
boolean debug = false;
/**
 * Parallel lists: index i in both is the same favourite, in file order, which is also the row
 * order shown in the list.
 */
List<String> lArtista, lTitulo;
/**
 * Row position from the most recent long press; only the delete path reads it.
 */
int seleccion;
Parcelable state;
/**
 * True when the favorites file existed at the last load, false when the empty-state label is shown
 * instead.
 */
boolean favorites = false;
SimpleAdapter adapter;
/**
 * from, to and fillMaps feed the SimpleAdapter; each key in from fills the view with the id at the
 * same index in to.
 */
String[] from;
int[] to;
List<HashMap<String,String>> fillMaps;


@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.favoritos);
	
	
	// Initialize the Millennial Media SDK.
    MMSDK.initialize(this);
	
	adViewFromXml = (MMAdView) findViewById(R.id.adView);
    MMRequest request = new MMRequest();
    adViewFromXml.setMMRequest(request);
    // Calling getAd() causes the banner ad to be fetched from the server.
    adViewFromXml.getAd();

    
    
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC); // Controlamos el volumen de la musica


    this.noFavoritos = (TextView) findViewById(R.id.txtFav);
    this.lv = (ListView) findViewById(R.id.lstFav);
    // The lists must exist before CargarFavoritos runs, because it clears them before parsing.
    lArtista = new ArrayList<String>();
    lTitulo = new ArrayList<String>();
    txtCurrentStation = (TextView) findViewById(R.id.txtCurrentStation);
    CargarFavoritos();
    
    // MP.seleccion is an index into MP.emisoras; 999 marks that no station has been picked yet.
    if(MP.seleccion != 999){
    	txtCurrentStation.setText(MP.emisoras[MP.seleccion]);
    }
    else{
    	txtCurrentStation.setText("No station selected");
    }

    // With the list registered, a long press on a row opens the menu built in onCreateContextMenu.
    registerForContextMenu(lv); 
    
  
    this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener () {
    	public void onItemClick (AdapterView<?> parent, View view, int position, long id){
    	}
    	
    });
   
    
    this.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
    	
    	public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id){
    		
    		// Returning false leaves the long press unconsumed, so the registered context menu
    		// still opens after the position is recorded.
    		seleccion = position;
    		return false;
    	}
    	
    });
    
    
    // The empty-state label doubles as a restore button: it copies the backup over the favorites
    // file, then reloads, which shows the list if the file now exists.
    this.noFavoritos.setOnClickListener(new View.OnClickListener() {	
		public void onClick(View v) {
			RestaurarFavoritos();
			CargarFavoritos();
		}
});
    
    
    

}
	
	@Override
	    public void onCreateContextMenu(ContextMenu menu, View v,
	                                    ContextMenu.ContextMenuInfo menuInfo){
	        if (v.getId()==R.id.lstFav) {
	            menu.setHeaderTitle(getString(R.string.chooseAction));
	            menu.setHeaderIcon(R.drawable.favorites);
	            
	            String[] menuItems=getResources().getStringArray(R.array.ContextMenu);
	            
	            // Each item's id and order are its index in R.array.ContextMenu, so the array
	            // order must match the cases in onContextItemSelected: 0 search, 1 share, 2
	            // delete, 3 backup, 4 restore, 5 wipe all.
	            for (int i=0; i<menuItems.length; i++) {
	                menu.add(Menu.NONE, i, i, menuItems[i]);
	            }
	        }
	    }
	    
	@Override
	    public boolean onContextItemSelected(MenuItem item) {
	        // info.position is the long-pressed row, used by search and share; delete uses
	        // seleccion instead, which the long-click listener set to the same row.
	        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	        
	        switch (item.getItemId()){
	        	
	        	case 0:
	        		// Search on youtube
	        		// Rows are the maps built in CargarFavoritos, keyed "artista" and "titulo".
	        		HashMap<String, String> YTmap = (HashMap<String, String>) lv.getItemAtPosition(info.position);
	        		String YTArtista = YTmap.get("artista");
	        		String YTTitulo = YTmap.get("titulo");
	        		
	        		// The query is artist and title joined by a space, for example "A T";
	        		// setPackage limits the search to the YouTube app.
	        		Intent youtubeIntent=new Intent(Intent.ACTION_SEARCH);
	                youtubeIntent.setPackage("com.google.android.youtube");
	                youtubeIntent.putExtra("query", YTArtista + " " + YTTitulo);
	                youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(youtubeIntent);
	        		
	        		
	        		return true;
	        		
	        	case 1:
	        		// Share
	        		Intent share = new Intent(android.content.Intent.ACTION_SEND);
	        		share.setType("text/plain");
	        		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareAsunto));
	        		
	        		// The row map gives the artist and title placed in the plain-text body; the
	        		// chooser lets the user pick the sending app.
	        		HashMap<String, String> map = (HashMap<String, String>) lv.getItemAtPosition(info.position);
	        		String Artista = map.get("artista");
	        		String Titulo = map.get("titulo");
	        		String NombreApp = "Anime Radio Online";
	        		String cadena = "I've liked this song very much, and i think you will like it too.\n";
	        		cadena += "Artist: " + Artista + "\n";
	        		cadena += "Title: " + Titulo + "\n\n";
	        		cadena += "You can listen to very good anime radio stations with " + NombreApp + ". Download it from Google Play from this link: \n";
	        		cadena += "https://play.google.com/store/apps/details?id=free.animeradioonline.gutisoft";
	        		
	        		share.putExtra(Intent.EXTRA_TEXT, cadena);
	        		startActivity(Intent.createChooser(share, getString(R.string.shareTitulo)));

	        		
	        		return true;
	        		
	        	case 2:
	        		// Delete
	        		if (debug) Log.d(MP.tag, "Delete from list");
	        		
	        		// setCancelable(false) means only Yes or No closes the dialog; Yes rewrites
	        		// the file without the selected row and then reloads the list.
	        		AlertDialog.Builder borrar = new AlertDialog.Builder(this);
	   				borrar.setMessage("Are you sure you want to delete it?")
	   						.setCancelable(false)
	   						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	   							public void onClick(DialogInterface dialog, int id) {
	   								 DeleteSelectedFavorite();
	   								 CargarFavoritos();
	   							}
	   						})
	   						.setNegativeButton("No", new DialogInterface.OnClickListener() {
	   							public void onClick(DialogInterface dialog, int id) {
	   									dialog.cancel();
	   							}
	   						});
	   					AlertDialog alert = borrar.create();
	   					alert.show();
	        		
	        		return true;
	        	
	        	case 3:
	        		// A backup does not change the shown favourites, so no reload follows it.
	        		BackupFavoritos();
	        		return true;
	        		
	        	case 4:
	        		RestaurarFavoritos();
	        		CargarFavoritos();
					return true;
	        		
	        	case 5:
	        		// Wiping every favourite goes through a second, custom confirmation dialog.
	        		showConfirmation();
	        		return true;
	        	
	        	default:
	        		return false;
	        }
	     
	    }
	
	
	
	
	/**
	 * Rewrites the whole file in the same tag layout, skipping index seleccion. For example, with
	 * three favourites and seleccion 1, only items 0 and 2 are written back.
	 */
	private void DeleteSelectedFavorite(){
		directorio = new File(Environment.getExternalStorageDirectory(), "AnimeRadioOnline");
		if (debug) Log.d(MP.tag, "Vemos si existe el directorio");
		if(!directorio.exists()) {
			if (debug) Log.d("Test", "No existe. Lo creamos (espero)");
			directorio.mkdirs();
		}
		sArchivo = "favorites";
		archivo = new File (directorio, sArchivo);

		try {
			writer = new FileWriter(archivo, false); // False borra lo que habia antes en el archivo
			BufferedWriter bw = new BufferedWriter (writer);
			
			for(int i=0;i<lArtista.size();i++){
				if(i != seleccion){
					bw.write("<item>\n");
					bw.write("<artist>\n");
					bw.write(lArtista.get(i) + "\n");
					bw.write("</artist>\n");
					bw.write("<title>\n");
					bw.write(lTitulo.get(i) + "\n");
					bw.write("</title>\n");
					bw.write("</item>\n");
				}
			}
			


			bw.flush();
			bw.close();
			
			
			// The in-memory lists are trimmed only after the file is closed; an IOException jumps
			// past this to the toast.
			lArtista.remove(seleccion);
			lTitulo.remove(seleccion);
		} 
		catch (IOException e) {
			Toast.makeText(this, "Couldn't delete favorite", Toast.LENGTH_LONG).show();
			if (debug) Log.d(MP.tag, "No se han podido grabar los datos. Error: " + e);
		} 
	}
	
	
	/**
	 * Copies favorites.bak over favorites line by line, ending each line with "\n". If the backup
	 * is missing, the FileReader throws before the FileWriter opens, so the current file stays as
	 * it was and no toast appears.
	 */
	private void RestaurarFavoritos(){
		
		
		directorio = new File(Environment.getExternalStorageDirectory(), "AnimeRadioOnline");
		if (debug) Log.d(MP.tag, "Vemos si existe el directorio");
		if(!directorio.exists()) {
			if (debug) Log.d("Test", "No existe. Lo creamos (espero)");
			directorio.mkdirs();
		}
		sArchivo = "favorites";
		archivo = new File (directorio, sArchivo);
		
		
		try{
			File archivoBak = new File (directorio, sArchivo + ".bak");
			String str;
			FileReader fichInput = new FileReader(archivoBak);
			FileWriter writer2 = new FileWriter(archivo, false);
			BufferedReader brInput = new BufferedReader(fichInput);
			BufferedWriter bw = new BufferedWriter (writer2);
			
			while ((str=brInput.readLine()) != null) {
				bw.write(str+"\n");
			}
			
			bw.flush();
			bw.close();
			brInput.close();
			
			// Success is shown with a custom toast layout carrying the favourites icon; the same
			// block appears in BackupFavoritos.
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast_2, (ViewGroup) findViewById(R.id.toast_layout_root));
			TextView text= (TextView) layout.findViewById(R.id.toastText);
			ImageView image = (ImageView) layout.findViewById(R.id.toastImage);
			image.setBackgroundResource(R.drawable.favorites);
			text.setText("Backup restored");
			Toast t = new Toast(this.getApplicationContext());
			t.setDuration(Toast.LENGTH_SHORT);
			t.setView(layout);
			t.show();
		}
		catch(IOException ioe){
			
		}
		
	}
	
	/**
	 * The reverse of RestaurarFavoritos: copies favorites into favorites.bak, truncating any older
	 * backup. A missing favorites file throws FileNotFoundException, an IOException, so the error
	 * toast is shown.
	 */
	private void BackupFavoritos(){
		
		
		directorio = new File(Environment.getExternalStorageDirectory(), "AnimeRadioOnline");
		if (debug) Log.d(MP.tag, "Vemos si existe el directorio");
		if(!directorio.exists()) {
			if (debug) Log.d("Test", "No existe. Lo creamos (espero)");
			directorio.mkdirs();
		}
		sArchivo = "favorites";
		archivo = new File (directorio, sArchivo);
		
		
		try{
			File archivoBak = new File (directorio, sArchivo + ".bak");
			String str;
			FileReader fichInput = new FileReader(archivo);
			FileWriter writer2 = new FileWriter(archivoBak, false);
			BufferedReader brInput = new BufferedReader(fichInput);
			BufferedWriter bw = new BufferedWriter (writer2);
			
			while ((str=brInput.readLine()) != null) {
				bw.write(str+"\n");
			}
			
			bw.flush();
			bw.close();
			brInput.close();
			
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast_2, (ViewGroup) findViewById(R.id.toast_layout_root));
			TextView text= (TextView) layout.findViewById(R.id.toastText);
			ImageView image = (ImageView) layout.findViewById(R.id.toastImage);
			image.setBackgroundResource(R.drawable.favorites);
			text.setText("Backup done");
			Toast t = new Toast(this.getApplicationContext());
			t.setDuration(Toast.LENGTH_SHORT);
			t.setView(layout);
			t.show();
		}
		catch(IOException ioe){
			Toast.makeText(this, "Couldn't make the backup", Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	
	/**
	 * File.delete also returns false when the file does not exist, so wiping with no favorites
	 * still shows the failure toast.
	 */
	private void EliminarFavoritos(){
		
		
		directorio = new File(Environment.getExternalStorageDirectory(), "AnimeRadioOnline");
		if (debug) Log.d(MP.tag, "Vemos si existe el directorio");
		if(!directorio.exists()) {
			if (debug) Log.d("Test", "No existe. Lo creamos (espero)");
			directorio.mkdirs();
		}
		sArchivo = "favorites";
		archivo = new File (directorio, sArchivo);

		if(!archivo.delete()){
			Toast.makeText(this, "Couldn't delete favorites file.", Toast.LENGTH_LONG).show();
		}		
	}
	
	private void CargarFavoritos(){
		// Resetting counters and lists first keeps repeated reloads from appending duplicates.
		contador = 0;
		total = 0;
		lArtista.clear();
		lTitulo.clear();
		// Cargar los favoritos guardados en el archivo
		directorio = new File(Environment.getExternalStorageDirectory(), "AnimeRadioOnline");
		if (debug) Log.d(MP.tag, "Vemos si existe el directorio");
		if(!directorio.exists()) {
			if (debug) Log.d("Test", "No existe. Lo creamos (espero)");
			directorio.mkdirs();
			
		}
		sArchivo = "favorites";
		archivo = new File (directorio, sArchivo);

		String linea;
		if (debug) Log.d("Test", "Comprobamos si existe el archivo");
		// Only the file's presence decides between list and empty label; an existing but empty
		// file shows an empty list.
		if (archivo.exists()) {
			favorites = true;
			lv.setVisibility(View.VISIBLE);
			noFavoritos.setVisibility(View.GONE);
			
			linea = "";
			if (debug) Log.d(MP.tag, "Probamos a leer el archivo");
			try {
				reader2 = new FileReader (archivo);
				BufferedReader br2 = new BufferedReader (reader2);
				if (debug) Log.d(MP.tag, "Empieza el bucle para recuperar la informacion");
				// Each marker line makes the following line its value. After "</item>" the next
				// line, normally the following "<item>", is consumed and contador advances. For
				// example, the lines <item>, <artist>, A, </artist>, <title>, T, </title>, </item>
				// give lArtista[0]=A, lTitulo[0]=T and contador 1.
				while ((linea = br2.readLine()) != null){
					if (debug) Log.d(MP.tag, linea);
					if(linea.equals("<artist>")){
						linea = br2.readLine();
						// Inserting at contador is the same as appending, because contador equals
						// the number of items already completed.
						lArtista.add(contador, linea);
					}
					if(linea.equals("<title>")){
						linea = br2.readLine();
						lTitulo.add(contador, linea);
					}
					if(linea.equals("</item>")){
						linea = br2.readLine();
						contador++;
					}
				}
				br2.close();
			}
			catch(IOException e){
				if (debug) Log.d(MP.tag, "No se ha podido leer el archivo. Error: " + e);
			}
			if (debug) Log.d(MP.tag, "Archivo supuestamente leido con exito.");

				from = new String[] {"artista", "titulo"};
				to = new int[] {R.id.favArtista, R.id.favTitulo};
				fillMaps = new ArrayList<HashMap<String, String>>();
				// One row map per artist, with the title taken from the same index; these maps are
				// what getItemAtPosition returns in the context menu.
				for (int i = 0; i < lArtista.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("artista", lArtista.get(i));
				map.put("titulo", lTitulo.get(i));
				fillMaps.add(map);
				}
			adapter = new SimpleAdapter(getApplicationContext(), fillMaps, R.layout.favoritos_styles, from, to);
	        lv.setAdapter(adapter);

		}
		else{
			if (debug) Log.d(MP.tag, "No hay favoritos");
			lv.setVisibility(View.GONE);
			noFavoritos.setVisibility(View.VISIBLE);
			favorites = false;
		}
	}
	
	/**
	 * Builds a custom yes/no dialog. Yes deletes the favorites file and reloads, which switches
	 * the screen to the empty-state label; No only dismisses.
	 */
	public void showConfirmation()
	{
		// custom dialog
		final Dialog dialog = new Dialog(Favoritos.this);
		dialog.setContentView(R.layout.dialog_areyousure);
		dialog.setTitle("ATTENTION!!!");
		dialog.setCancelable(true);
		
		Button no = (Button) dialog.findViewById(R.id.btnNo);
		// if button is clicked, close the custom dialog
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	
		Button yes = (Button) dialog.findViewById(R.id.btnYes);
		// if button is clicked, delete the favorites and close the custom dialog
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EliminarFavoritos();
				CargarFavoritos();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
