/*
 * Collects the text of the poco-id, password and nickname elements while a SAX parser walks an XML
 * document. startElement records the current element's local name, characters appends text to the
 * matching field, and endElement clears the name. The getters are meant to be read after parsing
 * finishes.
 */
package cn.garmevio.blogcore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBindPocoHandler extends DefaultHandler
{
	private String pocoId;
	private String password;
	private String nickname;
	private String elementName;
	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		String str = new String(ch, start, length);
		
		if("poco-id".equals(elementName))
		{
			// A parser may deliver one element's text across several characters calls, so chunks
			// are appended rather than replaced. A repeated poco-id element would also be appended
			// onto the first one's text.
			pocoId = pocoId == null ? str : pocoId + str;
		}
		else if("password".equals(elementName))
		{
			password = password == null ? str : password + str;
		}
		else if("nickname".equals(elementName))
		{
			nickname = nickname == null ? str : nickname + str;
		}
	}
	
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Clearing the name stops whitespace or text after a closing tag from being added to the
		// last field.
		elementName = null;
	}
	
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		elementName = localName;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getPassword()
	{
		return password;
	}

	public String getPocoID()
	{
		return pocoId;
	}
	
}
