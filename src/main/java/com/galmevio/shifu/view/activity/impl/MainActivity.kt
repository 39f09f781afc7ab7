/*
 * Shows the menu as one scrolling list, serving as the view for IMenuPresenter and as the listener
 * for EventManager. The presenter, basket and settings are taken from KodeinX at construction,
 * before onCreate, so the Application must have built the container. User actions go to the
 * presenter, which answers through the MenuContract methods; basket changes made on other screens
 * arrive through EventManager. onCreate binds the view and registers as listener, and onDestroy
 * undoes both.
 */
package com.galmevio.shifu.view.activity.impl

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.galmevio.shifu.R
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.extensions.TextViewExtensions.onTextChanged
import com.galmevio.shifu.glide.GlideApp
import com.galmevio.shifu.presenter.base.IMenuPresenter
import com.galmevio.shifu.presenter.contracts.MenuContract
import com.galmevio.shifu.view.adapter.adapters.MenuAdapter
import com.galmevio.shifu.view.dialog.base.BottomBaseDialog
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import kotlinx.android.synthetic.main.activity_main.*

/** The menu screen, the app's launcher. */
class MainActivity : AppCompatActivity(), MenuContract, EventManager.Listener {
    // IMenuPresenter is bound with a provider, so each activity instance gets its own presenter.
    private val presenter: IMenuPresenter = KodeinX.kodein.instance()
    private val basketUseCase: BasketUseCase = KodeinX.kodein.instance()
    private val constants: Constants = KodeinX.kodein.instance()
    private val adapter = MenuAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        menuList.layoutManager = LinearLayoutManager(this)
        menuList.adapter = adapter
        spinnerTitle.setOnClickListener { presenter.onPointSpinnerClick() }
        btnCall.setOnClickListener { presenter.onBtnCallClick() }
        search.onTextChanged { presenter.onSearchTextChanged(search.text.toString()) }
        // EventManager keeps a single listener, so the newest MainActivity replaces any earlier
        // one.
        EventManager.getInstance().listener = this
        // Bound last, once the list, adapter and click handlers exist, so any callback from the
        // presenter finds the views ready.
        presenter.bindView(this)
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on each resume, so a total changed while another screen was on top shows on
        // return.
        notifyTotalSumHasChanged()
    }

    override fun onDestroy() {
        presenter.unbindView()
        // The identity check keeps a newer MainActivity's registration when an older one is
        // destroyed after it.
        if (EventManager.getInstance().listener === this) EventManager.getInstance().listener = null
        super.onDestroy()
    }

    override fun showSpinnerTitle(title: String) {
        spinnerTitle.text = title
    }

    override fun showPhones(phones: List<String>) {
        // ACTION_DIAL opens the dialler with the number filled in; the user still places the call.
        AlertDialog.Builder(this).setItems(phones.toTypedArray()) { _, i ->
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[i])))
        }.show()
    }

    override fun showSpots(current: DeliveryTerminal, terminals: List<DeliveryTerminal>) {
        // The current terminal is preselected by id; with no match indexOfFirst gives -1 and no
        // item is checked.
        AlertDialog.Builder(this).setSingleChoiceItems(terminals.map { it.name }.toTypedArray(),
            terminals.indexOfFirst { it.id == current.id }) { dialog, i ->
            constants.selectedDeliveryTerminal = terminals[i]
            // After storing the choice in the shared settings, the title is updated here directly
            // rather than through the presenter.
            showSpinnerTitle(terminals[i].name)
            dialog.dismiss()
        }.show()
    }

    override fun showMenu(categories: List<Category>) {
        adapter.setCategories(categories)
    }

    override fun showBanners(banners: List<Banner>) {
        bannersStrip.removeAllViews()
        for (banner in banners) {
            // An imageless banner reuses the category header layout, whose root must be a TextView
            // for the cast below.
            if (banner.image == null) {
                bannersStrip.addView(layoutInflater.inflate(R.layout.item_category, bannersStrip, false).also {
                    (it as TextView).text = banner.title
                })
            } else {
                val image = ImageView(this)
                // Width comes from resources; -1 is MATCH_PARENT for the height.
                bannersStrip.addView(image, resources.getDimensionPixelSize(R.dimen.banner_width), -1)
                GlideApp.with(this).load(banner.image).error(R.drawable.no_image).into(image)
            }
        }
    }

    override fun showCustomCategory(categoryId: String) {
        // Finds the header in the adapter's flat list; an unknown id leaves the scroll position as
        // it was.
        val position = adapter.items.indexOfFirst { it is Category && it.id == categoryId }
        // An offset of 0 puts the header at the very top rather than merely bringing it into view.
        if (position >= 0) (menuList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }

    override fun notifyThatProductAdded() {
        adapter.notifyDataSetChanged()
    }

    override fun notifyTotalSumHasChanged() {
        // Each entry's price times its amount: 2 of 150.0 plus 1 of 90.0 gives 390.0. Entries with
        // options already carry them in their price.
        val sum = basketUseCase.productList.sumOf { it.price * it.amount }
        basketTotal.text = getString(R.string.basket_total, TextHelper.getInstance().formatDoubleToPriceString(sum), getString(R.string.currency))
    }

    override fun onItemClick(product: Product) {
        // The Product goes as a Parcelable extra, so the details screen receives a copy, not this
        // object.
        startActivity(Intent(this, ProductDetailsActivity::class.java).putExtra(Constants.PRODUCT_ID, product))
    }

    override fun showAlert(isWish: Boolean) {
        BottomBaseDialog(this).apply {
            setTitle(if (isWish) R.string.please_authorization_wish else R.string.please_authorization)
            setNegativeButton(android.R.string.cancel, null)
            setPositiveButton(android.R.string.ok) { _, _ ->
                setFirstFragmentId(16)
                startActivity(Intent(this@MainActivity, LogInActivity::class.java))
            }
        }.show()
    }

    // Kept in the companion object, so the value outlives this activity instance.
    companion object FirstFragmentIdHolder {
        /** The screen the menu opens on when it comes back, e.g. 16 after a sign-in prompt. */
        private var firstFragmentId = 0

        fun setFirstFragmentId(id: Int) {
            firstFragmentId = id
        }
    }
}
