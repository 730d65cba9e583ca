package com.cynonex.wave.ucm.bean.xml;

/**
 * The conf-permissions element of a conference-info document. Its content is not read; the
 * element is carried from one conference state to the next.
 */
public class ConfPermissions {
}
