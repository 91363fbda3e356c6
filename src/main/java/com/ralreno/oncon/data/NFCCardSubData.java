package com.ralreno.oncon.data;

/**
 * The memory read from an NFC card: the card type, the protocol it was read over and the dump (Base64).
 */
public class NFCCardSubData {

    public String type;

    public String protocol;

    public String content;
}
