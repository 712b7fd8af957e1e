package com.alvavex.svenbenny.whitelabelapplication

/** The product a dynamic link opened while the user was not logged in, kept for after login. */
class DeeplinkProduct private constructor() {
    @JvmField
    var product: ProductInfo? = null

    fun setProduct(p: ProductInfo?) {
        product = p
    }

    companion object {
        private val instance = DeeplinkProduct()

        @JvmStatic
        fun getInstance(): DeeplinkProduct? = instance
    }
}
