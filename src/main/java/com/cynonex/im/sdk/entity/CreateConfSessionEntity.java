/*
 * Declares no members of its own, so it holds just BaseResponse's fields.
 */
package com.cynonex.im.sdk.entity;

public class CreateConfSessionEntity extends BaseResponse {
}
