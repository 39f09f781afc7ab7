/*
 * Checks basket rules against a real database on the Robolectric application: quantity steps, one
 * entry per modifier set with saving and restoring, and the award limit. Each call to basket()
 * builds a new use case over the stored data, which is how reloading is tested.
 */
package com.galmevio.shifu

import com.galmevio.shifu.data.dbSQL.DataBaseHelper
import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.data.utils.AwardsUtil
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Modifier
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.utils.constants.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BasketRulesTest {
    private fun basket() = BasketUseCase(BasketDataBase(DataBaseHelper(RuntimeEnvironment.getApplication())))

    @Test
    fun quantityStepsNeverGoBelowZero() {
        // With a step of 2 from amount 1, decreasing stops at 0 rather than going to -1, and
        // increasing from 0 adds the whole step.
        val product = Product(quantityStep = 2, amount = 1)
        product.decreaseQuantity()
        assertEquals(0, product.amount)
        product.increaseQuantity()
        assertEquals(2, product.amount)
    }

    @Test
    fun entriesAreKeptPerModifiersAndSavedAtOnce() {
        val basket = basket()
        val plain = Product(id = "set", modifiers = listOf(Modifier("a"), Modifier("b")))
        basket.addProduct(plain, true)
        // A copy with the same id but other modifiers becomes a second entry; the basket gives it
        // 1 and then 2, while the first entry stays at 1.
        basket.addProduct(plain.copy(amount = 0, modifiers = listOf(Modifier("a"))), true)
        basket.addProduct(plain.copy(amount = 0, modifiers = listOf(Modifier("a"))), true)
        assertEquals(listOf(1, 2), basket.productList.map { it.amount })

        val menuCopy = plain.copy(amount = 0)
        val reopened = basket()
        // The identity check shows that restoreInto reuses the given menu instance for the
        // matching entry.
        reopened.restoreInto(listOf(menuCopy))
        assertEquals(listOf(1, 2), reopened.productList.map { it.amount })
        assertTrue(reopened.productList[0] === menuCopy)
        reopened.removeOnceProduct(menuCopy)
        // Removing one from the entry at amount 1 deletes it, and a fresh basket holds only the
        // "a" entry, so the removal was saved at once.
        assertEquals(listOf("a"), basket().productList.single().modifiers.map { it.id })
    }

    @Test
    fun awardsMayBeSpentUpToTheBalance() {
        // Balance 8 and a price of 4: a second gift still fits because 4 + 4 = 8, a third would
        // need 12, and the tea needs no awards.
        val constants = Constants().apply { awards = 8 }
        val basket = basket()
        val gift = Product(id = "gift", needAwards = true, needAwardsCount = 4)
        assertTrue(AwardsUtil.canBuyTheProduct(gift, constants, basket))
        basket.addProduct(gift, true)
        basket.addProduct(Product(id = "tea", amount = 5), false)
        assertTrue(AwardsUtil.canBuyTheProduct(gift, constants, basket))
        basket.addProduct(gift, true)
        assertFalse(AwardsUtil.canBuyTheProduct(gift, constants, basket))
    }
}
