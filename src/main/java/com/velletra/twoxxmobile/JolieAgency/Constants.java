/*
 * Gathers the fixed strings the app shares: a log tag, site page addresses, a temporary directory,
 * preference and intent keys, FTP settings, web service request templates and the field names used
 * with JSON responses.
 */
package com.velletra.twoxxmobile.JolieAgency;

public class Constants {

    /**
     * Tag passed to the logging calls.
     */
    public static final String LOG_TAG = "The Sample Client Log Tag";

    // website
    public static final String URL_CALENDARS = "http://www.clientsite.example/calendar.html";
    public static final String URL_MODELS = "http://www.clientsite.example/models.html";
    public static final String URL_JOIN = "http://www.clientsite.example/join.html";

    public static final String DIR_TEMP = "/clientsite/data/temp/";

    /**
     * Serves as both the preferences file name and the key inside it, as AppData uses it.
     */
    public static final String PREFS_FIRST_TIME_RUN = "prefs_firstTimeRun";

    /**
     * Key for an id passed as an intent extra.
     */
    public static final String INTENT_EXTRA_ID = "id";

    public static final String VALUE_NULL = "null";

    // ftp credentials and directories
    public static final String FTP_HOST = "ftp.devhost.example";
    public static final String FTP_USERNAME = "ftpuser";
    public static final String FTP_PASSWORD = "YOUR_FTP_PASSWORD";
    /**
     * Remote directory for images on the FTP host.
     */
    public static final String FTP_DIR_IMAGES = "/ftpuser/ftp/clientsite/";

    // webservice request urls
    public static final String WS_REQUEST_GET_EVENTS = "http://webservices.example/web_services/clientsite/?action=getEventList";
    /**
     * Template for String.format; the %d takes the numeric event id, so 42 yields eventId=42.
     */
    public static final String WS_REQUEST_GET_EVENT_INFO = "http://webservices.example/web_services/clientsite/?action=getEventInfo&eventId=%d";
    /**
     * The %s takes the gallery name as it is passed in.
     */
    public static final String WS_REQUEST_CREATE_GALLERY = "http://webservices.example/web_services/clientsite/?action=createGallery&name=%s";
    /**
     * Takes two arguments in order: the numeric gallery id for %d, then the image name for %s.
     */
    public static final String WS_REQUEST_ADD_IMAGE_TO_GALLERY = "http://webservices.example/web_services/clientsite/?action=addImageToGallery&galleryId=%d&imageName=%s";
    public static final String WS_REQUEST_GET_GALLERIES = "http://webservices.example/web_services/clientsite/?action=getGalleries";
    /**
     * Format with the numeric gallery id to list that gallery's images.
     */
    public static final String WS_REQUEST_GET_GALLERY_IMAGES = "http://webservices.example/web_services/clientsite/?action=getGalleryImages&galleryId=%d";

    // webservice json response declarations
    public static final String WS_FIELD_SUCCESS = "success";
    public static final String WS_FIELD_ERROR_MESSAGE = "error_message";
    public static final String WS_FIELD_SUCCESS_MESSAGE = "success_message";
    public static final String WS_FIELD_DATA = "data";
    public static final String WS_FIELD_ID = "id";
    public static final String WS_FIELD_NAME = "name";
    public static final String WS_FIELD_DATE = "date";
    public static final String WS_FIELD_TIME = "time";
    public static final String WS_FIELD_VENUE = "venue";
    public static final String WS_FIELD_URL = "url";
    public static final String WS_FIELD_TITLE = "title";
    public static final String WS_FIELD_DESCRIPTION = "description";
    public static final String WS_FIELD_DATE_CREATED = "dateCreated";
    public static final String WS_FIELD_IMAGE_COUNT = "imageCount";

    /**
     * These keys are grouped apart from the top-level fields above.
     */
    public static final String WS_FIELD_CATEGORY_INFO = "categoryInfo";
    public static final String WS_FIELD_CATEGORY = "category";
    public static final String WS_FIELD_VENUE_INFO = "venueInfo";
    public static final String WS_FIELD_STREET = "street";
    public static final String WS_FIELD_ZIP = "zip";
    public static final String WS_FIELD_CITY = "city";
    public static final String WS_FIELD_STATE = "state";
    public static final String WS_FIELD_COUNTRY = "country";


}
