/*
 * Splash screen that makes sure the shop, category, subcategory and product lists are held by
 * appConfiguration before it opens the shop list. On each onStart, downloadEntities does one of
 * two things. If offline, it shows an alert whose close button schedules a retry. If online, it
 * shows a progress dialog and starts one AsyncTask for each list that appConfiguration reports as
 * missing. Each task reads its URL on a background thread and passes the text to the matching
 * appConfiguration setter on the UI thread; a zero result leads to checkIfAllDownloadsAreFinished,
 * and any other result leads to networkError. Once every list is present, the dialog is cancelled
 * and NegoziListActivity starts.
 */
package it.dorvavik.zushi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class IntroActivity  extends ZushiBaseActivity {


	/**
	 * Null until the first online attempt; it is reused instead of recreated while it is still
	 * showing.
	 */
	protected ProgressDialog attendereDialog;

	/**
	 * The retry runnable is kept in a field so that onPause can remove it from mHandler before it
	 * fires.
	 */
	protected Handler mHandler = new Handler();
	protected Runnable noReteRunnable;

	/**
	 * Only sets up visuals: the layout fades in, the loading label runs the alpha animation and
	 * the sun image rotates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.intro_layout);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
      	layout.startAnimation(animation);
		
		TextView intro_titoloTW = (TextView) findViewById(R.id.intro_titolo);
		intro_titoloTW.setTypeface(font);
		TextView intro_titolettoTW = (TextView) findViewById(R.id.intro_titoletto);
		intro_titolettoTW.setTypeface(font);
		TextView intro_loadingTW = (TextView) findViewById(R.id.intro_loading);
		intro_loadingTW.setTypeface(font);
		Animation alphaAnimation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.alpha);
		intro_loadingTW.startAnimation(alphaAnimation);
	     ImageView sunImg = (ImageView)findViewById(R.id.img_sun);
	     Animation rotationAnimation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.rotation);
	     sunImg.startAnimation(rotationAnimation);
	}


	/**
	 * Downloads start here rather than in onCreate, so coming back to a stopped screen retries any
	 * list still missing.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	
		downloadEntities();	

	}

	/**
	 * Removes a pending offline retry, so that downloadEntities does not run while the activity is
	 * paused.
	 */
	@Override
	protected void onPause(){
		super.onPause();

		mHandler.removeCallbacks(noReteRunnable);
	}
	
	private void downloadEntities() {
		// The alert shown by showMsg must contain chiudi_btn; its listener closes the alert and
		// retries through noRete instead of downloading now.
		if (!appConfiguration.isOnline(this)) {
			showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.gen_no_online_msg));
			Button btn = (Button) alertDialog.findViewById(R.id.chiudi_btn);
			// set the listener
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.cancel();
					noRete();
				}
			});
		}else{

			// The dialog is created only when none is showing, so a retry from noRete or
			// afterNetworkError does not stack a second one.
			if ((attendereDialog== null) || (!attendereDialog.isShowing())){
				attendereDialog = ProgressDialog.show(this, "", getResources().getString(R.string.gen_caricamento_in_corso), false);
			}
		
			// Each list is fetched only if it is missing, and the four tasks run independently;
			// the URLs differ only in the mod parameter, for example mod=categorie for categories.
			if(!appConfiguration.haveNegozi()){
				DownloadNegozi downloadTask = new DownloadNegozi();
				downloadTask.execute(new String[] { getResources().getString(R.string.ws_url)+"/izushi/loadentity.asp?v="+getResources().getString(R.string.app_version)+"&mod=ristoranti"});
			}

			if(!appConfiguration.haveCategorie()){
				DownloadCategorie downloadTask = new DownloadCategorie();
				downloadTask.execute(new String[] { getResources().getString(R.string.ws_url)+"/izushi/loadentity.asp?v="+getResources().getString(R.string.app_version)+"&mod=categorie"});
			}

			if(!appConfiguration.haveSottocategorie()){
				DownloadSottocategorie downloadTask = new DownloadSottocategorie();
				downloadTask.execute(new String[] { getResources().getString(R.string.ws_url)+"/izushi/loadentity.asp?v="+getResources().getString(R.string.app_version)+"&mod=sottocategorie"});
			}

			if(!appConfiguration.haveProdotti()){
				DownloadProdotti downloadTask = new DownloadProdotti();
				downloadTask.execute(new String[] { getResources().getString(R.string.ws_url)+"/izushi/loadentity.asp?v="+getResources().getString(R.string.app_version)+"&mod=prodotti"});
			}

			// Checked here as well: when all four lists are already present, no task starts and
			// nothing else would reach this check.
			checkIfAllDownloadsAreFinished();
		}
	}

	/**
	 * Schedules downloadEntities after 3000 ms. Each call replaces noReteRunnable, so onPause can
	 * only remove the latest one.
	 */
	protected void noRete(){

		noReteRunnable = new Runnable() { 
		    public void run() { 
		    	downloadEntities();
		    } 
		};

		mHandler.postDelayed(noReteRunnable, 3000);

	}

	private void loadNegoziListActivity(){
		Intent i = new Intent(this, NegoziListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);		
	}
	
	/**
	 * Downloads the shop list. The other three task classes repeat this pattern and differ only in
	 * the appConfiguration setter they call.
	 */
	private class DownloadNegozi extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String resultStr = "";
			try {
				URL url = new URL(urls[0]);
				// The reply is decoded as ISO-8859-1 and its lines are joined with no separator,
				// so a reply of three lines becomes one string.
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"ISO8859_1" ));
				String inputLine;
				while ((inputLine = in.readLine()) != null)	resultStr += inputLine;
				in.close();
			} catch (Exception e) {
				// cancel(true) means AsyncTask skips onPostExecute for this task, so a failed read
				// never reaches setNegozi; the partial string is returned but goes unused.
				Log.e("AGA exception", "Eccezione durante scaricamento negozi " + e.toString());
				cancel(true);
				networkError();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			// A setter result of 0 counts as success; any other value is handled as a network
			// error.
			int res = appConfiguration.setNegozi(resultStr);
			if(res==0){
				checkIfAllDownloadsAreFinished();
			}else{
				networkError();
			}
		}
	}

	private class DownloadCategorie extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String resultStr = "";
			try {
				URL url = new URL(urls[0]);
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"ISO8859_1" ));
				String inputLine;
				while ((inputLine = in.readLine()) != null)	resultStr += inputLine;
				in.close();				
			} catch (Exception e) {
				Log.e("AGA exception", "Eccezione durante scaricamento negozi " + e.toString());
				cancel(true);
				networkError();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			int res = appConfiguration.setCategorie(resultStr);
			if(res==0){
				checkIfAllDownloadsAreFinished();
			}else{
				networkError();
			}
		}
	}

	private class DownloadSottocategorie extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String resultStr = "";
			try {
				URL url = new URL(urls[0]);
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"ISO8859_1" ));
				String inputLine;
				while ((inputLine = in.readLine()) != null)	resultStr += inputLine;
				in.close();				
			} catch (Exception e) {
				Log.e("AGA exception", "Eccezione durante scaricamento negozi " + e.toString());
				cancel(true);
				networkError();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			int res = appConfiguration.setSottocategorie(resultStr);
			if(res==0){
				checkIfAllDownloadsAreFinished();
			}else{
				networkError();
			}
		}
	}

	private class DownloadProdotti extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String resultStr = "";
			try {
				URL url = new URL(urls[0]);
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"ISO8859_1" ));
				String inputLine;
				while ((inputLine = in.readLine()) != null)	resultStr += inputLine;
				in.close();				
			} catch (Exception e) {
				Log.e("AGA exception", "Eccezione durante scaricamento negozi " + e.toString());
				cancel(true);
				networkError();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			int res = appConfiguration.setProdotti(resultStr);
			if(res==0){
				checkIfAllDownloadsAreFinished();
			}else{
				networkError();
			}
		}
	}

	/**
	 * Runs after each successful task and once from downloadEntities. Whichever call first finds
	 * all four lists present cancels the dialog and opens NegoziListActivity.
	 */
	private void checkIfAllDownloadsAreFinished(){
		if (appConfiguration.checkIfAllDownloadsEntityAreFinished()){
			attendereDialog.cancel();
			loadNegoziListActivity();
		}
	}

	/**
	 * After the base handling, it retries the full download; lists already stored are skipped by
	 * the have checks in downloadEntities.
	 */
	@Override
	public void afterNetworkError(){
		super.afterNetworkError();
		downloadEntities();
	}

	/**
	 * Hides the progress dialog, if it is showing, before handing over to the base implementation.
	 */
	@Override
	public void networkError(){
		if ((attendereDialog!= null) && (attendereDialog.isShowing())){
			attendereDialog.cancel();	
		}
		super.networkError();
	}

}
