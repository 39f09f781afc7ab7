/*
 * Binds one product row in a RecyclerView list (name, price, stock, photo, discount and promotion
 * timer) and wires the row's click, plus/minus, add-to-basket and wishlist controls. Collaborators
 * are pulled from the KodeinX container when the holder is built, and ButterKnife fills the
 * annotated views in init, so bind can only run after construction. Each button handler first
 * changes the Product given to bind. It then saves it through BasketUseCase or WishListDataBase
 * and broadcasts through EventManager so totals and other screens refresh. Add-to-basket and
 * wishlist actions are gated first on a logged-in user, whose check depends on which backend flag
 * Constants has set, and then on stock and award balance.
 */
package com.galmevio.shifu.view.adapter.viewHolder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.appevents.AppEventsLogger
import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.data.utils.AwardsUtil
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.glide.GlideApp
import com.galmevio.shifu.view.activity.impl.LogInActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.ProductModifierActivity
import com.galmevio.shifu.view.customView.AddToBasketBtnController
import com.galmevio.shifu.view.customView.CustomTimer
import com.galmevio.shifu.view.dialog.ShowAlert
import com.galmevio.shifu.view.dialog.base.BottomBaseDialog
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.utils.ResourcesHelper
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants

class ProductListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Resolved once per holder; because holders are recycled, these instances serve every product
     * the holder is later bound to.
     */
    private val constants: Constants = KodeinX.kodein.instance()
    private val textHelper: TextHelper = KodeinX.kodein.instance()
    private val eventManager: EventManager = KodeinX.kodein.instance()
    private val mBasketUseCase: BasketUseCase = KodeinX.kodein.instance()
    private val appEventsLogger: AppEventsLogger = KodeinX.kodein.instance()

    private val preferencesManager: IPreferencesManager = KodeinX.kodein.instance()
    private val mWishListDataBase: WishListDataBase = KodeinX.kodein.instance()

    /**
     * These lateinit views are filled by ButterKnife.bind in init; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    @BindView(R.id.productName)
    lateinit var name: TextView
    @BindView(R.id.productPrice)
    lateinit var productPrice: TextView
    @BindView(R.id.product_image)
    lateinit var image: ImageView
    @BindView(R.id.storageLeftovers)
    lateinit var storageLeftovers: TextView
    @BindView(R.id.wish_add)
    lateinit var wishAddButton: AppCompatCheckBox

    init {
        // Must run before bind, which reads every lateinit view above.
        ButterKnife.bind(this, itemView)
    }

    /**
     * Called on every (re)bind. Each listener is reassigned here, so the closures capture the
     * current product and replace those left from the previous product on a recycled holder. With
     * isClickableForDetail false the row keeps a click listener that does nothing.
     */
    fun bind(product: Product, isClickableForDetail: Boolean = true) {

        itemView.setOnClickListener {
            if (isClickableForDetail) {
                eventManager.onItemClick(product)
            }
        }
        //Hide the wish button group when the wishlist is disabled
        if (!Constants.getInstance().isWishList) {
            // Nothing in bind sets this group visible again, so once hidden it stays gone for the
            // holder's life.
            itemView.findViewById<Group>(R.id.wish_group).visibility = View.GONE
        }

        name.text = TextHelper.getInstance().createNameForProduct(itemView.context, product)

        // A fresh controller wraps the buyNew view on each bind, and the listeners below all refer
        // to this instance.
        val buyNewView = itemView.findViewById<View>(R.id.buyNew)
        val addToBasketBtnController = AddToBasketBtnController(buyNewView)

        // buttonType mirrors isCheck, which the handlers below set true on add and false on
        // removal.
        addToBasketBtnController.buttonType = product.isCheck
        addToBasketBtnController.setQuantityForProduct(product)

        // Double.MAX_VALUE serves as the "no stock count" marker; any other value, including 0,
        // shows the leftovers text.
        if (product.storageLeftovers != Double.MAX_VALUE) {
            storageLeftovers.visibility = View.VISIBLE
            storageLeftovers.text = textHelper.createStorageLeftoversText(itemView.context, product)
        } else {
            storageLeftovers.visibility = View.GONE
        }

        // Setting isChecked does not fire the click listener attached below, so restoring the
        // state here triggers no wishlist write.
        wishAddButton.isChecked = product.isWishCheck

        val btnPlus = addToBasketBtnController.btnPlus
        val btnMinus = addToBasketBtnController.btnMinus
        val btnAddToBasket = addToBasketBtnController.btnAddToBasket

        btnPlus.setOnClickListener {

            // Refuses the step when one more step would exceed stock. For example, with leftovers
            // 5, amount 4 and step 2, the check is 5 < 6, so an alert shows and nothing changes.
            if (product.hasStorageLeftovers() && product.storageLeftovers < product.amount + product.quantityStep) {
                ShowAlert(object : ShowAlert.AlertCallback {
                    override fun onSuccess(mBoolean: Boolean) {

                    }
                }).showAlertOk(itemView.context, "\u0421\u043e\u0436\u0430\u043b\u0435\u0435\u043c, \u044d\u0442\u043e\u0442 \u0442\u043e\u0432\u0430\u0440 \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u043b\u0441\u044f :(")
                return@setOnClickListener
            }

            // Award-priced products are checked against the award balance through AwardsUtil
            // before anything is changed.
            if (product.needAwards && !AwardsUtil.canBuyTheProduct(product, constants, mBasketUseCase)) {
                showNotEnoughAwardsMsg(itemView.context)
                return@setOnClickListener
            }

            // Order is: change the product, refresh the controller display, save it, then notify,
            // so listeners see the saved state.
            product.increaseQuantity()

            addToBasketBtnController.setQuantityForProduct(product)

            mBasketUseCase.updateProductDB(product)

            EventManager.getInstance().notifyTotalSumHasChanged()
            EventManager.getInstance().notifyThatProductAdded()
        }

        btnMinus.setOnClickListener {
            // The branch below depends on the amount left after this decrease; no stock or award
            // check applies to decrements.
            product.decreaseQuantity()
            addToBasketBtnController.setQuantityForProduct(product)
            // At zero, ids listed in defaultProductsZero stay in the basket untouched and send no
            // notifications; any other product is unchecked and removed.
            if (product.amount == 0) {
                if (!constants.defaultProductsZero.contains(product.id)) {
                    product.isCheck = false
                    mBasketUseCase.removeOnceProduct(product)
                    addToBasketBtnController.buttonType = false
                    EventManager.getInstance().notifyThatProductAdded()
                    EventManager.getInstance().notifyTotalSumHasChanged()
                }
            } else {
                // For ids in defaultProducts, reaching amount 1 switches the button back to its
                // unchecked form, while the product is still saved with amount 1.
                if (constants.defaultProducts.contains(product.id) && product.amount == 1) {
                    product.isCheck = false
                    addToBasketBtnController.buttonType = false
                }
                mBasketUseCase.updateProductDB(product)
                EventManager.getInstance().notifyTotalSumHasChanged()
                EventManager.getInstance().notifyThatProductAdded()
            }

        }

        // Same condition as the modifier check in the add-to-basket handler; it picks both the
        // label and whether a tap opens the modifier screen, so both must change together.
        if (!constants.blockModifiers && product.hasModifications()) {
            addToBasketBtnController.setChooseBtnText()
        } else {
            addToBasketBtnController.setWantBtnText()
        }

        btnAddToBasket.setOnClickListener {
            AppLogger.i("preferencesManager.userId == " + preferencesManager.userId)
            // The basket may hold several entries with this id, so their amounts are summed;
            // entries with 2 and 3 give 5.
            var amount = 0
            for (p in mBasketUseCase.productList.filter { it.id == product.id }) {
                amount += p.amount
            }

            // The first true flag picks the identity to test: isIiko needs userIdIiko, isFirebase
            // or isFrontPad need userNumber, and otherwise userId must be non-zero.
            if (Constants.getInstance().isIiko) {
                if (preferencesManager.userIdIiko.isEmpty()) {
                    showAlertAuth(itemView.context)
                    return@setOnClickListener
                }
            } else if (Constants.getInstance().isFirebase) {
                if (preferencesManager.userNumber.isEmpty()) {
                    showAlertAuth(itemView.context)
                    return@setOnClickListener
                }
            } else if (Constants.getInstance().isFrontPad) {
                if (preferencesManager.userNumber.isEmpty()) {
                    showAlertAuth(itemView.context)
                    return@setOnClickListener
                }
            } else if (preferencesManager.userId == 0) {
                showAlertAuth(itemView.context)
                return@setOnClickListener
            }

            // Compares the summed basket amount with stock: leftovers 5 and a basket total of 5
            // gives 5 >= 5, so the out-of-stock alert shows.
            if (product.hasStorageLeftovers() && amount >= product.storageLeftovers) {
                ShowAlert(object : ShowAlert.AlertCallback {
                    override fun onSuccess(mBoolean: Boolean) {

                    }
                }).showAlertOk(itemView.context, itemView.context.getString(R.string.out_of_stock))
                return@setOnClickListener
            }

            if (product.needAwards && !AwardsUtil.canBuyTheProduct(product, constants, mBasketUseCase)) {
                showNotEnoughAwardsMsg(itemView.context)
                return@setOnClickListener
            }

            // Products with modifications go to ProductModifierActivity instead of being added
            // here, and the basket is not touched.
            if (!constants.blockModifiers && product.hasModifications()) {
                name.context.startActivity(ProductModifierActivity.newIntent(name.context, product))
                return@setOnClickListener
            }

            // The product passed to addProduct carries isCheck true and whatever amount
            // increaseQuantity leaves, minus one.
            product.isCheck = true
            product.increaseQuantity()
            product.amount = product.amount - 1
            mBasketUseCase.addProduct(product, true)

            // Switched after the basket write so the displayed quantity reflects the added
            // product.
            addToBasketBtnController.buttonType = true
            addToBasketBtnController.setQuantityForProduct(product)

            EventManager.getInstance().notifyTotalSumHasChanged()
            EventManager.getInstance().notifyThatProductAdded()
        }

        // A checkbox toggles itself before its click listener runs, so isChecked below already
        // holds the new state. Failing the login check forces it back to unchecked and asks
        // EventManager to show the alert.
        wishAddButton.setOnClickListener {
            if (Constants.getInstance().isIiko) {
                if (preferencesManager.userIdIiko.isEmpty()) {
                    wishAddButton.isChecked = false

                    EventManager.getInstance().showAlert(true)

                    return@setOnClickListener
                }
            } else if (Constants.getInstance().isFirebase) {
                if (preferencesManager.userNumber.isEmpty()) {
                    wishAddButton.isChecked = false

                    EventManager.getInstance().showAlert(true)


                    return@setOnClickListener
                }
            } else if (Constants.getInstance().isFrontPad) {
                if (preferencesManager.userNumber.isEmpty()) {
                    wishAddButton.isChecked = false

                    EventManager.getInstance().showAlert(true)


                    return@setOnClickListener
                }
            } else if (preferencesManager.userId == 0) {
                wishAddButton.isChecked = false

                EventManager.getInstance().showAlert(true)


                return@setOnClickListener
            }

            // Checked means log an add-to-wishlist event with id, name, category and currency,
            // using price as the value, then store the product; unchecked means delete it.
            if (wishAddButton.isChecked) {

                //Tracking add to wishlist event
                val params = Bundle().apply {
                    this.putString("fb_content_id", product.idProduct)
                    this.putString("fb_description", product.name)
                    this.putString("fb_content_type", product.categoryName)
                    this.putString("fb_currency", name.context.getString(R.string.currency_code))
                }
                appEventsLogger.logEvent("fb_mobile_add_to_wishlist", product.price, params)

                product.isWishCheck = true
                mWishListDataBase.addProduct(product)
            } else {
                product.isWishCheck = false
                mWishListDataBase.removeProductFromDB(product)
            }
            // Sent in both branches so other views pick up the wishlist change.
            EventManager.getInstance().notifyThatProductAdded()
        }

        // A new spinner per bind serves as Glide's placeholder; start() begins its animation.
        val progressDrawable = CircularProgressDrawable(itemView.context)
        progressDrawable.strokeWidth = 5f
        progressDrawable.centerRadius = 30f
        progressDrawable.start()
        // A null or empty photo skips Glide entirely. The other branch re-shows the image because
        // a recycled holder may have hidden it.
        if (product.photo.isNullOrEmpty()) {
            onPhotoProblem(product)
        } else {
            image.visibility = View.VISIBLE
            // The safe call tolerates a null lookup for this label, unlike the discountLabel
            // lookups below.
            itemView.findViewById<TextView>(R.id.noPhotoDiscountLabel)?.visibility = View.GONE

            // URLs containing "wiki" are swapped for the bundled logo drawable. Loads are rounded,
            // thumbnailed at 20% and shown with no_image on error.
            GlideApp.with(itemView.context)
                    .load(if (product.photo!!.contains("wiki")) R.drawable.logo else product.photo)
                    .error(R.drawable.no_image)
                    .placeholder(progressDrawable)
                    .transform(RoundedCorners(25))
                    .thumbnail(0.2f)
                    .listener(
                            object : RequestListener<Drawable> {
                                // Returning false lets Glide still apply its error drawable, while
                                // onPhotoProblem hides the image view and moves the discount to
                                // the no-photo label.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    onPhotoProblem(product)
                                    return false
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    // Returning false lets Glide set the resource on the image as
                                    // usual.
                                    return false
                                }
                            }
                    )
                    .into(image)

            // Rounded to a whole percent, so 15.4 becomes "-15%". This label is handled only on
            // the photo path; the no-photo path is handled by onPhotoProblem.
            itemView.findViewById<TextView>(R.id.discountLabel).text = String.format("-%.0f%%", product.discountValue)
            itemView.findViewById<TextView>(R.id.discountLabel).visibility = if (product.isDiscount()) View.VISIBLE else View.GONE
        }

        // Award products show needAwardsCount with the award label; others show the formatted
        // price with the currency string.
        val currency = if (product.needAwards) itemView.resources.getString(R.string.item_award_awards) else itemView.resources.getString(R.string.currency)
        val price = if (product.needAwards) product.needAwardsCount.toString() else TextHelper.getInstance().formatDoubleToPriceString(product.price)
        productPrice.text = "$price $currency"
        // The price turns discount_color whenever isDiscount is true, otherwise primary.
        productPrice.setTextColor(ResourcesHelper.getColor(itemView.context,
                if (product.isDiscount()) R.color.discount_color else R.color.primary))

        // The timer is given the product even when endDate is null; in that case it is only
        // hidden.
        itemView.findViewById<CustomTimer>(R.id.promotionsTimer).setTimer(product)
        itemView.findViewById<CustomTimer>(R.id.promotionsTimer).visibility = if (product.endDate == null) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.productPriceDiscount).visibility = if (product.isDiscount()) View.VISIBLE else View.GONE
        if (product.isDiscount()) {
            // Rebuilds the pre-discount price from the discounted one: price 80 with discount 20
            // gives 80 / 80 * 100 = 100.
            val priceWithOldDiscount = product.price / (100.0 - product.discountValue) * 100.0
            val discountPriceString = TextHelper.getInstance().formatDoubleToPriceString(priceWithOldDiscount)
            // Assigning paintFlags replaces every other paint flag on this view with
            // strike-through alone.
            itemView.findViewById<TextView>(R.id.productPriceDiscount).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            itemView.findViewById<TextView>(R.id.productPriceDiscount).text = "$discountPriceString $currency"
        }

    }

    private fun copyProductToClipboard(product: Product, view: View): Boolean {
        val message = ("Product copied to clipboard"
                + "\nid: " + product.id
                + "\nname: " + product.name
                + "\nphoto: " + product.photo)
        Toast.makeText(view.context, message, Toast.LENGTH_LONG).show()

        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("product", message)
        clipboard.setPrimaryClip(clip)

        return true
    }

    /**
     * The wrapper toggles the checkbox by hand and then calls callOnClick, which runs the listener
     * without the checkbox's own toggle. The listener therefore sees the new state, just as with a
     * direct tap.
     */
    @OnClick(R.id.wishGroupWrapper)
    fun onBtnWishClick() {
        wishAddButton.isChecked = !wishAddButton.isChecked
        wishAddButton.callOnClick()
    }


    /**
     * Bottom dialog with a single OK button that only dismisses it.
     */
    private fun showNotEnoughAwardsMsg(context: Context) {
        BottomBaseDialog(context).apply {
            setMessage(R.string.item_award_not_enough_awards_msg)
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }

    /**
     * Cancel only dismisses. OK stores a first-fragment id in MainActivity's holder and then
     * starts LogInActivity from the given context.
     */
    private fun showAlertAuth(context: Context) {
        BottomBaseDialog(context).apply {
            setTitle(R.string.please_authorization)
            setNegativeButton(android.R.string.cancel, null)
            setPositiveButton(android.R.string.ok) { _, _ ->
                MainActivity.FirstFragmentIdHolder.setFirstFragmentId(16)
                context.startActivity(Intent(context, LogInActivity::class.java))
            }
        }.show()
    }


    /**
     * Moves the discount from the photo's label onto the no-photo label. Any exception is
     * swallowed, so the row stays as it is.
     */
    private fun onPhotoProblem(p: Product) {
        // Hides the image and the photo discount label; the no-photo label gets the same rounded
        // percentage and shows only when the product is discounted.
        try {
            image.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.discountLabel).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.noPhotoDiscountLabel).text = String.format("-%.0f%%", p.discountValue)
            itemView.findViewById<TextView>(R.id.noPhotoDiscountLabel).visibility = if (p.isDiscount()) View.VISIBLE else View.GONE
        } catch (ignored: Exception) {
        }

    }
}
