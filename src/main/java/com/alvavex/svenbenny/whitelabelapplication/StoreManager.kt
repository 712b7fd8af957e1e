package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.collection.LongSparseArray
import com.alvavex.stubs.StubStore
import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent
import de.greenrobot.event.EventBus

/**
 * The app's way to the store (the store itself is the stand-in StubStore). Answers on the main
 * thread.
 */
class StoreManager private constructor() : Application.ActivityLifecycleCallbacks {

    interface OnGetBillingDetailsResultListener {
        fun onGetBillingDetailsResult(result: Int, products: LongSparseArray<BillingProduct?>?)
    }

    /**
     * Answers always come on the main thread, and later even when called from it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The store's details of the items that have a product identifier, keyed by product id. */
    fun getBillingDetails(items: List<ProductInfo>, listener: OnGetBillingDetailsResultListener) {
        // Items without a product identifier are left out of the lookup.
        val details = StubStore.productDetails(items.mapNotNull { it.productIdentifier })
        val products = LongSparseArray<BillingProduct?>()
        // An identifier the store does not know adds no entry. Two items with the same id keep the
        // later one's details.
        for (item in items) item.productIdentifier?.let { details[it] }?.let { products.put(item.id, it) }
        // The result is always RESULT_SUCCESSFUL.
        mainHandler.post { listener.onGetBillingDetailsResult(RESULT_SUCCESSFUL, products) }
    }

    /**
     * The result of a purchase: whether the store has the product named in [data] as paid. A result
     * that names a product is posted as a [ProductPurchasedEvent] with the product's details.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Without an identifier this returns false and posts nothing.
        val identifier = data?.getStringExtra(EXTRA_PRODUCT_IDENTIFIER) ?: return false
        val paid = StubStore.isPaid(identifier)
        val product = StubStore.productDetails(listOf(identifier))[identifier]
        // Posted whether paid or not; the product is null when the store does not know the
        // identifier.
        EventBus.getDefault().post(ProductPurchasedEvent(if (paid) RESULT_SUCCESSFUL else RESULT_FAILED, product))
        return paid
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        const val RESULT_SUCCESSFUL = 0
        const val RESULT_FAILED = 1
        const val EXTRA_PRODUCT_IDENTIFIER = "product_identifier"
        private val instance = StoreManager()

        @JvmStatic fun getInstance() = instance
    }
}
