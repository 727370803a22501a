/*
 * Shows the receipts returned by the post service in a table and lets the user cancel one by
 * swiping its row to the left and confirming. onStart requests the receipt list on the io
 * scheduler, clears the table when the subscription starts, and on the main thread builds the
 * table through ReceiptsTableFactory with a swipe listener bound to the same list. A confirmed
 * cancel sends the receipt's id to the service, then toasts and closes the activity on success, or
 * shows an error and stays open on failure. Both subscriptions are dropped in onDestroy.
 */
package hr.taltalix.post.androidclient.ui.receiptlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TableLayout;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Prikazuje popis racuna.
 *
 */
@ContentView(R.layout.receipt_list_layout)
public class ReceiptListActivity extends RoboCustomActivity {

    @InjectView(R.id.receipts_table)
    private TableLayout receiptsTableLayout;
    private ReceiptsTableFactory receiptsTableFactory;
    private Subscription listReceiptsSubscription;
    /**
     * Set only once a cancel has been confirmed, so it may still be null when the activity is
     * destroyed.
     */
    private Subscription cancelReceiptSubscription;

    @Inject
    public void setReceiptsTableFactory(ReceiptsTableFactory receiptsTableFactory) {
        this.receiptsTableFactory = receiptsTableFactory;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final String authorization = posPreferences.getUserAuthHeader().get();
        // bindActivity stops results reaching this activity once it is finishing; the request runs
        // on the io scheduler and results come back on the main thread, where views may be
        // touched. If the service completes without emitting, an empty list is passed on, so the
        // table still gets its header.
        listReceiptsSubscription = AppObservable.bindActivity(this, postService.get().listReceipts(authorization))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<Receipt>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when subscribe is called, on the calling thread and before any
                        // result; clearing here stops a restart from stacking a second header and
                        // set of rows onto the first.
                        receiptsTableLayout.removeAllViews();
                        receiptsTableFactory.setTableLayout(receiptsTableLayout);
                    }
                })
                .subscribe(new Action1<List<Receipt>>() {
                    @Override
                    public void call(List<Receipt> receipts) {
                        //first set left swipe listener then create table
                        receiptsTableFactory.setSwipeLeftRowListener(
                                createSwipeLeftRowListener(receipts));
                        receiptsTableFactory.createTable(receipts);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clears everything, header included, so a failed load leaves an empty
                        // table under the error message.
                        receiptsTableLayout.removeAllViews();
                        String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_receipts);
                        userFeedback.error(errorMessage);
                    }
                });
    }

    /**
     * The returned listener captures the list the table was built from, so a row number indexes
     * the receipt in that row's order.
     */
    private DefaultTablesFactory.CurrentRowListener createSwipeLeftRowListener(final List<Receipt> receipts) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer tableRowNumber) {
                final Receipt currentReceipt = receipts.get(tableRowNumber);
                String message = localeStringFactory.fetchResource(R.string.receipt_cancel_confirmation);
                // Fetched before the dialog opens so the callback below can use it as a final
                // local.
                final String cancelSuccessMessage = localeStringFactory.fetchResource(R.string.receipt_cancel_success);
                userFeedback.dialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        final String authorization = posPreferences.getUserAuthHeader().get();
                        cancelReceiptSubscription = AppObservable.bindActivity(ReceiptListActivity.this,
                                postService.get().cancelReceipt(authorization, currentReceipt.getId()))
                                .subscribeOn(ioScheduler)
                                .observeOn(mainThreadScheduler)
                                .subscribe(new Action1<Message>() {
                                    @Override
                                    public void call(Message message) {
                                        userFeedback.shortToast(cancelSuccessMessage);
                                        // The activity closes only after the service confirms; on
                                        // failure it stays open with the table unchanged.
                                        finish();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        String errorMessage = getThrowableMessage(throwable, R.string.receipt_cancel_failure);
                                        userFeedback.error(errorMessage);
                                    }
                                });
                    }
                });
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover destruction before onStart ran or before any cancel was confirmed.
        if (listReceiptsSubscription != null) {
            listReceiptsSubscription.unsubscribe();
        }
        if (cancelReceiptSubscription != null) {
            cancelReceiptSubscription.unsubscribe();
        }
    }
}
