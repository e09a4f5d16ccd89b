/*
 * Holds process-wide static state shared across the app's classes: the media player, volume and
 * mute values, the chosen station and a handler for posted work. Three parallel arrays describe
 * the stations. The same index gives a station's display name in emisoras, its genres in categoria
 * and its stream address in urls, and each array has 36 entries. seleccion indexes these arrays.
 * Favoritos checks it against 999 before reading emisoras, so any other value must be a valid
 * index.
 */
package free.animeradioonline.gutisoft;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import java.net.URL;

public class MP{
	public static Context contexto;
	public static MediaPlayer player; // Declaramos la variable player en esta clase (la del servicio es MP.player)
	public static int last_volume; //A
	public static Runnable runnable; //A
	public static String tag = "ARO"; // Es el tag que aparecera en los logs para depurar
	public static boolean creado = false;
	/**
	 * Valid station values run from 0 to 35; 999 stays until a station is chosen.
	 */
	public static int seleccion = 999;
	public static boolean status = false;  //A
	public static boolean muted = false; //A
	public static String curStation = "";
	public static int cont = 0;
	public static URL direccion = null;
	/**
	 * A Handler built with no argument binds to the Looper of the thread that first initialises
	 * MP, so MP must first be touched on a thread that has one, normally the main thread.
	 */
	public static Handler handler = new Handler(); //A

	// A significa que se esta usando en la aplicacion de Android

	public static String[] emisoras = { // Declaramos aqui las emisoras para poder acceder a ellas desde otras clases
		    "AnimeNfo Radio", //0
		    "Japan-A-Radio", //1
		    "Keiichi.net EX\u00b2", //2
		    "Armitage's Dimension", //3
		    "AnimeRadio.SU", //4
		    "Anime Conexao Otaku (PT)", //5
		    "Athena No Seinto", //6
		    "MC Anime Radio (SP)", //7
		    "AnimeNexus (SP)", //8
		    "Anime Stereo (SP)", //9
		    "Anime-Odcinki muzykant", //10
		    "Big B Radio - Asian Pop", //11
		    "Big B Radio - JPOP", //12
		    "Big B Radio - KPOP", //13
		    "Big B Radio - CPOP", //14
		    "All Anime Networks", //15
		    "JapanRadio.ru", //16
		    "Subarashii", //17
		    "Japanimradio", //18
		    "Radio Vocaloid", //19
		    "J-Music =3", //20
		    "Kpop Generation", //21
		    "Kpop Music Station", //22
		    "Radio Nozomi", //23
		    "KAWAii Radio", //24
		    "Ghost Anime Radio", //25
		    "Anime Reactor", //26
		    "Radio Nami", //27
		    "Loli-Pop", //28
		    "Fanimee", //29
		    "Anime Layer Radio", //30
		    "Leek Radio", //31
		    "Subarashii", //32
		    "Shinsen Radio", //33
		    "R/a/dio", //34
		    "Jpopsuki" //35
		};
		
		
		/**
		 * Genre text per station, at the same index as emisoras; the entries are free-form
		 * comma-separated strings with no fixed vocabulary.
		 */
		public static String[] categoria = {
			"Anime, Jpop, Japanese", //0
			"Jpop, Jrock, Anime", //1
			"Anime, JPop, JRock", //2
			"Anime, Jpop, JRock", //3
			"Anime, Jpop, JRock", //4
			"Anime, Jpop, JMusic, Otaku", //5
			"Anime", //6
			"Anime, Jpop, Jrock, Metal, Manga, Kpop, Visual", //7
			"Anime, Jpop, Jrock, Asian", //8
			"Anime, Jpop, Jrock", //9
			"Anime, Jpop, Jrock", //10
			"Asian, Jpop, Kpop, Cpop, Chinese, Korean, Japanese, Anime", //11
			"Jpop", //12
			"Kpop", //13
			"Cpop", //14
			"Anime, Jpop, Jrock", //15
			"Anime, Jpop, Jrock", //16
			"Anime, Jpop, Jrock", //17
			"Anime, Jpop, Jrock", //18
			"Vocaloid, Jpop", //19
			"Japanese, Jpop, Asian", //20
			"Kpop, Asian", //21
			"Kpop, Asian", //22
			"Jmusic, Ost, Anime, Jpop, Kpop", //23
			"Games Manga J-pop", //24
			"Anime, Jpop, Jrock", //25
			"Anime, jpop, jrock", //26
			"Anime, jpop, jrock", //27
			"Indie, Electro, Japanese, Pop, Rock", //28
			"Anime, Jpop, Jrock", //29
			"Anime OST's, J-Rock, J-Pop", //30
			"Vocaloid, Jpop", //31
			"Anime", //32
			"Anime, Jpop, Jrock", //33
			"Anime, Jpop, Jrock", //34
			"Anime, Jpop, Jrock" //35
		};
		
		/**
		 * Stream address per station, at the same index as emisoras and categoria. The last two
		 * entries carry no index comment but are 34 and 35, matching the last two names. Adding a
		 * station means adding an entry at the same position in all three arrays.
		 */
		public static String[] urls ={
				"http://momori.animenfo.com:8000/", //0
				"http://audio.misproductions.com:9010/", //1
				"http://knr128.keiichi.net", //2
				"http://armitunes.com:8000/", //3
				"http://animeradio.su:8000/", //4
				"http://173.193.223.178:8734/", //5
				"http://46.105.111.75:8000/stream", //6
				"http://68.235.46.10:8000/", //7
				"http://radio.animenexus.net:8000/animenexus", //8
				"http://listen.radionomy.com/anime-stereo/", //9
				"http://s1.slotex.pl:7472/", //10
				"http://184.95.62.170:8002/", //11
				"http://50.7.173.162:8089/", //12
				"http://50.7.173.162:8076/", //13
				"http://50.7.173.162:8093/", //14
				"http://streaming.radionomy.com/AllAnimeNetwork", //15
				"http://japanradio.ru:8000/play", //16
				"http://listen.radionomy.com/subarashii", //17
				"http://listen.radionomy.com/japanimradio---the-japanese-radio", //18
				"http://listen.radionomy.com/radiovocaloid", //19
				"http://listen.radionomy.com/j-music--3", //20
				"http://listen.radionomy.com/kpop-generation", //21
				"http://listen.radionomy.com/kpop-music-station", //22
				"http://streaming.radionomy.com/RadioNozomi-Lawebradiodelamusiquejaponaiseetdudessinanime", //23
				"http://streaming.radionomy.com/kawaiiradio-official", //24
				"http://animeradio.su:8000/", //25
				"http://radioreactor.ru:8000/radio", //26
				"http://radio2.flex.ru:8000/radionami", //27
				"http://streaming.radionomy.com/Loli-Pop-Station", //28
				"http://streaming.radionomy.com/Fanimee", //29
				"http://animelayer.ru:5190/play", //30
				"http://d.someone5544.net:12000/listen.mp3", //31
				"http://streaming.radionomy.com/Subarashii", //32
				"http://shinsen-radio.org:8000/shinsen-radio.128.mp3", //33
				"https://stream.r-a-d.io/main.mp3",
				"http://213.239.204.252:8000/stream"
			};
	}
