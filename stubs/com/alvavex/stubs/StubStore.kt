// Stands in for the app store's billing service (not available here): product details come from a
// catalogue file the caller provides; every purchase answers unpaid unless a test marks it paid.
package com.alvavex.stubs

import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.google.gson.Gson
import java.io.File

object StubStore {
    /** A JSON array of {productIdentifier, title, priceMicroUnits, currencyCode}; none: no details. */
    @JvmStatic var catalogue: File? = null
    private val paid = HashSet<String>()

    /** The catalogue's details of the given product identifiers. */
    fun productDetails(identifiers: Collection<String>): Map<String, BillingProduct> {
        val file = catalogue ?: return emptyMap()
        return Gson().fromJson(file.readText(), Array<BillingProduct>::class.java)
            .filter { it.getProductIdentifier() in identifiers }.associateBy { it.getProductIdentifier()!! }
    }

    fun isPaid(productIdentifier: String) = productIdentifier in paid

    /** For tests only: the store answers this product as paid from now on. */
    fun markPaid(productIdentifier: String) {
        paid.add(productIdentifier)
    }
}
