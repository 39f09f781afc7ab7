/*
 * Displays one product's detail screen and lets the user change its basket quantity or wish-list
 * state. onCreate binds the views, resolves the Product from the launch extras (preferring the
 * copy held by EventGetProduct, then the singleton's default lists), logs view analytics and
 * builds the allergen list once. setupUi runs on every resume: it attaches the presenter, fills
 * the views from mProduct and installs fresh plus, minus and add-to-basket listeners. Those
 * listeners change mProduct in place, pass it to the presenter and notify EventManager. The
 * presenter's view is set in setupUi and released in onDestroy.
 */
package com.galmevio.shifu.view.activity.impl;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.kongpf8848.rx.math.operators.OperatorSum;
import com.github.salomonbrys.kodein.TypesKt;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.galmevio.shifu.R;
import com.galmevio.shifu.Singleton.ProductListSingleton;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ProductsAllergens;
import com.galmevio.shifu.data.preference.IPreferencesManager;
import com.galmevio.shifu.data.utils.AppLogger;
import com.galmevio.shifu.data.utils.AwardsUtil;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.domain.interactor.BasketUseCase;
import com.galmevio.shifu.domain.model.shifu.Product;
import com.galmevio.shifu.glide.GlideApp;
import com.galmevio.shifu.presenter.impl.ProductDetailsPresenter;
import com.galmevio.shifu.view.activity.base.BaseActivity;
import com.galmevio.shifu.view.adapter.adapters.AllergensAdapter;
import com.galmevio.shifu.view.customView.AddToBasketBtnController;
import com.galmevio.shifu.view.customView.FlexibleToolbar;
import com.galmevio.shifu.view.dialog.ShowAlert;
import com.galmevio.shifu.view.dialog.base.BottomBaseDialog;
import com.galmevio.shifu.view.event_manager.EventManager;
import com.galmevio.shifu.view.event_manager.callback.EventGetProduct;
import com.galmevio.shifu.view.utils.TextHelper;
import com.galmevio.shifu.view.utils.constants.Constants;
import com.stfalcon.imageviewer.StfalconImageViewer;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the toolbar observer so that item 1 from a FlexibleToolbar acts as back navigation.
 */
public class ProductDetailsActivity extends BaseActivity implements FlexibleToolbar.OnToolbarEventObserver {

    /**
     * onCreate does not read this key; it reads the product under
     * Constants.Companion.getPRODUCT_ID().
     */
    public final static String EXTRAS_PRODUCT_ID = "product_id";
    @BindView(R.id.allergensRV)
    RecyclerView mAllergensRV;
    @BindView(R.id.productName)
    TextView mProductName;
    @BindView(R.id.product_description)
    TextView mProductDescription;
    @BindView(R.id.energy_value)
    TextView mValuesOfEnergy;
    @BindView(R.id.energy_value_fats)
    TextView mValuesOfFats;
    @BindView(R.id.energy_value_carbohydratest)
    TextView mValuesOfCarbohydrates;
    @BindView(R.id.energy_value_proteins)
    TextView mValuesOfProteins;
    @BindView(R.id.price)
    TextView mPrice;
    @BindView(R.id.priceOld)
    TextView mPriceOld;
    @BindView(R.id.product_image)
    ImageView mProductImage;
    @BindView(R.id.bonusGroup)
    View mBonusGroup;
    @BindView(R.id.bonus)
    TextView mBonus;
    @BindView(R.id.tv)
    TextView mBonusCountText;
    @BindView(R.id.container_add_to_basket)
    View mContainerAddToBasket;
    @BindView(R.id.wish_add_details)
    AppCompatCheckBox wishAddButton;
    /**
     * This view id and the toolbar id come from the com.galmevio.sushimasterro R class, not
     * from this package's R.
     */
    @BindView(com.galmevio.sushimasterro.R.id.wish_group)
    View wishGroup;
    @BindView(R.id.nutritional_value_list)
    LinearLayout mValuesList;
    @BindView(R.id.nutritional_value)
    TextView mValuesText;
    @BindView(com.galmevio.sushimasterro.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.discountPercent)
    AppCompatTextView mDiscountPercent;
    @BindView(R.id.storageLeftovers)
    TextView storageLeftovers;
    @BindView(R.id.storageLeftoversGroup)
    View mStorageLeftoversGroup;
    @BindView(R.id.allergensText)
    TextView mAllergensTV;
    /**
     * These collaborators are resolved from the Kodein container when the activity object is
     * constructed, before onCreate runs.
     */
    protected Constants mConstants = KodeinX.kodein.Instance(TypesKt.TT(Constants.class), null);
    protected TextHelper mTextHelper = KodeinX.kodein.Instance(TypesKt.TT(TextHelper.class), null);
    protected BasketUseCase mBasketUseCase = KodeinX.kodein.Instance(TypesKt.TT(BasketUseCase.class), null);
    protected GoogleAnalytics mGoogleAnalytics = KodeinX.kodein.Instance(TypesKt.TT(GoogleAnalytics.class), null);
    protected AppEventsLogger mAppEventsLogger = KodeinX.kodein.Instance(TypesKt.TT(AppEventsLogger.class), null);
    protected ProductDetailsPresenter mPresenter = KodeinX.kodein.Instance(TypesKt.TT(ProductDetailsPresenter.class), null);
    protected IPreferencesManager mPreferencesManager = KodeinX.kodein.Instance(TypesKt.TT(IPreferencesManager.class), null);
    protected ProductListSingleton mProductListSingleton = KodeinX.kodein.Instance(TypesKt.TT(ProductListSingleton.class), null);
    /**
     * Formats nutrition amounts with at most one decimal and no trailing zero, so 12.34 shows as
     * "12.3" and 12.0 as "12".
     */
    private DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Holds the single product this screen shows, and the button handlers change it in place. It
     * stays null when the intent has no extras or no parcelable under the product key. Every
     * view-filling step and click handler checks for null first.
     */
    private Product mProduct;

    public ProductDetailsActivity() {
        super(new AppCompatActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or the bound fields would find no views.
        setContentView(R.layout.product_details_fragment);
        ButterKnife.bind(this);
        Drawable upArrow = getDrawable(R.drawable.all_btn_back);
        // The toolbar becomes the action bar here; getSupportActionBar would return null if this
        // call came later.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The parcelable is used only for its ids. The copy that EventGetProduct holds for the
            // same getIdProduct replaces it, which keeps quantity changes shared with other
            // screens.
            mProduct = b.getParcelable(Constants.Companion.getPRODUCT_ID());
            if (mProduct != null) {
                mProduct = EventGetProduct.Companion.getProduct(mProduct.getIdProduct());
                if (mProduct == null) {
                    // When no shared copy exists, the parcelable is read again, because the line
                    // above left mProduct null.
                    mProduct = b.getParcelable(Constants.Companion.getPRODUCT_ID());
                    List<Product> mProductListZero = mProductListSingleton.getDefaultProductsZero();
                    // First looks for a match by getId in the zero-quantity default list. The
                    // second loop runs after it and compares the same id, so a match in the plain
                    // default list wins when the id appears in both lists.
                    for (Product product : mProductListZero) {
                        if (mProduct.getId().equals(product.getId())) {
                            mProduct = product;
                            break;
                        }
                    }
                    List<Product> mProductList = mProductListSingleton.getDefaultProducts();
                    for (Product product : mProductList) {
                        if (mProduct.getId().equals(product.getId())) {
                            mProduct = product;
                            break;
                        }
                    }
                }
            }
        }
        if (mProduct != null) {
            // Sends a viewed-content event with the product price as the value, tagged with the
            // currency code, the product id and the name.
            Bundle insightsPayload = new Bundle();
            insightsPayload.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, getString(R.string.currency_code)); // e.g "USD"
            insightsPayload.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
            insightsPayload.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, mProduct.getIdProduct());
            insightsPayload.putString("fb_product_name", mProduct.getName());
            mAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, mProduct.getPrice(), insightsPayload);
            // The Google Analytics screen view is sent only when the setting allows it. It carries
            // a detail product action for this product, and the app name is set as the brand.
            if (mConstants.isSaveStatisticToGAI()) {
                com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product();
                product.setId(mProduct.getIdProduct())
                        .setName(mProduct.getName())
                        .setCategory(mProduct.getCategoryName())
                        .setBrand(getString(R.string.app_name))
                ;

                // produce HitBuilder-specific measurements
                ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
                HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                // A new tracker is created for the configured analytics id on each send.
                Tracker t = mGoogleAnalytics.newTracker(mConstants.getAnalyticsId());
                t.setScreenName("Product details");
                t.send(screenViewBuilder.build());
            }
        }
        // Allergens are built only here, once per activity, while setupUi repeats on every resume.
        initAllergensRV();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupUi runs on every resume, so each return to this screen rebuilds the image request,
        // the texts and all button listeners from the current mProduct.
        setupUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();
        // The up arrow set in onCreate arrives as android.R.id.home and closes the screen.
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Bound to the preview-image background. It opens the system chooser for a plain-text send
     * intent.
     */
    @OnClick(R.id.productPreviewImageBg)
    void onBtnShareClick() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Test subject");
        intent.putExtra(Intent.EXTRA_TEXT, "Text");

        startActivity(Intent.createChooser(intent, "Share"));
    }

    @Override
    protected void setupUi() {
        // Attaches this activity to the presenter on each resume; onDestroy detaches it.
        mPresenter.setView(this);
        if (mProduct != null) {
            // The spinner is the Glide placeholder while the photo loads. It is started before use
            // so that it animates.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();

            if (mProduct.getPhoto() != null) {

                mProductImage.setVisibility(View.VISIBLE);
                GlideApp
                        .with(this)
                        .load(mProduct.getPhoto().contains("wiki") ? R.drawable.logo : mProduct.getPhoto())
                        .error(R.drawable.no_image)
                        .placeholder(circularProgressDrawable)
                        .transform(new RoundedCorners(25))
                        .thumbnail(0.2f)
                        .listener(new RequestListener<Drawable>() {
                            // On failure the image view is hidden, so no error drawable stays on
                            // screen. Returning false still lets Glide apply its own error
                            // handling.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                mProductImage.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(mProductImage);
            } else {
                mProductImage.setVisibility(View.GONE);
            }
            // Double.MAX_VALUE is the value for which no stock figure is shown; any other value
            // shows the remaining-stock text.
            if (mProduct.getStorageLeftovers() != Double.MAX_VALUE) {
                mStorageLeftoversGroup.setVisibility(View.VISIBLE);
                storageLeftovers.setText(mTextHelper.createStorageLeftoversText(this, mProduct));
            } else {
                mStorageLeftoversGroup.setVisibility(View.GONE);
            }
            if (mProduct.isDiscount()) {
                mDiscountPercent.setVisibility(View.VISIBLE);
                // The discount value is rounded to a whole number, so 15.4 shows as "-15%". The
                // badge is only made visible here, never hidden.
                mDiscountPercent.setText("-" + String.format("%.0f", mProduct.getDiscountValue()) + "%");
            }
            // The controller wraps the add-to-basket container, and its plus, minus and add
            // buttons get new listeners below.
            AddToBasketBtnController controller = new AddToBasketBtnController(mContainerAddToBasket);
            View btnPlus = controller.getBtnPlus();
            View btnMinus = controller.getBtnMinus();
            View btnAddToBasket = controller.getBtnAddToBasket();

            controller.setBigStyle();
            controller.setButtonType(mProduct.isCheck());
            controller.setQuantityForProduct(mProduct);

            // With modifiers allowed and present on the product, the add button text changes to
            // the choose text, and the add handler opens the modifier screen instead.
            if (!mConstants.getBlockModifiers() && mProduct.hasModifications()) {
                controller.setChooseBtnText();
            }

            // For a product that is not changeable, the whole add-to-basket block is hidden, so
            // none of the buttons can be reached.
            if (!mProduct.isChangeable())
                mContainerAddToBasket.setVisibility(View.GONE);

            btnPlus.setOnClickListener(view -> {
                // Refuses to add when one more step would go past the stock. For example, with 5
                // left, amount 4 and step 2, 5 < 6 shows the alert and the quantity is left
                // unchanged.
                if (mProduct.hasStorageLeftovers() && mProduct.getStorageLeftovers() < mProduct.getAmount() + mProduct.getQuantityStep()) {
                    new ShowAlert(value -> {
                    }).showAlertOk(this, "Сожалеем, этот товар закончился :(");
                } else {
                    // Products paid for with awards are added only when AwardsUtil reports that
                    // the user can afford them. Otherwise the not-enough-awards dialog is shown.
                    if (!mProduct.getNeedAwards() || AwardsUtil.Companion.canBuyTheProduct(mProduct, mConstants, mBasketUseCase)) {
                        mProduct.increaseQuantity();
                        controller.setQuantityForProduct(mProduct);
                        // Persists the new amount through the presenter, then tells listeners that
                        // both the total and the product set changed.
                        mPresenter.updateProduct(mProduct);
                        EventManager.Companion.getInstance().notifyTotalSumHasChanged();
                        EventManager.Companion.getInstance().notifyThatProductAdded();
                    } else {
                        showNotEnoughAwardsMsg();
                    }
                }
            });

            btnMinus.setOnClickListener(view -> {
                // The decrease is skipped when the amount is already at the minimum and the
                // product is in the default products list.
                if (!(mProduct.getAmount() == mProduct.getMinQuantity() && mProductListSingleton.getDefaultProducts().contains(mProduct))) {
                    mProduct.decreaseQuantity();
                    controller.setQuantityForProduct(mProduct);
                    // Reaching zero removes the product from the order and unchecks it, unless its
                    // id is in the zero-allowed default ids; in that case it stays in place at
                    // zero. Only the product-added event is sent on removal, not the total-changed
                    // event.
                    if (mProduct.getAmount() == 0) {
                        if (!mConstants.getDefaultProductsZero().contains(mProduct.getId())) {
                            mProduct.setCheck(false);
                            mPresenter.removeProduct(mProduct);
                            controller.setButtonType(mProduct.isCheck());
                            EventManager.Companion.getInstance().notifyThatProductAdded();
                        }
                    } else {
                        // A default product that drops to one is shown unchecked but is still
                        // updated through the presenter.
                        if (mProduct.getAmount() == 1 && mConstants.getDefaultProducts().contains(mProduct.getId())) {
                            mProduct.setCheck(false);
                            controller.setButtonType(mProduct.isCheck());
                        }
                        mPresenter.updateProduct(mProduct);
                        EventManager.Companion.getInstance().notifyTotalSumHasChanged();
                        EventManager.Companion.getInstance().notifyThatProductAdded();
                    }
                }
            });

            btnAddToBasket.setOnClickListener(view -> {
                // Sums the amounts of every basket entry whose getId matches this product. For
                // example, entries of 2 and 3 give 5, and with 5 in stock, 5 >= 5 triggers the
                // out-of-stock alert.
                Integer quantityInBasket = Observable.just(mBasketUseCase.getProductList())
                        .flatMap(Observable::fromIterable)
                        .filter(product -> product.getId().equals(mProduct.getId()))
                        .map(Product::getAmount)
                        .to(OperatorSum::sumIntegers)
                        .blockingFirst();
                if(mProduct.hasStorageLeftovers() && quantityInBasket >= mProduct.getStorageLeftovers()){
                    new ShowAlert(value -> {}).showAlertOk(this, getString(R.string.out_of_stock));
                } else {
                    // The backend decides how login is checked: iiko needs a non-empty iiko user
                    // id, Firebase and FrontPad need a non-empty user number, and any other
                    // backend needs a non-zero user id. Each branch then runs the same awards
                    // check and add steps.
                    if (Constants.Companion.getInstance().isIiko()) {
                        if (mPresenter.getPreferencesManager().getUserIdIiko().isEmpty()) {
                            showAlertAuth(false);
                        } else if (!mProduct.getNeedAwards() || AwardsUtil.Companion.canBuyTheProduct(mProduct, mConstants, mBasketUseCase)) {
                            if (!mConstants.getBlockModifiers() && mProduct.hasModifications()) {
                                startActivity(ProductModifierActivity.Companion.newIntent(this, mProduct));
                            } else {
                                // Marks the product checked and calls increaseQuantity, then
                                // lowers the amount by one before handing the product to the
                                // presenter's toOrder. The controller is refreshed afterwards from
                                // the result.
                                mProduct.setCheck(true);
                                mProduct.increaseQuantity();
                                mProduct.setAmount(mProduct.getAmount() - 1);
                                mPresenter.toOrder(mProduct);
                                mProduct.setCheck(true);
                                EventManager.Companion.getInstance().notifyThatProductAdded();
                                controller.setButtonType(mProduct.isCheck());
                                controller.setQuantityForProduct(mProduct);
                            }
                        } else {
                            showNotEnoughAwardsMsg();
                        }
                    } else {
                        if (Constants.Companion.getInstance().isFirebase() || Constants.Companion.getInstance().isFrontPad()) {
                            if (mPresenter.getPreferencesManager().getUserNumber().isEmpty()) {
                                showAlertAuth(false);
                            } else if (!mProduct.getNeedAwards() || AwardsUtil.Companion.canBuyTheProduct(mProduct, mConstants, mBasketUseCase)) {
                                if (!mConstants.getBlockModifiers() && mProduct.hasModifications()) {
                                    startActivity(ProductModifierActivity.Companion.newIntent(this, mProduct));
                                } else {
                                    mProduct.setCheck(true);
                                    mProduct.increaseQuantity();
                                    mProduct.setAmount(mProduct.getAmount() - 1);
                                    mPresenter.toOrder(mProduct);
                                    mProduct.setCheck(true);
                                    EventManager.Companion.getInstance().notifyThatProductAdded();
                                    controller.setButtonType(mProduct.isCheck());
                                    controller.setQuantityForProduct(mProduct);
                                }
                            } else {
                                showNotEnoughAwardsMsg();
                            }
                        } else {
                            if (mPresenter.getPreferencesManager().getUserId() == 0) {
                                showAlertAuth(false);
                            } else if (!mProduct.getNeedAwards() || AwardsUtil.Companion.canBuyTheProduct(mProduct, mConstants, mBasketUseCase)) {
                                if (!mConstants.getBlockModifiers() && mProduct.hasModifications()) {
                                    startActivity(ProductModifierActivity.Companion.newIntent(this, mProduct));
                                } else {
                                    mProduct.setCheck(true);
                                    mProduct.increaseQuantity();
                                    mProduct.setAmount(mProduct.getAmount() - 1);
                                    mPresenter.toOrder(mProduct);
                                    mProduct.setCheck(true);
                                    EventManager.Companion.getInstance().notifyThatProductAdded();
                                    controller.setButtonType(mProduct.isCheck());
                                    controller.setQuantityForProduct(mProduct);
                                }
                            } else {
                                showNotEnoughAwardsMsg();
                            }
                        }
                    }
                }
            });
            mProductName.setText(TextHelper.getInstance().createNameForProduct(this, mProduct));
            // The description scrolls inside its own view rather than growing without limit.
            mProductDescription.setMovementMethod(new ScrollingMovementMethod());
            if (Constants.Companion.getInstance().isIiko()) {
                // For iiko, a description from the Constants map keyed by getIdProduct wins.
                // Otherwise only the first entry of the product's description list is shown as
                // HTML.
                if (Constants.Companion.getInstance().getProductDescription().get(mProduct.getIdProduct()) != null) {
                    mProductDescription.setText(Html.fromHtml(Constants.Companion.getInstance().getProductDescription().get(mProduct.getIdProduct())));
                } else {
                    if (mProduct.getDescription() != null && mProduct.getDescription().size() > 0) {
                        mProductDescription.setText(Html.fromHtml(mProduct.getDescription().get(0)));
                    }
                }
            } else {
                String productId = mProduct.getIdProduct();
                if (Constants.Companion.getInstance().getProductDescription().get(productId) != null) {
                    mProductDescription.setText(Html.fromHtml(Constants.Companion.getInstance().getProductDescription().get(productId)));
                } else {
                    if (mProduct.getDescription() != null) {
                        // Joins every description entry with ", " and removes the final separator.
                        // For example, ["rice","fish"] becomes "rice, fish, " (length 12), which
                        // is cut to "rice, fish". An empty list stays empty, and the text is then
                        // left unset.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String description : mProduct.getDescription()) {
                            stringBuilder.append(description).append(", ");
                        }
                        if (stringBuilder.length() > 2) {
                            mProductDescription.setText(Html.fromHtml(stringBuilder.toString().substring(0, stringBuilder.length() - 2)));
                        }
                    }
                }
            }

            // The wish checkbox and its group are hidden when the wish list is off; they are never
            // re-shown here.
            if (!Constants.Companion.getInstance().isWishList()) {
                wishAddButton.setVisibility(View.GONE);
                wishGroup.setVisibility(View.GONE);
            }
            // The bonus row is hidden when bonuses are off or when the setting hides received
            // bonuses.
            if (!Constants.Companion.getInstance().isBonuses() || Constants.Companion.getInstance().getHideBonusesReceived()) {
                mBonusGroup.setVisibility(View.GONE);
            }
            if (mProduct.isDiscount()) {
                mPriceOld.setVisibility(View.VISIBLE);
                mPrice.setTextColor(getResources().getColor(R.color.discount_color));
                // Strike-through is added to the flags read from the current price view and
                // applied to the old price.
                mPriceOld.setPaintFlags(mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                double oldPrice = mProduct.getOldPrice();
                mPriceOld.setText(TextHelper.getInstance().formatDoubleToPriceString(oldPrice) + " " + getString(R.string.currency));
                mPrice.setText(TextHelper.getInstance().formatDoubleToPriceString(mProduct.getPrice()) + " " + getString(R.string.currency));
                BigDecimal bonus = BigDecimal.valueOf(Float.parseFloat("0") * Double.parseDouble(mPresenter.getPreferencesManager().getBonusUser()) / 100);
                String stringBonus = TextHelper.getInstance().formatBigDecimalToString(bonus) + " " + getResources().getString(R.string.currency);
                mBonus.setText(stringBonus);
            } else {
                mPriceOld.setVisibility(View.GONE);
                mPrice.setTextColor(getResources().getColor(R.color.black));
                try {
                    // The percentage is zero when the product id or its category id is on a
                    // no-bonus list. For example, 5% of a 300 price gives 15. Any exception is
                    // only logged, and the bonus text is left as it was.
                    double discountPercent = mConstants.getNoBonusesForProductsId().contains(mProduct.getId())
                            || mConstants.getNoBonusesForCategoriesId().contains(mProduct.getCategoryId())
                            ? 0 : mPreferencesManager.getDiscountPercent();
                    double bonuses = discountPercent * mProduct.getPrice() / 100;
                    String resultBonuses = TextHelper.getInstance().formatDoubleToBonusesString(bonuses);
                    mBonus.setText(resultBonuses + " " + getResources().getString(R.string.currency));
                } catch (Exception e) {
                    AppLogger.INSTANCE.e(e);
                }
            }
            // The final price text is always set here, after the branches above. Award products
            // show the award count with the awards label, and all others show the formatted price
            // with the currency.
            String priceWithAwards = mProduct.getNeedAwards() ? String.valueOf(mProduct.getNeedAwardsCount()) : TextHelper.getInstance().formatDoubleToPriceString(mProduct.getPrice());
            String currency = mProduct.getNeedAwards() ? getString(R.string.item_award_awards) : getString(R.string.currency);
            mPrice.setText(priceWithAwards + " " + currency);

            // Only sets the box to checked; a product that is not wished leaves the box in its
            // current state.
            if (mProduct.isWishCheck()) {
                wishAddButton.setChecked(true);
            }
            // The bonus row heading reads as a discount or as bonuses, depending on configuration.
            if (mConstants.isDiscounts()) {
                mBonusCountText.setText(getString(R.string.discount));
            } else {
                mBonusCountText.setText(getString(R.string.bonuses));
            }
        }
        // Nutrition is shown only for a product, when the setting is on and fats, carbohydrates and
        // proteins are all above zero. Energy is not part of the check.
        if (mConstants.isShowCaloriesInProduct() && mProduct != null && mProduct.getFatAmount() > 0 && mProduct.getCarbohydratesAmount() > 0 && mProduct.getProteinsAmount() > 0) {
            // All four values are filled only inside this check. Otherwise both the list and its
            // heading are hidden.
            mValuesOfFats.setText(df.format(mProduct.getFatAmount()) + " " + getString(R.string.product_all_gram));
            mValuesOfCarbohydrates.setText(df.format(mProduct.getCarbohydratesAmount()) + " " + getString(R.string.product_all_gram));
            mValuesOfProteins.setText(df.format(mProduct.getProteinsAmount()) + " " + getString(R.string.product_all_gram));
            mValuesOfEnergy.setText(df.format(mProduct.getEnergyAmount()) + " " + getString(R.string.kcal));
        } else {
            mValuesList.setVisibility(View.GONE);
            mValuesText.setVisibility(View.GONE);
        }
    }


    /**
     * A tap on the surrounding container flips the checkbox first, then runs the same handler with
     * the new state.
     */
    @OnClick(R.id.productWishContainer)
    void onBtnWishClick() {
        wishAddButton.setChecked(!wishAddButton.isChecked());
        onClick(wishAddButton);
    }

    /**
     * Login is checked per backend, the same way as in the add-to-basket handler. Without login
     * the box is reset to unchecked and the wish variant of the login prompt is shown. With login,
     * the checked state decides whether the product is added to or removed from the wish list.
     */
    @OnClick(R.id.wish_add_details)
    void onClick(View v) {
        if (mProduct == null) return;
        boolean isAuth;
        if (Constants.Companion.getInstance().isIiko()) {
            if (mPresenter.getPreferencesManager().getUserIdIiko().isEmpty()) {
                Bundle insightsPayload = new Bundle();
                insightsPayload.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, mProduct.getId());
                insightsPayload.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, mProduct.getName());
                insightsPayload.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, mProduct.getCategoryName());
                insightsPayload.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, getString(R.string.currency_code));
                mAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, mProduct.getPrice(), insightsPayload);
                isAuth = false;
            } else {
                isAuth = true;
            }
        } else {
            if (Constants.Companion.getInstance().isFirebase() || Constants.Companion.getInstance().isFrontPad()) {
                if (mPresenter.getPreferencesManager().getUserNumber().isEmpty()) {
                    isAuth = false;
                } else {
                    isAuth = true;
                }
            } else {
                if (mPresenter.getPreferencesManager().getUserId() == 0) {
                    isAuth = false;
                } else {
                    isAuth = true;
                }
            }
        }

        if (!isAuth) {
            wishAddButton.setChecked(false);
            showAlertAuth(true);
        } else {
            if (wishAddButton.isChecked()) {
                mPresenter.addProductToWish(mProduct);
            } else {
                mPresenter.removeProductFromWish(mProduct);
            }
        }
    }

    /**
     * Opens a full-screen viewer for the single product photo, animating from the on-screen image.
     * It shows the logo when loading fails.
     */
    @OnClick(R.id.product_image)
    void onImageClick() {
        if (mProduct == null) return;
        new StfalconImageViewer.Builder<>(this, new String[]{mProduct.getPhoto()},
                (imageView, imageURL) -> GlideApp
                        .with(this)
                        .load(mProduct.getPhoto())
                        .error(R.drawable.logo)
                        .override(mProductImage.getWidth(), 0)
                        .into(imageView)
        )
                .withStartPosition(0)
                .withTransitionFrom(mProductImage)
                .withHiddenStatusBar(false)
                .withBackgroundColor(Color.parseColor("#CB000000"))
                .show();
    }

    /**
     * A bottom dialog with only an OK button that closes it.
     */
    private void showNotEnoughAwardsMsg() {
        BottomBaseDialog bottomBaseDialog = new BottomBaseDialog(this);
        bottomBaseDialog.setMessage(R.string.item_award_not_enough_awards_msg);
        bottomBaseDialog.setPositiveButton(android.R.string.ok, null);
        bottomBaseDialog.show();
    }

    /**
     * The title depends on the caller: the wish variant comes from the wish handler, and the
     * general one from the basket handler. On OK, the main screen's first fragment id is set
     * before the login activity is started.
     */
    private void showAlertAuth(boolean isWish) {
        int msg = isWish ? R.string.please_authorization_wish : R.string.please_authorization;
        BottomBaseDialog bottomBaseDialog = new BottomBaseDialog(this);
        bottomBaseDialog.setTitle(msg);
        bottomBaseDialog.setNegativeButton(android.R.string.cancel, null);
        bottomBaseDialog.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            MainActivity.FirstFragmentIdHolder.setFirstFragmentId(16);
            runActivity(LogInActivity.class, false);
        });
        bottomBaseDialog.show();
    }

    @Override
    public void onToolbarItemClick(int i) {
        // Only item 1 is handled, as back navigation. All other ids are ignored.
        switch (i) {
            case 1:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter's reference to this activity, pairing with setView in setupUi.
        super.onDestroy();
        mPresenter.unbindView();
    }

    /**
     * Lists the matching allergens in a horizontal RecyclerView.
     */
    private void initAllergensRV() {
        // Only active allergens whose product ids include this product are listed. With no
        // product, no allergen data or no match, both the list and its heading are hidden.
        if (mProduct != null && mConstants.getProductsAllergens() != null && mConstants.getProductsAllergens().isAllergensAvailable()) {
            ArrayList<ProductsAllergens.Allergens> allergensList = new ArrayList<>();
            for (ProductsAllergens.Allergens allergens : mConstants.getProductsAllergens().getAllergens()) {
                if (allergens.isActive() && allergens.getProductsIds().contains(mProduct.getId())) {
                    allergensList.add(allergens);
                }
            }
            if (!allergensList.isEmpty()) {
                AllergensAdapter adapter = new AllergensAdapter(allergensList);
                mAllergensRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                mAllergensRV.setAdapter(adapter);
            } else {
                mAllergensRV.setVisibility(View.GONE);
                mAllergensTV.setVisibility(View.GONE);
            }
        } else {
            mAllergensRV.setVisibility(View.GONE);
            mAllergensTV.setVisibility(View.GONE);
        }
    }
}
