/*
 * Integer codes for the message type field of hub protocol messages, Invocation 1 through Close 7.
 */
package com.bralabex.signala.transport.websocket;

public class MessageType {
    public static int Invocation = 1;

    public static int StreamItem = 2;

    public static int Completion = 3;

    public static int StreamInvocation = 4;

    public static int CancelInvocation =  5;

    public static int Ping = 6;

    public static int Close = 7;
}
