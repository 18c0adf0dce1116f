package com.velletra.twoxxmobile.JolieAgency.Activities.Home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velletra.android.library.WebServiceRequestHelper;
import com.velletra.twoxxmobile.JolieAgency.Activities.GalleryActivity;
import com.velletra.twoxxmobile.JolieAgency.AppData;
import com.velletra.twoxxmobile.JolieAgency.Models.Gallery;
import com.velletra.twoxxmobile.JolieAgency.Constants;
import com.velletra.twoxxmobile.JolieAgency.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Lists galleries from the server and opens the selected one. New galleries come from a dialog,
 * after which the list is fetched again.
 */
public class GalleriesFragment extends Fragment implements AdapterView.OnItemClickListener, WebServiceRequestHelper.Callback {

    ListView lv_galleries;                  // Galleries list view
    GalleryListAdapter adapter;             // Galleries list adapter

    List<Gallery> galleries;                // List of galleries

    /**
     * One callback serves both requests, and this field tells it how to read the response. It must
     * be set before each postRequest. With two requests running at once, the last value set
     * decides how both responses are read.
     */
    Requests whichRequest;                  // Which server request is currently running

    enum Requests
    {
        GetGalleries,
        CreateGallery
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_galleries, container, false);

        lv_galleries = (ListView) view.findViewById(R.id.lv_gallery_galleries);
        adapter = new GalleryListAdapter();
        lv_galleries.setAdapter(adapter);

        // Get the list of galleries from the server
        whichRequest = Requests.GetGalleries;
        (new WebServiceRequestHelper(Constants.WS_REQUEST_GET_GALLERIES, this)).postRequest();

        // The list stays disabled with the spinner shown until one of the callbacks re-enables it.
        setControlsEnabled(false);

        lv_galleries.setOnItemClickListener(this);

        return view;
    }

    /**
     * Gallery List Item Click Listener
     * @param parent The galleries list
     * @param view The clicked item
     * @param position The position of the item in the list
     * @param id The ID of the item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Get the selected gallery and go to the gallery activity
        AppData.gallery = galleries.get(position);
        // The selected gallery is handed over through AppData.gallery, not through the intent, so
        // GalleryActivity must read it from there.
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        startActivity(intent);
    }

    /********************************************************************************************
     * Web Service Request Helper Callbacks
     * ******************************************************************************************/
    @Override
    public void onRequestSuccess(int responseCode, String responseString)
    {
        // Re-enabled before parsing, so a parse error still leaves the list usable.
        setControlsEnabled(true);

        try
        {
            // Parse the JSON response
            JSONTokener tokener = new JSONTokener(responseString);
            JSONObject response = (JSONObject) tokener.nextValue();

            boolean success = response.getBoolean(Constants.WS_FIELD_SUCCESS);
            if (!success)
            {
                Toast.makeText(getActivity(), getString(R.string.string_requestFailed) + ": "
                        + response.getString(Constants.WS_FIELD_ERROR_MESSAGE), Toast.LENGTH_LONG).show();
            }
            else
            {
                JSONArray data;

                switch (whichRequest)
                {
                    case GetGalleries:

                        data = response.getJSONArray(Constants.WS_FIELD_DATA);
                        galleries = new ArrayList<Gallery>();
                        for (int ii = 0; ii < data.length(); ii++)
                        {
                            JSONObject item = data.getJSONObject(ii);

                            Gallery gallery = new Gallery();
                            gallery.id = item.getInt(Constants.WS_FIELD_ID);
                            gallery.name = item.getString(Constants.WS_FIELD_NAME);
                            gallery.dateCreated = item.getString(Constants.WS_FIELD_DATE_CREATED);
                            gallery.imageCount = item.getInt(Constants.WS_FIELD_IMAGE_COUNT);

                            galleries.add(gallery);
                        }

                        adapter.notifyDataSetChanged();
                        break;


                    // The creation response's data is not read. The list is fetched again so the
                    // new gallery shows up.
                    case CreateGallery:

                        Toast.makeText(getActivity(), R.string.string_gallerySuccessfullyCreated, Toast.LENGTH_LONG).show();

                        // Reload the gallery list from the server
                        {
                            // Switch back before posting so the reload response is parsed as a
                            // gallery list. The controls, enabled at the top of this method, are
                            // disabled again until it returns.
                            whichRequest = Requests.GetGalleries;
                            (new WebServiceRequestHelper(Constants.WS_REQUEST_GET_GALLERIES, this)).postRequest();

                            setControlsEnabled(false);
                        }
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // Any Exception is caught, printed and shown. This includes a top-level value that is
            // not a JSON object, or a missing "success". The list shows the galleries read before it.
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.string_requestFailed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestFailure(int responseCode, String errorString)
    {
        // Failure also re-enables the controls, so the list is never left disabled after a request
        // ends.
        setControlsEnabled(true);

        Toast.makeText(getActivity(), getString(R.string.string_requestFailed) + ": " + errorString, Toast.LENGTH_LONG).show();
    }

    /********************************************************************************************
     * Helper Methods
     * ******************************************************************************************/
    /**
     * Enable/Disable the display controls (show a progress indicator in the action bar to indicate that a request is
     * in progress).
     * @param enabled Display disabled or enabled
     */
    private void setControlsEnabled(boolean enabled)
    {
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(!enabled);
        // Enabled state and the action-bar spinner are always opposites: the spinner shows exactly
        // while the list is disabled.
        lv_galleries.setEnabled(enabled);
    }

    /********************************************************************************************
     * Methods to show other dialogs
     * ******************************************************************************************/
    /**
     * Show the create gallery dialog
     */
    public void showCreateGalleryDialog()
    {
        // A child of this fragment, so a recreated dialog finds it again as its parent
        new CreateGalleryDialog().show(getChildFragmentManager(), CreateGalleryDialog.TAG);
    }

    /********************************************************************************************
     * Create Gallery Dialog Class
     * ******************************************************************************************/
    public static class CreateGalleryDialog extends DialogFragment implements View.OnClickListener
    {
        /**
         * Tag under which the dialog is added to the fragment manager.
         */
        public static final String TAG = "CreateGalleryDialog";         // Identifier for the dialog

        // Dialog controls
        EditText et_name;               // Gallery name edit box
        Button bt_create;               // Create new [remote] gallery
        Button bt_cancel;               // Close dialog, don't create gallery

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Layout inflater to parse XML and inflate the controls
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the layout
            View view = inflater.inflate(R.layout.dialog_create_gallery, null);

            // Get the controls
            et_name = (EditText) view.findViewById(R.id.et_createGallery_name);
            bt_create = (Button) view.findViewById(R.id.bt_createGallery_create);
            bt_cancel = (Button) view.findViewById(R.id.bt_createGallery_cancel);

            // Set OnClick listeners
            bt_create.setOnClickListener(this);
            bt_cancel.setOnClickListener(this);

            // Create a builder to build the alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            AlertDialog dialog = builder.create();

            return dialog;
        }

        /**
         * Button Click Listeners
         * @param v The clicked view
         */
        @Override
        public void onClick(View v)
        {
            // Create posts its request first. Every click then dismisses the dialog, even when an
            // empty name means nothing was sent.
            switch (v.getId())
            {
                case R.id.bt_createGallery_create:
                    doCreate();
                    break;

                case R.id.bt_createGallery_cancel:
                default:
                    break;
            }

            // Dismiss the dialog
            dismiss();
        }

        /**
         * Tell the server to create a new remote gallery
         */
        private void doCreate()
        {
            GalleriesFragment galleriesFragment = (GalleriesFragment) getParentFragment();
            // An empty name sends no request and leaves whichRequest unchanged.
            if (et_name.getText().length() >= 1)
            {
                try
                {
                    // Set before posting so the response is read as a creation result.
                    galleriesFragment.whichRequest = Requests.CreateGallery;

                    // Pass the name of the gallery to the server. The string has to be URL-encoded to avoid errors
                    String name = URLEncoder.encode(et_name.getText().toString(), "UTF-8");
                    // URL-encoding keeps spaces and symbols from breaking the query. For example,
                    // "My Pics & More" becomes "My+Pics+%26+More".
                    String request = String.format(Constants.WS_REQUEST_CREATE_GALLERY, name);
                    (new WebServiceRequestHelper(request, galleriesFragment)).postRequest();

                    // Disable the controls (show the request is in progress)
                    galleriesFragment.setControlsEnabled(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /********************************************************************************************
     * Gallery List Adapter Class
     * ******************************************************************************************/
    private class GalleryListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return (galleries == null ? 0 : galleries.size());
        }

        @Override
        public Object getItem(int position)
        {
            return (galleries == null ? null : galleries.get(position));
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // A recycled row is reused. Both text fields are set on every call, so no stale values
            // remain.
            if (view == null)
            {
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.partial_gallery_list_item, lv_galleries, false);
            }

            TextView tv_name = (TextView) view.findViewById(R.id.tv_galleryListItem_name);
            TextView tv_details = (TextView) view.findViewById(R.id.tv_galleryListItem_details);

            Gallery gallery = galleries.get(position);
            // Two lines: a label with imageCount, then a label with dateCreated as the server sent
            // it. An imageCount of 12 gives a first line ending in ": 12".
            String details = String.format("%s: %d\n%s: %s",
                    GalleriesFragment.this.getString(R.string.string_numberOfImages),
                    gallery.imageCount,
                    GalleriesFragment.this.getString(R.string.string_dateCreated),
                    gallery.dateCreated);

            tv_name.setText(gallery.name);
            tv_details.setText(details);

            return view;
        }
    }
}
