/*
 * Adds nothing to BaseResponse; it only gives the common fields another type.
 */
package com.cynonex.im.sdk.entity;

public class ContactsBaseResponse extends BaseResponse {
}
