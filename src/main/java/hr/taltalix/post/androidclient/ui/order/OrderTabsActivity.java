/*
 * Shows one order across three tabs: the order itself, its products and product groups. Each tab
 * is a separate activity started with the same order as an intent extra. onCreate loads the order
 * from its own intent and finishes with an error if it is missing; otherwise it builds and adds
 * the tabs. Every tab switch posts a TabChangedEvent on the injected event bus. After creation,
 * the title shows the stored POS identifier when one exists.
 */
package hr.taltalix.post.androidclient.ui.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.google.common.eventbus.EventBus;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.ui.order.payment.OrderNewActivity;
import hr.taltalix.post.androidclient.ui.order.productgroups.OrderProductGroupsActivity;
import hr.taltalix.post.androidclient.ui.order.products.OrderProductsActivity;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.UserFeedback;

import javax.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import roboguice.activity.RoboTabActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.order_tab_layout)
public class OrderTabsActivity extends RoboTabActivity {
    /**
     * Named after the runtime class, so subclasses log under their own name.
     */
    protected final Log logger = LogFactory.getLog(getClass());
    private Orders currentOrder;
    private IntentFactory intentFactory;
    private LocaleStringFactory localeStringFactory;
    private UserFeedback userFeedback;
    private EventBus eventBus;
    private PosPreferences posPreferences;

    @Inject
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Inject
    public void setPosPreferences(PosPreferences posPreferences) {
        this.posPreferences = posPreferences;
    }

    @Inject
    public void setIntentFactory(IntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    @Inject
    public void setLocaleStringFactory(LocaleStringFactory localeStringFactory) {
        this.localeStringFactory = localeStringFactory;
    }

    @Inject
    public void setUserFeedback(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the ORDER extra; null means this activity was opened without an order.
        currentOrder = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);

        // Returning right after finish skips tab setup, since every tab's intent needs
        // currentOrder.
        if (currentOrder == null) {
            userFeedback.error(localeStringFactory.fetchResource(R.string.error_empty_order));
            finish();
            return;
        }

        TabHost tabHost = getTabHost();

        TabHost.TabSpec orderTab = getOrderTab(tabHost);
        TabHost.TabSpec productsTab = getProductsTab(tabHost);
        TabHost.TabSpec productGroupsTab = getProductGroupsTab(tabHost);

        // the tabs, in the order they are shown
        tabHost.addTab(orderTab);
        tabHost.addTab(productsTab);
        tabHost.addTab(productGroupsTab);

        // tab height
        tabHost.getTabWidget()
            .getChildAt(0)
            .getLayoutParams().height = 90;
        // Indexes 0 to 2 follow the addTab order above (order, products, product groups), so each
        // indicator gets the same height of 90, in pixels as layout params use; a fourth tab would
        // need its own line.
        tabHost.getTabWidget()
            .getChildAt(1)
            .getLayoutParams().height = 90;
        tabHost.getTabWidget()
            .getChildAt(2)
            .getLayoutParams().height = 90;

        // Each switch posts a fresh event that carries no data, so subscribers must read any state
        // themselves. The tab id received here is the localized title passed to newTabSpec and is
        // only logged.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                logger.info("TAB ID -> " + s);
                eventBus.post(TabChangedEvent.create());
            }
        });

    }

    /**
     * Reads the POS identifier twice; when none is stored the title is left as it was.
     */
    @Override
    protected void onPostCreate(Bundle icicle) {
        super.onPostCreate(icicle);
        if (posPreferences.getPosIdentifier().isPresent()) {
            setTitle("POS " + posPreferences.getPosIdentifier().get());
        }
    }

    /**
     * The localized title serves as both the tab's tag and its label. The content is an intent for
     * OrderProductsActivity carrying currentOrder under IntentFactory.ORDER, so currentOrder must
     * be set before this is called.
     */
    private TabHost.TabSpec getProductsTab(TabHost tabHost) {
        String productsTitle = localeStringFactory.fetchResource(R.string.products_tab);
        TabHost.TabSpec productsTab = tabHost.newTabSpec(productsTitle);
        final Drawable drawable = getResources().getDrawable(android.R.drawable.btn_plus);
        productsTab.setIndicator(productsTitle, drawable);
        Intent productsIntent = new Intent(this, OrderProductsActivity.class);
        productsIntent.putExtra(IntentFactory.ORDER, currentOrder);
        productsTab.setContent(productsIntent);
        return productsTab;
    }

    /**
     * Built first and added first, so the order editing tab is index 0 and the one shown on open.
     */
    private TabHost.TabSpec getOrderTab(TabHost tabHost) {
        String orderTitle = localeStringFactory.fetchResource(R.string.order_tab);
        TabHost.TabSpec orderTab = tabHost.newTabSpec(orderTitle);
        final Drawable drawable = getResources().getDrawable(android.R.drawable.ic_menu_edit);
        orderTab.setIndicator(orderTitle, drawable);
        Intent orderIntent = new Intent(this, OrderNewActivity.class);
        orderIntent.putExtra(IntentFactory.ORDER, currentOrder);
        orderTab.setContent(orderIntent);
        return orderTab;
    }

    /**
     * Same pattern as the other tabs, targeting OrderProductGroupsActivity with the same order
     * extra.
     */
    private TabHost.TabSpec getProductGroupsTab(TabHost tabHost) {
        String productGroupsTitle = localeStringFactory.fetchResource(R.string.product_group_tab);
        TabHost.TabSpec productGroupsTab = tabHost.newTabSpec(productGroupsTitle);
        final Drawable drawable = getResources().getDrawable(android.R.drawable.ic_menu_compass);
        productGroupsTab.setIndicator(productGroupsTitle, drawable);
        Intent productGroupsIntent = new Intent(this, OrderProductGroupsActivity.class);
        productGroupsIntent.putExtra(IntentFactory.ORDER, currentOrder);
        productGroupsTab.setContent(productGroupsIntent);
        return productGroupsTab;
    }

}
