package com.torritix.beethoven.rts.doodle;

/**
 * One record of a doodle session, as delivered in batches to a TransactionObserver.
 */
public class Transaction {
}
