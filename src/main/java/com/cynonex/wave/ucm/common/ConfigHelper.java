/*
 * Turns a login or link configuration XML string into its bean object. The bean class is picked by
 * which class name appears in the text. A per-type XStream fills a fresh instance of it. The
 * result, or null when neither name appears or parsing fails, is either returned directly or
 * posted to a Handler from a background task.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynonex.wave.ucm.bean.xml.GSWaveLink;
import com.cynonex.wave.ucm.bean.xml.GSWaveLogin;
import com.garnelio.common.ThreadManager;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Map;

public class ConfigHelper {

    /**
     * Builds a deserializer that first denies every type, then allows only null, primitives, any
     * Collection or Map, String, the target type and classes under the bean.xml package. It reads
     * the target's annotations and skips XML elements that match no field, so extra tags do not
     * fail the parse.
     */
    private static XStream createXStream(Class<?> type) {
        XStream xStream = new XStream(new DomDriver());
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypeHierarchy(Map.class);
        xStream.allowTypes(new Class[]{String.class, type});
        xStream.allowTypesByWildcard(new String[]{"com.cynonex.wave.ucm.bean.xml.**"});
        xStream.processAnnotations(type);
        xStream.autodetectAnnotations(true);
        xStream.ignoreUnknownElements();
        return xStream;
    }

    /**
     * Parses on a ThreadManager worker and reports through the handler with the given what code.
     * The message is sent even when the result is null, so the receiver must check obj. A null
     * xmlStr throws on the worker thread, and then no message is sent.
     */
    public static void doConfigXmlParser(Context ctx, final String xmlStr,final Handler mHandler,final int messageWhat){

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                Object o = null;
                // "GSWaveLogin" is tested first, so text that contains both names parses as a
                // login bean.
                if (xmlStr.contains("GSWaveLogin")) {
                    o = new GSWaveLogin();
                } else if(xmlStr.contains("GSWaveLink")){
                    o = new GSWaveLink();
                }
                if (o != null) {
                    XStream xStream = createXStream(o.getClass());
                    try {
                        o = xStream.fromXML(xmlStr, o);
                    } catch (Exception e) {
                        UCMLog.d("doConfigXmlParser Exception :" + e);
                        e.printStackTrace();
                        o = null;
                    }
                }

                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = messageWhat;
                    msg.obj = o;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    public static Object doConfigXmlParser(String xmlStr){

        Object o = null;
        if (xmlStr.contains("GSWaveLogin")) {
            o = new GSWaveLogin();
        } else if(xmlStr.contains("GSWaveLink")){
            o = new GSWaveLink();
        }
        if (o != null) {
            XStream xStream = createXStream(o.getClass());
            try {
                // fromXML fills the supplied instance as the root object instead of creating a new
                // one.
                o = xStream.fromXML(xmlStr, o);
            } catch (Exception e) {
                UCMLog.d("doConfigXmlParser Exception :" + e);
                e.printStackTrace();
                o = null;
            }
        }


        return o;
    }
}
