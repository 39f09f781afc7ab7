package com.galmevio.shifu.data.utils

import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.utils.constants.Constants

class AwardsUtil {
    companion object {
        /** True when the award products in the basket plus one more of this one fit the user's awards. */
        fun canBuyTheProduct(product: Product, constants: Constants, basketUseCase: BasketUseCase): Boolean {
            val spent = basketUseCase.productList.filter { it.needAwards }.sumOf { it.needAwardsCount * it.amount }
            return spent + product.needAwardsCount <= constants.awards
        }
    }
}
