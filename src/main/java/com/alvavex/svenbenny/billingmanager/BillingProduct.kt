package com.alvavex.svenbenny.billingmanager

/** A product as the store describes it. */
class BillingProduct(
    private val productIdentifier: String? = null,
    private val title: String? = null,
    private val priceMicroUnits: Long = 0,
    private val currencyCode: String? = null,
) {
    fun getProductIdentifier() = productIdentifier
    fun getTitle() = title
    fun getPriceMicroUnits() = priceMicroUnits
    fun getCurrencyCode() = currencyCode
}
