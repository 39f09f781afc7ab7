/*
 * A menu category read from JSON; subCategories can nest to any depth, each carrying its own
 * products.
 */
package com.galmevio.shifu.data.entities

import com.galmevio.shifu.domain.model.shifu.Product

class Category(
    val id: String = "",
    val name: String = "",
    val products: List<Product> = emptyList(),
    val subCategories: List<Category> = emptyList(),
    val orderIiko: Int = 0
)
