/*
 * Turns XML strings into beans with SAX. Each public parse method encodes the string as UTF-8,
 * runs a new namespace-aware parser with its own handler, and returns the bean the handler built,
 * or null if anything throws. Both handlers shown follow one protocol: startDocument creates the
 * result object, and an item element whose name attribute matches a known value opens a
 * sub-object. Then characters copies child-element text into that sub-object's setters, and the
 * closing item tag attaches the sub-object to the result and clears it. A handler keeps this parse
 * state in fields, so one instance must not run two parses at once.
 */
package com.cynonex.wave.ucm.common;

import android.text.TextUtils;

import com.cynonex.wave.ucm.bean.xml.CallLineConfig;
import com.cynonex.wave.ucm.bean.xml.CallLineConfig.CallState;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity.CallFlip;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity.ConfTimeout;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity.Parking;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity.RecordEntity;
import com.cynonex.wave.ucm.bean.xml.GSConfigProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHelper {
    private static final String TAG = "SAXHelper";

    /**
     * Checks only that the string parses as well-formed XML with a DOM builder and then discards
     * the tree; any exception thrown while building or parsing yields false.
     */
    public static boolean isXmlDocument(String xmlContent) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.parse(new InputSource(new StringReader(xmlContent)));
            return true;
        } catch (Exception e) {
            // 如果解析过程中出现异常，则表示内容不是合法的XML文档格式
        }
        return false;
    }

    /**
     * Returns whatever GSConfigProviderHandler holds once parsing ends. A null string makes
     * getBytes throw; that, an encoding error or a parse error is caught, logged and turned into
     * null.
     */
    public static GSConfigProvider saxGSConfigXml(String xml) {
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true); // the handler reads the elements' local names
            SAXParser saxParser = saxParserFactory.newSAXParser();
            GSConfigProviderHandler configProviderHandler = new GSConfigProviderHandler();
            saxParser.parse(stream, configProviderHandler);
            return configProviderHandler.getGSConfigProvider();
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "saxGSConfigXml Exception: " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Same flow as saxGSConfigXml but with MyContentHandler. Only the parts whose item appeared in
     * the XML are set on the returned entity by this parse.
     */
    public static CallStateEntity saxCallStateParseXml(String xml) {
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true); // the handler reads the elements' local names
            SAXParser saxParser = saxParserFactory.newSAXParser();
            MyContentHandler myContentHandler = new MyContentHandler();
            saxParser.parse(stream, myContentHandler);
            CallStateEntity callStateEntity = myContentHandler.getCallStateEntity();
            UCMLog.d(TAG, "saxCallStateParseXml result: " + callStateEntity);
            return callStateEntity;
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "saxCallStateParseXml Exception: " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Same flow with CallLineConfigHandler, which reads only a call-state item and its
     * X-UCM-AudioRecord text. XML without such an item still returns a CallLineConfig, but
     * setCallState is never called on it.
     */
    public static CallLineConfig saxCallLineConfig(String xml) {
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true); // the handler reads the elements' local names
            SAXParser saxParser = saxParserFactory.newSAXParser();
            CallLineConfigHandler myContentHandler = new CallLineConfigHandler();
            saxParser.parse(stream, myContentHandler);
            CallLineConfig callStateEntity = myContentHandler.getCallStateEntity();
            UCMLog.d(TAG, "saxCallLineConfig result: " + callStateEntity);
            return callStateEntity;
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "saxCallLineConfig Exception: " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Tracks the current element name and an open CallState, which exists only between the start
     * and the end of an item whose name attribute is call-state.
     */
    public static class CallLineConfigHandler extends DefaultHandler {
        private String currentNodeName;
        /**
         * Non-null only while inside a call-state item; characters writes into it and endElement
         * hands it to the result.
         */
        private CallState callFlip;
        /**
         * Created anew in startDocument, so the getter returns null until a parse has begun.
         */
        private CallLineConfig callStateEntity;
        /**
         * Collects one element's text across characters calls and is cleared at every start tag.
         */
        private final StringBuilder textBuilder = new StringBuilder();

        public CallLineConfig getCallStateEntity() {
            return callStateEntity;
        }

        // 开始解析文档，通常在解析前调用
        @Override
        public void startDocument() throws SAXException {
            callStateEntity = new CallLineConfig();
        }

        // 开始解析每个元素，会初始化相关数据对象
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            currentNodeName = localName;
            // Clearing here keeps a previous sibling's text out of the next element's value.
            textBuilder.setLength(0);
            if ("item".equals(localName)) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    // Only the attribute read as name is considered; its value decides whether a
                    // CallState is opened.
                    String key = attributes.getQName(i);
                    String value = attributes.getValue(i);
                    if ("name".equals(key)) {
                        if ("call-state".equals(value)) {
                            // uc 通话状态
                            callFlip = new CallState();
                        }
                    }
                }
            }
        }

        // 在解析文本时调用，每个文本处理前都会调用
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may deliver one element's text in several chunks. The builder accumulates them
            // and the setter is called again with the text so far each time, so the last call
            // leaves the complete text.
            textBuilder.append(ch, start, length);
            String text = textBuilder.toString();
            // Text is captured only while a call-state item is open and an element is current.
            // Whitespace after a closing tag is dropped because endElement clears currentNodeName.
            if (null != callFlip) {
                if (!TextUtils.isEmpty(currentNodeName)) {
                    switch (currentNodeName) {
                        case "X-UCM-AudioRecord":
                            callFlip.setxUcmAudioRecord(text);
                            break;
                    }
                }
            }
        }

        // 结束解析每个元素，会给每个元素赋上相应的值
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Clearing the name stops text that follows a closing tag from being written into that
            // element's field.
            currentNodeName = null;
            if ("item".equals(localName)) {
                if (null != callFlip) {
                    // The finished CallState is stored on the result and the field is reset, so a
                    // later item starts from a new object.
                    callStateEntity.setCallState(callFlip);
                    callFlip = null;
                }
            }
        }

        // 结束解析文档
        @Override
        public void endDocument() throws SAXException {
            UCMLog.d(TAG, "endDocument() called");
        }
    }

    /**
     * Recognises four item kinds by their name attribute: call-state, conf-state, state and
     * parking-state. Each kind is backed by its own field, which is non-null only while such an
     * item is open.
     */
    public static class MyContentHandler extends DefaultHandler {
        private String currentNodeName;
        private CallStateEntity callStateEntity;
        /**
         * characters and endElement test these four fields in the fixed order callFlip,
         * confTimeout, recordEntity, parking. If more than one were open, only the first would
         * receive text and be attached.
         */
        private CallFlip callFlip;
        private ConfTimeout confTimeout;
        private RecordEntity recordEntity;
        private Parking parking;
        private final StringBuilder textBuilder = new StringBuilder();

        public CallStateEntity getCallStateEntity() {
            return callStateEntity;
        }

        // 开始解析文档，通常在解析前调用
        @Override
        public void startDocument() throws SAXException {
            callStateEntity = new CallStateEntity();
        }

        // 开始解析每个元素，会初始化相关数据对象
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            currentNodeName = localName;
            textBuilder.setLength(0);
            if ("item".equals(localName)) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    String key = attributes.getQName(i);
                    String value = attributes.getValue(i);
                    if ("name".equals(key)) {
                        // Any other name value leaves all four fields null, so that item's child
                        // text is ignored and its end tag attaches nothing.
                        if ("call-state".equals(value)) {
                            // uc 通话状态
                            callFlip = new CallFlip();
                        } else if ("conf-state".equals(value)) {
                            // 会议超时 状态
                            confTimeout = new ConfTimeout();
                        } else if ("state".equals(value)) {
                            // 录制状态
                            recordEntity = new RecordEntity();
                        } else if ("parking-state".equals(value)) {
                            // 呼叫停放
                            parking = new Parking();
                        }
                    }
                }
            }
        }

        // 在解析文本时调用，每个文本处理前都会调用
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            textBuilder.append(ch, start, length);
            String text = textBuilder.toString();
            // The else-if chain picks the first open item and matches the child name against that
            // item's own set. So enable goes to CallFlip inside a call-state item and to Parking
            // inside a parking-state item.
            if (null != callFlip && !TextUtils.isEmpty(currentNodeName)) {
                switch (currentNodeName) {
                    case "mediaType":
                        callFlip.setMediaType(text);
                        break;
                    case "confLink":
                        callFlip.setConfLink(text);
                        break;
                    case "callType":
                        callFlip.setCallType(text);
                        break;
                    case "replaceChannelID":
                        callFlip.setReplaceChannelID(text);
                        break;
                    case "remoteID":
                        callFlip.setRemoteID(text);
                        break;
                    case "enable":
                        callFlip.setEnable(text);
                        break;
                }
            } else if (null != confTimeout && !TextUtils.isEmpty(currentNodeName)) {
                switch (currentNodeName) {
                    case "Status":
                        confTimeout.setStatus(text);
                        break;
                    case "Type":
                        confTimeout.setType(text);
                        break;
                    case "Conf":
                        confTimeout.setConf(text);
                        break;
                    case "Time":
                        confTimeout.setTime(text);
                        break;
                }
            } else if (null != recordEntity && !TextUtils.isEmpty(currentNodeName)) {
                switch (currentNodeName) {
                    // Inside a state item the child element also named state sets the recording
                    // state; unmatched names fall through and are ignored.
                    case "state":
                        recordEntity.setState(text);
                        break;
                    case "errorCode":
                        recordEntity.setErrorCode(text);
                        break;
                    default:
                        break;
                }
            } else if (null != parking && !TextUtils.isEmpty(currentNodeName)) {
                switch (currentNodeName) {
                    case "channelId":
                        parking.setChannelId(text);
                        break;
                    case "enable":
                        parking.setEnable(text);
                        break;
                    default:
                        break;
                }
            }
        }

        // 结束解析每个元素，会给每个元素赋上相应的值
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            currentNodeName = null;
            // When an item closes, the first non-null open object, in the same order as in
            // characters, is attached to the result and cleared; the others are left untouched.
            if ("item".equals(localName)) {
                if (null != callFlip) {
                    callStateEntity.setCallFlip(callFlip);
                    callFlip = null;
                } else if (null != confTimeout) {
                    callStateEntity.setConfTimeout(confTimeout);
                    confTimeout = null;
                } else if (null != recordEntity) {
                    callStateEntity.setRecordEntity(recordEntity);
                    recordEntity = null;
                } else if (null != parking) {
                    callStateEntity.setParking(parking);
                    parking = null;
                }
            }
        }

        // 结束解析文档
        @Override
        public void endDocument() throws SAXException {
            UCMLog.d(TAG, "endDocument() called");
        }
    }
}
