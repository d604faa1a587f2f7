/*
 * Builds list rows for Negozio objects: ArrayAdapter creates or recycles each row as a TextView,
 * then the row gets the app font and the shop name in upper case.
 */
package it.dorvavik.zushi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.entita.Negozio;

import java.util.List;

public class NegozioAdapter<T> extends ArrayAdapter<Negozio> {

	private Context context;
	private List<Negozio> negozi;

	public NegozioAdapter(Context context, int textViewResourceId, List<Negozio> globalSet) {
		super(context, textViewResourceId, globalSet);
		this.context = context;
		this.negozi = globalSet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The font's asset path is read from the app_font string resource, and the Typeface is
		// loaded again on each call.
		Typeface font = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.app_font));

		// The cast holds only if the row resource given to the constructor is a TextView.
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setTypeface(font);

		Negozio negozio = negozi.get(position);
		textView.setText(negozio.getNome().toUpperCase());

		return textView;
	}
}
