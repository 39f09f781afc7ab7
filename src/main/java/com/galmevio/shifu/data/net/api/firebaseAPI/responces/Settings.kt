/*
 * Plain data holders with a default on every field, so each class has a no-argument constructor
 * and absent fields stay empty.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class DeliveryTerminal(val id: String = "", val name: String = "")

class ApiSettings(val iikoTransport: String? = null)

class MenuType(val id: Int = 0, val name: String = "")

class ProductsAllergens(val isAllergensAvailable: Boolean = false, val allergens: List<Allergens> = emptyList()) {
    /**
     * Each allergen lists the ids of the products it applies to.
     */
    class Allergens(val name: String = "", val isActive: Boolean = false, val productsIds: List<String> = emptyList())
}
