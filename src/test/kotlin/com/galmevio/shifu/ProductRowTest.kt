/*
 * Drives menu rows on the main screen: their texts and visibility, opening details, recycling,
 * sign-in checks, basket steps and limits, modifiers, the wish list and survival across an
 * application restart. shown tells whether a child view is visible, and quantity returns add while
 * the add button is showing and the quantity text otherwise.
 */
package com.galmevio.shifu

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.galmevio.shifu.R
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.activity.impl.LogInActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.ProductDetailsActivity
import com.galmevio.shifu.view.activity.impl.ProductModifierActivity
import com.galmevio.shifu.view.adapter.viewHolder.ProductListViewHolder
import com.galmevio.shifu.view.utils.constants.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductRowTest {
    private val basket get() = inject<BasketUseCase>()

    private fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    private fun quantity(activity: MainActivity, name: String) =
        if (shown(row(activity, name), R.id.btnAddToBasket)) "add" else row(activity, name).findViewById<TextView>(R.id.quantity).text.toString()

    @Test
    fun rowShowsTheProductAndATapOpensItsDetails() {
        val activity = startMenu()
        val salmon = row(activity, "Salmon roll")
        // Salmon roll shows, in view order, the discount label, the name, the current and former
        // prices, the stock left and the add button.
        assertEquals(listOf("-20%", "Salmon roll", "32 lei", "40 lei", "Left: 5", "Add"), visibleTexts(salmon))
        assertTrue(shown(salmon, R.id.product_image))
        assertFalse(shown(salmon, R.id.promotionsTimer))
        val tuna = row(activity, "Tuna roll")
        // Tuna roll shows no photo but a promotion timer, the opposite of Salmon roll.
        assertFalse(shown(tuna, R.id.product_image))
        assertTrue(shown(tuna, R.id.promotionsTimer))
        // A product with modifiers offers Choose on its button, and an award product shows its
        // price in awards.
        assertEquals("Choose", row(activity, "Party set").findViewById<TextView>(R.id.btnAddToBasket).text)
        assertEquals("4 awards", row(activity, "Gift roll").findViewById<TextView>(R.id.productPrice).text)

        salmon.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, intent.component!!.className)
        // The intent carries the product as a Parcelable under Constants.PRODUCT_ID.
        assertEquals("p-roll-1", intent.getParcelableExtra<Product>(Constants.PRODUCT_ID)!!.idProduct)
    }

    @Test
    fun aRecycledRowShowsOnlyTheDiscountLabelOfItsNewProduct() {
        val salmon = row(startMenu(), "Salmon roll")
        val holder = (salmon.parent as androidx.recyclerview.widget.RecyclerView).getChildViewHolder(salmon) as ProductListViewHolder
        // Rebinding the same holder with a copy that has no photo moves the discount to the
        // no-photo label, and binding the original moves it back, so no label is left over from
        // the earlier bind.
        holder.bind(product("roll-1").copy(photo = null))
        assertEquals(listOf(false, true), listOf(shown(salmon, R.id.discountLabel), shown(salmon, R.id.noPhotoDiscountLabel)))
        holder.bind(product("roll-1"))
        assertEquals(listOf(true, false), listOf(shown(salmon, R.id.discountLabel), shown(salmon, R.id.noPhotoDiscountLabel)))
    }

    @Test
    fun addWhenSignedOutAsksToSignInAndTheStandInSignsIn() {
        val activity = startMenu()
        row(activity, "Salmon roll").click(R.id.btnAddToBasket)
        assertEquals("Please sign in to order|Anulează|OK", dialogText())
        // OK on the sign-in dialog opens the log-in screen, and nothing is added to the basket.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LogInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(basket.productList.isEmpty())

        val login = Robolectric.buildActivity(LogInActivity::class.java).setup().get()
        // An empty phone number is refused with a toast and the screen stays open; once a number
        // is entered, it becomes both the user number and userIdIiko, userId becomes positive, and
        // the screen finishes.
        login.window.decorView.click(R.id.btnLogIn)
        assertEquals("Enter your phone number", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        login.findViewById<EditText>(R.id.phone).setText("0722 000 111")
        login.window.decorView.click(R.id.btnLogIn)
        val preferences = inject<IPreferencesManager>()
        assertEquals("0722 000 111", preferences.userNumber)
        assertEquals("0722 000 111", preferences.userIdIiko)
        assertTrue(preferences.userId > 0)
        assertTrue(login.isFinishing)
    }

    @Test
    fun addPlusAndMinusFollowTheBasketAndTheTotal() {
        signIn()
        val activity = startMenu()
        // Salmon roll costs 32 lei: one in the basket makes the footer 32 lei, two make 64, and
        // two minuses remove the entry, so add reappears and the total is 0.
        row(activity, "Salmon roll").click(R.id.btnAddToBasket)
        assertEquals("1", quantity(activity, "Salmon roll"))
        assertEquals(1, basket.productList.single().amount)
        assertTrue("Basket: 32 lei" in visibleTexts(activity.window.decorView))
        row(activity, "Salmon roll").click(R.id.btnPlus)
        assertEquals("2", quantity(activity, "Salmon roll"))
        assertTrue("Basket: 64 lei" in visibleTexts(activity.window.decorView))
        row(activity, "Salmon roll").click(R.id.btnMinus)
        row(activity, "Salmon roll").click(R.id.btnMinus)
        assertEquals("add", quantity(activity, "Salmon roll"))
        assertTrue(basket.productList.isEmpty())
        assertTrue("Basket: 0 lei" in visibleTexts(activity.window.decorView))
    }

    @Test
    fun stockAwardsAndDefaultProductsLimitTheSteps() {
        signIn()
        val activity = startMenu()
        row(activity, "Margherita").click(R.id.btnAddToBasket)
        // Add and three pluses reach only 3, and the last plus shows a dialog whose text starts
        // with the escaped prefix below; adding again then shows the out-of-stock dialog.
        repeat(3) { row(activity, "Margherita").click(R.id.btnPlus) }
        assertEquals("3", quantity(activity, "Margherita"))
        assertTrue(dialogText().startsWith("\u0421\u043e\u0436\u0430\u043b\u0435\u0435\u043c"))
        row(activity, "Margherita").click(R.id.btnAddToBasket)
        assertEquals("Sorry, this product is out of stock|OK", dialogText())

        row(activity, "Gift roll").click(R.id.btnAddToBasket)
        row(activity, "Gift roll").click(R.id.btnPlus)
        row(activity, "Gift roll").click(R.id.btnPlus)
        // Gift roll costs 4 awards; the second plus is refused with the not-enough-awards dialog,
        // leaving the quantity at 2.
        assertEquals("2", quantity(activity, "Gift roll"))
        assertEquals("You don't have enough awards for this product|OK", dialogText())

        row(activity, "Chopsticks").click(R.id.btnAddToBasket)
        row(activity, "Chopsticks").click(R.id.btnMinus)
        assertEquals("0", quantity(activity, "Chopsticks"))
        // Chopsticks can drop to 0 and still keep their basket entry, now at amount 0.
        assertEquals(0, basket.productList.single { it.id == "sticks" }.amount)

        row(activity, "Soy sauce").click(R.id.btnAddToBasket)
        row(activity, "Soy sauce").click(R.id.btnPlus)
        row(activity, "Soy sauce").click(R.id.btnMinus)
        assertEquals("add", quantity(activity, "Soy sauce"))
        // After add, plus and minus, the row shows add again while the basket still holds one Soy
        // sauce.
        assertEquals(1, basket.productList.single { it.id == "sauce" }.amount)
    }

    @Test
    fun modifiersAreChosenOnTheirScreenAndAddedAsAnEntryOfTheirOwn() {
        signIn()
        val activity = startMenu()
        row(activity, "Party set").click(R.id.btnAddToBasket)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ProductModifierActivity::class.java.name, intent.component!!.className)
        // The modifier screen opens twice from the same intent; each time the first option, ginger
        // at +2 lei, is ticked and confirmed.
        repeat(2) {
            val screen = Robolectric.buildActivity(ProductModifierActivity::class.java, intent).setup().get()
            val options = screen.findViewById<LinearLayout>(R.id.modifiersList)
            assertEquals("Extra ginger +2 lei|Extra wasabi +1,5 lei", visibleTexts(options).joinToString("|"))
            (options.getChildAt(0) as CheckBox).isChecked = true
            screen.window.decorView.click(R.id.btnAddModified)
            assertTrue(screen.isFinishing)
        }
        val entry = basket.productList.single()
        // Both picks merge into one entry with ginger, price 122 and amount 2, so the total is 244
        // = 2 × 122; the menu's own set product stays at 0.
        assertEquals(listOf("ginger", 122.0, 2), listOf(entry.modifiers.single().id, entry.price, entry.amount))
        assertEquals(0, product("set-1").amount)
        assertTrue("Basket: 244 lei" in visibleTexts(activity.window.decorView))
    }

    @Test
    fun wishBoxNeedsSignInThenAddsAndRemoves() {
        val activity = startMenu()
        row(activity, "Tuna roll").click(R.id.wish_add)
        // When signed out, the tap on the wish box is undone and a sign-in dialog is shown.
        assertFalse(row(activity, "Tuna roll").findViewById<CheckBox>(R.id.wish_add).isChecked)
        assertEquals("Please sign in to keep a wish list|Anulează|OK", dialogText())
        signIn()
        row(activity, "Tuna roll").click(R.id.wish_add)
        assertTrue(product("roll-2").isWishCheck)
        assertEquals(setOf("roll-2"), inject<WishListDataBase>().getProductIds())
        // A tap on the wrapper around the box toggles it too, which removes the id again.
        row(activity, "Tuna roll").click(R.id.wishGroupWrapper)
        assertFalse(row(activity, "Tuna roll").findViewById<CheckBox>(R.id.wish_add).isChecked)
        assertEquals(emptySet<String>(), inject<WishListDataBase>().getProductIds())
    }

    @Test
    fun basketAndWishListSurviveARestart() {
        signIn()
        val activity = startMenu()
        row(activity, "Salmon roll").click(R.id.btnAddToBasket)
        row(activity, "Salmon roll").click(R.id.btnPlus)
        row(activity, "Salmon roll").click(R.id.wish_add)
        // Calling the application's onCreate again restarts the app state; the new screen must
        // read quantity 2 and the checked wish box back from storage.
        RuntimeEnvironment.getApplication().onCreate()
        val restarted = startMenu()
        assertEquals("2", quantity(restarted, "Salmon roll"))
        assertTrue(row(restarted, "Salmon roll").findViewById<CheckBox>(R.id.wish_add).isChecked)
        // The restored basket entry is the menu's own product object, so the row and the basket
        // share a single amount.
        assertTrue(basket.productList.single() === product("roll-1"))
    }
}
