/*
 * Shows one event's details, loaded from the web service by an id passed in the starting intent.
 * onCreate fires the request and shows an indeterminate progress indicator; onRequestSuccess
 * parses the JSON reply into the event and venue fields and calls setEventInfo, which copies each
 * usable value into its view. The event and venue fields stay null until a reply reporting success
 * has been parsed, and the maps menu item depends on the venue being set. Links tapped inside the
 * description web view open in a browser app rather than in the web view.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.velletra.android.library.WebServiceRequestHelper;
import com.velletra.twoxxmobile.JolieAgency.Models.Event;
import com.velletra.twoxxmobile.JolieAgency.Models.Venue;
import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EventInfoActivity extends ActionBarActivity implements WebServiceRequestHelper.Callback
{
	TextView tv_title;
	TextView tv_date;
	TextView tv_time;
	TextView tv_category;
	TextView tv_venue;
	TextView tv_url;
	TextView tv_street;
	TextView tv_zip;
	TextView tv_city;
	TextView tv_state;
	TextView tv_country;
	WebView wv_description;
	
	/**
	 * Both stay null until onRequestSuccess parses a successful reply; setEventInfo and the maps
	 * item read them after that.
	 */
	Event event;
	Venue venue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Supports the progress bar indeterminate
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// Window features must be requested before the content view is set, which is why the
		// progress feature request comes first.
		setContentView(R.layout.activity_event_info);
		
		tv_title = (TextView) findViewById(R.id.tv_eventInfo_title);
		tv_date = (TextView) findViewById(R.id.tv_eventInfo_date);
		tv_time = (TextView) findViewById(R.id.tv_eventInfo_time);
		tv_category = (TextView) findViewById(R.id.tv_eventInfo_category);
		tv_venue = (TextView) findViewById(R.id.tv_eventInfo_venue);
		tv_url = (TextView) findViewById(R.id.tv_eventInfo_url);
		tv_street = (TextView) findViewById(R.id.tv_eventInfo_street);
		tv_zip = (TextView) findViewById(R.id.tv_eventInfo_zip);
		tv_city = (TextView) findViewById(R.id.tv_eventInfo_city);
		tv_state = (TextView) findViewById(R.id.tv_eventInfo_state);
		tv_country = (TextView) findViewById(R.id.tv_eventInfo_country);
		wv_description = (WebView) findViewById(R.id.wv_eventInfo_description);
		
		// Intercepts every navigation started from the description HTML, so that the page itself
		// never changes.
		wv_description.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Launch browser
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				
				try
				{
					// startActivity throws when no installed app can handle the URL; the exception
					// is only printed, so the tap does nothing visible.
					startActivity(browserIntent);	
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Return true as we are handling the URL ourselves; preventing the WebView from loading it
				return true;
			}
		});
		
		// -1 is returned when the extra is absent; then no request is sent, no progress indicator
		// is shown and the views keep their layout text.
		int eventId = getIntent().getIntExtra(Constants.INTENT_EXTRA_ID, -1);
		
		if(eventId != -1)
		{
			// The constant is a format pattern with an integer slot, so an id of 42 is placed into
			// the request URL.
			String requestUrl = String.format(Constants.WS_REQUEST_GET_EVENT_INFO, eventId);
			// This activity is the callback, so the reply arrives later in onRequestSuccess or
			// onRequestFailure.
			new WebServiceRequestHelper(requestUrl, this).postRequest();
			
			setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.event_info, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items handled here report true; only unmatched ids fall through to the superclass.
		boolean superResult = true;
		
		switch(item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.menuItem_maps:
			// The venue is only known once the event info has been loaded
			if(venue == null)
				break;
			
			StringBuilder urlBuilder = new StringBuilder();
			// A geo URI at 0,0 with a q parameter passes the address as a search query. Each
			// usable part is URI-encoded and followed by a plus, e.g. street "1 Main St" and city
			// "Springfield" give geo:0,0?q=1%20Main%20St+Springfield+. The country is not
			// included.
			urlBuilder.append("geo:0,0?q=");
			
			if(assertString(venue.street))
			{
				urlBuilder.append(Uri.encode(venue.street));
				urlBuilder.append("+");
			}
			
			if(assertString(venue.city))
			{
				urlBuilder.append(Uri.encode(venue.city));
				urlBuilder.append("+");
			}
			
			if(assertString(venue.state))
			{
				urlBuilder.append(Uri.encode(venue.state));
				urlBuilder.append("+");
			}
			
			if(assertString(venue.zip))
			{
				urlBuilder.append(Uri.encode(venue.zip));
			}
			
			Intent mapIntent = new Intent(Intent.ACTION_VIEW);
			mapIntent.setData(Uri.parse(urlBuilder.toString()));
			
			try
			{
				startActivity(mapIntent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		
		default:
			superResult = super.onOptionsItemSelected(item);
			break;
		}
		
		return superResult;
	}

	@Override
	public void onRequestSuccess(int responseCode, String response)
	{
		try
		{
			// nextValue returns the top-level JSON value, and the cast requires that value to be
			// an object.
			JSONObject root = (JSONObject) new JSONTokener(response).nextValue();
			boolean requestSucceeded = root.getBoolean(Constants.WS_FIELD_SUCCESS);
			
			if(!requestSucceeded)
			{
				Toast.makeText(this, getString(R.string.string_requestFailed) + ": " + root.getString(Constants.WS_FIELD_ERROR_MESSAGE), Toast.LENGTH_LONG).show();
				return;
			}
			
			// getString and getJSONObject throw JSONException when a key is absent, so any one
			// missing field sends the whole reply to the catch block and its toast.
			JSONObject data = root.getJSONObject(Constants.WS_FIELD_DATA);
			
			// Get Event
			event = new Event();
			event.title = data.getString(Constants.WS_FIELD_TITLE);
			event.date = data.getString(Constants.WS_FIELD_DATE);
			event.time = data.getString(Constants.WS_FIELD_TIME);
			event.description = data.getString(Constants.WS_FIELD_DESCRIPTION);
			event.category = data.getJSONObject(Constants.WS_FIELD_CATEGORY_INFO).getString(Constants.WS_FIELD_NAME);
			
			// Get Venue
			venue = new Venue();
			// The venue info object is looked up afresh for each field, and all seven keys must be
			// present.
			venue.name = data.getJSONObject(Constants.WS_FIELD_VENUE_INFO).getString(Constants.WS_FIELD_NAME);
			venue.url = data.getJSONObject(Constants.WS_FIELD_VENUE_INFO).getString(Constants.WS_FIELD_URL);
			venue.street = data.getJSONObject(Constants.WS_FIELD_VENUE_INFO).getString(Constants.WS_FIELD_STREET);
			venue.zip = data.getJSONObject(Constants.WS_FIELD_VENUE_INFO).getString(Constants.WS_FIELD_ZIP);
			venue.city = data.getJSONObject(Constants.WS_FIELD_VENUE_INFO).getString(Constants.WS_FIELD_CITY);
			venue.state = data.getJSONObject(Constants.WS_FIELD_VENUE_INFO).getString(Constants.WS_FIELD_STATE);
			venue.country = data.getJSONObject(Constants.WS_FIELD_VENUE_INFO).getString(Constants.WS_FIELD_COUNTRY);
			
			// Runs only after every event and venue field has been read without an exception.
			setEventInfo();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.string_requestFailed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		// Hides the indeterminate progress bar
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onRequestFailure(int responseCode, String errorString) {
		
		setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Treats null, the empty string and a value equal to Constants.VALUE_NULL alike as having no
	 * value.
	 */
	private boolean assertString(String string)
	{
		if(string == null || string.isEmpty() || string.equals(Constants.VALUE_NULL))
			return false;
		
		return true;
	}
	
	/**
	 * Fields that fail assertString are skipped, so their views keep whatever text the layout gave
	 * them.
	 */
	private void setEventInfo()
	{
		if(assertString(event.title))
			tv_title.setText(event.title);
		
		if(assertString(event.date))
			tv_date.setText(event.date);
		
		if(assertString(event.time))
			tv_time.setText(event.time);
		
		if(assertString(event.category))
			tv_category.setText(event.category);
		
		// The description arrives HTML-escaped; unescaping turns, for example, "&lt;b&gt;" into
		// "<b>", so the web view renders it as markup.
		String unescapedDescription = StringEscapeUtils.unescapeHtml4(event.description);
		
		if(assertString(event.description))
			wv_description.loadData(unescapedDescription, "text/html", "UTF-8");
		
		if(assertString(venue.name))
			tv_venue.setText(venue.name);
		
		if(assertString(venue.url))
			tv_url.setText(venue.url);
		
		if(assertString(venue.street))
			tv_street.setText(venue.street);
		
		if(assertString(venue.zip))
			tv_zip.setText(venue.zip);
		
		if(assertString(venue.city))
			tv_city.setText(venue.city);
		
		if(assertString(venue.state))
			tv_state.setText(venue.state);
		
		if(assertString(venue.country))
			tv_country.setText(venue.country);
	}
}
