/*
 * Loads the driver class names for the POS peripherals from an XML file in the app's assets into
 * the inherited options table, then builds the SDK from them. createSDK streams the file through a
 * SAX parser, and ContentHandler gathers each element's text. When the element closes, that text
 * is stored under the option key whose name matches the tag, ignoring case. Once parsing succeeds,
 * the base class's setupSDK creates and registers the drivers. A failure in either step is
 * rethrown as a PowaException with a fixed message, and the original cause is not kept.
 */
package com.calbelia.android.sdk.powapos;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaException;

import java.io.InputStream;

import java.util.Collections;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PowaPOSAssetsConfig extends PowaPOSConfig {
	/**
	 * The only constructor always replaces this default with the path it is given.
	 */
	public String path = "powapossdk/config.xml";
	
	public class ContentHandler extends DefaultHandler {
		public String tempVal;
		
		// Called when tag starts
		@Override
		public void startElement(String uri, String localName,String qName, Attributes attributes)
		{
			// Clears the buffer so text from an earlier element does not carry into this one.
			tempVal = "";
		}
		
		// Called when tag closing
		@Override
		public void endElement(String uri, String localName, String qName) 
		{			
			// Only keys already in options can be set, so tags with no matching key are dropped. A
			// tag such as <Scanner> updates the key "scanner" under its existing spelling.
			for(Object keyObject : Collections.list(options.keys()))
			{
				String key = (String) keyObject;
				if (qName.equalsIgnoreCase(key))
				{
					options.put(key, tempVal);
					break;
				}				
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) 
		{
			// Appends rather than assigns because the parser may deliver one element's text in
			// several chunks.
			tempVal+=new String(ch,start,length);
		}
	}

	public PowaPOSAssetsConfig(Context context, PowaPOS powaPOS, String assetsPath) {
		super(context, powaPOS);
		path = assetsPath;
	}

	@Override
	public void createSDK() {
		try {		
			// The path is relative to the assets folder, and the finally block closes the stream
			// even if parsing fails.
			InputStream is = context.getAssets().open(path); 
			try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();
			reader.setContentHandler(new ContentHandler());
			reader.parse(new InputSource(is));
			} finally {
				is.close();
			}
		} catch (Exception e) {			
			// Failed Loading
			throw new PowaException(TAG, "Loading error.");
		}

		try {			
			// This is reached only after a successful parse, because a load failure throws first.
			setupSDK();
		} catch (Exception e) {		
			// Failed initialization
			throw new PowaException(TAG, "SDK initialization error.");
		}		
	}

	@Override
	public String getOption(String optionName) {
		return (String)options.get(optionName);
	}
}
