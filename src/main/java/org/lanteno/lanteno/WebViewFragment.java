/*
 * Shows the web page given in the "url" argument in a WebView that it looks up through the
 * activity. Each onStart appends a timestamp query to the URL, turns on JavaScript, shows page
 * alerts as dialogs and chooses a layer type. It then loads the page, or shows an inline HTML
 * notice when offline, unless a page has already finished loading. The WebViewClient hides the
 * view and shows the progress bar and logo while a page loads, reverses that when it finishes, and
 * replaces the page with the notice on an error.
 */
package org.lanteno.lanteno;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.lanteno.lanteno.utilities.ConnectionDetector;

public class WebViewFragment extends Fragment {

	private ImageView imgload;
	/**
	 * The inline HTML notice shown instead of a page when offline or when a load fails.
	 */
	final String message = "<html><body style=\"color:red;\"><center>Please check your Internet connection<center></body></html>";
	/**
	 * This becomes true only when a real page, not the data: notice, finishes loading; it stops
	 * later onStart calls from reloading.
	 */
	boolean loaded = false;
    String url;
	private WebView wv;
	private ProgressBar progress;

	/**
	 * An empty public constructor lets the framework recreate the fragment; arguments come from
	 * newInstance.
	 */
	public WebViewFragment() {
	}

	/** The fragment that shows url, as its "url" argument. */
	public static WebViewFragment newInstance(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		WebViewFragment fragment = new WebViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// getArguments is null unless the fragment was made with newInstance, and then this line
		// throws.
		url = getArguments().getString("url");
        // Adds the current time in milliseconds, e.g. "page" becomes "page?tempid=12345", so each
        // start asks for a different URL string.
        url += ("?tempid=" + System.currentTimeMillis());

		Log.d("WEB URL->", url);

		getActivity().invalidateOptionsMenu();
		imgload = getActivity().findViewById(R.id.icailoadlogo);
		wv = getActivity().findViewById(R.id.webView1);

		wv.getSettings().setJavaScriptEnabled(true);

		wv.setWebChromeClient(new WebChromeClient(){ //Shows JavaScript alerts as a dialog
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(getContext())
						.setTitle("Error Message")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false)
						.create()
						.show();

				return true;
			}
		});


		// KitKat and later draw the WebView on a hardware layer; older versions use a software
		// layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		progress = getActivity().findViewById(R.id.progressBar1);
		Log.d("Loaded", String.valueOf(loaded));
		// loaded is set only in onPageFinished, and not for the connection message. Until another
		// page finishes, every onStart starts a new load.
		if(!loaded){
			if (ConnectionDetector.checkConnection(getActivity())) {
				wv.loadUrl(url);
			} else {
				Toast.makeText(getActivity(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();
				// Content loaded this way finishes with a "data:" URL, so loaded stays false and
				// the next start tries again.
				wv.loadData(message, "text/html", "UTF-8");
			}
		}


		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This keeps the default result, so links open inside this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

				progress.setVisibility(View.VISIBLE);
				imgload.setVisibility(View.VISIBLE);
				// The page is invisible and not clickable while it loads; onPageFinished shows it
				// again.
				view.setAlpha(0f);
				view.setClickable(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				progress.setVisibility(View.GONE);
				imgload.setVisibility(View.GONE);
				view.setAlpha(1f);
				view.setClickable(true);

				// An http page sets loaded to true; the notice's "data:..." URL sets it back to
				// false.
				loaded = !url.startsWith("data:");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d("ON RECEIVED ERROR", errorCode+"");
				// The failed page is replaced by the notice, which starts and finishes its own
				// load and leaves loaded false.
				view.loadData(message, "text/html", "UTF-8");
			}


		});
	}


}
