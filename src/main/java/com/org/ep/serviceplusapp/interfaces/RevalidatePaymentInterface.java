package com.org.ep.serviceplusapp.interfaces;

/**
 * Click callback for a payment revalidation list; only the row position is passed.
 */
public interface RevalidatePaymentInterface {
    void paymentValidateListClick(int position);
}
