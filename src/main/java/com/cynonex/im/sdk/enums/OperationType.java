package com.cynonex.im.sdk.enums;

/**
 * 类描述：IM协议类型
 */
public interface OperationType {
    /**
     * 握手请求 OpId:0
     */
    int OP_HAND_SHAKE_REQ = 0x00;

    /**
     * 握手回复 OpId:1
     */
    int OP_HAND_SHAKE_RESP = 0x01;

    /**
     * 心跳请求 OpId:2
     */
    int OP_HEART_BEAT_REQ = 0x02;

    /**
     * 心跳回复 OpId:3
     */
    int OP_HEART_BEAT_RESP = 0x03;

    /**
     * 数据传输 OpId:4
     */
    int OP_MESSAGE_REQ = 0x04;

    /**
     * 数据回应 OpId:5
     */
    int OP_MESSAGE_RESP = 0x05;

    /**
     * 断开连接 OpId:6
     */
    int OP_DISCONNECT_RESP = 0x06;

    /**
     * 授权请求 OpId:7
     */
    int OP_AUTH_REQ = 0x07;

    /**
     * 授权回复 OpId:8
     */
    int OP_AUTH_RESP = 0x08;

    /**
     * 原生消息下发 OpId:9
     * 会议发送消息，回复也使用该协议
     */
    int OP_RAW_MESSAGE_RESP = 0x09;

    /**
     * These two opcodes are hex, so 0x16 is 22 and 0x17 is 23, unlike the consecutive 0 to 9
     * above.
     */
    int OP_ZIP_REQ = 0x16;
    int OP_ZIP_RESP = 0x17;

}
