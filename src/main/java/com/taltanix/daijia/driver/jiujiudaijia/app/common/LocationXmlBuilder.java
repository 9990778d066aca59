/*
 * Writes an order out as an XML string for submission: the order's fields, the extra cost and its
 * description, and then every stored track point for that order as a location element with lat,
 * lng and time attributes. The track points are read from the local database at call time, so they
 * must be saved before this is called.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.common;

import android.util.Xml;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.UserLocationInfo;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * 报单的xml：订单、追加费用及说明、行驶轨迹
 */
public class LocationXmlBuilder {

    public String buildXml(OrderInfo order, double money, String desc) {
        try {
            XmlSerializer xml = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            xml.setOutput(writer);
            // The header declares UTF-8 encoding and standalone="yes".
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "order");
            element(xml, "id", String.valueOf(order.id));
            element(xml, "orderNumber", order.orderNumber);
            element(xml, "realCash", String.valueOf(order.realCash));
            element(xml, "mileage", String.valueOf(order.mileage));
            element(xml, "waitedTime", String.valueOf(order.waitedTime));
            element(xml, "cost", String.valueOf(money));
            element(xml, "desc", desc);
            xml.startTag(null, "locations");
            // Points come in the order findByOrderID returns them. An order with no stored points
            // still gets an empty locations element.
            for (UserLocationInfo loc : UserLocationInfo.findByOrderID(order.id)) {
                xml.startTag(null, "location");
                xml.attribute(null, "lat", String.valueOf(loc.latitude));
                xml.attribute(null, "lng", String.valueOf(loc.longitude));
                xml.attribute(null, "time", String.valueOf(loc.locationTime));
                xml.endTag(null, "location");
            }
            xml.endTag(null, "locations");
            xml.endTag(null, "order");
            xml.endDocument();
            return writer.toString();
        } catch (IOException e) {
            // The checked IOException is rethrown as IllegalStateException, so callers need no
            // checked handling.
            throw new IllegalStateException(e);
        }
    }

    private static void element(XmlSerializer xml, String name, String text) throws IOException {
        xml.startTag(null, name);
        // Null becomes empty text, so a missing orderNumber or desc still produces its element.
        xml.text(text == null ? "" : text);
        xml.endTag(null, name);
    }
}
