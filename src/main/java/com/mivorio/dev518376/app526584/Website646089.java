/*
 * An activity that hosts one WebView. It shows an asset page named by an intent extra, a restored
 * saved state, or a URL from string resources. WebClient decides which navigations stay in the
 * WebView and which become external intents, records the last handled URL, drives the refresh
 * spinner through the loading flag, and replaces a failed main page with about:blank plus a retry
 * dialog. ChromeClient answers geolocation prompts, parking the WebView callback in fields while
 * runtime permission is requested, and onRequestPermissionsResult completes it. Lifecycle
 * callbacks pause and resume the WebView and cookie sync and track whether the activity is
 * resumed.
 */
package com.mivorio.dev518376.app526584;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website646089 extends MivorioActivity {
	
	WebView webView;
	MenuItem refreshItem;
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
	};
	private static final int LOCATION_PERMISSION_REQUEST = 1;
	/**
	 * Resolved once in onCreate while it is still -1.
	 */
	int themeId = -1;
	private int savedIndex = -1;
	/**
	 * When true, sms links fall through to generic handling, and non-web schemes are resolved
	 * through IntentBuilder and opened externally.
	 */
	private boolean useCustomSchemes = false;
	private boolean loading = false;
	/**
	 * Controls both the WebView geolocation setting in onCreate and the prompt handling. While it
	 * is false, every prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives five zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * True between onResume and onPause. The load-error dialog is shown only while it is set.
	 */
	private boolean resumed;
	/**
	 * Holds the WebView's geolocation answer callback while a permission request or rationale
	 * dialog is open. onRequestPermissionsResult invokes it and clears it, together with the
	 * origin.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	/**
	 * URL of the last page that started loading, excluding about:blank. Error matching, retry and
	 * refresh all use it.
	 */
	private String currentUrl;
	private static ActivityHelper helper = new ActivityHelper();

	
	final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so the database can grow without another quota
			// request for a while.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Website646089.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Website646089.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Allowed only when both location permissions are already granted. The false
					// retain flag keeps the WebView from remembering the decision.
					callback.invoke(origin, true, false);
				} else {
					// The answer arrives asynchronously, from the permission result or the dialog,
					// so callback and origin are kept until then.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;

					// Should we show an explanation?
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website646089.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
							!ActivityCompat.shouldShowRequestPermissionRationale(Website646089.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(Website646089.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
					} else {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website646089.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Negative and cancel deny the request but leave the
										// pending fields set. Only onRequestPermissionsResult
										// clears them.
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Website646089.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, onClickListener)
								.setNegativeButton(android.R.string.cancel, onClickListener);
						alertDialogBuilder.setOnCancelListener(onCancelListener);
						alertDialogBuilder.create().show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	
	/**
	 * Swaps the refresh item's view for a progress layout. onPageFinished restores it by setting a
	 * null action view. This does nothing before the menu exists.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}
	
	final class WebClient extends WebViewClient {
		/**
		 * Last URL that was handled or sent out. A navigation to about:blank replays it.
		 */
		String lastUrl = "";
		
		private boolean handleUrl(WebView view, Uri uri){
			String scheme = uri.getScheme();
			String url = uri.toString();
			// App links open outside the WebView. Returning true stops the WebView from loading
			// them even when the launch failed.
			if (UriUtils.isAppLink(uri)) {
				boolean launched = UriLauncher.open(Website646089.this, uri);
				if (!launched) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// Each external scheme is turned into an intent, and true is returned whether or
				// not an app was found, so the WebView never tries to load it.
				launchIntent(Intent.ACTION_DIAL, IntentBuilder.buildUri(UriUtils.normalizeUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!useCustomSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUri(IntentBuilder.buildUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else {
				if (useCustomSchemes) {
					Uri updatedUri = null;
					String updatedUrl = null;
					try {
						// Web links stay in the WebView. Any other scheme is resolved to a new URI
						// and opened externally.
						if (UriUtils.isWebLink(uri)) {
							lastUrl = url;
							return false;
						}
						updatedUri = IntentBuilder.resolveUri(uri);
						updatedUrl = updatedUri.toString();
						try {
							UriLauncher.openUrl(view.getContext(), updatedUrl);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = updatedUrl;
						return true;
					} catch (Exception ex) {
						if (UriUtils.isWebLink(uri)) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						} else if (updatedUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(updatedUri)), Toast.LENGTH_SHORT).show();
							lastUrl = updatedUrl;
							return true;
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						}
						lastUrl = url;
						return true;
					}
				} else if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					// Handle the last special-scheme link again, otherwise reload the last URL.
					Uri last = Uri.parse(lastUrl);
					// Replays the last link. If lastUrl was a tel: number, the dialer is
					// relaunched through handleUrl. If it was an ordinary http page, the WebView
					// reloads it.
					boolean handled = false;
					if (last != null) {
						String lastScheme = last.getScheme();
						if ("mivorio".equals(lastScheme)
								|| "tel".equals(lastScheme)
								|| "mailto".equals(lastScheme)
								|| "geo".equals(lastScheme)
								|| "market".equals(lastScheme)
								|| "vnd.youtube".equals(lastScheme)
								|| "sms".equals(lastScheme)
								|| "smsto".equals(lastScheme)) {
							handled = true;
						}
					}
					if (handled) {
						handleUrl(view, last);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					// Ordinary URLs load in the WebView and are recorded for a later replay.
					lastUrl = url;
					return false;
				}
			}
		}
		
		private boolean launchUri(Uri uri, String scheme) {
			// Recorded before the attempt, so the about:blank replay can try the same link again
			// even after a failure.
			lastUrl = uri.toString();
			try {
				Intent intent = UriLauncher.createIntent(uri, scheme);
				Website646089.this.startActivity(intent);
				return true;
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		private boolean launchIntent(String action, Uri uri, int toastResource) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				Website646089.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				// A resource id of 0 suppresses the toast.
				if (toastResource != 0) {
					Toast.makeText(getApplicationContext(), toastResource, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, null);
			}
			// Flushes cookies set during the load to storage.
			CookieSyncManager.getInstance().sync();
			// about:blank is loaded after a load error; keep it out of the history.
			if (url.equals("about:blank")) {
				// about:blank is loaded after a load error, and clearing history keeps back
				// navigation from landing on it.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			// about:blank is skipped so currentUrl keeps the failed page for retry and refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			startRefreshAnimation();
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// The request-based and legacy error callbacks both go to handleLoadError.
			String url = request.getUrl().toString();
			handleLoadError(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		private void handleLoadError(WebView view, String url) {
			// Only a failure of the current main page counts. Errors for other URLs, such as
			// subresources, fall through this check.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				// The dialog is shown only while the activity is in the foreground and not
				// finishing, so no window is opened for an activity that is going away.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(Website646089.this);
					alert.setTitle("No Internet connection");
					alert.setMessage("Please check your connection and try again.");
					alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.create().show();
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// After the renderer dies, this WebView can't be used, so it is destroyed and nulled.
			// Later callers check for null. Returning true tells the system the app handled the
			// crash, so the app process is not killed.
			if (Website646089.this.webView != null) {
				Website646089.this.webView.destroy();
				Website646089.this.webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		    return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed: it is recorded and the load is cancelled.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			} else {
				lastUrl = url;
				return true;
			}
		}
	}
	
	/**
	 * Calls a public no-argument WebView method by name, such as onPause or onResume. If the
	 * method is missing or the call fails, nothing happens.
	 */
	private void invokeWebViewMethod(String methodName) {
	    WebView view = webView;
	    if (view != null) {
	        try {
	            WebView.class.getMethod(methodName).invoke(view);
	        } catch (NoSuchMethodException ignored) {
	        } catch (IllegalAccessException ignored) {
	        } catch (InvocationTargetException ignored) {
	        }
	    }
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website646089_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isEnabled(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/**
	 * Clients and settings are installed before any load, so the first navigation already goes
	 * through WebClient and ChromeClient.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = ThemeResolver.resolveThemeId(this);
		}

		setToolbarTitle(R.string.Website646089_activity_title);
		

		// Must run before any CookieSyncManager.getInstance call, such as those in onResume,
		// onPause and onPageFinished, or getInstance throws.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Built-in pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Hands the download to an app that views the URL with its mimetype, and opens the
				// URL itself if none exists.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					Website646089.this.startActivity(i);
				} catch (ActivityNotFoundException ignored) {
					// Fall back to opening the URL itself
					UriLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		String page = "";
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			page = launchIntent.getStringExtra("com.mivorio.dev518376.app526584.NAVIGATION_PAGE");
		}
		// Precedence: a named asset page first, then saved state, then the default URL from
		// resources. The extra is appended to the asset folder path, and isInsideAssetFolder
		// rejects any path that leaves it.
		if (page != null && !page.equals("") && isInsideAssetFolder("file:///android_asset/Website646089" + page)) {
			String asset = "file:///android_asset/Website646089" + page;
			webView.loadUrl(asset);
		} else  if (savedInstanceState != null) {
			// Restore state
			webView.restoreState(savedInstanceState);
		} else {
			String url = getString(R.string.Website646089_webview_content);
			webView.loadUrl(url);
		}
	}

	/**
	 * For example, "/Website646089/../x.html" has a ".." segment and is rejected. Backslashes are
	 * converted first, so "..\x" is caught too. A URI with no path is also rejected.
	 */
	private static boolean isInsideAssetFolder(String asset) {
		String path = Uri.parse(asset).getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.replace('\\', '/').split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// The menu can be created after loading has begun, so the spinner is started here in that
		// case.
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history before leaving the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// Loading currentUrl instead of reload retries the failed page after an error,
				// because the WebView itself is then showing about:blank.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == LOCATION_PERMISSION_REQUEST &&
				pendingLocationCallback != null && pendingLocationOrigin != null) {
			boolean isGranted = false;
			// An empty result, as from an interrupted request, counts as denied. Otherwise every
			// permission must be granted.
			if (grantResults.length > 0) {
				isGranted = true;
				for (int r: grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						isGranted = false;
						break;
					}
				}
			}
			pendingLocationCallback.invoke(pendingLocationOrigin, isGranted, false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		} else {
			// Request codes other than the location request go to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	public void onSaveInstanceState(Bundle outState) {
		WebView view = webView;
		if (view != null) {
			// Saves WebView history into the bundle that onCreate later passes to restoreState.
			view.saveState(outState);
		}
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}
}
