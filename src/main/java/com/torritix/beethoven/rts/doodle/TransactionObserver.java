/*
 * Callback interface receiving a list of Transaction records per call.
 */
package com.torritix.beethoven.rts.doodle;

import java.util.List;

public interface TransactionObserver {

    void onTransaction(List<Transaction> records);

}
