/*
 * Holds an XML payload as the UTF-8 bytes of a string item and parses those bytes on each request.
 * getElement returns a DOM Document, while parserXML streams SAX events into a handler the caller
 * supplies. Both parsers use the shared resolver, so external entities become empty text instead
 * of being loaded. The payload has to be set first, through the constructor, setData or a stream
 * read; with mData null, creating the ByteArrayInputStream throws a NullPointerException.
 */
package com.student.ischool.framework.servicemessage;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBodyItem extends StringBodyItem 
{
	// resolves every external entity to empty content
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver()
	{
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
	};

	public XMLBodyItem()
	{
		super();
		mType = 2;
	}

	public XMLBodyItem(String xmldata)
	{
		super(xmldata); 
		// super(xmldata) runs the no-argument StringBodyItem constructor and then setData, so the
		// type is assigned afterwards here as well.
		mType = 2;
	}  
	
	public Document getElement() throws Exception 
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = dbf.newDocumentBuilder();
		// DOM parsing goes through the same empty-content resolver as the SAX path, so both give
		// the same result for documents that declare external entities.
		builder.setEntityResolver(EMPTY_ENTITY_RESOLVER);
		ByteArrayInputStream stream = new ByteArrayInputStream(mData);
		Document document = builder.parse(stream);
		stream.close();
		return document;
	}

	public void parserXML(DefaultHandler parser) throws Exception 
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// The handler gets every callback synchronously during xr.parse, so when parserXML
		// returns, the handler has seen the whole document.
		xr.setContentHandler(parser);
		xr.setEntityResolver(EMPTY_ENTITY_RESOLVER);
		ByteArrayInputStream bstream = new ByteArrayInputStream(mData);
		// Each call wraps a new stream around mData, so the same payload can be parsed any number
		// of times.
		xr.parse(new InputSource(bstream));
		bstream.close();
	}
	
	public String toString()
	{
		String s = super.toString();
		String s1 = " xml={" + getData() + "}";
		return s+s1;
	}	
}
