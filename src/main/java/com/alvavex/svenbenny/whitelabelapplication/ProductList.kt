package com.alvavex.svenbenny.whitelabelapplication

import android.database.DataSetObservable
import java.util.concurrent.CopyOnWriteArrayList

/** The products of the issue list, one per id and type; [filtered] holds those the grid shows. */
class ProductList : Iterable<ProductInfo> {
    /**
     * Copy-on-write, so other threads can iterate while products are added; iterators see a
     * snapshot.
     */
    val data: MutableList<ProductInfo> = CopyOnWriteArrayList()
    var filtered: List<ProductInfo> = emptyList()

    /** Adds the product, replacing one with the same id and type. */
    fun put(product: ProductInfo) {
        data.removeAll { it.id == product.id && it.type == product.type }
        // The replacement goes to the end, so the order follows the last put.
        data.add(product)
    }

    override fun iterator() = data.iterator()

    /** Told after each [updateFilter], on the thread that called it. */
    val observable = DataSetObservable()

    fun updateFilter() {
        filtered = data.filter { it.displayInIssuesGridView }
        observable.notifyChanged()
    }

    fun getProductItem(id: Long, type: Int) = data.firstOrNull { it.id == id && it.type == type }

    fun clear() {
        data.clear()
        // Notifies no observer; updateFilter() must follow for the screens to see it.
        filtered = emptyList()
    }
}
