/*
 * Shows one product in detail: category and subcategory titles, upper-cased name, kind badges,
 * localized description, quantity, price and a spinner that sets how many of the product are in
 * the cart. All three entities come from appConfiguration, where the previous screens stored them
 * before starting this one. Changing the spinner writes the chosen quantity to the inherited cart
 * and refreshes its state; tapping a badge opens a dialog naming that kind. The photo follows the
 * list screen's rule: a drawable cached on the product is shown, otherwise a nonzero photo id
 * starts a download that also caches the result.
 */
package it.dorvavik.zushi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.Utils;
import it.dorvavik.zushi.entita.Categoria;
import it.dorvavik.zushi.entita.Prodotto;
import it.dorvavik.zushi.entita.Sottocategoria;

import java.io.InputStream;
import java.net.URL;

public class CatProdottoActivity extends ZushiBaseActivity {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        if (!ifHaveToRestart()) {
	        setContentView(R.layout.cat_prodotto);
	        
	        inizializzaActivity();
	        
	        LinearLayout layout = (LinearLayout)findViewById(R.id.prodotto_layout);
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	        layout.startAnimation(animation);
	        
	        // Category, subcategory and product must all be set by the earlier screens; each is
	        // used without a null check.
	        Categoria categoria = appConfiguration.getCategoria();
	        Sottocategoria sottocategoria = appConfiguration.getSottocategoria();
	        final Prodotto prodotto = appConfiguration.getProdotto();
	        
	        TextView titoloText = (TextView)findViewById(R.id.cat_prodotto_title_text);
	        titoloText.setText(categoria.getNome());
	        titoloText.setTypeface(font);
	        
	        TextView sottotitoloText = (TextView)findViewById(R.id.cat_prodotto_subtitle_text);
	        sottotitoloText.setText(sottocategoria.getNome());
	        sottotitoloText.setTypeface(font);
	        
	        TextView nomeText = (TextView)findViewById(R.id.cat_prodotto_nome_text);
	        nomeText.setText(prodotto.getNome().toUpperCase());
	        nomeText.setTypeface(font);
	        
	        //Imposta la visualizzazione di alcune informazioni del prodotto
	        //(crudo 1, cotto 2, piccante 4, vegetariano 8, senza glutine 16)
	        if (!prodotto.isKind(Prodotto.CRUDO)) {
	        	ImageView img = (ImageView)findViewById(R.id.kind_crudo_img);
	        	img.setVisibility(View.GONE);	        	
	        }
	        
	        if (!prodotto.isKind(Prodotto.COTTO)) {
	        	ImageView img = (ImageView)findViewById(R.id.kind_cotto_img);
	        	img.setVisibility(View.GONE);	        	
	        }
	        
	        if (!prodotto.isKind(Prodotto.PICCANTE)) {
	        	ImageView img = (ImageView)findViewById(R.id.kind_piccante_img);
	        	img.setVisibility(View.GONE);	        	
	        }
	        
	        if (!prodotto.isKind(Prodotto.VEGETARIANO)) {
	        	ImageView img = (ImageView)findViewById(R.id.kind_vegetariano_img);
	        	img.setVisibility(View.GONE);	        	
	        }
	        
	        if (!prodotto.isKind(Prodotto.GLUTENFREE)) {
	        	ImageView img = (ImageView)findViewById(R.id.kind_glutenfree_img);
	        	img.setVisibility(View.GONE);	        	
	        }
	        
	        TextView descrizioneText = (TextView)findViewById(R.id.cat_prodotto_descrizione_text);
	    	descrizioneText.setText(prodotto.getDescrizione(appConfiguration.getLanguage()));
	    	descrizioneText.setTypeface(font);
	    	
	    	TextView qtaText = (TextView)findViewById(R.id.cat_prodotto_qta_text);
	    	qtaText.setText(prodotto.getQta());
	    	qtaText.setTypeface(font);
	    	
	    	TextView prezzoText = (TextView)findViewById(R.id.cat_prodotto_prezzo_text);
	    	// The price is formatted here from the integer getPrezzo through Utils, while the list
	    	// screen uses getPrezzoStr.
	    	prezzoText.setText("\u20AC" + " " + Utils.intValueToFloatString(prodotto.getPrezzo()));
	    	prezzoText.setTypeface(font);
	    	
	    	TextView labelText = (TextView)findViewById(R.id.cat_prodotto_label);
	    	labelText.setTypeface(font);
	    	
	    	Spinner spinner = (Spinner)findViewById(R.id.cat_prodotto_spinner);
	    	// The cart's stored quantity is used directly as the spinner position and the listener
	    	// parses the shown text back into a quantity, so the entries must be laid out with
	    	// position N showing the number N, e.g. position 2 showing "2".
	    	spinner.setSelection(carrello.getQtaProdotto(prodotto.getId()));
	    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int position, long id) {
					TextView tv = (TextView)view;
					// The selected view can be null, in which case the cart is left unchanged.
					if (tv != null) {
						// The quantity comes from the item's text, not from position, so every
						// entry must be an integer string for parseInt.
						int qta = Integer.parseInt(tv.getText() + "");
						aggiungi(prodotto, qta);
					}
					
				}
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
	    	});
    	
	    	//Verifica se c'è già la foto del prodotto
	    	if (prodotto.getFoto() != null) {
	    		ProgressBar progBar = (ProgressBar)findViewById(R.id.cat_prodotto_progress);
	    		progBar.setVisibility(View.GONE);
	    		
	    		ImageView foto = (ImageView)findViewById(R.id.cat_prodotto_foto);
	    		foto.setImageDrawable(prodotto.getFoto());
	    	} else if (prodotto.getIdFoto() != 0) {
		        	//Ci sono immagini del prodotto
		        	//prelevo il nome dell'immagine
		        	String nomeFoto = prodotto.getIdFoto() + "";
		        		
		        	//Riempio il nome con degli 0
		        	while (nomeFoto.length() < 6) nomeFoto = "0" + nomeFoto;
		        	nomeFoto = "i_" + nomeFoto;
		        					
		        	// Only the URL and the product are passed; this screen has a single photo
		        	// view, which the task finds through the activity rather than a row.
		        	new DownloadFoto().execute(getResources().getString(R.string.ws_url) + "/db/lib/resize.aspx?src=" + nomeFoto + ".jpg&w=200", prodotto);
	    		}
     }
    }
    
    /**
     * Called from the spinner listener with the parsed number, so the cart receives the value the
     * spinner currently shows.
     */
    private void aggiungi (Prodotto prodotto, int qta) {
    	carrello.addProdotto(prodotto, qta);
    	
    	//Forza il controllo dello stato del carrello
    	aggiornaStatoCarrello();
    }
    
  //Metodo chiamato onclick sulle icone di crudo, cotto, vegetariano etc
    public void onClickIcona (View v) {
    	showIconMsg(v.getId());
    }
    
    protected void showIconMsg(int id) {
    	Drawable drawableImg = null;
    	String titolo = null;
    	
    	// Only the five badge ids set both values; any other id leaves them null and the check
    	// below shows no dialog.
    	switch (id) {
    	case R.id.kind_crudo_img:
    		drawableImg = getResources().getDrawable(R.drawable.ic_kind_crudo);
    		titolo = getResources().getString(R.string.cat_prodotto_kind_crudo);
    		break;
    		
    	case R.id.kind_cotto_img:
    		drawableImg = getResources().getDrawable(R.drawable.ic_kind_cotto);
    		titolo = getResources().getString(R.string.cat_prodotto_kind_cotto);
    		break;
    		
    	case R.id.kind_vegetariano_img:
    		drawableImg = getResources().getDrawable(R.drawable.ic_kind_vegetariano);
    		titolo = getResources().getString(R.string.cat_prodotto_kind_vegetariano);
    		break;
    		
    	case R.id.kind_piccante_img:
    		drawableImg = getResources().getDrawable(R.drawable.ic_kind_piccante);
    		titolo = getResources().getString(R.string.cat_prodotto_kind_piccante);
    		break;
    		
    	case R.id.kind_glutenfree_img:
    		drawableImg = getResources().getDrawable(R.drawable.ic_kind_glutenfree);
    		titolo = getResources().getString(R.string.cat_prodotto_kind_glutenfree);
    		break;
    	}
    	
    	if (drawableImg != null && titolo != null) {
    		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View layout = inflater.inflate(R.layout.dialog_prodotto_icona,
                                       (ViewGroup)findViewById(R.id.dialog_layout));
    		
    		TextView text = (TextView) layout.findViewById(R.id.dialog_testo);
    		text.setText(titolo);
    		text.setTypeface(font);
    		
    		ImageView image = (ImageView) layout.findViewById(R.id.dialog_image);
    		image.setImageDrawable(drawableImg);
    		
    		Button btn = (Button)layout.findViewById(R.id.chiudi_btn);
            btn.setTypeface(font);
            // alertDialog is an inherited field assigned below before show(), so by the time the
            // button can be pressed it holds this dialog.
            btn.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		alertDialog.cancel();
            	}
            });
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setView(layout)
    		       .setTitle(getResources().getString(R.string.gen_info))
    		       .setIcon(getResources().getDrawable(R.drawable.ic_sun_small))
    		       .setCancelable(false);    				
    		alertDialog = builder.create();
    		alertDialog.show();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Back starts the list again; it rebuilds from the subcategory still held in
    	// appConfiguration.
    	Intent i = new Intent(this, CatProdottiActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        
        startActivity(i);     
    }
    
    //Scarica la foto dal web
    private class DownloadFoto extends AsyncTask<Object, Void, Drawable> {		
		/**
		 * Set in doInBackground and read in onPostExecute, which runs after it on the UI thread.
		 */
		Prodotto prodotto;
		
		@Override
		protected Drawable doInBackground(Object... args) {
			URL url;
			Drawable drawable;
			try {
				url = new URL((String)args[0]);				
				prodotto = (Prodotto)args[1];
				    					
				InputStream is = (InputStream) url.getContent();
			
		        //Crea l'immagine dallo stream scaricato
		        drawable = Drawable.createFromStream(is, "src");
		        is.close();
			} catch (Exception e) {
				// Failures are only logged and give a null drawable, which leaves the image unset
				// and only hides the progress bar.
				Log.e("AGA", "Eccezione durante download della foto " + e.toString());
				drawable = null;				
			}
			return drawable;
		}
			
		@Override
		protected void onPostExecute(Drawable image) {
			ProgressBar progBar = (ProgressBar)findViewById(R.id.cat_prodotto_progress);
			// GONE here, unlike the INVISIBLE used by the list screen's task, so the bar frees its
			// space.
			progBar.setVisibility(View.GONE);
				
			if (image != null) {				
				ImageView foto = (ImageView)findViewById(R.id.cat_prodotto_foto);
	        	foto.setImageDrawable(image);
	        	
	        	//Aggiorna l'oggetto prodotto
	        	prodotto.setFoto(image);
			}
		}
	}
}
