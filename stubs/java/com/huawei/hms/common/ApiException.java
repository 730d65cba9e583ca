/*
 * Stand-in for the Huawei HMS API exception, which no registry here serves: what
 * HmsInstanceId.getToken declares.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
}
