/*
 * Flattens a category tree into one list for a RecyclerView, showing Category items as text
 * headers and Product items through ProductListViewHolder. Other screens find positions by
 * scanning the public items list.
 */
package com.galmevio.shifu.view.adapter.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmevio.shifu.R
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.adapter.viewHolder.ProductListViewHolder

/** Category headers, each followed by its products and then by its subcategories. */
class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = mutableListOf<Any>()

    fun setCategories(categories: List<Category>) {
        // Depth first: category A with p1, p2 and subcategory B holding p3 gives A, p1, p2, B, p3.
        fun add(list: List<Category>): Unit = list.forEach {
            items.add(it)
            items.addAll(it.products)
            add(it.subCategories)
        }
        // Clearing first makes each call replace the list instead of appending to it.
        items.clear()
        add(categories)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * 1 marks a product row and 0 a header; creation and binding both rely on this split.
     */
    override fun getItemViewType(position: Int) = if (items[position] is Product) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) ProductListViewHolder(inflater.inflate(R.layout.item_product, parent, false))
        else object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_category, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ProductListViewHolder) holder.bind(item as Product)
        else (holder.itemView as TextView).text = (item as Category).name
    }
}
