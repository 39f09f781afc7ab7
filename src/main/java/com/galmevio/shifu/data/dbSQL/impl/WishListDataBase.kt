/*
 * Keeps wish-listed products as bare ids in the wish table; only the id is stored, so the flag is
 * restored by matching ids against the menu.
 */
package com.galmevio.shifu.data.dbSQL.impl

import com.galmevio.shifu.data.dbSQL.DataBaseHelper
import com.galmevio.shifu.domain.model.shifu.Product

class WishListDataBase(private val helper: DataBaseHelper) {
    fun addProduct(product: Product) {
        // INSERT OR REPLACE turns adding an id already listed into an overwrite instead of a
        // primary-key error.
        helper.writableDatabase.execSQL("INSERT OR REPLACE INTO wish (id) VALUES (?)", arrayOf(product.id))
    }

    fun removeProductFromDB(product: Product) {
        helper.writableDatabase.execSQL("DELETE FROM wish WHERE id = ?", arrayOf(product.id))
    }

    fun getProductIds(): Set<String> =
        helper.readableDatabase.rawQuery("SELECT id FROM wish", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }
}
