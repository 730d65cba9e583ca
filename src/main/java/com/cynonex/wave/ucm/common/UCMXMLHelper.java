/*
 * Parses a conference XML string into a ConferenceInfo, building a new XStream on each call.
 * Deserialization follows an allow list: it starts with no permitted types, then adds null,
 * primitives, String, collection and map types, and everything under the bean xml package. Unknown
 * elements are skipped, and any parse failure is logged and yields null.
 */
package com.cynonex.wave.ucm.common;

import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Map;

public class UCMXMLHelper {

    private static final String TAG = "XMLHelper";

    public static ConferenceInfo getConferenceInfo(String xmlStr) {
        ConferenceInfo conferenceInfo = new ConferenceInfo();
        XStream stream = new XStream(new DomDriver("UTF-8", new NoNameCoder()));
        stream.addPermission(NoTypePermission.NONE);
        stream.addPermission(NullPermission.NULL);
        stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        stream.allowTypes(new Class[]{String.class});
        stream.allowTypeHierarchy(Collection.class);
        stream.allowTypeHierarchy(Map.class);
        stream.allowTypesByWildcard(new String[]{"com.cynonex.wave.ucm.bean.xml.**"});
        // The new ConferenceInfo only supplies its class for annotation processing; fromXML
        // returns a separate instance.
        stream.processAnnotations(conferenceInfo.getClass());
        stream.autodetectAnnotations(true);
        stream.ignoreUnknownElements();
        try {
            return (ConferenceInfo) stream.fromXML(xmlStr);
        } catch (Exception e) {
            UCMLog.e(TAG, "getAllUser error ==>" + e.toString());
            e.printStackTrace();
        }
        return null;
    }
}
