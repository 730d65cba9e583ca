/*
 * Declares no fields or methods, so its instances carry only Object's members.
 */
package com.cynonex.im.sdk.entity;

public class AtAllReadStatusRequestEntity {
}
