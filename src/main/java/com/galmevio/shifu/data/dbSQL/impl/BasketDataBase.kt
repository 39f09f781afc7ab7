/*
 * Persists basket entries in the basket table, one row per entry string with the whole Product
 * stored as Gson JSON, so saving under an existing key overwrites that row.
 */
package com.galmevio.shifu.data.dbSQL.impl

import com.galmevio.shifu.data.dbSQL.DataBaseHelper
import com.galmevio.shifu.domain.model.shifu.Product
import com.google.gson.Gson

class BasketDataBase(private val helper: DataBaseHelper) {
    private val gson = Gson()

    fun loadProducts(): List<Product> =
        helper.readableDatabase.rawQuery("SELECT product FROM basket", null).use { c ->
            generateSequence { if (c.moveToNext()) gson.fromJson(c.getString(0), Product::class.java) else null }.toList()
        }

    fun saveProduct(entry: String, product: Product) {
        helper.writableDatabase.execSQL("INSERT OR REPLACE INTO basket (entry, product) VALUES (?, ?)", arrayOf(entry, gson.toJson(product)))
    }

    fun removeProduct(entry: String) {
        helper.writableDatabase.execSQL("DELETE FROM basket WHERE entry = ?", arrayOf(entry))
    }
}
