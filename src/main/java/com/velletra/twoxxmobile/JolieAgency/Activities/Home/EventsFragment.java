/*
 * Shows a list of events loaded from a web service and opens an event's details when a row is
 * tapped. onCreateView attaches an adapter over an empty list, posts the request and turns on the
 * spinner of the hosting HomeActivity, which the casts require. The request callbacks turn the
 * spinner off, and a successful reply is parsed from a JSON object holding a success flag and a
 * data array into eventList. The adapter reads that shared field on every refresh, so
 * notifyDataSetChanged makes the parsed events appear.
 */
package com.velletra.twoxxmobile.JolieAgency.Activities.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velletra.android.library.WebServiceRequestHelper;
import com.velletra.twoxxmobile.JolieAgency.Activities.EventInfoActivity;
import com.velletra.twoxxmobile.JolieAgency.Models.Event;
import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EventsFragment extends Fragment implements AdapterView.OnItemClickListener, WebServiceRequestHelper.Callback {

    ListView lv_list;
    EventsListAdapter adapter;

    /**
     * Null until the first successful reply; each later reply replaces it with a new list rather
     * than adding to the old one.
     */
    List<Event> eventList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        lv_list = (ListView) view.findViewById(R.id.lv_events_list);
        // The adapter is set before the request goes out, so the list starts with zero rows while
        // eventList is null.
        adapter = new EventsListAdapter();
        lv_list.setAdapter(adapter);

        // Get the events list from the server
        (new WebServiceRequestHelper(Constants.WS_REQUEST_GET_EVENTS, this)).postRequest();
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

        lv_list.setOnItemClickListener(this);

        return view;
    }

    /**
     * List Item Click Listener
     * @param parent The parent list
     * @param view The clicked list item
     * @param position The position of the item in the list
     * @param id The ID of the item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows exist only once eventList is non-null, because getCount returns 0 before that, so
        // this cast never sees the null from getItem.
        Event event = (Event) adapter.getItem(position);

        // Go to the event information activity
        Intent intent = new Intent(getActivity(), EventInfoActivity.class);
        // The row id is just the position, so the server id is taken from the Event itself.
        intent.putExtra(Constants.INTENT_EXTRA_ID, event.id);
        startActivity(intent);
    }

    /********************************************************************************************
     * Web Service Request Helper Callbacks
     * ******************************************************************************************/
    @Override
    public void onRequestSuccess(int responseCode, String responseString)
    {
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

        // Any JSONException, such as a missing key or a wrong type, is printed and shown. If it
        // happens inside the loop, the new list keeps the events parsed before the bad item.
        try
        {
            // Parse the JSON response
            JSONTokener tokener = new JSONTokener(responseString);
            JSONObject response = (JSONObject) tokener.nextValue();

            boolean success = response.getBoolean(Constants.WS_FIELD_SUCCESS);
            // When the server reports failure, the return skips notifyDataSetChanged, so any
            // previously loaded events stay on screen.
            if (!success)
            {
                Toast.makeText(getActivity(), getString(R.string.string_requestFailed) + ": "
                        + response.getString(Constants.WS_FIELD_ERROR_MESSAGE), Toast.LENGTH_LONG).show();
                return;
            }
            else
            {
                JSONArray jsonArray = response.getJSONArray(Constants.WS_FIELD_DATA);

                // The list is built directly in the field, so a reply whose third item lacks a key
                // leaves a two-event list once the display refreshes.
                eventList = new ArrayList<Event>();

                // Go through the returned data to get list of events
                for (int ii = 0; ii < jsonArray.length(); ii++)
                {
                    JSONObject item = jsonArray.getJSONObject(ii);

                    Event event = new Event();
                    // The Android org.json getInt also accepts a numeric string such as "12", but
                    // throws JSONException for a value that is not a number.
                    event.id = item.getInt(Constants.WS_FIELD_ID);
                    event.title = item.getString(Constants.WS_FIELD_TITLE);
                    event.date = item.getString(Constants.WS_FIELD_DATE);
                    event.time = item.getString(Constants.WS_FIELD_TIME);
                    event.venue = item.getString(Constants.WS_FIELD_VENUE);
                    event.city = item.getString(Constants.WS_FIELD_CITY);
                    event.category = item.getString(Constants.WS_FIELD_CATEGORY);

                    eventList.add(event);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // The stack trace goes to the log, and the user sees the exception message after the
            // generic failure text.
            Toast.makeText(getActivity(), getString(R.string.string_requestFailed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Update the display
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailure(int responseCode, String errorString)
    {
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

        // A failed request leaves eventList and the list view as they were.
        Toast.makeText(getActivity(), getString(R.string.string_requestFailed) + ": " + errorString, Toast.LENGTH_LONG).show();
    }


    /********************************************************************************************
     * Events List Adapter Class
     * ******************************************************************************************/
    private class EventsListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // A null list counts as empty, so the view can draw before any reply arrives.
            return (eventList == null ? 0 : eventList.size());
        }

        @Override
        public Object getItem(int position)
        {
            return (eventList == null ? null : eventList.get(position));
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are positions, so they change when the list is replaced and do not match event
            // ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // A recycled row view is reused as is, and only its four text fields are overwritten
            // below.
            if (view == null)
            {
                LayoutInflater li  = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the list as parent with false gives the row its layout parameters
                // without attaching it; the ListView attaches it itself.
                view = li.inflate(R.layout.partial_event_list_item, lv_list, false);
            }

            TextView tv_title = (TextView) view.findViewById(R.id.tv_eventListItem_title);
            TextView tv_venue = (TextView) view.findViewById(R.id.tv_eventListItem_venue);
            TextView tv_city = (TextView) view.findViewById(R.id.tv_eventListItem_city);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_eventListItem_date);

            // Get the event at this position
            Event event = eventList.get(position);

            // Update the information on the list item
            tv_title.setText(event.title);
            tv_venue.setText(event.venue);
            tv_city.setText(event.city);
            // The date is shown as the raw string the server sent, and the time and category
            // fields are not shown in the row.
            tv_date.setText(event.date);

            return view;
        }
    }
}
