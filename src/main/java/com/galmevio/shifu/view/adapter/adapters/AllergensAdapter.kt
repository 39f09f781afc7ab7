/*
 * Lists allergens by name, one row each, in the simple_spinner_dropdown_item layout, whose root
 * must be a TextView.
 */
package com.galmevio.shifu.view.adapter.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ProductsAllergens

class AllergensAdapter(private val allergens: List<ProductsAllergens.Allergens>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = allergens.size

    /**
     * ViewHolder is abstract, so an anonymous subclass with no fields wraps each inflated row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.simple_spinner_dropdown_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = allergens[position].name
    }
}
