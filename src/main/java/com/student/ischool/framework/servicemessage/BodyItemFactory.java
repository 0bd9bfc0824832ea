/*
 * Maps a type code read from a response to a new, empty body item of the matching class; the
 * caller then sets its id and reads the rest.
 */
package com.student.ischool.framework.servicemessage;

public class BodyItemFactory {
	
	static public BodyItem create(short itemType) throws Exception {
		BodyItem bi = null;
		switch(itemType) {
			case ItemType.SessionID:
				bi = new SessionIDBodyItem();
				break;
			case ItemType.Address:
				bi = new AddressBodyItem();				
				break;
			case ItemType.XMLData:
				bi = new XMLBodyItem();
				break;
			case ItemType.Picture:
				bi = new PictureBodyItem();
				break;				
			case ItemType.SmsPort:
				bi = new SmsPortBodyItem();
				break;
			case ItemType.BinaryData:
				bi = new BinaryBodyItem();
				break;
			// These three codes have no subclass, so a plain BodyItem carries their type and raw
			// bytes.
			case ItemType.ClientActionSchema:
			case ItemType.ServerActionSchema:
			case ItemType.ContentDescription:
				bi = new BodyItem(itemType);
				break;							
			// Any other code, 0 included, throws here, which aborts MMResponse.readFrom.
			default:
			     throw new Exception("Unsupport itemtype="+itemType);			
		}
		
		return bi;				
	}
	
}
