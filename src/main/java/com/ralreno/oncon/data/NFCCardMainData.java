package com.ralreno.oncon.data;

/**
 * What an NFC card says of itself: the technology it answers on, ATQA and SAK (hex), UID (hex), product and vendor.
 */
public class NFCCardMainData {

    public String supportTech;

    public String atqa;

    public String sak;

    public String uid;

    public String productName;

    public String vendorID;
}
