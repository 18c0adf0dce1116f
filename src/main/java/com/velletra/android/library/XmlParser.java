/*
 * Reads XML from a URL or a string with a SAX parser and collects, for a chosen list of tag names,
 * the text and the attributes of matching elements, along with the text of every element in one
 * raw string. One of the init methods must run before parse, since it sets the source, the
 * dataType and the handler's tag list. parse runs the single shared XmlHandler over the input, and
 * the getters then return what it gathered. Result bundles line up with the tag list: index i
 * holds the data for tags[i].
 */
package com.velletra.android.library;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

    /**
     * Chooses the source that parse opens.
     */
    private enum DataType {Url, String}

    private DataType dataType;
    private URL url = null;
    private String xmlString;
    /**
     * Reused across parses: bundles are only replaced by setTags, so calling parse twice without
     * an init adds the second document's matches to the first.
     */
    private XmlHandler handler = new XmlHandler();

    /**
     * Returns false on a malformed URL; url and dataType then keep their previous values.
     */
    public boolean initWithUrl(String url, String[] tags) {
        try {
            this.url = new URL(url);
            handler.setTags(tags);
            dataType = DataType.Url;
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cannot fail here; the string is encoded as UTF-8 only when parse runs.
     */
    public void initWithString(String xmlString, String[] tags) {
        this.xmlString = xmlString;
        handler.setTags(tags);
        dataType = DataType.String;
    }

    public String getRawData() {
        return handler.getRawData();
    }

    /**
     * Each entry of bundle i is {tagName, text} for one element named tags[i], in end-tag order.
     */
    public DataBundle[] getTagsData() {
        return handler.getTagsData();
    }

    /**
     * Each entry of bundle i is {attributeLocalName, value} from an element named tags[i], in
     * document order.
     */
    public DataBundle[] getAttributesData() {
        return handler.getAttributesData();
    }

    /**
     * Returns false when the source could not be read or parsed; the results are then incomplete.
     */
    public boolean parse() {

        InputStream is = null;

        try {

            switch (dataType) {

                // Opens the network stream on the calling thread, which blocks until it connects.
                case Url:
                    is = url.openStream();
                    break;

                case String:
                    is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
                    break;

            }

            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Without namespaces the parser passes an empty localName, and no tag would match
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();

            // do not resolve external entities
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // reader does not support these features
            }

            xr.setContentHandler(handler);
            // Parsing is synchronous: the handler has filled every result field by the time this
            // returns.
            xr.parse(new InputSource(is));
            return true;

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on success and failure alike, so the stream is released either way.
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only through a caught exception; whatever the handler gathered before it stays
        // readable.
        return false;

    }

    private class XmlHandler extends DefaultHandler {

        /**
         * Text of the element being read, reset at every start tag.
         */
        private String characters;
        /**
         * Grows by each element's text plus two newlines when its end tag is met; <b>x</b> adds
         * "x\n\n".
         */
        private String data_raw;

        private String[] tags;
        private DataBundle[] data_tags;
        private DataBundle[] data_attributes;

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            data_raw = "";
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // A text may come in several chunks (an entity splits it), so they are joined; each
            // element's text starts empty.
            characters += new String(ch, start, length);
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            characters = "";

            if (tags == null && data_attributes == null) return;

            Log.i("~~~~~~~~~~", localName);

            // Stops at the first matching index, so a name listed twice in tags only ever fills
            // its first bundle.
            for (int ii = 0; ii < tags.length; ii++) {
                if (localName.equals(tags[ii])) {
                    for (int jj = 0; jj < attributes.getLength(); jj++) {
                        String key = attributes.getLocalName(jj);
                        String value = attributes.getValue(jj);
                        // With namespace awareness on, keys are local names and any prefix is
                        // dropped.
                        data_attributes[ii].keyVals.add(new String[]{key, value});
                    }
                    return;
                }
            }

        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            super.endElement(uri, localName, name);
            // Appended for every element, whether or not its name is in tags.
            data_raw += characters + "\n\n";

            if (tags == null && data_tags == null) return;

            // Text is recorded at the end tag because only then have all its chunks arrived.
            for (int ii = 0; ii < tags.length; ii++) {
                if (localName.equals(tags[ii])) {
                    data_tags[ii].keyVals.add(new String[]{localName, characters});
                    return;
                }
            }

        }

        public void setTags(String[] tags) {
            // Copies the caller's array, so changing it afterwards does not alter matching.
            this.tags = new String[tags.length];
            // New bundles drop data from earlier parses; arrays handed out before keep their old
            // contents.
            data_tags = new DataBundle[tags.length];
            data_attributes = new DataBundle[tags.length];
            for (int ii = 0; ii < tags.length; ii++) {
                this.tags[ii] = tags[ii];
                data_tags[ii] = new DataBundle();
                data_attributes[ii] = new DataBundle();
            }
        }

        public String getRawData() {
            return data_raw;
        }

        public DataBundle[] getTagsData() {
            return data_tags;
        }

        public DataBundle[] getAttributesData() {
            return data_attributes;
        }
    }

    public class DataBundle {
        public List<String[]> keyVals = new ArrayList<String[]>();
    }

}
