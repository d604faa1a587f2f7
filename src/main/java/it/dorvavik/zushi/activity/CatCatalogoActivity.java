/*
 * Builds the catalogue index: every category from the shared configuration becomes an upper-cased
 * title row, followed by its subcategories as tappable rows, each level sorted by its own
 * comparator before its rows are inflated. Tapping a subcategory stores it and its category in
 * appConfiguration and then opens the product list, which reads that selection back in its
 * onCreate. Back starts the menu activity rather than finishing this one.
 */
package it.dorvavik.zushi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.comparator.CategorieComparator;
import it.dorvavik.zushi.comparator.SottocategorieComparator;
import it.dorvavik.zushi.entita.Categoria;
import it.dorvavik.zushi.entita.Sottocategoria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class CatCatalogoActivity extends ZushiBaseActivity {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);        
        // The screen is built only when the base class reports no restart is needed; otherwise
        // onCreate does nothing beyond the superclass call.
        if (!ifHaveToRestart()) {
	        setContentView(R.layout.cat_catalogo);
	        
	        inizializzaActivity();
	        
	        // Header and subcategory rows are appended straight into this one container, so their
	        // order of addView calls is the display order; the fade-in runs on the whole list at
	        // once.
	        LinearLayout layout = (LinearLayout)findViewById(R.id.cat_catalogo_list);
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	        layout.startAnimation(animation);
	        
	        CategorieComparator catComp = new CategorieComparator();
	        SottocategorieComparator sottocatComp = new SottocategorieComparator();
	        
	        // The map is keyed by id, so its values are copied into a list and reordered by
	        // CategorieComparator instead of by key.
	        TreeMap<Integer, Categoria> categorie = appConfiguration.getCategorie();                
	        //Converte in List le TreeMap delle categorie
	        List<Categoria> listaCategorie = new ArrayList<Categoria>(categorie.values());
	        
	        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	        
	        
	        //Ordina le categorie
	        Collections.sort(listaCategorie, catComp);
	        
	        Iterator<Categoria> catIterator = listaCategorie.iterator();	                
	        while (catIterator.hasNext()) {
	        	final Categoria categoria = catIterator.next();
	        	// Inflated with a null parent, so the row only gets its final layout params when
	        	// addView puts it into the container.
	        	final LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.cat_catalogo_title, null);	        	
	        	        	
	        	TextView textView = (TextView)rowLayout.findViewById(R.id.cat_catalogo_title_text);
	        	textView.setText(categoria.getNome().toUpperCase());
	        	textView.setTypeface(font);
	        	
	        	//Inserisce la riga per la categoria
	        	layout.addView(rowLayout);
	        	
	        	//Preleva le sottocategorie
	        	TreeMap<Integer, Sottocategoria> sottocategorie = appConfiguration.getSottocategorie(categoria.getId());
	        	// A category without subcategories keeps the title row already added above; only
	        	// its rows are skipped.
	        	if (sottocategorie == null) continue;
	        	List<Sottocategoria> listaSottocategorie = new ArrayList<Sottocategoria>(sottocategorie.values());
	        	
	        	Collections.sort(listaSottocategorie, sottocatComp);
	        	
	        	Iterator<Sottocategoria> sottocatIterator = listaSottocategorie.iterator();
	        	while (sottocatIterator.hasNext()) {
	        		final Sottocategoria sottocategoria = sottocatIterator.next();
	        		final LinearLayout sottocategoriaRowLayout = (LinearLayout)inflater.inflate(R.layout.cat_catalogo_row, null);                
	        		
	        		TextView sottocategoriaTextView = (TextView)sottocategoriaRowLayout.findViewById(R.id.cat_catalogo_row_text);
	        		sottocategoriaTextView.setText(sottocategoria.getNome());
	        		sottocategoriaTextView.setTypeface(font);
	        		        		
	        		// categoria and sottocategoria are final locals of this iteration, so each
	        		// listener captures its own pair and a tap passes exactly that pair on.
	        		sottocategoriaRowLayout.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View v) {
	        				setSottocategoria(categoria, sottocategoria);	        			
	        			}
			        });
	        		layout.addView(sottocategoriaRowLayout);
	        	}
	        }
	        
	
     }
    }
    
    /**
     * The selection travels through the shared configuration, not Intent extras;
     * CatProdottiActivity reads getCategoria and getSottocategoria when it is created, so both
     * setters must run before startActivity.
     */
    private void setSottocategoria (Categoria categoria, Sottocategoria sottocategoria) {
    	appConfiguration.setCategoria(categoria);
    	appConfiguration.setSottocategoria(sottocategoria);
    	
    	Intent i = new Intent(this, CatProdottiActivity.class);
        // NO_ANIMATION suppresses the system transition, leaving the fadein that each screen
        // starts on its own layout as the only visual effect.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        
        startActivity(i);         
    }
    
    @Override
    public void onBackPressed() {
    	// Back starts the menu activity as a new screen instead of calling super, so the default
    	// finish of this activity does not happen here.
    	Intent i = new Intent(this, MenuListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        
        startActivity(i);     
    }
}
