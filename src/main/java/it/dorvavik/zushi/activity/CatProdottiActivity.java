/*
 * Lists the products of the subcategory chosen on the catalogue screen, taking category and
 * subcategory from appConfiguration for the two titles and the product map for the rows. Products
 * are sorted by ProdottiComparator and each becomes a row with upper-cased name, description in
 * the configured language, quantity and euro price. A photo already stored on the product is shown
 * at once; otherwise a nonzero photo id starts a DownloadFoto task that fetches a resized image
 * and stores it back on the product, so later screens reuse it. Tapping a row stores the product
 * and opens the detail screen; back starts the catalogue again.
 */
package it.dorvavik.zushi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.comparator.ProdottiComparator;
import it.dorvavik.zushi.entita.Categoria;
import it.dorvavik.zushi.entita.Prodotto;
import it.dorvavik.zushi.entita.Sottocategoria;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class CatProdottiActivity extends ZushiBaseActivity {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        if (!ifHaveToRestart()) {
	        setContentView(R.layout.cat_prodotti);    
	        inizializzaActivity();
	        
	        LinearLayout layout = (LinearLayout)findViewById(R.id.prodotti_layout);
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	        layout.startAnimation(animation);
	        
	        LinearLayout listLayout = (LinearLayout)findViewById(R.id.cat_prodotti_list);
	        
	        // Both values are set by CatCatalogoActivity before it starts this screen and must be
	        // non-null here, since their names are read at once.
	        Categoria categoria = appConfiguration.getCategoria();
	        final Sottocategoria sottocategoria = appConfiguration.getSottocategoria();
	        
	        TextView titolo = (TextView)findViewById(R.id.cat_prodotti_title_text);
	        titolo.setText(categoria.getNome());
	        titolo.setTypeface(font);
	        
	        TextView sottotitolo = (TextView)findViewById(R.id.cat_prodotti_subtitle_text);
	        sottotitolo.setText(sottocategoria.getNome());
	        sottotitolo.setTypeface(font);
	        
	        ProdottiComparator comp = new ProdottiComparator();
	        
	        TreeMap<Integer, Prodotto> prodotti = appConfiguration.getProdotti(sottocategoria.getId());
	        // A subcategory with no products has no list: it shows its titles alone
	        if (prodotti == null) prodotti = new TreeMap<Integer, Prodotto>();
	        // Copied into a list so it can be sorted by the comparator rather than by the map's id
	        // keys.
	        List<Prodotto> listaProdotti = new ArrayList<Prodotto>(prodotti.values());
	        
	        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              
	        //Ordina i prodotti
	        Collections.sort(listaProdotti, comp);
	        
	        Iterator<Prodotto> iterator = listaProdotti.iterator();	                
	        while (iterator.hasNext()) {
	        	final Prodotto prodotto = iterator.next();
	        	// Rows go into the inner cat_prodotti_list, while the fade-in was started on the
	        	// outer prodotti_layout that contains it.
	        	LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.cat_prodotti_row, null);
	                	
	        	TextView nomeText = (TextView)rowLayout.findViewById(R.id.cat_prodotti_row_nome_text);
	        	nomeText.setText(prodotto.getNome().toUpperCase());
	        	nomeText.setTypeface(font);
	        	
	        	TextView descrizioneText = (TextView)rowLayout.findViewById(R.id.cat_prodotti_row_descrizione_text);
	        	descrizioneText.setText(prodotto.getDescrizione(appConfiguration.getLanguage()));
	        	descrizioneText.setTypeface(font);
	        	
	        	TextView qtaText = (TextView)rowLayout.findViewById(R.id.cat_prodotti_row_qta_text);
	        	qtaText.setText(prodotto.getQta());
	        	qtaText.setTypeface(font);
	        	
	        	TextView prezzoText = (TextView)rowLayout.findViewById(R.id.cat_prodotti_row_prezzo_text);
	        	// Built as the euro sign, a space, then the product's own preformatted price
	        	// string.
	        	prezzoText.setText("\u20AC" + " " + prodotto.getPrezzoStr());
	        	prezzoText.setTypeface(font);
	        	
	        	//Verifica se c'è la foto del prodotto
	        	if (prodotto.getFoto() != null) {
	        		ProgressBar progBar = (ProgressBar)rowLayout.findViewById(R.id.cat_prodotti_row_progress);
	        		progBar.setVisibility(View.GONE);
	        		
	        		ImageView foto = (ImageView)rowLayout.findViewById(R.id.cat_prodotti_row_foto);
	        		foto.setImageDrawable(prodotto.getFoto());	        		
	        	} else if (prodotto.getIdFoto() != 0) {
	        		//Ci sono immagini del prodotto
	        		//prelevo il nome dell'immagine
	        		String nomeFoto = prodotto.getIdFoto() + "";
	        		
	        		//Riempio il nome con degli 0
	        		while (nomeFoto.length() < 6) nomeFoto = "0" + nomeFoto;
	        		nomeFoto = "i_" + nomeFoto;
	        					
		        	//Qui scarica le immagini
		        	new DownloadFoto().execute(getResources().getString(R.string.ws_url) + "/db/lib/resize.aspx?src=" + nomeFoto + ".jpg&w=200", rowLayout, prodotto);
	        	}
	        	
                // prodotto is final per iteration, so every row's listener opens its own product.
                rowLayout.setOnClickListener(new View.OnClickListener() {
                	public void onClick(View v) {
                		setProdotto(prodotto);                        	
                	}
		        });
	        	
	        	listLayout.addView(rowLayout);
	        }	
     }
    }
    
    private void setProdotto (Prodotto prodotto) {
    	// As with the catalogue, the product is handed over through appConfiguration and
    	// CatProdottoActivity reads it back with getProdotto.
    	appConfiguration.setProdotto(prodotto);
    	
    	Intent i = new Intent(this, CatProdottoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        
        startActivity(i);         
    }
    
    @Override
    public void onBackPressed() {
    	Intent i = new Intent(this, CatCatalogoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        
        startActivity(i);     
    }
    
    //Scarica la foto dal web
    private class DownloadFoto extends AsyncTask<Object, Void, Drawable> {
		/**
		 * Filled from the execute arguments in doInBackground and read again in onPostExecute,
		 * which runs on the UI thread after it; each task instance therefore serves one row only.
		 */
		LinearLayout rowLayout = null;
		Prodotto prodotto = null;
		
		@Override
		protected Drawable doInBackground(Object... args) {
			URL url;
			Drawable drawable;
			try {
				// Argument order must match the execute call: URL string, row layout, product; a
				// wrong type raises ClassCastException, which the catch below turns into a null
				// result.
				url = new URL((String)args[0]);
				rowLayout = (LinearLayout)args[1];
				prodotto = (Prodotto)args[2];
				    					
				// Any failure while opening the connection or decoding the stream jumps to the
				// catch, so no partial image is returned.
				InputStream is = (InputStream) url.getContent();
			
		        //Crea l'immagine dallo stream scaricato
		        drawable = Drawable.createFromStream(is, "src");
		        is.close();
			} catch (Exception e) {
				// Every failure is only logged and becomes a null drawable, which onPostExecute
				// treats as no photo.
				Log.e("AGA", "Eccezione durante download della foto " + e.toString());
				drawable = null;				
			}
			return drawable;
		}
			
		@Override
		protected void onPostExecute(Drawable image) {
			ProgressBar progBar = (ProgressBar)rowLayout.findViewById(R.id.cat_prodotti_row_progress);
			// INVISIBLE keeps the progress bar's space in the row after the download ends, unlike
			// the GONE used when the photo was already cached.
			progBar.setVisibility(View.INVISIBLE);
				
			if (image != null) {				
				ImageView foto = (ImageView)rowLayout.findViewById(R.id.cat_prodotti_row_foto);
	        	foto.setImageDrawable(image);
	        	
	        	//Aggiorna l'oggetto prodotto
	        	prodotto.setFoto(image);
			}
		}
	}
}
