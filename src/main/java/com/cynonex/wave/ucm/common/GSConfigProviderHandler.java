/*
 * SAX handler that builds a GSConfigProvider from a provisioning XML document. startElement pushes
 * each element onto a stack that records its ancestor path and name attribute. characters routes
 * text to the object the current element belongs to, and endElement pops the stack and attaches
 * finished pieces. An item named basic collects wave_ldap_enable, and an item named
 * featureCodeIdle collects one FeatureCodeEntity per child element with its code and privillege
 * text. Callers read the result with getGSConfigProvider after parsing.
 */
package com.cynonex.wave.ucm.common;

import android.text.TextUtils;

import com.cynonex.wave.ucm.bean.xml.FeatureCodeEntity;
import com.cynonex.wave.ucm.bean.xml.GSConfigProvider;
import com.cynonex.wave.ucm.bean.xml.GSConfigProvider.Basic;
import com.cynonex.wave.ucm.bean.xml.GSConfigProvider.FeatureCodeIdle;
import com.cynonex.wave.ucm.bean.xml.GsConfigElem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GSConfigProviderHandler extends DefaultHandler {
    private static final String TAG = "GSConfigProviderHandler";
    private FeatureCodeIdle featureCodeIdle;
    private GSConfigProvider gsConfigProvider;
    private String currentNodeName;
    private Basic basic;
    private final StringBuilder mText = new StringBuilder();

    /**
     * Stack of the open elements with the innermost one last. startElement pushes and endElement
     * pops, so its size is the nesting depth of the current element.
     */
    private final List<GsConfigElem> mElemList = new ArrayList<>();

    public GSConfigProvider getGSConfigProvider() {
        return gsConfigProvider;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // An element's path holds only its ancestors, not the element itself: the parent's path,
        // then "/", then the parent's tag. A child of item inside config inside gs_provision
        // therefore gets a path ending in /gs_provision/config/item.
        GsConfigElem build = GsConfigElem.newBuilder().elem(localName).build();
        GsConfigElem parent = null;
        if (mElemList.size() > 0) {
            parent = mElemList.get(mElemList.size() - 1);
            build.setPath(parent.getPath() + "/" + parent.getElem());
        }
        String attrValue;
        // Only the first name attribute is recorded, because the loop stops as soon as it finds
        // one.
        for (int i = 0; i < attributes.getLength(); i++) {
            String attrKey = attributes.getQName(i);
            attrValue = attributes.getValue(i);
            if ("name".equals(attrKey)) {
                build.setName(attrValue);
                break;
            }
        }

        mElemList.add(build);

        currentNodeName = localName;
        mText.setLength(0);
        // The provider created here is the one that later item ends attach featureCodeIdle and
        // basic to, so items are expected to sit inside gs_provision.
        if ("gs_provision".equals(localName)) {
            gsConfigProvider = new GSConfigProvider();
        } else if ("item".equals(localName)) {

            for (int i = 0; i < attributes.getLength(); i++) {
                String attrKey = attributes.getQName(i);
                attrValue = attributes.getValue(i);
                if ("name".equals(attrKey) && "featureCodeIdle".equals(attrValue)) {
                    featureCodeIdle = new FeatureCodeIdle();
                } else if (("name".equals(attrKey) && "turnInfo".equals(attrValue))) {
                    // turnInfo items are not parsed
                } else if ("name".equals(attrKey) && "basic".equals(attrValue)) {
                    basic = new Basic();
                }
            }
        }

        // children of the featureCodeIdle item are feature code entries
        if ("/gs_provision/config/item".equals(build.getPath()) && parent != null && "featureCodeIdle".equals(parent.getName())) {
            // Marks direct children of the featureCodeIdle item and uses the child's tag as the
            // entity type. For example, an element X inside item name="featureCodeIdle" yields an
            // entity of type X, whose code and privillege children are filled in by characters.
            build.setFeatureCode(true);
            build.getFeatureCodeEntity().setType(localName);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // characters may arrive in several chunks for one text node; the chunks are collected so
        // each stored value holds the whole text read so far.
        // Text after an end tag is skipped, because endElement clears currentNodeName.
        if (TextUtils.isEmpty(currentNodeName)) {
            return;
        }
        String s = mText.append(ch, start, length).toString();
        if ("wave_ldap_enable".equals(currentNodeName)) {
            if (basic != null) {
                basic.setWaveLdapEnable(s);
            }
        }
        // Needs more than two open elements. The innermost element holds the text, and the one
        // below it must be a feature-code element. Text of a code or privillege element is written
        // into that parent's entity and overwritten with the longer string as further chunks
        // arrive.
        if (mElemList.size() > 2) {
            GsConfigElem build = mElemList.get(mElemList.size() - 1);
            GsConfigElem parent = mElemList.get(mElemList.size() - 2);
            String elem = build.getElem();
            FeatureCodeEntity entity = parent.getFeatureCodeEntity();
            if (parent.isFeatureCode() && !TextUtils.isEmpty(elem) && entity != null) {
                switch (elem) {
                    case "code":
                        entity.setCode(s);
                        break;
                    case "privillege":
                        entity.setPrivillege(s);
                        break;
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        GsConfigElem remove = null;
        if (mElemList.size() > 0) {
            remove = mElemList.remove(mElemList.size() - 1);
        }
        // A popped feature-code element hands its entity to the open featureCodeIdle item; its
        // code and privillege text have already been read by this point.
        if (featureCodeIdle != null && remove != null && remove.isFeatureCode()) {
            featureCodeIdle.addEntity(remove.getFeatureCodeEntity());
        }

        currentNodeName = null;
        // Closing an item attaches whichever collector is open, checking featureCodeIdle first,
        // then clears it so the next item starts empty. An item that created neither collector,
        // such as turnInfo, changes nothing.
        if ("item".equals(localName) && featureCodeIdle != null) {
            gsConfigProvider.setFeatureCodeIdle(featureCodeIdle);
            featureCodeIdle = null;
        } else if ("item".equals(localName) && basic != null) {
            gsConfigProvider.setBasic(basic);
            basic = null;
        }
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {
    }
}
