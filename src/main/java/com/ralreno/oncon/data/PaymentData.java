/*
 * Plain holder of three string fields describing one payment card.
 */
package com.ralreno.oncon.data;

/**
 * 付款用的银行卡：银行编号、卡号与支付平台给卡的令牌
 */
public class PaymentData {
    public String bankCardToken;
    public String bankNo;
    public String bankAccount;
}
