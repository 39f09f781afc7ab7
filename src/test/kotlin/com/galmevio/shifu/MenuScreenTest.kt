/*
 * Starts the main screen through startMenu and checks the menu list, header texts, search, and the
 * call and spot dialogs. menu turns the adapter items into category names prefixed with # and
 * plain product names.
 */
package com.galmevio.shifu

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.adapter.adapters.MenuAdapter
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.view.utils.constants.FlavorConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MenuScreenTest {
    private fun menu(activity: MainActivity) =
        (activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.menuList).adapter as MenuAdapter).items
            .map { if (it is Category) "#" + it.name else (it as Product).name }

    @Test
    fun startShowsTheMenuInTheConfiguredOrder() {
        val activity = startMenu()
        // The screen is expected to run with Romanian as the default locale, with the flavor's
        // Constants being the same instance the injector returns.
        assertEquals("ro", Locale.getDefault().language)
        assertTrue(Constants.getInstance() is FlavorConstants)
        assertSame(Constants.getInstance(), inject<Constants>())
        // Categories, each followed by its products, in the configured order; twelve rows in all,
        // which is the count the empty-search check relies on.
        assertEquals(listOf("#Pizza", "Margherita", "Gift roll", "#Rolls", "Tuna roll", "Salmon roll", "#Sets", "Party set",
            "#Drinks", "Green tea", "Soy sauce", "Chopsticks"), menu(activity))
        val texts = visibleTexts(activity.window.decorView)
        // The first visible text is the spinner title, which shows the current spot's name.
        assertEquals("Shifu Centru", texts[0])
        assertTrue(texts.containsAll(listOf("Two rolls for one", "-20%", "40 lei", "Basket: 0 lei")))
        assertTrue("Winter offer" !in texts)
    }

    @Test
    fun searchFiltersByNameIgnoringCaseAndEmptyShowsAll() {
        val activity = startMenu()
        activity.findViewById<EditText>(R.id.search).setText("ROLL")
        idle()
        // ROLL matches any name containing roll in any case; categories with no match disappear,
        // and Pizza stays because Gift roll is listed under it.
        assertEquals(listOf("#Pizza", "Gift roll", "#Rolls", "Tuna roll", "Salmon roll"), menu(activity))
        activity.findViewById<EditText>(R.id.search).setText("")
        idle()
        assertEquals(12, menu(activity).size)
    }

    @Test
    fun callListsThePhonesAndDialsThePickedOne() {
        val activity = startMenu()
        activity.window.decorView.click(R.id.btnCall)
        assertEquals("+40 21 000 0001|+40 21 000 0002", dialogText())
        // Picks the second phone, at zero-based position 1.
        latestDialog().listView.performItemClick(null, 1, 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:+40 21 000 0002", intent.data.toString())
    }

    @Test
    fun pickedSpotBecomesTheSelectedTerminalAndTheTitle() {
        val activity = startMenu()
        activity.window.decorView.click(R.id.spinnerTitle)
        assertEquals("Shifu Centru|Shifu Nord|Shifu Sud", dialogText())
        // Position 2 is the third spot; picking it stores that terminal as selected, changes the
        // title and closes the dialog.
        latestDialog().listView.performItemClick(null, 2, 2)
        idle()
        assertEquals("Shifu Sud", inject<Constants>().selectedDeliveryTerminal!!.name)
        assertEquals("Shifu Sud", visibleTexts(activity.window.decorView)[0])
        assertTrue(!latestDialog().isShowing)
        // With brandType set to 3, the spot dialog lists only the current terminal.
        inject<Constants>().brandType = 3
        activity.window.decorView.click(R.id.spinnerTitle)
        assertEquals("Shifu Centru", dialogText())
    }
}
