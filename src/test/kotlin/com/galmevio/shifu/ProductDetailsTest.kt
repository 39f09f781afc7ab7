/*
 * Opens the product details screen the way a tap on a menu row does, then checks its texts, the
 * analytics screen log, the basket and wish buttons, the photo preview, sharing and back. texts
 * joins all visible texts of the content view with |.
 */
package com.galmevio.shifu

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.view.activity.impl.ProductDetailsActivity
import com.galmevio.shifu.view.activity.impl.ProductModifierActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ProductDetailsTest {
    private val basket get() = inject<BasketUseCase>()

    /** Opens the details screen as a tap on the product's menu row does. */
    private fun open(name: String): ProductDetailsActivity {
        val menu = startMenu()
        row(menu, name).performClick()
        // Starts the details screen with the exact intent the menu launched, so the product
        // arrives the way the row packed it.
        return Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(menu).nextStartedActivity)
            .setup().get().also { idle() }
    }

    private fun texts(activity: ProductDetailsActivity) = visibleTexts(activity.findViewById(android.R.id.content)).joinToString("|")

    @Test
    fun showsTheProductAsSetupUiSays() {
        val salmon = open("Salmon roll")
        // Salmon roll is 20 percent off, so 32 lei shows next to the former 40 lei, along with
        // stock, description, nutrition and allergens.
        assertEquals("Shifu|Share|Salmon roll|-20%|32 lei|40 lei|Left: 5|Salmon, rice and cream cheese|Bonuses|0 lei|" +
            "Nutritional value|260 kcal|9,5 g|31 g|12 g|Allergens|Fish|Wish list|Add", texts(salmon))
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").single().msg.contains("screen=Product details"))

        // With a discount of 5 saved in preferences, Tuna roll at 28 lei shows 1,4 lei of bonuses,
        // which is 5 percent of 28; the comma comes from the Romanian locale.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
            .edit().putFloat("discountPercent", 5f).commit()
        assertEquals("Shifu|Share|Tuna roll|28 lei|tuna, rice, nori|Bonuses|1,4 lei|Allergens|Fish|Wish list|Add", texts(open("Tuna roll")))
        assertEquals("Shifu|Share|Green tea|8 lei|Bonuses|0 lei|Wish list|Add", texts(open("Green tea")))
        // With isIiko on, the description tuna, rice, nori is expected to show as just tuna.
        inject<Constants>().isIiko = true
        assertTrue(texts(open("Tuna roll")).contains("|28 lei|tuna|Bonuses|"))
    }

    @Test
    fun opensWithoutAProductAndItsTapsDoNothing() {
        signIn()
        // Built without extras, so the screen has no product; the taps on the photo and the wish
        // container change nothing, and only the fixed texts remain.
        val screen = Robolectric.buildActivity(ProductDetailsActivity::class.java).setup().get()
        screen.window.decorView.click(R.id.product_image)
        screen.window.decorView.click(R.id.productWishContainer)
        assertEquals("Shifu|Share|Wish list|Add", texts(screen))
    }

    @Test
    fun basketButtonsFollowTheSameChecksAsTheRow() {
        val signedOut = open("Tuna roll")
        signedOut.window.decorView.click(R.id.btnAddToBasket)
        // When signed out, adding shows the sign-in dialog with a Romanian cancel button.
        assertEquals("Please sign in to order|Anulează|OK", dialogText())
        signIn()
        val tuna = open("Tuna roll")
        tuna.window.decorView.click(R.id.btnAddToBasket)
        tuna.window.decorView.click(R.id.btnPlus)
        // Plus shows a quantity of 2, then minus brings the single basket entry back to 1.
        assertEquals("2", tuna.findViewById<android.widget.TextView>(R.id.quantity).text)
        tuna.window.decorView.click(R.id.btnMinus)
        assertEquals(1, basket.productList.single().amount)

        val sauce = open("Soy sauce")
        sauce.window.decorView.click(R.id.btnAddToBasket)
        sauce.window.decorView.click(R.id.btnMinus)
        // Minus at amount 1 does not take Soy sauce below 1 in the shared menu product.
        assertEquals(1, product("sauce").amount)

        val pizza = open("Margherita")
        pizza.window.decorView.click(R.id.btnAddToBasket)
        pizza.window.decorView.click(R.id.btnPlus)
        pizza.window.decorView.click(R.id.btnPlus)
        pizza.window.decorView.click(R.id.btnAddToBasket)
        assertEquals("Sorry, this product is out of stock|OK", dialogText())
        // Add and two pluses reach 3; a further add is refused with the out-of-stock dialog, and
        // the amount stays at 3.
        assertEquals(3, product("pizza-1").amount)

        val set = open("Party set")
        set.window.decorView.click(R.id.btnAddToBasket)
        // A product with modifiers opens the modifier screen instead of going straight into the
        // basket.
        assertEquals(ProductModifierActivity::class.java.name, shadowOf(set).nextStartedActivity.component!!.className)
    }

    @Test
    fun wishBoxAndItsContainerAddAndRemoveWhenSignedIn() {
        val signedOut = open("Tuna roll")
        signedOut.window.decorView.click(R.id.wish_add_details)
        assertFalse(signedOut.findViewById<CheckBox>(R.id.wish_add_details).isChecked)
        // When signed out, the wish box stays unchecked and a sign-in dialog appears; OK then
        // opens the log-in screen.
        assertEquals("Please sign in to keep a wish list|Anulează|OK", dialogText())
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("com.galmevio.shifu.view.activity.impl.LogInActivity", shadowOf(signedOut).nextStartedActivity.component!!.className)
        signIn()
        val tuna = open("Tuna roll")
        tuna.window.decorView.click(R.id.wish_add_details)
        // When signed in, the box stores the product id and marks the shared menu product; tapping
        // the container removes both.
        assertEquals(setOf("roll-2"), inject<WishListDataBase>().getProductIds())
        assertTrue(product("roll-2").isWishCheck)
        tuna.window.decorView.click(R.id.productWishContainer)
        assertEquals(emptySet<String>(), inject<WishListDataBase>().getProductIds())
        assertFalse(product("roll-2").isWishCheck)
    }

    @Test
    fun photoShareAndBack() {
        val salmon = open("Salmon roll")
        salmon.window.decorView.click(R.id.product_image)
        // A tap on the photo opens a preview dialog, a tap on its background starts a share
        // chooser, and Up finishes the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        salmon.window.decorView.click(R.id.productPreviewImageBg)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(salmon).nextStartedActivity.action)
        shadowOf(salmon).clickMenuItem(android.R.id.home)
        assertTrue(salmon.isFinishing)
    }
}
